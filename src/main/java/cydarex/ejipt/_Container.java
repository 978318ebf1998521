/*
 * Loads enterprise bean homes from one bean jar and drives their lifecycle as a group. The
 * constructor picks the jar, reads its default properties and each bean's properties, then creates
 * a home for every bean that passes the filter and is not yet registered. Each new home is put in
 * _HomeObjectFactory._homes, its stub in _NamingContext._homes (from which _ClientContext copies
 * entries), and the home in a local list. _start, _pause, _reload and _stop apply to every home in
 * that list, in creation order.
 */
package cydarex.ejipt;

import cydarex.ejipt._ejb._BeanJar;
import cydarex.ejipt._ejb._MetaData;
import cydarex.ejipt._util.RB;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

final class _Container implements _Constants
{
    /**
     * Cached lazily for the reflective constructor lookups in _createHome.
     */
    static private Class propertiesClass, objectArrayClass, homeObjectFactoryClass;

    final String _name;
    private final ArrayList _homes = new ArrayList();
    private final Properties _properties;
    
    _Container( String _name ) throws Exception
    {
	File _file;
	
	if( _name == null ) {
	    this._name = "default";
	    _file = new File( _Runtime._getHomeDir(), "lib/ejipt_ejbeans.jar" );
	} else {
	    // The name is expected to end in ".jar": for example "orders.jar" gives the container name
	    // "orders", and the jar is read from the runtime folder under the EJB directory.
	    this._name = _name.substring( 0, _name.length() - ".jar".length() );
	    _file = new File( _Runtime._getEjbDir(), "runtime" + File.separator + _name );
	}
	
	_BeanJar _jar = new _BeanJar( _file );
	try {
	    _properties = _jar._getDefaultProperties();
	    // Filtering is applied only to the default jar; a named jar loads every bean it contains.
	    _processJar( _jar, _name == null );
	} finally {
	    // The jar is closed even when reading or processing fails.
	    _jar.close();
	}
    }
    
    void _start() throws Exception
    {
	for( Iterator _i = _homes.iterator(); _i.hasNext(); ) ((_AbstractHomeObject) _i.next())._start();
    }

    void _pause()
    {
	for( Iterator _i = _homes.iterator(); _i.hasNext(); ) ((_AbstractHomeObject) _i.next())._pause();
    }

    void _reload()
    {
	for( Iterator _i = _homes.iterator(); _i.hasNext(); ) ((_AbstractHomeObject) _i.next())._reload();
    }

    void _stop()
    {
	for( Iterator _i = _homes.iterator(); _i.hasNext(); ) ((_AbstractHomeObject) _i.next())._stop();
    }
    
    private void _processJar( _BeanJar _jar, boolean _filter ) throws Exception
    {
	for( Iterator _beanPropertiesIterator = _jar._getBeanProperties().iterator(); _beanPropertiesIterator.hasNext(); ) {
	    Properties _properties = (Properties) _beanPropertiesIterator.next();
	    
	    //	Iterate through home interface names customizing properties.
	    String _beanHomeName = _properties.getProperty( "ejb.beanHomeName" );
	    
	    //	Load all beans or just those requested.
	    if( _filter ) {
		// A bean in the default jar is loaded only if ejipt_loadKey names a property whose value
		// is "true" (any case) or equals the bean's home name. For example,
		// ejipt_loadKey=load.orders with load.orders=TRUE loads it; with no ejipt_loadKey it is
		// skipped.
		String _loadKey = _properties.getProperty( "ejipt_loadKey" );
		String _loadValue = _loadKey == null ? null : _properties.getProperty( _loadKey );
		if( _loadKey == null || !( "true".equalsIgnoreCase( _loadValue ) || _beanHomeName.equals( _loadValue ) ) ) continue;
	    }
	    
	    //	Do not add the same home twice.
	    if( _HomeObjectFactory._homes.containsKey( _beanHomeName ) ) continue;
	    
	    // Homes already registered by this or an earlier container were skipped just above, so
	    // each home name is installed once.
	    _Runtime._logMessage( RB.getString( this, "_Container.loading", _beanHomeName ) );
	    
	    //	Strip prefix from properties.
	    String _prefix = _beanHomeName + ".";
	    for( Enumeration _i = _properties.propertyNames(); _i.hasMoreElements(); ) {
		String _key = (String) _i.nextElement();
		// Each key starting with "<home name>." is copied without that prefix, overriding any
		// general value; for example "Orders.ejipt.maxContexts=5" sets "ejipt.maxContexts=5". The
		// prefixed key stays in place.
		if( _key.startsWith( _prefix ) ) _properties.setProperty( _key.substring( _prefix.length() ), _properties.getProperty( _key ) );
	    }
	    
	    //	Create home object.
	    try {
		// A failing bean is logged and the loop moves on to the next one, so one bad bean does not
		// stop the jar from loading.
		_createHome( _properties );
	    } catch( Exception _e ) {
		_Runtime._logException( RB.getString( this, "_Container.unableToInstall", _beanHomeName ), _e );
	    }
	}
    }
    
