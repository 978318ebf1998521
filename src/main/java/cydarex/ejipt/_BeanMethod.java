/*
 * Describes one enterprise bean method and the deployment settings that govern calls to it. The
 * constructor resolves the reflective Method from the bean class, or from a class named in the
 * properties and loaded through Ejipt._beanLoader. For a plain "ejbCreate" with no state
 * management type it also resolves ejbPostCreate. It then reads transaction mode, isolation,
 * reentrancy, allowed identities and run-as mode, looking up a per-method key first and the
 * bean-wide key second. _load must run before security checks, because it turns the collected
 * names into _User objects. Afterwards _getAliasFor checks a caller and yields the run-as
 * identity, while _invoke and _postCreate call the bean reflectively and rewrap its exceptions.
 */
package cydarex.ejipt;

import cydarex.ejipt._ejb._MetaData;
import cydarex.ejipt._util.RB;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

final
public
class _BeanMethod implements _Constants
{

	/**
	 * Set only by _getMethod, when ejbFindByPrimaryKey is absent but container-managed fields are
	 * configured; in that case _method stays null.
	 */
	public boolean			_isHiddenMethod = false;
    /**
     * Shortened method name (see _getName), used as the prefix of every per-method property key
     * and in warnings.
     */
    final String     _name;

    /**
     * Selects the branch in _CallableObject.call: 0 find, 1 create, 2 invoke, 3 findCollection, 4
     * findEnumeration; any other value there raises IllegalStateException.
     */
    final int        _code;
    /**
     * Numeric transaction mode from _extractTxMode, or 1 when the constructor is told the method
     * is reentrant; bit 16 is added when transaction tracing is on.
     */
    final int        _txMode;
    /**
     * A java.sql.Connection isolation constant, or -1 when "default" or an unknown level is
     * configured.
     */
    final int        _isolation;

    /**
     * True when a bean class was passed in; _reset leaves such methods bound as they are.
     */
    final boolean        _isDirect;
    final boolean        _isReentrant;

    /**
     * Null for a hidden ejbFindByPrimaryKey; _reset may later rebind it to another class.
     */
    private Method          _method;
    /**
     * Non-null only for a plain "ejbCreate" found without a state management type.
     */
    private Method          _postCreate;

    // unresolved allowed names and alias
    private ArrayList       _allowedNames;
    /**
     * Null means the caller's own identity is kept.
     */
    private String          _aliasName;

    // resolved after load
    private _User[]          _allowedUsers;
    /**
     * Stays null for client identity, or when the configured name cannot be found.
     */
    private _User            _alias;

    _BeanMethod(
        Class beanClass, String name, String[] signature,
        int code, Properties props, Boolean reentrant
    ) {
        // Assigned first because every _extract helper builds its per-method property keys from
        // _name.
        _name = _getName(name);
        _code = code;
        boolean re
            = reentrant == null
            ? false
            : reentrant.booleanValue();
        // An explicit reentrant flag of true forces mode 1 and skips the transaction attribute
        // entirely.
        _txMode = re ? 1 : _extractTxMode(props);
        _isolation = _extractIsolation(props);
        _isDirect = beanClass != null;
        // An explicit flag overrides the ejb.isReentrant property; the property is read only when
        // no flag is given.
        _isReentrant = reentrant == null
        	? _extractIsReentrant(props)
			: reentrant.booleanValue();
        // Besides returning the method, this may set _postCreate and _isHiddenMethod as side
        // effects.
        _method = _getMethod(beanClass, name, signature, props);
        _extractAllowedNames(props);
        _extractAliasName(props);
    }

    public
    void _load() {
        // Resolves names once and then drops them, so a repeated _load neither looks them up again
        // nor warns again.
        if (_allowedNames != null) {
            _allowedUsers = _Role._lookupUsers(_allowedNames);
            _allowedNames = null;
        }
        if (_aliasName != null) {
            _alias = _Role._lookupUser(_aliasName);
            // An unresolved alias leaves _alias null, which makes the method run under the client
            // identity, as the warning says.
            if (_alias == null) {
                _Runtime._logWarning(RB.getString(
                    this,
                    "_BeanMethod.defaulting",
                    "ejb.runAsMode",
                    "client_identity",
                    _name
                ));
            }
            _aliasName = null;
        }
    }

    public
    String toString() {
        return _name;
    }

