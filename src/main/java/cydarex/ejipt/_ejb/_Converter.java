package cydarex.ejipt._ejb;

import cydarex.ejipt._Constants;
import cydarex.ejipt._Runtime;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.helpers.ParserFactory;

/**
 * Converts an <code>ejb-jar.xml</code> deployment descriptor
 * to the Ejipt deployment descriptor.
 */
public final class _Converter
    implements _Constants
{


    /**
     * Properties represented in the <code>ejb-jar.xml</code>
     * descriptor.
     */
    private final Properties _properties = new Properties();


    /**
     * Counts the beans found in the descriptor.
     */
    private int _beanCounter;


    /**
     * Reads the EJB deployment descriptor and tries to convert
     * it to properties for the Ejipt environment.
     *
     * @param stream Input stream of the deployment descriptor
     */
    public _Converter( InputStream stream )
    {
        _SAXReader  handler;
        Parser      parser;

        try {
            handler = new _SAXReader( _Runtime._getDtdMappings() );
            // The parser is named by class and must be on the classpath; if it is missing, the
            // catch below logs the error and the converter stays empty.
            parser  = ParserFactory.makeParser( "com.sun.xml.parser.Parser" );
            parser.setDocumentHandler( handler );
            parser.setErrorHandler( handler );
            parser.setEntityResolver( handler );
            parser.parse( new InputSource( stream ) );
            // Element 0 of the handler's elements is taken as the document root, and the path
            // starts empty.
            _convert( ( _DocumentElement ) handler.getElements().elementAt( 0 ),
                      "" );
        } catch ( Exception except ) {
            // Any failure leaves the properties partly filled or empty; the constructor never
            // throws.
            _Runtime._logException( except );
        }
    }


    /**
     * Returns the names of the beans declared in the configuration
     * file.
     */
    public String[] _getBeanNames()
    {
        ArrayList  list;
        int        i;
        String     name;

        list = new ArrayList();
        // Bean entries are numbered from 0 without gaps; the scan stops at the first missing
        // index.
        for ( i = 0 ; ; ++i) {
            name = _properties.getProperty( "ejipt.bean" + i + ".name" );
            if ( name == null )
                break;
            list.add( name );
        }
        return ( String[] ) list.toArray( new String[ list.size() ] );
    }


    /**
     * Extracts properties for the named bean, and stores
     * them in the provided properties.  Also copies the
     * list of environment entries to the properties.
     *
     * @param bean Name of bean to extract
     * @param properties The properties object to write into
     */
    public void _extractBeanProperties( String bean, Properties properties )
    {
        String             normName;
        int                length;
        Enumeration        names;
        String             name;
        String             envEntries;

        // The trailing dot stops bean "Foo" from matching keys of bean "FooBar".
        normName   = bean + ".";
        length     = normName.length();
        names      = _properties.keys();
        envEntries = new String();
        while ( names.hasMoreElements() ) {
            name = ( String ) names.nextElement();
            if ( ! name.startsWith( normName ) )
                continue;
            name = name.substring( length );
            properties.setProperty( name, _properties.getProperty( normName + name ) );
            // Keys ending in description, type or readOnly are copied but left out of the
            // env-entry list; any other key of the bean, such as ejb.homeInterfaceClassName, is
            // listed too.
            if ( ! name.endsWith( "description" ) &&
                 ! name.endsWith( "type" ) &&
                 ! name.endsWith( "readOnly" ) )
                envEntries += name + ",";
        }
        // The list keeps a trailing comma, for example "a,b,"; with no matches it is empty.
        properties.setProperty( "ejipt.env_entries", envEntries );
    }


    /**
     * Translates one document element, and recursively its
     * children, to properties.
     *
     * @param root The root element being translated
     * @param path XML path of this element's parent
     */
    private void _convert( _DocumentElement root, String path )
    {
        String           name;
        String           bean;
        _DocumentElement ejbName;
        Vector           elems;
        String           elemPath;
        String           value;
        int              i;

        name = root.getName();
        // Session and entity beans are matched only directly under ejb-jar.enterprise-beans; their
        // subtrees are not flattened generically.
        if ( path.equals( "ejb-jar.enterprise-beans" ) && name.equals( "session" ) ) {
            ejbName = root.getElement( "ejb-name" );
            if ( ejbName != null ) {
                bean = ejbName.getValue();
                // Create bean entry
                _properties.setProperty( "ejipt.bean" + _beanCounter++ + ".name", bean );
                // Set basic values
                name = bean + "." + "ejb.beanHomeName";
                _properties.setProperty( name, bean );
                _translate( root, "home", bean, "ejb.homeInterfaceClassName" );
                _translate( root, "remote", bean, "ejb.remoteInterfaceClassName" );
                _translate( root, "ejb-class", bean, "ejb.enterpriseBeanClassName" );
                // Translate transaction type and default transaction
                // attribute
                _translateTransactionType( root, bean );
                // Translate session type
                _translateSessionType( root, bean );
                // Translate the environment entries
                _translateEnvEntries( root, bean );
                // Translate EJB references, role name refs
                // and resource refs.
                _translateEjbRef( root, bean );
                _translateSecurityRoleRef( root, bean );
                _translateResourceRef( root, bean );
            }
        } else if ( path.equals( "ejb-jar.enterprise-beans" ) && name.equals( "entity" ) ) {
            ejbName = root.getElement( "ejb-name" );
            if ( ejbName != null ) {
                bean = ejbName.getValue();
                // Create bean entry
                _properties.setProperty( "ejipt.bean" + _beanCounter++ + ".name", bean );
                // Set basic values
                _properties.setProperty( bean + ".ejb.beanHomeName", bean );
                _translate( root, "home", bean, "ejb.homeInterfaceClassName" );
                _translate( root, "remote", bean, "ejb.remoteInterfaceClassName" );
                _translate( root, "ejb-class", bean, "ejb.enterpriseBeanClassName" );
                _translate( root, "prim-key-class", bean, "ejb.primaryKeyClassName" );
                _translate( root, "reentrant", bean, "ejb.isReentrant" );
                _translate( root, "primkey-field", bean, "ejb.primaryKeyFieldName" );
                // Set the list of container managed fields
                _translateCmpField( root, bean );
                // Translate the environment entries
                _translateEnvEntries( root, bean );
                // Translate EJB references, role name refs
                // and resource refs.
                _translateEjbRef( root, bean );
                _translateSecurityRoleRef( root, bean );
                _translateResourceRef( root, bean );
            }
        } else if ( path.equals( "ejb-jar.assembly-descriptor" ) && name.equals( "method-permission" ) ) {
            _translatePermissions( root );
        } else if ( path.equals( "ejb-jar.assembly-descriptor" ) && name.equals( "container-transaction" ) ) {
            _translateTransactions( root );
        } else {
            // Other elements become dotted-path properties; for example <ejb-jar><display-name>X
            // gives "ejb-jar.display-name" = "X".
            elems = root.getElements();
            if ( elems != null ) {
                if ( path.length() > 0 )
                    path += ".";
                elemPath = path + name;
                // Only leaf values are stored; repeated leaf elements at the same path overwrite
                // one another.
                if ( elems.size() == 0 ) {
                    value = root.getValue();
                    if ( value != null )
                        _properties.setProperty( elemPath, value );
                } else {
                    for ( i = 0 ; i < elems.size() ; ++i ) {
                        _convert( ( _DocumentElement ) elems.elementAt( i ),
                                  elemPath );
                    }
                }
            }
        }
    }


    /**
     * Translates one XML element of a given name into an
     * Ejipt property for a given bean.
     */
    private void _translate( _DocumentElement parent, String name, String bean,
                             String prop )
    {
        _DocumentElement  root;
        String            value;

        root = parent.getElement( name );
        if ( root != null ) {
            value = root.getValue();
            if ( value != null )
                _properties.setProperty( bean + "." + prop, value );
        }
    }


    /**
     * Translate the <code>ejb-jar.xml</code> bean transaction type
     * into an Ejipt default transaction attribute.  If
     * the transaction type is bean, the transaction attribute
     * is set to the special beanManaged value.
     *
     * @param parent Parent element to root at
     * @param bean Bean name in the Ejipt environment
     */
    private void _translateTransactionType( _DocumentElement parent, String bean )
    {
        String value;
        String name;

        parent = parent.getElement( "transaction-type" );
        if ( parent != null ) {
            value = parent.getValue();
            // Throws NullPointerException if the element has no value; that lands in the
            // constructor's catch and stops the conversion.
            if ( value.equals( "Bean" ) ) {
                name = bean + "." + "ejb.transactionAttribute";
                _properties.setProperty( name, "beanManaged" );
            }
        }
    }


    /**
     * Translates the <code>ejb-jar.xml</code> session bean type
     * into an Ejipt stateful or stateless session type.
     *
     * @param parent Parent element to root at
     * @param bean Bean name in the Ejipt environment
     */
    private void _translateSessionType( _DocumentElement parent, String bean )
    {
        String value;
        String name;

        parent = parent.getElement( "session-type" );
        if ( parent != null ) {
            value = parent.getValue();
            if ( value != null ) {
                if ( value.equalsIgnoreCase( "Stateful" ) ) {
                    name = bean + "." + "ejb.stateManagementType";
                    _properties.setProperty( name, "stateful_session" );
                } else if ( value.equalsIgnoreCase( "Stateless" ) ) {
                    name = bean + "." + "ejb.stateManagementType";
                    _properties.setProperty( name, "stateless_session" );
                }
            }
        }
    }


    /**
     * Translates all the environment entry entries for a given
     * bean.  For each one creates a set of properties with name,
     * value, description and type.
     *
     * @param parent Parent element to root at
     * @param bean Bean name in the Ejipt environment
     */
    private void _translateEnvEntries( _DocumentElement parent, String bean )
    {
        Vector            entries;
        _DocumentElement  root;
        _DocumentElement  name;
        _DocumentElement  value;
        _DocumentElement  descr;
        _DocumentElement  type;
        int               i;

        entries = parent.getElements( "env-entry" );
        for ( i = 0 ; i < entries.size() ; ++i ) {
            root = ( _DocumentElement ) entries.elementAt( i );
            // Set the property name/value link
            name = root.getElement( "env-entry-name" );
            value = root.getElement( "env-entry-value" );
            if ( name != null && value != null ) {
                // Env entries are stored directly under the bean, so a name that matches an ejb.*
                // key overwrites it.
                _properties.setProperty( bean + "." + name.getValue(),
                                         value.getValue() );
            }
            // Set the property description
            descr = root.getElement( "description" );
            if ( name != null && descr != null && descr.getValue() != null ) {
                _properties.setProperty( bean + "." + name.getValue() + "." +
                                         "description", descr.getValue() );
            }
            // Set the property type
            type = root.getElement( "env-entry-type" );
            if ( name != null && type != null ) {
                _properties.setProperty( bean + "." + name.getValue() + "." +
                                         "type", type.getValue() );
            }
        }
    }


    /**
     * Walks the <code>&lt;ejb-ref&gt;</code> elements for a bean.
     * No properties are set for them.
     *
     * @param parent Parent element to root at
     * @param bean Bean name in the Ejipt environment
     */
    private void _translateEjbRef( _DocumentElement parent, String bean )
    {
        Vector            entries;
        _DocumentElement  root;
        int               i;

        entries = parent.getElements( "ejb-ref" );
        for ( i = 0 ; i < entries.size() ; ++i ) {
            root = ( _DocumentElement ) entries.elementAt( i );
            if ( root.getElement( "ejb-ref-name" ) != null ) {
            }
        }
    }


    /**
     * Walks the <code>&lt;security-role-ref&gt;</code> elements
     * for a bean.  No properties are set for them.
     *
     * @param parent Parent element to root at
     * @param bean Bean name in the Ejipt environment
     */
    private void _translateSecurityRoleRef( _DocumentElement parent, String bean )
    {
        Vector            entries;
        _DocumentElement  root;
        int               i;

        entries = parent.getElements( "security-role-ref" );
        for ( i = 0 ; i < entries.size() ; ++i ) {
            root = ( _DocumentElement ) entries.elementAt( i );
            if ( root.getElement( "role-name" ) != null ) {
            }
        }
    }


    /**
     * Walks the <code>&lt;resource-ref&gt;</code> elements
     * for a bean.  No properties are set for them.
     *
     * @param parent Parent element to root at
     * @param bean Bean name in the Ejipt environment
     */
    private void _translateResourceRef( _DocumentElement parent, String bean )
    {
        Vector            entries;
        _DocumentElement  root;
        int               i;

        entries = parent.getElements( "resource-ref" );
        for ( i = 0 ; i < entries.size() ; ++i ) {
            root = ( _DocumentElement ) entries.elementAt( i );
            if ( root.getElement( "res-ref-name" ) != null ) {
            }
        }
    }


    /**
     * Translates all the container managed fields for the
     * desired bean into a comma separated list.
     *
     * @param parent Parent element to root at.
     * @param bean Ejipt bean name
     */
    private void _translateCmpField( _DocumentElement parent, String bean )
    {
        Vector            fields;
        _DocumentElement  root;
        StringBuffer      fieldNames;
        Enumeration       names;
        String            field;

        fields = parent.getElements( "cmp-field" );
        fieldNames = null;
        names = fields.elements();
        while ( names.hasMoreElements() ) {
            root = ( _DocumentElement ) names.nextElement();
            root = root.getElement( "field-name" );
            if ( root != null ) {
                if ( fieldNames == null )
                    fieldNames = new StringBuffer();
                fieldNames.append( root.getValue() );
                // The comma is decided by remaining elements, not remaining field names, so a
                // trailing cmp-field without field-name leaves a trailing comma.
                if ( names.hasMoreElements() )
                    fieldNames.append( "," );
            }
        }
        if ( fieldNames != null ) {
            field = bean + "." + "ejb.containerManagedFields";
            _properties.setProperty( field, fieldNames.toString() );
        }
    }


    /**
     * Translates all the allowed invocation identities for
     * a given list of beans.
     *
     * @param parent Parent element to root at.
     */
    private void _translatePermissions( _DocumentElement parent )
    {
        String            allowedIds;
        Vector            ids;
        Vector            entries;
        _DocumentElement  root;
        _DocumentElement  bean;
        _DocumentElement  method;
        String            beanName;
        String            methodName;
        String            name;
        int               i;

        ids = parent.getElements( "role-name" );
        allowedIds = _valuesToList( ids );
        entries = parent.getElements( "method" );
        for ( i = 0 ; i < entries.size() ; ++i ) {
            root = ( _DocumentElement ) entries.elementAt( i );
            bean = root.getElement( "ejb-name" );
            method = root.getElement( "method-name" );
            if ( bean != null  &&  method != null ) {
                beanName   = bean.getValue();
                methodName = method.getValue();
                // "*" applies the permission to the whole bean: "Bean.ejb.allowedIdentities";
                // otherwise "Bean.method.ejb.allowedIdentities". Overloads share one key.
                if ( "*".equals( methodName ) )
                    methodName = "";
                else
                    methodName += ".";
                // With several method-permission elements for the same method, the last one
                // processed replaces earlier roles rather than merging them.
                name = beanName + "." + methodName + "ejb.allowedIdentities";
                _properties.setProperty( name, allowedIds );
            }
        }
    }


    /**
     * Translates the container transaction attribute into
     * the beans/methods that it applies for.  If the
     * transaction attribute does not exist, do nothing.
     *
     * @param parent Parent element to root at.
     */
    private void _translateTransactions( _DocumentElement parent )
    {
        _DocumentElement  trans;
        Vector            entries;
        _DocumentElement  root;
        _DocumentElement  bean;
        _DocumentElement  method;
        String            beanName;
        String            methodName;
        String            name;
        int               i;

        trans = parent.getElement( "trans-attribute" );
        if ( trans != null ) {
            entries = parent.getElements( "method" );
            for ( i = 0 ; i < entries.size() ; ++i ) {
                root = ( _DocumentElement ) entries.elementAt( i );
                bean = root.getElement( "ejb-name" );
                method = root.getElement( "method-name" );
                if ( bean != null  &&  method != null ) {
                    beanName   = bean.getValue();
                    methodName = method.getValue();
                    // "*" sets the bean-wide attribute, which also replaces a beanManaged value
                    // set from the transaction type.
                    if ( "*".equals( methodName ) )
                        methodName = "";
                    else
                        methodName += ".";
                    name = beanName + "." + methodName + "ejb.transactionAttribute";
                    _properties.setProperty( name, trans.getValue() );
                }
            }
        }
    }


    /**
     * Converts a list of document elements into a comma separated
     * string.
     */
    private String _valuesToList( Vector list )
    {
        String value;
        int    i;

        value = "";
        if ( list != null ) {
            for ( i = 0 ; i < list.size() ; ++i ) {
                if ( value.length() > 0 )
                    value += ",";
                // Values are joined with commas and no spaces; a null value becomes the text
                // "null".
                value += ( ( _DocumentElement ) list.elementAt( i ) ).getValue();
            }
            return value;
        } else
            return value;
    }


}