    private _AbstractHomeObject _createHome( Properties _properties ) throws Exception
    {
	//	Use the stub loader to find the home (stub) class.
	Class _homeClass = Class.forName( _properties.getProperty( "ejb.homeInterfaceClassName" ) + "Object", true, _MetaData._stubLoader );
	
	//	Look for optional socket factories.
	String _homeClientSocketFactoryName = _properties.getProperty( "ejipt.homeClientSocketFactory" );
	// Socket factory classes come from the bean loader and are built with their no-argument
	// constructor; a missing property leaves the factory null.
	Object _homeClientSocketFactory = _homeClientSocketFactoryName == null ? null : Class.forName( _homeClientSocketFactoryName, true, Ejipt._beanLoader ).newInstance();
	String _homeSocketFactoryName = _properties.getProperty( "ejipt.homeSocketFactory" );
	// If at least one factory is set, the home is built through its (Properties, Object[])
	// constructor with both factories, one possibly null; otherwise the (Properties) constructor
	// is used.
	Object _homeSocketFactory = _homeSocketFactoryName == null ? null : Class.forName( _homeSocketFactoryName, true, Ejipt._beanLoader ).newInstance();
	
	//	Create home object, passing the socket factories if any are given.
	_AbstractHomeObject _home = (_AbstractHomeObject) (_homeClientSocketFactory == null && _homeSocketFactory == null ?
	    _homeClass.getConstructor( propertiesClass == null ? propertiesClass = _Container.classForName( "java.util.Properties" ) : propertiesClass ).newInstance( new Object[]{ _properties } ) :
	    _homeClass.getConstructor(
		propertiesClass == null ? propertiesClass = _Container.classForName( "java.util.Properties" ) : propertiesClass,
		objectArrayClass == null ? objectArrayClass = _Container.classForName( "[Ljava.lang.Object;" ) : objectArrayClass ).newInstance(
		    new Object[]{ _properties, new Object[]{ _homeClientSocketFactory, _homeSocketFactory } } ) );
	
	//	Initialise the beans.
	_home._init();
	
	//	Add to the central directory.
	String _beanHomeName = (String) _home._key;
	// Registered under the key the home itself reports, not the property value read earlier.
	_HomeObjectFactory._homes.put( _beanHomeName, _home );
	
	//	Add a remote reference to the naming context.
	_ReferenceableStub _stub = (_ReferenceableStub) _home._getStub();
	// The JNDI Reference names _HomeObjectFactory as the object factory, with the home name as the
	// "name" address and the factory's codebase, so resolving the reference goes through that
	// factory.
	_stub._reference = new Reference(
	    _home.getClass().getName(),
	    new StringRefAddr( "name", _beanHomeName ),
	    (homeObjectFactoryClass == null ? homeObjectFactoryClass = _Container.classForName( "cydarex.ejipt._HomeObjectFactory" ) : homeObjectFactoryClass).getName(),
	    _HomeObjectFactory._codebase );
	
	//	Mark whether the bean is local.
	_stub._isLocal = "true".equalsIgnoreCase( _properties.getProperty( "ejipt.isLocal" ) );
	// Only homes that were created and initialised without error reach the naming table and the
	// local list.
	_NamingContext._homes.put( _beanHomeName, _stub );
	
	//	Add to the local list.
	_homes.add( _home );
	
	return _home;
    }
    
    static Class classForName( String _name )
    {
	try {
	    return Class.forName( _name );
	} catch( ClassNotFoundException _e ) {
	    // Rethrows as an Error so the call can sit inside field-caching expressions.
	    throw new NoClassDefFoundError( _e.getMessage() );
	}
    }
    
}
