/*
 * Gives each client its own naming context that answers for the client's session, its user
 * transaction and JMS connection factories, and otherwise defers to the shared naming context it
 * extends. The constructor copies the shared home entries into this context's entries, skipping
 * local stubs and wrapping the others in proxies when marshalling is on. Each lookup and binding
 * method first checks that _transaction is non-null, which is the open marker. close releases the
 * login bean and clears that marker, so later calls fail with IllegalStateException.
 */
package cydarex.ejipt;

import cydarex.ejipt._jms._ConnectorHome;
import cydarex.ejipt._jms._Factory;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Id;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.EJBObject;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

/**
 *	Per client InitialContext.
 */
public final class _ClientContext extends _NamingContext
{
    
    /**
     * Class objects filled in lazily on first lookup, so a name matches either its short form or
     * the fully qualified interface name.
     */
    static private Class		userSessionClass;
    static private Class		userTransactionClass;
    static private Class		queueConnectionFactoryClass;
    static private Class		topicConnectionFactoryClass;
    
    EJBObject					_login;
    
    public UserTransaction		_transaction;
    private final _CallableStub._UserSession	_session;

    _ClientContext( _Id _userKey, Hashtable _environment )
    {
	super( _environment );
	
	// Taken from the inherited transaction; a non-null value means the context is open until close
	// sets it to null.
	_transaction = _userTransaction;
	_session = new _CallableStub._UserSession( _userKey );
	
	//	Copy HomeObject references from _homes to aggregated _entries. 
	for( Iterator _i = _homes.entrySet().iterator(); _i.hasNext(); ) {
	    Map.Entry _entry = (Map.Entry) _i.next();
	    Object _value = _entry.getValue();
	    if( _value instanceof _ReferenceableStub ) {
		// Stubs marked local are not copied, so those homes are not reachable through this
		// context's entries.
		if( !((_ReferenceableStub) _value)._isLocal ) {
		    try {
			// With marshalling on, the stub is wrapped in a _Proxy; if building the proxy throws
			// IOException, the failure is logged, the entry is skipped and the remaining homes are
			// still copied.
			_entries.put( _entry.getKey(), _marshal ? (Object) new _Proxy( _value ) : _value );
		    } catch( IOException _e ) {
			_Runtime._logException( RB.getString( this, "_ClientContext.failedToMarshallProxy" ), _e );
		    }
		}
	    } else _entries.put( _entry.getKey(), _value );
	}
    }
    
    //	InitialContext implementation.
    public Object lookup( String _name ) throws NamingException
    {
	if( _transaction == null ) throw new IllegalStateException( _CONTEXT$CLOSED );
	// For example, both "UserSession" and "cydarex.ejipt.UserSession" return the same session
	// object.
	if( "UserSession".equals( _name ) ||
	    (userSessionClass == null ? (userSessionClass = classForName( "cydarex.ejipt.UserSession" )) : userSessionClass).getName().equals( _name ) ) return _session;
	if( "UserTransaction".equals( _name ) ||
		(userTransactionClass == null ? (userTransactionClass = classForName( "javax.transaction.UserTransaction" )) : userTransactionClass).getName().equals( _name ) ) return _transaction;
	if( "QueueConnectionFactory".equals( _name ) ||
		(queueConnectionFactoryClass == null ? (queueConnectionFactoryClass = classForName( "javax.jms.QueueConnectionFactory" )) : queueConnectionFactoryClass).getName().equals( _name ) ) {
	    // The constructor may have stored this home as a _Proxy, so it is resolved before the
	    // cast; if no home is bound, the name falls through to the later checks and finally to the
	    // parent.
	    Object _home = _entries.get( "default.QueueConnectorHome" );
	    if( _home instanceof _NamingContext._Proxy ) _home = ((_NamingContext._Proxy) _home)._resolve();
	    // Each call builds a new factory tied to this context's transaction.
	    if( _home != null ) return new _Factory( (_ConnectorHome) _home, _transaction );
	}
	if( "TopicConnectionFactory".equals( _name ) ||
		(topicConnectionFactoryClass == null ? (topicConnectionFactoryClass = classForName( "javax.jms.TopicConnectionFactory" )) : topicConnectionFactoryClass).getName().equals( _name ) ) {
	    Object _home = _entries.get( "default.TopicConnectorHome" );
	    if( _home instanceof _NamingContext._Proxy ) _home = ((_NamingContext._Proxy) _home)._resolve();
	    if( _home != null ) return new _Factory( (_ConnectorHome) _home, _transaction );
	}
	return super.lookup( _name );
    }
    
    public void rename( String _old, String _new ) throws NamingException
    {
	if( _transaction == null ) throw new IllegalStateException( _CONTEXT$CLOSED );
	super.rename( _old, _new );
    }
    
    public void bind( String _name, Object _value ) throws NamingException
    {
	if( _transaction == null ) throw new IllegalStateException( _CONTEXT$CLOSED );
	super.bind( _name, _value );
    }
    
    public void rebind( String _name, Object _value ) throws NamingException
    {
	if( _transaction == null ) throw new IllegalStateException( _CONTEXT$CLOSED );
	super.rebind( _name, _value );
    }
    
    public void unbind( String _name ) throws NamingException
    {
	if( _transaction == null ) throw new IllegalStateException( _CONTEXT$CLOSED );
	super.unbind( _name );
    }
    
    public void close() throws NamingException
    {
	if( _transaction != null ) {
	    
	    //	Release stateful EJB.
	    try {
		// Any exception is swallowed, including a NullPointerException when no login was set, so
		// close always goes on to mark the context closed.
		_login.remove();
	    } catch( Exception _e ) {
		// Do nothing.
	    }
	    _login = null;
	    
	    // Prevent any further access to this context.
	    _transaction = null;
	}
    }
    
    static Class classForName( String _name )
    {
	try {
	    return Class.forName( _name );
	} catch( ClassNotFoundException _e ) {
	    // Rethrows as an Error so the call can sit inside expressions without a checked exception.
	    throw new NoClassDefFoundError( _e.getMessage() );
	}
    }
    
}