    /**
     * Returns _alias, which is null for client identity, or throws SecurityException. The caller
     * is admitted when it is itself listed, when the list holds _User._UNKNOWN, or when a listed
     * _Role has it as a member. Without a list, everyone except _User._UNKNOWN passes.
     */
    _User _getAliasFor(_User caller) {
        _User[] allowedUsers;
        // Reads the field once into a local, so the loop uses one array even if _load replaces it
        // concurrently.
        if ((allowedUsers = _allowedUsers) != null) {
            for (int i = 0; i < allowedUsers.length; i++) {
                _User allowedUser = allowedUsers[i];
                // A method open to callers that have not logged in is open to every caller.
                if (
                    caller == allowedUser || allowedUser == _User._UNKNOWN ||
                    allowedUser instanceof _Role &&
                    ((_Role)allowedUser).isMember(caller)
                ) {
                    return _alias;
                }
            }
        }
        else if (caller != _User._UNKNOWN) {
            return _alias;
        }
        throw new SecurityException(_ACCESS$DISALLOWED);
    }

    Object _invoke(Object bean, Object[] params)
        throws InvocationTargetException
    {
        // A target exception passes through unchanged only if one of the method's declared
        // exception types is assignable from its class. A RemoteException is always converted,
        // even when declared, because it is tested first. For example, with a declared exception
        // type E, a subclass of E is rethrown as is, while an undeclared IllegalStateException
        // goes through _Runtime._createException.
        try {
            return _method.invoke(bean, params);
        }
        catch (InvocationTargetException e) {
            Throwable target = e.getTargetException();
            if (target instanceof RemoteException) {
                throw _Runtime._createException(target);
            }
            else {
                Class c = target.getClass();
                Class[] exceptions = _method.getExceptionTypes();
                for (int i = exceptions.length; i-->0;) {
                    if (exceptions[i].isAssignableFrom(c)) {
                        throw e;
                    }
                }
                throw _Runtime._createException(target);
            }
        }
        catch (Throwable t) {
            throw _Runtime._createException(t);
        }
    }

    /**
     * Same exception handling as _invoke, applied to ejbPostCreate; only meaningful once
     * _postCreate has been resolved.
     */
    void _postCreate(Object bean, Object[] params)
        throws InvocationTargetException
    {
        try {
            _postCreate.invoke(bean, params);
        }
        catch (InvocationTargetException e) {
            Throwable target = e.getTargetException();
            if (target instanceof RemoteException) {
                throw _Runtime._createException(target);
            }
            else {
                Class c = target.getClass();
                Class[] exceptions = _postCreate.getExceptionTypes();
                for (int i = exceptions.length; i-->0;) {
                    if (exceptions[i].isAssignableFrom(c)) {
                        throw e;
                    }
                }
                throw _Runtime._createException(target);
            }
        }
        catch (Throwable t) {
            throw _Runtime._createException(t);
        }
    }

    /**
     * Rebinds to beanClass by the existing method's name and parameter types, so the new class
     * must declare a matching public method. ejbPostCreate is rebound only if it was resolved
     * before. A missing method raises an exception naming the signature and class.
     */
    void _reset(Class beanClass) {
        Method method = _method;
        if (method == null || _isDirect) {
            return;
        }
        Class[] signature = method.getParameterTypes();
        try {
            _method = beanClass.getMethod(method.getName(), signature);
        }
        catch (NoSuchMethodException e) {
            throw _Runtime._createException(RB.getString(
                this,
                "_BeanMethod.noSuchMethod",
                _method.getName(),
                _getSignature(signature),
                beanClass.getName()
            ), e);
        }
        if (_postCreate != null) {
            try {
                _postCreate = beanClass.getMethod("ejbPostCreate", signature);
            }
            catch (NoSuchMethodException e) {
                throw _Runtime._createException(RB.getString(
                    this,
                    "_BeanMethod.noSuchMethodPostCreate",
                    _getSignature(signature),
                    beanClass.getName()
                ), e);
            }
        }
    }

    /**
     * Maps the nine primitive keywords, including "void", to their TYPE objects. Every other name
     * goes to Class.forName, so array types must use its binary form. A missing class is turned
     * into a runtime exception.
     */
    private
    static
    Class _getClassFor(String param) {
        if ("boolean".equals(param)) {
            return Boolean.TYPE;
        }
        else if ("byte".equals(param)) {
            return Byte.TYPE;
        }
        else if ("char".equals(param)) {
            return Character.TYPE;
        }
        else if ("short".equals(param)) {
            return Short.TYPE;
        }
        else if ("int".equals(param)) {
            return Integer.TYPE;
        }
        else if ("long".equals(param)) {
            return Long.TYPE;
        }
        else if ("float".equals(param)) {
            return Float.TYPE;
        }
        else if ("double".equals(param)) {
            return Double.TYPE;
        }
        else if ("void".equals(param)) {
            return Void.TYPE;
        }
        else {
            // other classes are loaded through the stub loader
            try {
                return Class.forName(
                    param,
                    true,
                    _MetaData._stubLoader
                );
            }
            catch (ClassNotFoundException e) {
                throw _Runtime._createException(e);
            }
        }
    }

