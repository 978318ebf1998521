package cydarex.ejipt.ejbeans;

import cydarex.ejipt.ResourceManager;
import cydarex.ejipt.UserManager;
import cydarex.ejipt._util.RB;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.naming.Context;

/**
 * Implementation of LoginSession.
 *
 */
public class LoginSessionBean implements javax.ejb.SessionBean
{

	protected SessionContext context;
    private User _user;


    //javax.ejb.SessionBean interface:
	public void setSessionContext(SessionContext ctx)
        throws RemoteException
    {
        this.context = ctx;
    }

    /**
     * Reads the JNDI principal and credentials entries and hands them to the two-argument form. A
     * missing entry arrives there as null.
     */
    public void ejbCreate(Hashtable props)
        throws CreateException,SecurityException,RemoteException
	{
		//pull out the security creds and call the other ejbCreate
		String username = (String)props.get(Context.SECURITY_PRINCIPAL);
		String password = (String)props.get(Context.SECURITY_CREDENTIALS);

        ejbCreate(username, password);
	}

    public void ejbCreate(String username, String password)
        throws CreateException,SecurityException,RemoteException
    {
        try
        {
            // Only a FinderException from this lookup becomes a CreateException naming the user.
            // Failures from checkPassword propagate unchanged.
            // The users are those of the home that ejipt.userHomeName names.
            String home = context.getEnvironment().getProperty("ejipt.userHomeName", "default.UserHome");
            User u = ((UserHome)ResourceManager.getLocalEJBHome(home)).findByPrimaryKey(username);
            _user = u;

            u.checkPassword(password);

            java.security.Principal principal =
            UserManager.getPrincipal(((EJBObject)u).getPrimaryKey());
            // A user with no principal is refused with IllegalStateException instead of being
            // logged in.
            if (principal != null)
            {
                UserManager.login(principal);
            }
            else
            {

                throw new IllegalStateException(RB.getString(this, "LoginSessionBean.noPrincipalFound", username));
            }
        }
        catch(javax.ejb.FinderException ex)
        {
            throw new CreateException(RB.getString(this, "LoginSessionBean.unknownUser", username));
        }

    }

    public void ejbActivate()
        throws RemoteException
	{
	}

	public void ejbPassivate()
        throws RemoteException
	{
	}

	public void ejbRemove()
        throws RemoteException
    {
        // The principal is looked up again from the primary key, so this relies on _user having
        // been set by ejbCreate.
        UserManager.logout(UserManager.getPrincipal(((EJBObject)_user).getPrimaryKey()));
	}

    //LoginSession interface:
    public User getUser() throws RemoteException{ return _user; }
}
