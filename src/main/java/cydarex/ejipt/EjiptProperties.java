package cydarex.ejipt;

/**
 * The names of the properties that the container, its tools and its beans read. _Runtime takes
 * the values of these fields as the known names and warns about any other "ejipt." or "ejb." key.
 * A name stands for its dotted extensions and numbered forms as well: "ejipt.classServer" covers
 * "ejipt.classServer.port", "ejipt.bean" covers "ejipt.bean2.name", and any key starting with
 * "ejipt.find" is a finder.
 */
public final class EjiptProperties
{

  /**
   * Constants only. A new "ejipt." or "ejb." key needs a constant here, or _Runtime warns about it
   * as unknown.
   */
  private EjiptProperties()
  {
  }

  //------------------------------------------------------------------------
  // Bean descriptor

  public static final String ALLOWED_IDENTITIES = "ejb.allowedIdentities";
  /**
   * Bean descriptor keys; "ejb.allowedIdentities" may name "unknown" to let callers in that have
   * not logged in.
   */
  public static final String BEAN_HOME_NAME = "ejb.beanHomeName";
  public static final String CONTAINER_MANAGED_FIELDS = "ejb.containerManagedFields";
  public static final String ENTERPRISE_BEAN_CLASS_NAME = "ejb.enterpriseBeanClassName";
  public static final String HOME_INTERFACE_CLASS_NAME = "ejb.homeInterfaceClassName";
  public static final String IS_REENTRANT = "ejb.isReentrant";
  public static final String ISOLATION_LEVEL = "ejb.isolationLevel";
  public static final String PRIMARY_KEY_CLASS_NAME = "ejb.primaryKeyClassName";
  public static final String PRIMARY_KEY_FIELD_NAME = "ejb.primaryKeyFieldName";
  public static final String REMOTE_INTERFACE_CLASS_NAME = "ejb.remoteInterfaceClassName";
  public static final String RUN_AS_IDENTITY = "ejb.runAsIdentity";
  public static final String RUN_AS_MODE = "ejb.runAsMode";
  public static final String SESSION_TIMEOUT = "ejb.sessionTimeout";
  public static final String STATE_MANAGEMENT_TYPE = "ejb.stateManagementType";
  public static final String TRANSACTION_ATTRIBUTE = "ejb.transactionAttribute";

  //------------------------------------------------------------------------
  // Container, deployment and data sources