    private
    static
    String _getSignature(Class[] classes) {
        String s = "";
        int i = 0;
        while (i < classes.length) {
            s += _getTypeName(classes[i++]);
            if (i < classes.length) {
                s += ", ";
            }
        }
        return s;
    }

    private
    static
    String _getTypeName(Class c) {
        String s = c.getName();
        if (c.isArray()) {
            return _getTypeName(c.getComponentType()) + "[]";
        }
        else {
            return s;
        }
    }

    private
    static
    String _getName(String n) {
        // Cuts the "ejb" prefix and lowercases the next letter. "ejbCreateFoo" becomes "c" +
        // "reateFoo" = "createFoo", and "ejbFindByPrimaryKey" becomes "findByPrimaryKey"; other
        // names are kept.
        if (n.startsWith("ejbCreate")) {
            return "c" + n.substring(4);
        }
        else if (n.startsWith("ejbFind")) {
            return "f" + n.substring(4);
        }
        else {
            return n;
        }
    }

    private 
    Method _getMethod(
        Class beanClass, String name, String[] signature, Properties props
    ) {
        // find class if not passed in
        if (beanClass == null) {
            String className 
                = props.getProperty("ejb.enterpriseBeanClassName");
            try {
                beanClass = Class.forName(
                    className,
                    true,
                    Ejipt._beanLoader
                );
            }
            catch (ClassNotFoundException e) {
                throw _Runtime._createException(e);
            }
        }

        // need actual class objects
        Class[] classes = new Class[signature.length];
        // The index is advanced inside the body, so every signature entry is converted exactly
        // once, in order.
        for (int i = 0, size = signature.length; i < size;) {
            classes[i] = _getClassFor(signature[i++]);
        }

        // postCreate, only when no state management type is set
        String cmType
            = props.getProperty("ejb.stateManagementType");
        // Matches only the exact name "ejbCreate"; a missing ejbPostCreate with the same parameter
        // types is fatal here.
        if (cmType == null && name.equals("ejbCreate")) {
            try {
                _postCreate = beanClass.getMethod(
                    "ejbPostCreate",
                    classes
                );
            }
            catch (NoSuchMethodException e) {
                throw _Runtime._createException(RB.getString(
                    this,
                    "_BeanMethod.noSuchMethodPostCreate",
                    _getSignature(classes),
                    beanClass.getName()
                ), e);
            }
        }

        // regular method search
        try {
            return beanClass.getMethod(name, classes);
        }
        catch (NoSuchMethodException e) {
        	// A missing ejbFindByPrimaryKey is tolerated when container-managed fields are
        	// configured; the method is then marked hidden and gets no Method.
        	if (name.equals("ejbFindByPrimaryKey") 
				&& 
				props.getProperty("ejb.containerManagedFields") != null
			) {
            	_isHiddenMethod = true;
				return null;
        	}
            throw _Runtime._createException(RB.getString(
                this,
                "_BeanMethod.noSuchMethod",
                name,
                _getSignature(classes),
                beanClass.getName()
            ), e);
        }
    }

    private
    boolean _extractIsReentrant(Properties props) {
        // Only a case-insensitive "true" counts; a missing or any other value gives false.
        String p = props.getProperty(_name + "." + "ejb.isReentrant");
        if (p == null) {
            p = props.getProperty("ejb.isReentrant");
        }
        return "true".equalsIgnoreCase(p);
    }

    private
    int _extractTxMode(Properties props) {
        // For "ejbCreate" the keys are "create.ejb.transactionAttribute" and then
        // "ejb.transactionAttribute", defaulting to "supports". With "required" and tracing "true"
        // the result is 3 | 16 = 19.
        String transactionAttribute,
            logTransactionTrace;

        transactionAttribute = props.getProperty(
            _name + "." + "ejb.transactionAttribute"
        );

        if (transactionAttribute == null) {
            transactionAttribute = props.getProperty(
                "ejb.transactionAttribute",
                "supports"
            );
        }

        // The trace flag affects only required, requiresNew and bean-managed modes; the other
        // modes ignore it.
        logTransactionTrace = props.getProperty(
            _name + "." + "ejipt.logTransactionTrace"
        );

        if (logTransactionTrace == null) {
            logTransactionTrace = props.getProperty(
                "ejipt.logTransactionTrace"
            );
        }

        if (
            "supports".equalsIgnoreCase(transactionAttribute)
        ) {
            return 4;
        }
        else if (
            "notSupported".equalsIgnoreCase(transactionAttribute)
        ) {
            return 0;
        }
        else if (
            "mandatory".equalsIgnoreCase(transactionAttribute)
        ) {
            return 6;
        }
        else if (
            "never".equalsIgnoreCase(transactionAttribute)
        ) {
            return 7;
        }
        else if (
            "required".equalsIgnoreCase(transactionAttribute)
        ) {
            return 3 |
                (
                    "true".equalsIgnoreCase(logTransactionTrace)
                        ? 16
                        : 0
                );
        }
        else if (
            "requiresNew".equalsIgnoreCase(transactionAttribute)
        ) {
            return 5 |
                (
                    "true".equalsIgnoreCase(logTransactionTrace)
                        ? 16
                        : 0
                );
        }
        else if (
            "bean".equalsIgnoreCase(transactionAttribute) ||
            "beanManaged".equalsIgnoreCase(transactionAttribute)
        ) {
            return 2 |
                (
                    "true".equalsIgnoreCase(logTransactionTrace)
                        ? 16
                        : 0
                );
        }
        else {
            // An unknown attribute is logged and treated like "supports" (4).
            _Runtime._logWarning(RB.getString(
                this,
                "_BeanMethod.invalidTransactionAttribute",
                "ejb.transactionAttribute",
                transactionAttribute,
                _name
            ));
            return 4;
        }
    }

