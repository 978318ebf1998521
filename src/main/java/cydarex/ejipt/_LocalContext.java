/*
 * Serves name lookups through a fixed tree of contexts: a root holding java:comp, which holds env,
 * which holds ejb, jdbc and jms. Each context's lookup branches on its own name. _lookup routes a
 * name whose first component matches a subcontext to that subcontext, with the prefix stripped.
 * The current thread's bean context, obtained through _LocalCaller._get, decides what comp and env
 * return. A name nothing resolves falls back to the superclass lookup, while listing and
 * serialization are refused.
 */
package cydarex.ejipt;

import cydarex.ejipt._ejb._DataSource;
import cydarex.ejipt._jms._ConnectorHome;
import cydarex.ejipt._jms._Factory;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

public final class _LocalContext extends _NamingContext {

    /**
     * Cached lazily in lookup so fully qualified interface names are accepted alongside the short
     * names.
     */
    static       Class _transactionManagerClass;
    static       Class _userTransactionClass;
    static       Class _queueConnectionFactoryClass;
    static       Class _topicConnectionFactoryClass;

    private final String _name;

    /**
     * Null for the ejb, jdbc and jms leaves, which never call _lookup.
     */
    private _LocalContext[] _subcontexts;

    private static final String _COMP = "java:comp";
    private static final String _ENV  = "env";
    private static final String _EJB  = "ejb";
    private static final String _JDBC = "jdbc";
    private static final String _JMS  = "jms";

    _LocalContext() {
        super(null);
        _name = null;
        _subcontexts = new _LocalContext[] { new _LocalContext(_COMP) };
    }

    private _LocalContext(String name) {
        super(null);
        _name = name;
             // Reference comparison works because the private constructor receives only these
             // constants.
             if (_name == _COMP) _subcontexts = new _LocalContext[] { new _LocalContext(_ENV) };
        else if (_name == _ENV)  _subcontexts = new _LocalContext[] { new _LocalContext(_EJB),
                                                                      new _LocalContext(_JDBC),
                                                                      new _LocalContext(_JMS) };
    }

    public Object lookup(String name) throws NamingException {

        Object         value = null;
        _LocalCaller caller = _LocalCaller._get();
        _BeanContext   ctx  = (caller == null) ? null : caller._getContext();

        // An empty name returns the context itself, which is how a path ending at a subcontext
        // resolves.
        if (name.length() == 0           ) return this;

        if (_name == null) {

            // The root answers TransactionManager itself, then tries java:comp paths, then runtime
            // properties.
            if ("TransactionManager".equals(name) ||
                    (_transactionManagerClass != null ? _transactionManagerClass
                                                                       : (_transactionManagerClass = _classForName("javax.transaction.TransactionManager"))).getName().equals(name)) {
                return _transactionManager;
            }

            if ((value = _lookup(name)) == null) {
                value = _Runtime._getProperties().getProperty(name);
            }
        } else if (_name == _COMP) {

            // UserTransaction is offered only when the current call runs in a session bean
            // context.
            if ((ctx instanceof _SessionContext) &&
                (("UserTransaction".equals(name) ||
                  (_userTransactionClass != null ? _userTransactionClass
                                                : (_userTransactionClass = _classForName("javax.transaction.UserTransaction"))).getName().equals(name)))) {

                return _userTransaction;
            }

            value = _lookup(name);

        } else if (_name == _ENV) {

            // Nested paths are tried first, then the current bean's environment properties; with
            // no bean context nothing is found here.
            if ((value = _lookup(name)) == null) {
                value = (ctx == null) ? null : ctx.getEnvironment().getProperty(name);
            }

        } else if (_name == _EJB) {

            value = _homes.get(name);

        } else if (_name == _JDBC) {

            value = _DataSource._sourceMap.get(name);

        } else if (_name == _JMS) {

            // Each lookup builds a new _Factory over the default connector home; a missing home
            // falls through to the superclass lookup.
            if ("QueueConnectionFactory".equals(name) ||
                (_queueConnectionFactoryClass != null ? _queueConnectionFactoryClass
                                                      : (_queueConnectionFactoryClass = _classForName("javax.jms.QueueConnectionFactory"))).getName().equals(name)) {

                _ConnectorHome home = (_ConnectorHome)_homes.get("default.QueueConnectorHome");

                if (home != null) {
                    return new _Factory(home, _userTransaction);
                }

            } else if (("TopicConnectionFactory".equals(name) ||
                       (_topicConnectionFactoryClass != null ? _topicConnectionFactoryClass
                                                             : (_topicConnectionFactoryClass = _classForName("javax.jms.TopicConnectionFactory"))).getName().equals(name))) {

                _ConnectorHome home = (_ConnectorHome)_homes.get("default.TopicConnectorHome");

                if (home != null) {
                    return new _Factory(home, _userTransaction);
                }
            }
        }

        // A null result from any branch falls back to the superclass lookup.
        return (value == null) ? super.lookup(name) : value;
    }

    public NamingEnumeration list(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        throw new OperationNotSupportedException();
    }

    /**
     * Example at the root: "java:comp/env/jdbc/x" matches java:comp and goes on as "env/jdbc/x",
     * then as "jdbc/x", then reaches the jdbc context as "x". The required slash stops
     * "java:compX" from matching.
     */
    private Object _lookup(String name) throws NamingException {

        for (int i = 0; i < _subcontexts.length; i++) {

            _LocalContext ctx = _subcontexts[i];

            if (name.equals(ctx._name) || name.startsWith(ctx._name + "/")) {

                name = name.substring(ctx._name.length());

                if (name.startsWith("/")) {
                    name = name.substring(1);
                }

                return ctx.lookup(name);
            }
        }

        return null;
    }

    /**
     * Refuses serialization.
     */
    private void writeObject(ObjectOutputStream o) throws IOException {
        throw new NotSerializableException();
    }

    static Class _classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