  public static final String BATCH_RESULTS = "ejipt.batchResults";
  public static final String BATCH_SIZE = "ejipt.batchSize";
  /**
   * Numbered forms share this entry, so a new numbered bean key needs no constant of its own.
   */
  public static final String BEAN = "ejipt.bean";
  /**
   * A client names the server by this class server's host:port in java.naming.provider.url.
   * ContextFactory adds port 2323 when the URL has none, and uses "localhost:2323" when neither
   * URL nor local server gives one.
   */
  public static final String CLASS_SERVER = "ejipt.classServer";
  public static final String CONNECTION_TIMEOUT = "ejipt.connectionTimeout";
  public static final String CREATE_SQL = "ejipt.createSQL";
  public static final String DEFAULT_SESSION_TIMEOUT = "ejipt.defaultSessionTimeout";
  public static final String DEFAULT_TRANSACTION_TIMEOUT = "ejipt.defaultTransactionTimeout";
  public static final String DISABLE_DEADLOCK_DETECTION = "ejipt.disableDeadlockDetection";
  public static final String DISABLE_STMT_POOL = "ejipt.disableStmtPool";
  /**
   * Keys must match as spelled, hyphen included; "ejipt.dtdMapping" would be warned about as
   * unknown.
   */
  public static final String DTD_MAPPING = "ejipt.dtd-mapping";
  public static final String EJB_DIRECTORY = "ejipt.ejbDirectory";
  public static final String EJB_JARS = "ejipt.ejbJars";
  /**
   * The underscore is part of the key, as with the hyphen in dtd-mapping.
   */
  public static final String ENV_ENTRIES = "ejipt.env_entries";
  public static final String EXCLUDE_DEFAULTS = "ejipt.excludeDefaults";
  public static final String GET_CONNECTION_TIMEOUT = "ejipt.getConnectionTimeout";
  public static final String GET_CONTEXT_RETRIES = "ejipt.getContextRetries";
  public static final String HOME = "ejipt.home";
  public static final String HOME_CLIENT_SOCKET_FACTORY = "ejipt.homeClientSocketFactory";
  public static final String HOME_PORT = "ejipt.homePort";
  public static final String HOME_SOCKET_FACTORY = "ejipt.homeSocketFactory";
  public static final String INSTANTIATION_ORDER = "ejipt.instantiationOrder";
  public static final String IS_COMPATIBLE = "ejipt.isCompatible";
  public static final String IS_CREATE_SILENT = "ejipt.isCreateSilent";
  public static final String IS_DATA_CACHED = "ejipt.isDataCached";
  public static final String IS_DATA_SHARED = "ejipt.isDataShared";
  public static final String IS_LOCAL = "ejipt.isLocal";
  public static final String IS_TIMEOUT_FROM_CREATE = "ejipt.isTimeoutFromCreate";
  public static final String JAVAC = "ejipt.javac";
  /**
   * The settings of a data source are read first under the source's own name as a prefix, then
   * under the shared key. A value set for one source goes only under its prefixed key.
   */
  public static final String JDBC_SOURCES = "ejipt.jdbcSources";
  public static final String JMS_ENABLED = "ejipt.jmsEnabled";
  public static final String LOAD_SQL = "ejipt.loadSQL";
  public static final String LOG_SQL_REQUESTS = "ejipt.logSQLRequests";
  public static final String LOG_STACK_TRACE = "ejipt.logStackTrace";
  public static final String LOG_TRANSACTION_TRACE = "ejipt.logTransactionTrace";
  public static final String LOGIN_SESSION_HOME_NAME = "ejipt.loginSessionHomeName";
  public static final String MAX_CONNECTIONS = "ejipt.maxConnections";
  public static final String MAX_CONTEXTS = "ejipt.maxContexts";
  public static final String MAX_FREE_CONNECTIONS = "ejipt.maxFreeConnections";
  public static final String MAX_FREE_CONTEXTS = "ejipt.maxFreeContexts";
  public static final String MIN_FREE_CONNECTIONS = "ejipt.minFreeConnections";
  public static final String MIN_FREE_CONTEXTS = "ejipt.minFreeContexts";
  public static final String MULTICAST_GROUP = "ejipt.multicastGroup";
  public static final String MULTICAST_PORT = "ejipt.multicastPort";
  public static final String MULTICAST_SIZE = "ejipt.multicastSize";
  public static final String OBJECT_CLIENT_SOCKET_FACTORY = "ejipt.objectClientSocketFactory";
  public static final String OBJECT_PORT = "ejipt.objectPort";
  public static final String OBJECT_SOCKET_FACTORY = "ejipt.objectSocketFactory";
  public static final String PARAMS_BY_VALUE = "ejipt.paramsByValue";
  public static final String POST_CREATE_SQL = "ejipt.postCreateSQL";
  public static final String REMOVE_SQL = "ejipt.removeSQL";
  public static final String RESULTS_PORT = "ejipt.resultsPort";
  public static final String ROLE_HOME_NAME = "ejipt.roleHomeName";
  /**
   * Role names are searched before user names, so a role hides a user of the same name. "system"
   * and "unknown" resolve to the built-in callers, in any case, unless a role takes the name.
   */
  public static final String ROLES = "ejipt.roles";
  public static final String SERVER_PORT = "ejipt.serverPort";
  public static final String SESSION_SCOPE = "ejipt.sessionScope";
  public static final String SOURCE_DRIVER_CLASS_NAME = "ejipt.sourceDriverClassName";
  public static final String SOURCE_PASSWORD = "ejipt.sourcePassword";
  public static final String SOURCE_URL = "ejipt.sourceURL";
  public static final String SOURCE_USER = "ejipt.sourceUser";
  /**
   * Without this key, homes use DefaultStore: one file per store name in the runtime directory,
   * shared by every home naming it.
   */
  public static final String STORE_CLASS_NAME = "ejipt.storeClassName";
  public static final String STORE_NAME = "ejipt.storeName";
  public static final String STORE_SQL = "ejipt.storeSQL";
  public static final String USER_HOME_NAME = "ejipt.userHomeName";
  /**
   * Users are found by binary search, so the user list stays sorted by name.
   */
  public static final String USERS = "ejipt.users";

}
