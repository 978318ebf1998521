/*
 * Static accessors that let bean code read and set flags on the bean context bound to the current
 * thread, fetched on each call through _LocalCaller._get()._getContext(). The first and last flags
 * can be read from any context. The cached and dirty flags need an entity context, and the expiry
 * flag needs a session context. Any other context type gets an IllegalStateException whose text RB
 * looks up under a message key, with this class as the lookup anchor.
 */
package cydarex.ejipt;

import cydarex.ejipt._util.RB;

public final class InstanceManager {

    public static boolean isFirst()
    {
        return _LocalCaller._get()._getContext()._isFirst;
    }

    public static boolean isLast()
    {
        return _LocalCaller._get()._getContext()._isLast;
    }

    public static boolean isCached()
    {
        // Guard shared by the cached and dirty accessors: a session or other non-entity context
        // fails here with a readable message rather than with a ClassCastException at the cast
        // below.
        _BeanContext context = _LocalCaller._get()._getContext();
        if (!(context instanceof _EntityContext)) {
            throw new IllegalStateException(RB.getString(
                instanceManagerClass == null
                    ? instanceManagerClass = classLiteral("cydarex.ejipt.InstanceManager") : instanceManagerClass,
                "InstanceManager.notEntityBean"));
        }
        return ((_EntityContext)context)._isCached();
    }

    public static void setCached(boolean isCached)
    {
        _BeanContext context = _LocalCaller._get()._getContext();
        if (!(context instanceof _EntityContext)) {
            throw new IllegalStateException(RB.getString(
                instanceManagerClass == null
                    ? instanceManagerClass = classLiteral("cydarex.ejipt.InstanceManager") : instanceManagerClass,
                "InstanceManager.notEntityBean"));
        }
        ((_EntityContext)context)._setCached(isCached);
    }

    public static boolean isDirty()
    {
        _BeanContext context = _LocalCaller._get()._getContext();
        if (!(context instanceof _EntityContext)) {
            throw new IllegalStateException(RB.getString(
                instanceManagerClass == null
                    ? instanceManagerClass = classLiteral("cydarex.ejipt.InstanceManager") : instanceManagerClass,
                "InstanceManager.notEntityBean"));
        }
        return ((_EntityContext)context)._isDirty();
    }

    public static void setDirty(boolean isDirty)
    {
        _BeanContext context = _LocalCaller._get()._getContext();
        if (!(context instanceof _EntityContext)) {
            throw new IllegalStateException(RB.getString(
                instanceManagerClass == null
                    ? instanceManagerClass = classLiteral("cydarex.ejipt.InstanceManager") : instanceManagerClass,
                "InstanceManager.notEntityBean"));
        }
        ((_EntityContext)context)._setDirty(isDirty);
    }

    public static boolean isExpired()
    {
        _BeanContext context = _LocalCaller._get()._getContext();
        if (!(context instanceof _SessionContext)) {
            // Session beans only; an entity context here gets the notSessionBean message instead.
            throw new IllegalStateException(RB.getString(
                instanceManagerClass == null
                    ? instanceManagerClass = classLiteral("cydarex.ejipt.InstanceManager") : instanceManagerClass,
                "InstanceManager.notSessionBean"));
        }
        return ((_SessionContext)context)._isExpired();
    }

    private InstanceManager()
    {
    }

    /**
     * Filled lazily by the ternaries above the first time an error path runs; two racing threads
     * would both call Class.forName for the same name and store the same class.
     */
    static Class instanceManagerClass;

    /**
     * Resolves a class by name and turns a ClassNotFoundException into the unchecked
     * NoClassDefFoundError, so the field initializers above can call it inline.
     */
    static Class classLiteral(String className)
    {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }
}
