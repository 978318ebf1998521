package cydarex.taglib.ejb;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * The {@link Txn} session bean: runs each statement on the data source
 * that its environment names (<code>java:comp/env/source</code>), in the
 * caller's transaction.
 *
 * @see cydarex.taglib.TransactionTag
 */
public class TxnBean implements SessionBean {

  public void ejbCreate( int id ) {
  }

  public void setSql( String select, String parameters ) {
      try {
	  InitialContext naming = new InitialContext();
	  // The entry "source" only names the data source. For "db", the connection comes from
	  // java:comp/env/jdbc/db.
	  String source = (String) naming.lookup( "java:comp/env/source" );
	  Connection con = ((DataSource) naming.lookup( "java:comp/env/jdbc/" + source )).getConnection();
	  try {
	      PreparedStatement stmt = con.prepareStatement( select );
	      try {
		  // The values come one a line; no parameters give an empty string.
		  String[] values = parameters.length() == 0 ? new String[0] : parameters.split( "\n", -1 );
		  // The split with limit -1 keeps trailing empty values, so "a\n" binds two parameters,
		  // "a" and "". Values are bound as strings at 1-based indexes.
		  for ( int i = 0; i < values.length; i++ )
		      stmt.setString( i + 1, values[i] );
		  stmt.execute();
	      }
	      finally { stmt.close(); }
	  }
	  finally { con.close(); }
      }
      catch ( Exception e ) {
	  // Every failure, including a lookup failure, reaches the caller as an EJBException, which
	  // the container treats as a system exception.
	  throw new EJBException( e );
      }
  }

  public void setSessionContext( SessionContext context ) {
  }

  public void ejbRemove() {
  }

  public void ejbActivate() {
  }

  public void ejbPassivate() {
  }

}
