package cydarex.ejipt;

import cydarex.ejipt._util.RB;

/**
 * Messages shared by the container's classes, and the names of the property layers.
 */
public interface _Constants
{

  /**
   * Read from the resource bundle once, when the interface is initialized; later locale changes
   * are not picked up. Implementing classes, ContextFactory for one, use these names unqualified.
   * The keys must exist in the bundle for each message to resolve.
   */
  String
    _ACCESS$DISALLOWED = RB.getString(_Constants.class, "_Constants.accessDisallowed"),
    _ALREADY$LOGGED$IN = RB.getString(_Constants.class, "_Constants.alreadyLoggedIn"),
    _BEAN$NOT$REENTRANT = RB.getString(_Constants.class, "_Constants.beanNotReentrant"),
    _INACTIVE$CONTEXT = RB.getString(_Constants.class, "_Constants.inactiveContext"),
    _INVALID$PRINCIPAL = RB.getString(_Constants.class, "_Constants.invalidPrincipal"),
    _INVALID$TRANSACTION = RB.getString(_Constants.class, "_Constants.invalidTransaction"),
    _NESTING$NOT$SUPPORTED = RB.getString(_Constants.class, "_Constants.nestingNotSupported"),
    _NO$ENTITY$CONTEXT = RB.getString(_Constants.class, "_Constants.noEntityContext"),
    _NO$STORE$INSTALLED = RB.getString(_Constants.class, "_Constants.noStoreInstalled"),
    _NO$TRANSACTION$CONTEXT = RB.getString(_Constants.class, "_Constants.noTransactionContext"),
    _NOT$BEAN$MANAGED = RB.getString(_Constants.class, "_Constants.notBeanManaged"),
    _NULL$KEY = RB.getString(_Constants.class, "_Constants.nullKey"),
    _NULL$PRIMARY$KEY = RB.getString(_Constants.class, "_Constants.nullPrimaryKey"),
    _NULL$PRINCIPAL = RB.getString(_Constants.class, "_Constants.nullPrincipal"),
    _OBJECT$EXPIRED = RB.getString(_Constants.class, "_Constants.objectExpired"),
    _OBJECT$NOT$FOUND = RB.getString(_Constants.class, "_Constants.objectNotFound"),
    _OBJECT$REMOVED = RB.getString(_Constants.class, "_Constants.objectRemoved"),
    _OPERATION$DISALLOWED = RB.getString(_Constants.class, "_Constants.operationDisallowed");

  /**
   * The names of the property layers at run time, innermost first, in the order in which
   * _NamedProperties chains them (the Deploy layer takes the place of Runtime while deploying).
   */
  String[]
    _PROPERTY$LEVELS$MAP = {"Bean", "Container", "Runtime", "System", "Ejipt"};

}