    private
    int _extractIsolation(Properties props) {
        String isolationLevel;
        // Per-method key first, then the bean-wide key, then "default" (-1); names match
        // case-insensitively.
        isolationLevel = props.getProperty(
            _name + "." + "ejb.isolationLevel"
        );
        if (isolationLevel == null) {
            isolationLevel = props.getProperty(
                "ejb.isolationLevel",
                "default"
            );
        }

        if ("serializable".equalsIgnoreCase(isolationLevel)) {
            return Connection.TRANSACTION_SERIALIZABLE;
        }
        else if ("repeatableRead".equalsIgnoreCase(isolationLevel)) {
            return Connection.TRANSACTION_REPEATABLE_READ;
        }
        else if ("readCommitted".equalsIgnoreCase(isolationLevel)) {
            return Connection.TRANSACTION_READ_COMMITTED;
        }
        else if ("readUncommitted".equalsIgnoreCase(isolationLevel)) {
            return Connection.TRANSACTION_READ_UNCOMMITTED;
        }
        else if ("default".equalsIgnoreCase(isolationLevel)) {
            return -1;
        }
        else {
            // An unknown level is logged and falls back to -1, as "default" does.
            _Runtime._logWarning(RB.getString(
                this,
                "_BeanMethod.invalidIsolationLevel",
                "ejb.isolationLevel",
                isolationLevel,
                _name
            ));
            return -1;
        }
    }

    private
    void _extractAllowedNames(Properties props) {
        String s = props.getProperty(
            _name + "." + "ejb.allowedIdentities"
        );
        if (s == null) {
            s = props.getProperty("ejb.allowedIdentities");
        }
        if (s != null) {
            // split the user names into list
            _allowedNames = new ArrayList();
            // StringTokenizer skips empty fields, so "admin,,guest" and "admin, guest" both give
            // ["admin", "guest"].
            StringTokenizer st = new StringTokenizer(s, ",");
            while (st.hasMoreTokens()) {
                _allowedNames.add(st.nextToken().trim());
            }
        }
    }

    private
    void _extractAliasName(Properties props) {
        String mode = props.getProperty(
            _name + "." + "ejb.runAsMode"
        );
        if (mode == null) {
            mode = props.getProperty(
                "ejb.runAsMode", "client_identity"
            );
        }

        // Client identity keeps _aliasName null, so _load resolves nothing.
        if ("client_identity".equalsIgnoreCase(mode)) {
            return;
        }
        else if ("system_identity".equalsIgnoreCase(mode)) {
            // The system identity is stored by its string name and resolved through _Role in _load
            // like any other name.
            _aliasName = _User._SYSTEM.toString();
        }
        else if ("specified_identity".equalsIgnoreCase(mode)) {
            _aliasName = props.getProperty(
                _name + "." + "ejb.runAsIdentity"
            );
            if (_aliasName == null) {
                _aliasName = props.getProperty("ejb.runAsIdentity");
            }

            // "specified_identity" without any ejb.runAsIdentity is logged and falls back to
            // client identity.
            if (_aliasName == null) {
                _Runtime._logWarning(RB.getString(
                    this,
                    "_BeanMethod.unableToFindIdentity",
                    "ejb.runAsIdentity",
                    _name,
                    "client_identity"
                ));
                return;
            }
        }
        else {
            // An unrecognized mode is logged and falls back to client identity.
            _Runtime._logWarning(RB.getString(
                this,
                "_BeanMethod.unableToFindMode",
                new Object[] {
                    "ejb.runAsMode",
                    mode,
                    _name,
                    "client_identity"
                }
            ));
            return;
        }
    }

}
