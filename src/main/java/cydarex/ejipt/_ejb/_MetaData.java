package cydarex.ejipt._ejb;

import cydarex.ejipt._Constants;
import cydarex.ejipt._util.RB;

import java.io.Serializable;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;

/**
 *  This class holds the EJB metadata of a bean: its home, its kind and
 *  the names of its home, remote and primary key classes.
 */
public final class _MetaData implements EJBMetaData, Serializable, _Constants {

    /*
     *	Public fields.
     */
    public static ClassLoader _stubLoader;

    /**
     * _stubLoader, when set, resolves these interface classes and the drivers loaded by
     * _DataSource.
     */
    private EJBHome _home;
    private final boolean _isSession;
    private final boolean _isStateless;
    private final String _homeInterfaceClassName;
    private final String _remoteInterfaceClassName;
    private final String _primaryKeyClassName;

    /**
     *  Constructs a new meta data element.  The primary key class is not
     *  used for session beans (which cannot have keys).
     *
     *  @param home The related home interface.
     *
     *  @param props The properties from which this metadata is resolved.
     */
    public _MetaData(EJBHome home, Properties props) {
        _home = home;
        final String type = props.getProperty("ejb.stateManagementType");
        // Any value of ejb.stateManagementType makes the bean a session bean. Only
        // "stateless_session", in any case, makes it stateless.
        _isSession = (type != null);
        _isStateless = "stateless_session".equalsIgnoreCase(type);
        _homeInterfaceClassName = props.getProperty(
            "ejb.homeInterfaceClassName");
        _remoteInterfaceClassName = props.getProperty(
            "ejb.remoteInterfaceClassName");
        // Always null for session beans, whatever the properties say.
        _primaryKeyClassName = (_isSession ? null :
            props.getProperty("ejb.primaryKeyClassName"));
    }

    /**
     *  Points the metadata at its home's new stub, once the home is exported anew.
     */
    public void _setHome(EJBHome home) {
        _home = home;
    }

    /**
     *  Implements Interface EJBMetaData.
     */
    public EJBHome getEJBHome() {
        return _home;
    }

    /**
     *  Implements Interface EJBMetaData.
     */
    public boolean isSession() {
        return _isSession;
    }

    /**
     *  Implements Interface EJBMetaData.
     */
    public boolean isStatelessSession() {
        return _isStateless;
    }

    /**
     *  Implements Interface EJBMetaData.
     */
    public Class getHomeInterfaceClass() {
        try {
            // Resolved on every call, never cached. The loader falls back to this class's loader
            // when _stubLoader is unset.
            return Class.forName(_homeInterfaceClassName, true,
                (_stubLoader == null) ? getClass().getClassLoader() :
                _stubLoader);
        }
        catch (ClassNotFoundException ex) {
            throw new IllegalStateException(RB.
                getString(this, "_MetaData.classNotFound",
                _homeInterfaceClassName));
        }
    }

    /**
     *  Implements Interface EJBMetaData.
     */
    public Class getRemoteInterfaceClass() {
        try {
            return Class.forName(_remoteInterfaceClassName, true,
                (_stubLoader == null) ? getClass().getClassLoader() :
                _stubLoader);
        }
        catch (ClassNotFoundException ex) {
            throw new IllegalStateException(RB.
                getString(this, "_MetaData.classNotFound",
                _remoteInterfaceClassName));
        }
    }

    /**
     *  Implements Interface EJBMetaData.
     */
    public Class getPrimaryKeyClass() {
        // Session beans have no key class, so this throws before any lookup.
        if (_isSession)
            throw new IllegalStateException(RB.
                getString(this, "_MetaData.cannotHavePrimaryKeys"));
        try {
            return Class.forName(_primaryKeyClassName, true,
                (_stubLoader == null) ? getClass().getClassLoader() :
                _stubLoader);
        }
        catch (ClassNotFoundException ex) {
            throw new IllegalStateException(RB.
                getString(this, "_MetaData.classNotFound",
                _primaryKeyClassName));
        }
    }

    /**
     * Compares the home and all class names. The primary key name is compared only for entity
     * beans, since it is null for sessions.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof _MetaData) {
            _MetaData meta = (_MetaData)obj;
            return (_home.equals(meta._home) &&
              _isSession == meta._isSession &&
              _isStateless == meta._isStateless &&
              _homeInterfaceClassName.equals(meta._homeInterfaceClassName) &&
              _remoteInterfaceClassName.equals(meta.
              _remoteInterfaceClassName) &&
              (_isSession || _primaryKeyClassName.
              equals(meta._primaryKeyClassName)));
        }
        return false;
    }
}
