/*
 * Answers JDBC metadata questions for one BaseConnection in two ways. Scalar answers such as
 * flags, limits, terms and keyword lists are fields on the BaseImplDatabaseMetaData passed to the
 * constructor. Those fields start out null; initializeNonResultSetMetaData fills each one the
 * first time it is asked for, and later calls reuse it while it stays non-null. Catalog queries
 * build a filter descriptor, a sort descriptor and a column list, ask the implementation for the
 * SQL under a result set id, then set up a fresh BaseStatement with the same id and descriptors
 * and execute it. Every method above the JDBC 3.0/4.x block, apart from getDriverMajorVersion,
 * getDriverMinorVersion and the private column helper, first locks the connection and calls
 * validateClosedState. The methods in that last block do neither, and all of them except unwrap
 * and isWrapperFor throw.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.sql.RowIdLifetime;

/**
 * Keeps no metadata of its own. Every cached answer is a field on implDatabaseMetaData, so two
 * instances built over the same implementation object see each other's loads.
 */
public final class BaseDatabaseMetaData implements java.sql.DatabaseMetaData {
	private static String footprint = "$Revision:   1.34  $";

	/**
	 * Returned as text by getDriverVersion. getDriverMajorVersion and getDriverMinorVersion return
	 * 2 and 0 as separate literals, so all three must be changed together.
	 */
	protected static final String driverVersion = "2.0";

	/**
	 * Has three roles. Its monitor is the lock every metadata call takes, validateClosedState is
	 * checked on each call, and its driverName and connectProps feed getDriverName, getURL and
	 * getUserName. It also creates the statements that run the catalog queries.
	 */
	protected BaseConnection connection;
	/**
	 * Holds the scalar answers as nullable fields that are loaded on demand, and produces the SQL,
	 * the table-type rows and the type-info rows used by the result-set methods. This class reads
	 * and fills those fields only while holding the connection lock.
	 */
	protected BaseImplDatabaseMetaData implDatabaseMetaData;
	/**
	 * Factory for every SQLException raised here. Code 6003 carries the public method's name as
	 * its only argument, 6004 is built through unsupported, and 6046 is raised with no argument.
	 */
	protected BaseExceptions exceptions;

	/**
	 * Takes the exception factory from the connection before anything else is stored, so a null
	 * newConnection fails with NullPointerException and leaves every field unset. Neither argument
	 * is checked; both references are kept as given.
	 */
	public BaseDatabaseMetaData(BaseConnection newConnection, BaseImplDatabaseMetaData newImplDatabaseMetaData) throws SQLException {
		exceptions = newConnection.exceptions;

		connection = newConnection;
		implDatabaseMetaData = newImplDatabaseMetaData;
	}

	/*
	 * Can all the procedures returned by getProcedures be called by the
	 * current user?
	 *
	 * @return boolean
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean allProceduresAreCallable() throws SQLException {
		// Same shape as every scalar getter below: lock the connection, check it, load the field
		// if it is still null, copy it to a local, then return after the lock is released.
		boolean value;

		// The connection's monitor makes the null check and the load one atomic step, so two
		// threads calling through this object cannot both run the loader for the same field.
		synchronized (connection) {
			// Runs before the cache is touched, so whatever this check rejects never reaches the
			// loader or a cached value.
			connection.validateClosedState();

			if (implDatabaseMetaData.allProceduresAreCallable == null) {
				// The argument tells the implementation which value to load. The trailing note
				// names the field it is expected to fill, and that must be the same field tested
				// just above and read just below.
				implDatabaseMetaData.initializeNonResultSetMetaData(1);  //allProceduresAreCallable
			}

			// Auto-unboxing happens here. If the loader left allProceduresAreCallable null, this
			// line throws NullPointerException instead of returning a default.
			value = implDatabaseMetaData.allProceduresAreCallable;
		}

		return value;
	}

	/*
	 * Indicates whether or not a ResultSet's own deletes are visible.
	 *
	 * @return true if so; false otherwise
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean ownDeletesAreVisible(int type) throws SQLException {
		// Keeps one cached Boolean per result set type, and each is loaded the first time that
		// type is asked about. Asking about TYPE_FORWARD_ONLY never loads the two scroll values.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			// Only the three ResultSet type constants are accepted. Any other int, for example a
			// concurrency constant passed by mistake, falls to the default branch and raises 6003.
			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
				if (implDatabaseMetaData.ownDeletesAreVisibleForwardOnly == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(120);  //ownDeletesAreVisibleForwardOnly
				}

				// booleanValue() on a null Boolean throws NullPointerException, so the load above
				// must have set this field.
				value = implDatabaseMetaData.ownDeletesAreVisibleForwardOnly.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
				if (implDatabaseMetaData.ownDeletesAreVisibleScrollInsensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(121);  //ownDeletesAreVisibleScrollInsensitive
				}

				value = implDatabaseMetaData.ownDeletesAreVisibleScrollInsensitive
					.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				if (implDatabaseMetaData.ownDeletesAreVisibleScrollSensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(122);  //ownDeletesAreVisibleScrollSensitive
				}

				value = implDatabaseMetaData.ownDeletesAreVisibleScrollSensitive
					.booleanValue();
				break;
			  // The method name is the single argument, so the shared 6003 message can say which
			  // metadata call got the bad type.
			  default:
				String[] args = new String[] {"ownDeletesAreVisible"};
				throw exceptions.getException(6003, args);
			}
		}

		return value;
	}

	/*
	 * Indicates whether or not a ResultSet's own updates are visible.
	 *
	 * @return true if the result set's own updates are visible
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean ownUpdatesAreVisible(int type) throws SQLException {
		// Same three-way cache as ownDeletesAreVisible, with its own three fields and load ids
		// 117, 118 and 119 for forward-only, scroll-insensitive and scroll-sensitive.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			// Each branch loads and reads only its own field, so the other two types stay unloaded
			// until someone asks for them.
			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
				if (implDatabaseMetaData.ownUpdatesAreVisibleForwardOnly == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(117);  //ownUpdatesAreVisibleForwardOnly
				}

				value = implDatabaseMetaData.ownUpdatesAreVisibleForwardOnly.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
				if (implDatabaseMetaData.ownUpdatesAreVisibleScrollInsensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(118);  //ownUpdatesAreVisibleScrollInsensitive
				}

				value = implDatabaseMetaData.ownUpdatesAreVisibleScrollInsensitive
					.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				if (implDatabaseMetaData.ownUpdatesAreVisibleScrollSensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(119);  //ownUpdatesAreVisibleScrollSensitive
				}

				value = implDatabaseMetaData.ownUpdatesAreVisibleScrollSensitive
					.booleanValue();
				break;
			  // Unknown type values end here, raising 6003 with ownUpdatesAreVisible as the named
			  // method.
			  default:
				String[] args = new String[] {"ownUpdatesAreVisible"};
				throw exceptions.getException(6003, args);
			}
		}

		return value;
	}

	/*
	 * Get the separator used between a catalog and a table name.
	 *
	 * @return string
	 *
	 * @exception java.sql.SQLException
	 */
	public String getCatalogSeparator() throws SQLException {
		// String getters behave differently from the Boolean ones. A null left by the loader is
		// simply returned, and because the field is still null the next call runs the loader
		// again.
		String catalogSeparator;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.catalogSeparator == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(58);  //catalogSeparator
			}

			// Copied to a local inside the lock, so the value returned is the one read while the
			// connection was held.
			catalogSeparator = implDatabaseMetaData.catalogSeparator;
		}

		return catalogSeparator;
	}

	/*
	 * Indicates whether or not a ResultSet's own inserts are visible.
	 *
	 * @return true if so; false otherwise
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean ownInsertsAreVisible(int type) throws SQLException {
		// Per-type cache like the other own*AreVisible methods. Load ids 123, 124 and 125 belong
		// to forward-only, scroll-insensitive and scroll-sensitive.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			// A type outside the three constants raises 6003 naming ownInsertsAreVisible; it does
			// not return false.
			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
				if (implDatabaseMetaData.ownInsertsAreVisibleForwardOnly == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(123);  //ownInsertsAreVisibleForwardOnly
				}

				value = implDatabaseMetaData.ownInsertsAreVisibleForwardOnly.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
				if (implDatabaseMetaData.ownInsertsAreVisibleScrollInsensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(124);  //ownInsertsAreVisibleScrollInsensitive
				}

				value = implDatabaseMetaData.ownInsertsAreVisibleScrollInsensitive
					.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				if (implDatabaseMetaData.ownInsertsAreVisibleScrollSensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(125);  //ownInsertsAreVisibleScrollSensitive
				}

				value = implDatabaseMetaData.ownInsertsAreVisibleScrollSensitive
					.booleanValue();
				break;
			  default:
				String[] args = new String[] {"ownInsertsAreVisible"};
				throw exceptions.getException(6003, args);
			}
		}

		return value;
	}

	/*
	 * Get the database vendor's preferred term for "procedure".
	 *
	 * @return string
	 *
	 * @exception java.sql.SQLException
	 */
	public String getProcedureTerm() throws SQLException {
		// Null until loaded by id 55. A null answer from the loader goes straight to the caller
		// and is retried on the next call.
		String procedureTerm;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.procedureTerm == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(55);  //procedureTerm
			}

			procedureTerm = implDatabaseMetaData.procedureTerm;
		}

		return procedureTerm;
	}

	/*
	 * Indicates whether or not a visible row delete can be detected by
	 * calling ResultSet.rowDeleted().
	 *
	 * @return true if so; false otherwise
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean deletesAreDetected(int type) throws SQLException {
		// Three cached Booleans again, loaded by ids 138, 139 and 140. Only the branch for the
		// requested type touches the implementation.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			// Unlike supportsTransactionIsolationLevel, an unrecognised argument here is an error
			// (6003), not a false answer.
			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
				if (implDatabaseMetaData.deletesAreDetectedForwardOnly == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(138);  //deletesAreDetectedForwardOnly
				}

				value = implDatabaseMetaData.deletesAreDetectedForwardOnly.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
				if (implDatabaseMetaData.deletesAreDetectedScrollInsensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(139);  //deletesAreDetectedScrollInsensitive
				}

				value = implDatabaseMetaData.deletesAreDetectedScrollInsensitive
					.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				if (implDatabaseMetaData.deletesAreDetectedScrollSensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(140);  //deletesAreDetectedScrollSensitive
				}

				value = implDatabaseMetaData.deletesAreDetectedScrollSensitive
					.booleanValue();
				break;
			  default:
				String[] args = new String[]{"deletesAreDetected"};
				throw exceptions.getException(6003, args);
			}
		}

		return value;
	}

	/*
	 * Does the catalog appear at the start of a fully qualified table name?
	 * (Otherwise it appears at the end)
	 *
	 * @return true if it appears at the start
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean isCatalogAtStart() throws SQLException {
		// The Boolean is unboxed on read, so the load for id 57 must set isCatalogAtStart or this
		// call throws NullPointerException.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.isCatalogAtStart == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(57);  //isCatalogAtStart
			}

			value = implDatabaseMetaData.isCatalogAtStart;
		}

		return value;
	}

	/*
	 * Are NULL values sorted high?
	 *
	 * @return boolean
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean nullsAreSortedHigh() throws SQLException {
		// Each of the four null-ordering answers (ids 4 to 7) has its own cached field and is read
		// on its own; this class does not compare them with each other.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.nullsAreSortedHigh == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(4);  //nullsAreSortedHigh
			}

			value = implDatabaseMetaData.nullsAreSortedHigh;
		}

		return value;
	}

	/*
	 * Get a description of the tables available in a catalog.
	 *
	 * @param catalog is the catalog name.
	 *
	 * @param schemaPattern the schema pattern name.  "" retrieves those without a
	 * schema; null means that the schema name should not be used to narrow
	 * the search.
	 *
	 * @param tableNamePattern is a table name pattern; use search strings for multiple
	 * tables. null means that this parameter's value should not be used as a
	 * criterion
	 *
	 * @param types is a list of table types to include; null returns all
	 * types.
	 *
	 * @return ResultSet - each row has the following columns:
	 *
	 * <OL> <LI> <B>TABLE_CAT</B> String => table catalog (may be null)
	 * <LI> <B>TABLE_SCHEM</B> String => table schema (may be null)
	 * <LI> <B>TABLE_NAME</B> String => table name <LI> <B>TABLE_TYPE</B>
	 * String => table type. Typical types are "TABLE", "VIEW", "SYSTEM TABLE",
	 * "SEQUENCE". <LI> <B>REMARKS</B> String => explanatory comment on the
	 * table </OL>
	 *
	 * @exception java.sql.SQLException
	 */
	public ResultSet getTables(String catalog,
							   String schemaPattern,
							   String tableNamePattern,
							   String[] types) throws SQLException {
		// Every catalog query follows one sequence: describe the filters, describe the sort, get
		// SQL for result set id 1, describe the columns, then set up a statement with the same id
		// and descriptors and execute the SQL. The id must be the same in both calls.
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3, 4};

			// Filter ids pair with these values by index: id 1 gets catalog, 2 schemaPattern, 3
			// tableNamePattern and 4 types. The id, value and flag arrays must keep the same
			// length and order.
			Object[] filterValues = new Object[]
									{catalog, schemaPattern, tableNamePattern, types};

			// true marks a value as a search pattern. Catalog and the types array are flagged as
			// exact values, while the schema and table name are flagged as patterns.
			boolean[] filterWildcardFlags = new boolean[]
											{false, true, true, false};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{4, 2, 3};

			// Sort ids 4, 2 and 3 are the 1-based positions of TABLE_TYPE, TABLE_SCHEM and
			// TABLE_NAME in the column list below, which is the order the method comment gives.
			// Keep them in step if that list is reordered.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			// The same filter and sort descriptor objects go into SQL generation here and into the
			// statement setup below, so both steps work from one description of the request.
			String sql = implDatabaseMetaData.getResultSetSQL(1,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn tableCatColumn = new BaseColumn(Types.VARCHAR);
			tableCatColumn.label = "TABLE_CAT";
			tableCatColumn.name = "TABLE_CAT";
			// Called after label and name are set. It touches only the display size and the access
			// flags, so the order does not matter here, unlike in getTableTypes.
			setCommonResultSetMetaData(tableCatColumn);
			columns.add(tableCatColumn);

			BaseColumn tableSchemColumn = new BaseColumn(Types.VARCHAR);
			tableSchemColumn.label = "TABLE_SCHEM";
			tableSchemColumn.name = "TABLE_SCHEM";
			setCommonResultSetMetaData(tableSchemColumn);
			columns.add(tableSchemColumn);

			BaseColumn tableNameColumn = new BaseColumn(Types.VARCHAR);
			tableNameColumn.label = "TABLE_NAME";
			tableNameColumn.name = "TABLE_NAME";
			setCommonResultSetMetaData(tableNameColumn);
			columns.add(tableNameColumn);

			BaseColumn tableTypeColumn = new BaseColumn(Types.VARCHAR);
			tableTypeColumn.label = "TABLE_TYPE";
			tableTypeColumn.name = "TABLE_TYPE";
			setCommonResultSetMetaData(tableTypeColumn);
			columns.add(tableTypeColumn);

			BaseColumn remarksColumn = new BaseColumn(Types.VARCHAR);
			remarksColumn.label = "REMARKS";
			remarksColumn.name = "REMARKS";
			setCommonResultSetMetaData(remarksColumn);
			columns.add(remarksColumn);

			// A new statement is created on every call. The cast assumes createStatement returns a
			// BaseStatement; any other type fails here with ClassCastException.
			BaseStatement statement = (BaseStatement) connection.createStatement();
			// The fifth argument is null because the rows come from running the SQL, not from a
			// prebuilt list as in getTableTypes and getTypeInfo.
			statement.setupForDatabaseMetaData(columns,
										   1,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			// Runs while the connection lock is still held, so the query is serialized with every
			// other call that locks this connection.
			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/*
	 * Get all the "extra" characters that can be used in unquoted identifier
	 * names (those beyond a-z, A-Z, 0-9 and _)
	 *
	 * @return string
	 *
	 * @exception java.sql.SQLException
	 */
	public String getExtraNameCharacters() throws SQLException {
		// Loaded once by id 27 and then returned as stored. A null from the loader reaches the
		// caller unchanged.
		String extraNameCharacters;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.extraNameCharacters == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(27);  //extraNameCharacters
			}

			extraNameCharacters = implDatabaseMetaData.extraNameCharacters;
		}

		return extraNameCharacters;
	}

	/*
	 * What's the string used to quote SQL identifiers?
	 *
	 * @return string
	 *
	 * @exception java.sql.SQLException
	 */
	public String getIdentifierQuoteString() throws SQLException {
		// Cached under id 20. Because the field is a String, an unloaded or null result is
		// returned as null rather than throwing.
		String identifierQuoteString;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.identifierQuoteString == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(20);  //identifierQuoteString
			}

			identifierQuoteString = implDatabaseMetaData.identifierQuoteString;
		}

		return identifierQuoteString;
	}

	/*
	 * What is the name of this JDBC driver?
	 *
	 * @return string
	 *
	 * @exception java.sql.SQLException
	 */
	public String getDriverName() throws SQLException {
		// Read straight from the connection's driverName field with no cache and no load, but
		// still locked and checked like the other methods. getURL uses the same field for its
		// prefix.
		String driverName;

		synchronized (connection) {
			connection.validateClosedState();

			driverName = connection.driverName;
		}

		return driverName;
	}

	/*
	 * Is the database in read-only mode?
	 *
	 * @return true if readonly
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean isReadOnly() throws SQLException {
		// Reports the answer cached on the implementation under id 3. It reads no read-only
		// setting held on the connection object itself.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.isReadOnly == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(3);  //isReadOnly
			}

			value = implDatabaseMetaData.isReadOnly;
		}

		return value;
	}

	/*
	 * What is the version of this JDBC driver?
	 *
	 * @return string
	 *
	 * @exception java.sql.SQLException
	 */
	public String getDriverVersion() throws SQLException {
		// Returns the constant but still goes through the lock and validateClosedState.
		// getDriverMajorVersion and getDriverMinorVersion do neither.
		String version;

		synchronized (connection) {
			connection.validateClosedState();

			version = driverVersion;
		}

		return version;
	}

	/*
	 * What are the schema names available in this database?
	 *
	 * <P>The schema columns are:
	 * <OL> <LI> <B>TABLE_SCHEM</B> String => schema name </OL>
	 *
	 *
	 * @return ResultSet - each row has a single String column that is a
	 * schema name
	 *
	 * @exception java.sql.SQLException
	 */
	public ResultSet getSchemas() throws SQLException {
		// No filter descriptor is built; null goes to both getResultSetSQL and
		// setupForDatabaseMetaData, under result set id 15.
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{1};

			// Sort id 1 is the only column, TABLE_SCHEM.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			// A null filter here is the only difference from the filtered queries. The SQL and the
			// statement still share one sort descriptor object.
			String sql = implDatabaseMetaData.getResultSetSQL(15,
															  null,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn tableSchemColumn = new BaseColumn(Types.VARCHAR);
			tableSchemColumn.label = "TABLE_SCHEM";
			tableSchemColumn.name = "TABLE_SCHEM";
			setCommonResultSetMetaData(tableSchemColumn);
			columns.add(tableSchemColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   15,
										   null,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/*
	 * Are NULL values sorted low?
	 *
	 * @return boolean
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean nullsAreSortedLow() throws SQLException {
		// Loaded by id 5 and unboxed on read. It is independent of nullsAreSortedHigh, which has
		// its own field and id 4.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.nullsAreSortedLow == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(5);  //nullsAreSortedLow
			}

			value = implDatabaseMetaData.nullsAreSortedLow;
		}

		return value;
	}

	/*
	 * Are NULL values sorted at the start regardless of sort order?
	 *
	 * @return boolean
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean nullsAreSortedAtStart() throws SQLException {
		// Cached under id 6. The Boolean must be non-null after the load, or the assignment below
		// throws NullPointerException.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.nullsAreSortedAtStart == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(6);  //nullsAreSortedAtStart
			}

			value = implDatabaseMetaData.nullsAreSortedAtStart;
		}

		return value;
	}

	/*
	 * Are NULL values sorted at the end regardless of sort order?
	 *
	 * @return boolean
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean nullsAreSortedAtEnd() throws SQLException {
		// Cached under id 7, the last of the four null-ordering fields. Once the field is set,
		// later calls skip the loader.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.nullsAreSortedAtEnd == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(7);  //nullsAreSortedAtEnd
			}

			value = implDatabaseMetaData.nullsAreSortedAtEnd;
		}

		return value;
	}

	/*
	 * Is the ODBC Minimum SQL grammar supported?
	 *
	 * @return boolean
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsMinimumSQLGrammar() throws SQLException {
		// One of three grammar levels cached separately: minimum (44), core (45) and extended
		// (46). Each is loaded only when its own method is called.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsMinimumSQLGrammar == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(44);  //supportsMinimumSQLGrammar
			}

			value = implDatabaseMetaData.supportsMinimumSQLGrammar;
		}

		return value;
	}

	/*
	 * Does the database store table names in lower case internally?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean storesLowerCaseIdentifiers() throws SQLException {
		// Loaded by id 14. Its upper-case, mixed-case and quoted counterparts each have their own
		// id and field, so loading one does not load the others.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.storesLowerCaseIdentifiers == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(14);  //storesLowerCaseIdentifiers
			}

			value = implDatabaseMetaData.storesLowerCaseIdentifiers;
		}

		return value;
	}

	/*
	 * Is "ALTER TABLE" with add column supported?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsAlterTableWithAddColumn() throws SQLException {
		// Cached under id 28. The Boolean is unboxed on the read below.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsAlterTableWithAddColumn == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(28);  //supportsAlterTableWithAddColumn
			}

			value = implDatabaseMetaData.supportsAlterTableWithAddColumn;
		}

		return value;
	}

	/*
	 * Are transactions supported?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsTransactions() throws SQLException {
		// Cached under id 106. The isolation-level and DDL-in-transaction answers further down are
		// loaded separately and are not derived from this one.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsTransactions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(106);  //supportsTransactions
			}

			value = implDatabaseMetaData.supportsTransactions;
		}

		return value;
	}

	/*
	 * Is "ALTER TABLE" with drop column supported?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsAlterTableWithDropColumn() throws SQLException {
		// Cached under id 29, next to the add-column answer at 28. The two are loaded by separate
		// calls.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsAlterTableWithDropColumn == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(29);  //supportsAlterTableWithDropColumn
			}

			value = implDatabaseMetaData.supportsAlterTableWithDropColumn;
		}

		return value;
	}

	/*
	 * What is the connection associated with this DatabaseMetaData?
	 *
	 * @return Connection
	 *
	 * @exception java.sql.SQLException
	 */
	public Connection getConnection() throws SQLException {
		// The local shadows the field, which is why each use writes this.connection. The object
		// returned is the BaseConnection itself, not a wrapper around it.
		Connection connection;

		synchronized (this.connection) {
			this.connection.validateClosedState();

			connection = this.connection;
		}

		return connection;
	}

	/*
	 * Get a description of the foreign key columns that reference a table's
	 * primary key columns. The results are ordered by FKTABLE_CAT,
	 * FKTABLE_SCHEM, FKTABLE_NAME, and KEY_SEQ.
	 *
	 * @param catalog is the catalog name.
	 *
	 * @param schema the schema name.  "" retrieves those without a
	 * schema; null means that the schema name should not be used to narrow
	 * the search.
	 *
	 * @param table a table name; must match the table name as it is stored
	 * in the database
	 *
	 * @exception java.sql.SQLException
	 */
	public ResultSet getExportedKeys(String catalog,
									 String schema,
									 String table) throws SQLException {
		// Builds a fourteen-column result under result set id 11, restricted to one table's
		// catalog, schema and name.
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// Rejects the call only when catalog, schema and table are all null. Any one non-null
			// value lets it through, even with table null.
			if ((catalog == null) && (table == null) && (schema == null)) {
				String[] args = new String[]{"getExportedKeys"};
				throw exceptions.getException(6003, args);
			}

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3};

			// Ids 1, 2 and 3 pair with catalog, schema and table in that order.
			Object[] filterValues = new Object[]
									{catalog, schema, table};

			// All three flags are false, so none of the names is marked as a search pattern,
			// unlike the pattern arguments of getTables.
			boolean[] filterWildcardFlags = new boolean[]
											{false, false, false};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{5, 6, 7, 9};

			// Positions 5, 6, 7 and 9 in the fourteen-column list are FKTABLE_CAT, FKTABLE_SCHEM,
			// FKTABLE_NAME and KEY_SEQ, the order named in the method comment.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			// Result set id 11 must match the id given to setupForDatabaseMetaData further down.
			String sql = implDatabaseMetaData.getResultSetSQL(11,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn pkTableCatColumn = new BaseColumn(Types.VARCHAR);
			pkTableCatColumn.label = "PKTABLE_CAT";
			pkTableCatColumn.name = "PKTABLE_CAT";
			setCommonResultSetMetaData(pkTableCatColumn);
			columns.add(pkTableCatColumn);

			BaseColumn pkTableSchemColumn = new BaseColumn(Types.VARCHAR);
			pkTableSchemColumn.label = "PKTABLE_SCHEM";
			pkTableSchemColumn.name = "PKTABLE_SCHEM";
			setCommonResultSetMetaData(pkTableSchemColumn);
			columns.add(pkTableSchemColumn);

			BaseColumn pkTableNameColumn = new BaseColumn(Types.VARCHAR);
			pkTableNameColumn.label = "PKTABLE_NAME";
			pkTableNameColumn.name = "PKTABLE_NAME";
			setCommonResultSetMetaData(pkTableNameColumn);
			columns.add(pkTableNameColumn);

			BaseColumn pkColumnNameColumn = new BaseColumn(Types.VARCHAR);
			pkColumnNameColumn.label = "PKCOLUMN_NAME";
			pkColumnNameColumn.name = "PKCOLUMN_NAME";
			setCommonResultSetMetaData(pkColumnNameColumn);
			columns.add(pkColumnNameColumn);

			BaseColumn fkTableCatColumn = new BaseColumn(Types.VARCHAR);
			fkTableCatColumn.label = "FKTABLE_CAT";
			fkTableCatColumn.name = "FKTABLE_CAT";
			setCommonResultSetMetaData(fkTableCatColumn);
			columns.add(fkTableCatColumn);

			BaseColumn fkTableSchemColumn = new BaseColumn(Types.VARCHAR);
			fkTableSchemColumn.label = "FKTABLE_SCHEM";
			fkTableSchemColumn.name = "FKTABLE_SCHEM";
			setCommonResultSetMetaData(fkTableSchemColumn);
			columns.add(fkTableSchemColumn);

			BaseColumn fkTableNameColumn = new BaseColumn(Types.VARCHAR);
			fkTableNameColumn.label = "FKTABLE_NAME";
			fkTableNameColumn.name = "FKTABLE_NAME";
			setCommonResultSetMetaData(fkTableNameColumn);
			columns.add(fkTableNameColumn);

			BaseColumn fkColumnNameColumn = new BaseColumn(Types.VARCHAR);
			fkColumnNameColumn.label = "FKCOLUMN_NAME";
			fkColumnNameColumn.name = "FKCOLUMN_NAME";
			setCommonResultSetMetaData(fkColumnNameColumn);
			columns.add(fkColumnNameColumn);

			// KEY_SEQ, the two rule columns and DEFERRABILITY are SMALLINT, so
			// setCommonResultSetMetaData leaves their display size alone; only the VARCHAR columns
			// get the 128 width.
			BaseColumn keySeqColumn = new BaseColumn(Types.SMALLINT);
			keySeqColumn.label = "KEY_SEQ";
			keySeqColumn.name = "KEY_SEQ";
			setCommonResultSetMetaData(keySeqColumn);
			columns.add(keySeqColumn);

			BaseColumn updateRuleColumn = new BaseColumn(Types.SMALLINT);
			updateRuleColumn.label = "UPDATE_RULE";
			updateRuleColumn.name = "UPDATE_RULE";
			setCommonResultSetMetaData(updateRuleColumn);
			columns.add(updateRuleColumn);

			BaseColumn deleteRuleColumn = new BaseColumn(Types.SMALLINT);
			deleteRuleColumn.label = "DELETE_RULE";
			deleteRuleColumn.name = "DELETE_RULE";
			setCommonResultSetMetaData(deleteRuleColumn);
			columns.add(deleteRuleColumn);

			BaseColumn fkNameColumn = new BaseColumn(Types.VARCHAR);
			fkNameColumn.label = "FK_NAME";
			fkNameColumn.name = "FK_NAME";
			setCommonResultSetMetaData(fkNameColumn);
			columns.add(fkNameColumn);

			BaseColumn pkNameColumn = new BaseColumn(Types.VARCHAR);
			pkNameColumn.label = "PK_NAME";
			pkNameColumn.name = "PK_NAME";
			setCommonResultSetMetaData(pkNameColumn);
			columns.add(pkNameColumn);

			BaseColumn deferrabilityColumn = new BaseColumn(Types.SMALLINT);
			deferrabilityColumn.label = "DEFERRABILITY";
			deferrabilityColumn.name = "DEFERRABILITY";
			setCommonResultSetMetaData(deferrabilityColumn);
			columns.add(deferrabilityColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   11,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/*
	 * Does the database use a file for each table?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean usesLocalFilePerTable() throws SQLException {
		// Cached under id 11. usesLocalFiles reads a separate field loaded by id 10, so the two
		// answers are stored independently.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.usesLocalFilePerTable == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(11);  //usesLocalFilePerTable
			}

			value = implDatabaseMetaData.usesLocalFilePerTable;
		}

		return value;
	}

	/*
	 * Does the database store table names in mixed case internally?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean storesMixedCaseIdentifiers() throws SQLException {
		// Loaded by id 15 and unboxed on read. The quoted-identifier variants use ids 16 to 19.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.storesMixedCaseIdentifiers == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(15);  //storesMixedCaseIdentifiers
			}

			value = implDatabaseMetaData.storesMixedCaseIdentifiers;
		}

		return value;
	}

	/*
	 * Get a description of the access rights for a table's columns.
	 *
	 * <P>Only privileges matching the column name criteria are returned.
	 * They are ordered by COLUMN_NAME and PRIVILEGE.
	 *
	 * <P>Each privilige description has the following columns: <OL>
	 * <LI> <B>TABLE_CAT</B> String => table catalog (may be null)
	 * <LI> <B>TABLE_SCHEM</B> String => table schema (may be null) <LI>
	 * <B>TABLE_NAME</B> String => table name <LI> <B>COLUMN_NAME</B> String
	 * => column name <LI> <B>GRANTOR</B> => grantor of access (may be null)
	 * <LI> <B>GRANTEE</B> String => grantee of access <LI> <B>PRIVILEGE</B>
	 * String => name of access (SELECT, INSERT, UPDATE, REFFERENCES, ...)
	 * <LI> <B>IS_GRANTABLE</B> String => "YES" if grantee is permitted to
	 * grant to others; "NO" if not; null if unknown </OL>
	 * 
	 * @param catalog is the catalog name.
	 *
	 * @param schema the schema name.  "" retrieves those without
	 * schema; null means that the schema name should not be used to narrow
	 * search.
	 *
	 * @param table a table name
	 *
	 * @param columnNamePattern a column name pattern
	 *
	 * @exception java.sql.SQLException
	 */
	public ResultSet getColumnPrivileges(String catalog,
										 String schema,
										 String table,
										 String columnNamePattern) throws SQLException {
		// Column-level privileges under result set id 9. The filter takes one exact table plus a
		// column-name pattern.
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// Fails only when all four arguments are null. A single column pattern with no table
			// is accepted.
			if ((catalog == null) &&
				(table == null) &&
				(schema == null) &&
				(columnNamePattern == null)) {
				String[] args = new String[]{"getColumnPrivileges"};
				throw exceptions.getException(6003, args);
			}

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3, 4};

			Object[] filterValues = new Object[]
									{catalog, schema, table, columnNamePattern};

			// Only columnNamePattern is flagged as a pattern; catalog, schema and table are exact
			// values.
			boolean[] filterWildcardFlags = new boolean[]
											{false, false, false, true};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{4, 7};

			// Sort ids 4 and 7 are COLUMN_NAME and PRIVILEGE, the ordering stated in the method
			// comment.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			// Result set id 9 pairs this SQL with the eight columns set up below.
			String sql = implDatabaseMetaData.getResultSetSQL(9,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn tableCatColumn = new BaseColumn(Types.VARCHAR);
			tableCatColumn.label = "TABLE_CAT";
			tableCatColumn.name = "TABLE_CAT";
			setCommonResultSetMetaData(tableCatColumn);
			columns.add(tableCatColumn);

			BaseColumn tableSchemColumn = new BaseColumn(Types.VARCHAR);
			tableSchemColumn.label = "TABLE_SCHEM";
			tableSchemColumn.name = "TABLE_SCHEM";
			setCommonResultSetMetaData(tableSchemColumn);
			columns.add(tableSchemColumn);

			BaseColumn tableNameColumn = new BaseColumn(Types.VARCHAR);
			tableNameColumn.label = "TABLE_NAME";
			tableNameColumn.name = "TABLE_NAME";
			setCommonResultSetMetaData(tableNameColumn);
			columns.add(tableNameColumn);

			BaseColumn columnNameColumn = new BaseColumn(Types.VARCHAR);
			columnNameColumn.label = "COLUMN_NAME";
			columnNameColumn.name = "COLUMN_NAME";
			setCommonResultSetMetaData(columnNameColumn);
			columns.add(columnNameColumn);

			BaseColumn grantorColumn = new BaseColumn(Types.VARCHAR);
			grantorColumn.label = "GRANTOR";
			grantorColumn.name = "GRANTOR";
			setCommonResultSetMetaData(grantorColumn);
			columns.add(grantorColumn);

			BaseColumn granteeColumn = new BaseColumn(Types.VARCHAR);
			granteeColumn.label = "GRANTEE";
			granteeColumn.name = "GRANTEE";
			setCommonResultSetMetaData(granteeColumn);
			columns.add(granteeColumn);

			BaseColumn privilegeColumn = new BaseColumn(Types.VARCHAR);
			privilegeColumn.label = "PRIVILEGE";
			privilegeColumn.name = "PRIVILEGE";
			setCommonResultSetMetaData(privilegeColumn);
			columns.add(privilegeColumn);

			BaseColumn isGrantableColumn = new BaseColumn(Types.VARCHAR);
			isGrantableColumn.label = "IS_GRANTABLE";
			isGrantableColumn.name = "IS_GRANTABLE";
			setCommonResultSetMetaData(isGrantableColumn);
			columns.add(isGrantableColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   9,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/*
	 * Does the database treat mixed case quoted SQL identifiers as case
	 * insensitive and store them in upper case?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
		// Loaded by id 17. The Boolean is unboxed on read, so the loader must set the field.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.storesUpperCaseQuotedIdentifiers == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(17);  //storesUpperCaseQuotedIdentifiers
			}

			value = implDatabaseMetaData.storesUpperCaseQuotedIdentifiers;
		}

		return value;
	}

	/*
	 * Get the URL for this database. Connection properties other than the
	 * user, password, server name and port number are appended.
	 *
	 * @return string
	 *
	 * @exception java.sql.SQLException
	 */
	public String getURL() throws SQLException {
		// Builds the URL from the connection's current state on each call: the jdbc prefix, driver
		// name, server and port, then every other connection property as ;NAME=value.
		String url;

		synchronized (connection) {
			connection.validateClosedState();

			url = "jdbc:" + connection.driverName + "://" +
				  connection.connectProps.get("serverName") + ":" +
				  connection.connectProps.get("portNumber");

			// The pairs are appended in whatever order propertyNames() enumerates them, so the
			// tail of the URL is not sorted.
			Enumeration propertyNames = connection.connectProps.propertyNames();

			String propertyName = null;
			String propertyValue = null;

			while (propertyNames.hasMoreElements()) {
				propertyName = (String) propertyNames.nextElement();

				// The exclusion compares the property names exactly, in upper case, as the
				// connection's properties store every name (BaseConnectionProperties).
				if (!propertyName.equals("USER") &&
					!propertyName.equals("PASSWORD") &&
					!propertyName.equals("SERVERNAME") &&
					!propertyName.equals("PORTNUMBER")) {
					// Continuing the example, a property DATABASENAME with value sales appends
					// ;DATABASENAME=sales. The names and values are appended as they are, with no
					// escaping of ; or =. USER and PASSWORD never appear because they are excluded
					// above.
					propertyValue = connection.connectProps.get(propertyName);

					url += ";" + propertyName + "=" + propertyValue;
				}
			}
		}

		return url;
	}

	/*
	 * Can a column be aliased?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsColumnAliasing() throws SQLException {
		// Cached under id 30 and unboxed on read.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsColumnAliasing == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(30);  //supportsColumnAliasing
			}

			value = implDatabaseMetaData.supportsColumnAliasing;
		}

		return value;
	}

	/*
	 * Is NULL+non-NULL=NULL?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean nullPlusNonNullIsNull() throws SQLException {
		// Loaded by id 31. Once the field is non-null, later calls return it without calling the
		// loader again.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.nullPlusNonNullIsNull == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(31);  //nullPlusNonNullIsNull
			}

			value = implDatabaseMetaData.nullPlusNonNullIsNull;
		}

		return value;
	}

	/*
	 * Is the CONVERT function between SQL types supported?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsConvert() throws SQLException {
		// The no-argument form reads a cached flag under id 32. The two-argument overload below
		// uses no cache at all.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsConvert == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(32);  //supportsConvert
			}

			value = implDatabaseMetaData.supportsConvert;
		}

		return value;
	}

	/*
	 * The java.sql.Types type is passed, and the method returns true if
	 * conversion to this type is supported.
	 *
	 * @param fromSQLType The type to convert from.
	 *
	 * @param toSQLType The type to convert to.
	 *
	 * @return true if so
	 * 
	 * @exception java.sql.SQLException
	 */
	public boolean supportsConvert(int fromSQLType,
								   int toSQLType) throws SQLException {
		// Not cached here. Each call passes both type codes to the implementation while holding
		// the lock and returns its answer unchanged.
		boolean supportsConvert;

		synchronized (connection) {
			connection.validateClosedState();

			supportsConvert = implDatabaseMetaData.supportsConvert(fromSQLType, toSQLType);
		}

		return supportsConvert;
	}

	/*
	 * What's the maximum length of a user name?
	 *
	 * @return the maximum number of characters allowed for a userid
	 *
	 * @exception java.sql.SQLException
	 */
	public int getMaxUserNameLength() throws SQLException {
		// Returns whatever int was loaded under id 104. No range or sign check is made, so zero or
		// a negative value reaches the caller unchanged.
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxUserNameLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(104);  //maxUserNameLength
			}

			value = implDatabaseMetaData.maxUserNameLength;
		}

		return value;
	}

	/*
	 * What is the database's default transaction isolation level?  The
	 * values are defined in java.sql.Connection.
	 *
	 * @return the default isolation level
	 *
	 * @exception java.sql.SQLException
	 */
	public int getDefaultTransactionIsolation() throws SQLException {
		// Returns the cached int as loaded by id 105; it is not checked against the Connection
		// isolation constants here.
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.defaultTransactionIsolation == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(105);  //defaultTransactionIsolation
			}

			value = implDatabaseMetaData.defaultTransactionIsolation;
		}

		return value;
	}

	/*
	 * Does this database support a form of full nested outer joins?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsFullOuterJoins() throws SQLException {
		// Full outer joins (52), limited outer joins (53) and outer joins in general (51, in
		// supportsOuterJoins) are three separate cached fields.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsFullOuterJoins == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(52);  //supportsFullOuterJoins
			}

			value = implDatabaseMetaData.supportsFullOuterJoins;
		}

		return value;
	}

	/*
	 * Is there limited support for outer joins?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsLimitedOuterJoins() throws SQLException {
		// Cached under id 53. Its value is read on its own and is not tied to
		// supportsFullOuterJoins.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsLimitedOuterJoins == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(53);  //supportsLimitedOuterJoins
			}

			value = implDatabaseMetaData.supportsLimitedOuterJoins;
		}

		return value;
	}

	/*
	 * Are table correlation names supported?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsTableCorrelationNames() throws SQLException {
		// Loaded by id 33. The related answer about correlation names that must differ is a
		// separate field loaded by id 34.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsTableCorrelationNames == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(33);  //supportsTableCorrelationNames
			}

			value = implDatabaseMetaData.supportsTableCorrelationNames;
		}

		return value;
	}

	/*
	 * Must table correlation names differ from the table names?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsDifferentTableCorrelationNames() throws SQLException {
		// Cached under id 34, unboxed on read.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsDifferentTableCorrelationNames == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(34);  //supportsDifferentTableCorrelationNames
			}

			value = implDatabaseMetaData.supportsDifferentTableCorrelationNames;
		}

		return value;
	}

	/*
	 * Are expressions in "ORDER BY" lists supported?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsExpressionsInOrderBy() throws SQLException {
		// Loaded by id 35 the first time it is asked for, then reused.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsExpressionsInOrderBy == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(35);  //supportsExpressionsInOrderBy
			}

			value = implDatabaseMetaData.supportsExpressionsInOrderBy;
		}

		return value;
	}

	/*
	 * Can an "ORDER BY" clause use columns not in the SELECT?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsOrderByUnrelated() throws SQLException {
		// Cached under id 36. The Boolean must be non-null after the load, or the read throws
		// NullPointerException.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsOrderByUnrelated == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(36);  //supportsOrderByUnrelated
			}

			value = implDatabaseMetaData.supportsOrderByUnrelated;
		}

		return value;
	}

	/*
	 * Is some form of "GROUP BY" clause supported?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsGroupBy() throws SQLException {
		// GROUP BY support and its two refinements (ids 37, 38 and 39) are each loaded on demand.
		// This one does not preload the other two.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsGroupBy == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(37);  //supportsGroupBy
			}

			value = implDatabaseMetaData.supportsGroupBy;
		}

		return value;
	}

	/*
	 * Can a "GROUP BY" clause use columns not in the SELECT?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsGroupByUnrelated() throws SQLException {
		// Cached under id 38 and unboxed on read.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsGroupByUnrelated == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(38);  //supportsGroupByUnrelated
			}

			value = implDatabaseMetaData.supportsGroupByUnrelated;
		}

		return value;
	}

	/*
	 * Can a "GROUP BY" clause add columns not in the SELECT provided it
	 * specifies all the columns in the SELECT?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsGroupByBeyondSelect() throws SQLException {
		// Cached under id 39, the last of the three GROUP BY answers.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsGroupByBeyondSelect == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(39);  //supportsGroupByBeyondSelect
			}

			value = implDatabaseMetaData.supportsGroupByBeyondSelect;
		}

		return value;
	}

	/*
	 * Is the escape character in "LIKE" clauses supported?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsLikeEscapeClause() throws SQLException {
		// Loaded by id 40. Like every Boolean getter here, it relies on the loader to set the
		// field before the unboxing read.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsLikeEscapeClause == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(40);  //supportsLikeEscapeClause
			}

			value = implDatabaseMetaData.supportsLikeEscapeClause;
		}

		return value;
	}

	/*
	 * Does the database support the given result set type?
	 *
	 * @param type result set type, defined in java.sql.ResultSet
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsResultSetType(int type) throws SQLException {
		// Forward-only and scroll-insensitive are answered true without asking the implementation.
		// Only scroll-sensitive needs a load, by id 116.
		boolean supported;

		synchronized (connection) {
			connection.validateClosedState();

			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
				// A fixed answer. Nothing cached on implDatabaseMetaData can change it.
				supported = true;
				break;
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
				supported = true;
				break;
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				if (implDatabaseMetaData.supportsResultSetTypeScrollSensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(116);  //supportsResultSetTypeScrollSensitive
				}

				supported = implDatabaseMetaData.supportsResultSetTypeScrollSensitive
					.booleanValue();
				break;
			  // Other values raise 6003. supportsResultSetConcurrency relies on this, because it
			  // calls this method for read-only requests before doing its own type check.
			  default:
				String[] args = new String[]{"supportsResultSetType"};
				throw exceptions.getException(6003, args);
			}
		}

		return supported;
	}

	/**
	 * Get a description of the access rights for each table.
	 *
	 * @param catalog a catalog name
	 * @param schemaPattern a schema name pattern
	 * @param tableNamePattern a table name pattern
	 * @return ResultSet - each row has the following columns:
	 *	<LI> <B>TABLE_CAT</B> String => table catalog
	 *	<LI> <B>TABLE_SCHEM</B> String => table schema
	 *	<LI> <B>TABLE_NAME</B> String => table name
	 *	<LI> <B>GRANTOR</B> String => grantor of access
	 *	<LI> <B>GRANTEE</B> String => grantee of access
	 *	<LI> <B>PRIVILEGE</B> String => name of access
	 *	<LI> <B>IS_GRANTABLE</B> String => whether the grantee may grant to others
	 */
	public ResultSet getTablePrivileges(String catalog,
										String schemaPattern,
										String tableNamePattern) throws SQLException {
		// Has no argument check. Unlike getColumnPrivileges, an all-null call goes through to the
		// SQL under result set id 16.
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3};

			Object[] filterValues = new Object[]
									{catalog, schemaPattern, tableNamePattern};

			// The catalog is an exact value, while the schema and table name are flagged as
			// patterns, the same way getTables flags them.
			boolean[] filterWildcardFlags = new boolean[]
											{false, true, true};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{2, 3, 6};

			// Sort ids 2, 3 and 6 are TABLE_SCHEM, TABLE_NAME and PRIVILEGE in the seven-column
			// list below.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(16,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn tableCatColumn = new BaseColumn(Types.VARCHAR);
			tableCatColumn.label = "TABLE_CAT";
			tableCatColumn.name = "TABLE_CAT";
			setCommonResultSetMetaData(tableCatColumn);
			columns.add(tableCatColumn);

			BaseColumn tableSchemColumn = new BaseColumn(Types.VARCHAR);
			tableSchemColumn.label = "TABLE_SCHEM";
			tableSchemColumn.name = "TABLE_SCHEM";
			setCommonResultSetMetaData(tableSchemColumn);
			columns.add(tableSchemColumn);

			BaseColumn tableNameColumn = new BaseColumn(Types.VARCHAR);
			tableNameColumn.label = "TABLE_NAME";
			tableNameColumn.name = "TABLE_NAME";
			setCommonResultSetMetaData(tableNameColumn);
			columns.add(tableNameColumn);

			BaseColumn grantorColumn = new BaseColumn(Types.VARCHAR);
			grantorColumn.label = "GRANTOR";
			grantorColumn.name = "GRANTOR";
			setCommonResultSetMetaData(grantorColumn);
			columns.add(grantorColumn);

			BaseColumn granteeColumn = new BaseColumn(Types.VARCHAR);
			granteeColumn.label = "GRANTEE";
			granteeColumn.name = "GRANTEE";
			setCommonResultSetMetaData(granteeColumn);
			columns.add(granteeColumn);

			BaseColumn privilegeColumn = new BaseColumn(Types.VARCHAR);
			privilegeColumn.label = "PRIVILEGE";
			privilegeColumn.name = "PRIVILEGE";
			setCommonResultSetMetaData(privilegeColumn);
			columns.add(privilegeColumn);

			BaseColumn isGrantableColumn = new BaseColumn(Types.VARCHAR);
			isGrantableColumn.label = "IS_GRANTABLE";
			isGrantableColumn.name = "IS_GRANTABLE";
			setCommonResultSetMetaData(isGrantableColumn);
			columns.add(isGrantableColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   16,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/*
	 * Get a description of the table columns available in a catalog.
	 *
	 * @return ResultSet
	 *
	 * @exception java.sql.SQLException
	 */
	public ResultSet getColumns(String catalog,
								String schemaPattern,
								String tableNamePattern,
								String columnNamePattern) throws SQLException {
		// Column descriptions under result set id 2, with eighteen columns. Like getTables, it
		// does no argument check.
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3, 4};

			Object[] filterValues = new Object[]
									{catalog, schemaPattern, tableNamePattern, columnNamePattern};

			// Schema, table and column name are all patterns; only the catalog is flagged as an
			// exact value.
			boolean[] filterWildcardFlags = new boolean[]
											{false, true, true, true};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{2, 3, 17};

			// Sort ids 2, 3 and 17 are TABLE_SCHEM, TABLE_NAME and ORDINAL_POSITION, the
			// seventeenth column added below.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(2,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn tableCatColumn = new BaseColumn(Types.VARCHAR);
			tableCatColumn.label = "TABLE_CAT";
			tableCatColumn.name = "TABLE_CAT";
			setCommonResultSetMetaData(tableCatColumn);
			columns.add(tableCatColumn);

			BaseColumn tableSchemColumn = new BaseColumn(Types.VARCHAR);
			tableSchemColumn.label = "TABLE_SCHEM";
			tableSchemColumn.name = "TABLE_SCHEM";
			setCommonResultSetMetaData(tableSchemColumn);
			columns.add(tableSchemColumn);

			BaseColumn tableNameColumn = new BaseColumn(Types.VARCHAR);
			tableNameColumn.label = "TABLE_NAME";
			tableNameColumn.name = "TABLE_NAME";
			setCommonResultSetMetaData(tableNameColumn);
			columns.add(tableNameColumn);

			BaseColumn columnNameColumn = new BaseColumn(Types.VARCHAR);
			columnNameColumn.label = "COLUMN_NAME";
			columnNameColumn.name = "COLUMN_NAME";
			setCommonResultSetMetaData(columnNameColumn);
			columns.add(columnNameColumn);

			// Numeric columns such as DATA_TYPE and the INTEGER size fields keep their default
			// display size. Only the VARCHAR columns in this list are widened to 128.
			BaseColumn dataTypeColumn = new BaseColumn(Types.SMALLINT);
			dataTypeColumn.label = "DATA_TYPE";
			dataTypeColumn.name = "DATA_TYPE";
			setCommonResultSetMetaData(dataTypeColumn);
			columns.add(dataTypeColumn);

			BaseColumn typeNameColumn = new BaseColumn(Types.VARCHAR);
			typeNameColumn.label = "TYPE_NAME";
			typeNameColumn.name = "TYPE_NAME";
			setCommonResultSetMetaData(typeNameColumn);
			columns.add(typeNameColumn);

			BaseColumn columnSizeColumn = new BaseColumn(Types.INTEGER);
			columnSizeColumn.label = "COLUMN_SIZE";
			columnSizeColumn.name = "COLUMN_SIZE";
			setCommonResultSetMetaData(columnSizeColumn);
			columns.add(columnSizeColumn);

			BaseColumn bufferLengthColumn = new BaseColumn(Types.INTEGER);
			bufferLengthColumn.label = "BUFFER_LENGTH";
			bufferLengthColumn.name = "BUFFER_LENGTH";
			setCommonResultSetMetaData(bufferLengthColumn);
			columns.add(bufferLengthColumn);

			BaseColumn decimalDigitsColumn = new BaseColumn(Types.INTEGER);
			decimalDigitsColumn.label = "DECIMAL_DIGITS";
			decimalDigitsColumn.name = "DECIMAL_DIGITS";
			setCommonResultSetMetaData(decimalDigitsColumn);
			columns.add(decimalDigitsColumn);

			BaseColumn numPrecRadixColumn = new BaseColumn(Types.INTEGER);
			numPrecRadixColumn.label = "NUM_PREC_RADIX";
			numPrecRadixColumn.name = "NUM_PREC_RADIX";
			setCommonResultSetMetaData(numPrecRadixColumn);
			columns.add(numPrecRadixColumn);

			BaseColumn nullableColumn = new BaseColumn(Types.INTEGER);
			nullableColumn.label = "NULLABLE";
			nullableColumn.name = "NULLABLE";
			setCommonResultSetMetaData(nullableColumn);
			columns.add(nullableColumn);

			BaseColumn remarksColumn = new BaseColumn(Types.VARCHAR);
			remarksColumn.label = "REMARKS";
			remarksColumn.name = "REMARKS";
			setCommonResultSetMetaData(remarksColumn);
			columns.add(remarksColumn);

			BaseColumn columnDefColumn = new BaseColumn(Types.VARCHAR);
			columnDefColumn.label = "COLUMN_DEF";
			columnDefColumn.name = "COLUMN_DEF";
			setCommonResultSetMetaData(columnDefColumn);
			columns.add(columnDefColumn);

			BaseColumn sqlDataTypeColumn = new BaseColumn(Types.INTEGER);
			sqlDataTypeColumn.label = "SQL_DATA_TYPE";
			sqlDataTypeColumn.name = "SQL_DATA_TYPE";
			setCommonResultSetMetaData(sqlDataTypeColumn);
			columns.add(sqlDataTypeColumn);

			BaseColumn sqlDatetimeSubColumn = new BaseColumn(Types.INTEGER);
			sqlDatetimeSubColumn.label = "SQL_DATETIME_SUB";
			sqlDatetimeSubColumn.name = "SQL_DATETIME_SUB";
			setCommonResultSetMetaData(sqlDatetimeSubColumn);
			columns.add(sqlDatetimeSubColumn);

			BaseColumn charOctetLengthColumn = new BaseColumn(Types.INTEGER);
			charOctetLengthColumn.label = "CHAR_OCTET_LENGTH";
			charOctetLengthColumn.name = "CHAR_OCTET_LENGTH";
			setCommonResultSetMetaData(charOctetLengthColumn);
			columns.add(charOctetLengthColumn);

			BaseColumn ordinalPositionColumn = new BaseColumn(Types.INTEGER);
			ordinalPositionColumn.label = "ORDINAL_POSITION";
			ordinalPositionColumn.name = "ORDINAL_POSITION";
			setCommonResultSetMetaData(ordinalPositionColumn);
			columns.add(ordinalPositionColumn);

			BaseColumn isNullableColumn = new BaseColumn(Types.VARCHAR);
			isNullableColumn.label = "IS_NULLABLE";
			isNullableColumn.name = "IS_NULLABLE";
			setCommonResultSetMetaData(isNullableColumn);
			columns.add(isNullableColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   2,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/*
	 * Are subqueries in comparison expressions supported?
	 *
	 * @return boolean
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsSubqueriesInComparisons() throws SQLException {
		// Cached under id 73. The other subquery answers (74 to 76) are loaded separately by their
		// own methods.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsSubqueriesInComparisons == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(73);  //supportsSubqueriesInComparisons
			}

			value = implDatabaseMetaData.supportsSubqueriesInComparisons;
		}

		return value;
	}
	
	/**
	 * Get a description of a table's optimal set of columns that uniquely
	 * identifies a row.
	 */
	public ResultSet getBestRowIdentifier(String catalog,
										  String schema,
										  String table,
										  int scope,
										  boolean nullable) throws SQLException
	{ 	
		// Result set id 7. It accepts a scope and nullable flag besides the table name and can add
		// four filtering columns to the result.
		ResultSet resultSet;	
		synchronized (connection) {
			connection.validateClosedState();

			// scope must be 0, 1 or 2, the values of DatabaseMetaData.bestRowTemporary,
			// bestRowTransaction and bestRowSession; scope 3 is rejected even when a table is
			// given. The all-null name check is a second, separate reason for 6003.
			if (((scope != 0) && (scope != 1) && (scope != 2)) ||
				((catalog == null) &&
				 (table == null) &&
				 (schema == null)))
												 {
				String[] args = new String[]
								{"getBestRowIdentifier"};
				throw exceptions.getException(6003, args);
			}

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {9, 10, 11, 1, 12};

			// Ids 9, 10 and 11 carry catalog, schema and table, and are the positions TABLE_CAT,
			// TABLE_SCHEM and TABLE_NAME take when appended after the eight standard columns. Id 1
			// pairs scope with SCOPE, and 12 pairs nullable with the appended NULLABLE. scope and
			// nullable are boxed so that all five values fit in one Object[].
			Object[] filterValues = new Object[]
									{catalog, schema, table, new Integer(scope), new Boolean(nullable)};

			boolean[] filterWildcardFlags = new boolean[]
											{false, false, false, false, false};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{1};

			// Sort id 1 is SCOPE, the first column.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(7,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			// The eight standard columns come first so that their positions stay fixed whether or
			// not the extra columns are appended.
			BaseColumn scopeColumn = new BaseColumn(Types.SMALLINT);
			scopeColumn.label = "SCOPE";
			scopeColumn.name = "SCOPE";
			setCommonResultSetMetaData(scopeColumn);
			columns.add(scopeColumn);

			BaseColumn columnNameColumn = new BaseColumn(Types.VARCHAR);
			columnNameColumn.label = "COLUMN_NAME";
			columnNameColumn.name = "COLUMN_NAME";
			setCommonResultSetMetaData(columnNameColumn);
			columns.add(columnNameColumn);

			BaseColumn dataTypeColumn = new BaseColumn(Types.SMALLINT);
			dataTypeColumn.label = "DATA_TYPE";
			dataTypeColumn.name = "DATA_TYPE";
			setCommonResultSetMetaData(dataTypeColumn);
			columns.add(dataTypeColumn);

			BaseColumn typeNameColumn = new BaseColumn(Types.VARCHAR);
			typeNameColumn.label = "TYPE_NAME";
			typeNameColumn.name = "TYPE_NAME";
			setCommonResultSetMetaData(typeNameColumn);
			columns.add(typeNameColumn);

			BaseColumn columnSizeColumn = new BaseColumn(Types.INTEGER);
			columnSizeColumn.label = "COLUMN_SIZE";
			columnSizeColumn.name = "COLUMN_SIZE";
			setCommonResultSetMetaData(columnSizeColumn);
			columns.add(columnSizeColumn);

			BaseColumn bufferLengthColumn = new BaseColumn(Types.INTEGER);
			bufferLengthColumn.label = "BUFFER_LENGTH";
			bufferLengthColumn.name = "BUFFER_LENGTH";
			setCommonResultSetMetaData(bufferLengthColumn);
			columns.add(bufferLengthColumn);

			BaseColumn decimalDigitsColumn = new BaseColumn(Types.SMALLINT);
			decimalDigitsColumn.label = "DECIMAL_DIGITS";
			decimalDigitsColumn.name = "DECIMAL_DIGITS";
			setCommonResultSetMetaData(decimalDigitsColumn);
			columns.add(decimalDigitsColumn);

			BaseColumn pseudoColumnColumn = new BaseColumn(Types.SMALLINT);
			pseudoColumnColumn.label = "PSEUDO_COLUMN";
			pseudoColumnColumn.name = "PSEUDO_COLUMN";
			setCommonResultSetMetaData(pseudoColumnColumn);
			columns.add(pseudoColumnColumn);

			// extra columns used for filtering when the query could not apply every restriction
			if (!filterDescriptor.allRestrictionsSatified()) {
				// This check runs after getResultSetSQL has received the descriptor. When it
				// reports every restriction satisfied, the result keeps just the eight standard
				// columns.
				BaseColumn tableCatColumn = new BaseColumn(Types.VARCHAR);
				tableCatColumn.label = "TABLE_CAT";
				tableCatColumn.name = "TABLE_CAT";
				setCommonResultSetMetaData(tableCatColumn);
				columns.add(tableCatColumn);

				BaseColumn tableSchemColumn = new BaseColumn(Types.VARCHAR);
				tableSchemColumn.label = "TABLE_SCHEM";
				tableSchemColumn.name = "TABLE_SCHEM";
				setCommonResultSetMetaData(tableSchemColumn);
				columns.add(tableSchemColumn);

				BaseColumn tableNameColumn = new BaseColumn(Types.VARCHAR);
				tableNameColumn.label = "TABLE_NAME";
				tableNameColumn.name = "TABLE_NAME";
				setCommonResultSetMetaData(tableNameColumn);
				columns.add(tableNameColumn);

				// Declared BIT to hold the boolean nullable value. As the twelfth column it lines
				// up with filter id 12.
				BaseColumn nullableColumn = new BaseColumn(Types.BIT);
				nullableColumn.label = "NULLABLE";
				nullableColumn.name = "NULLABLE";
				setCommonResultSetMetaData(nullableColumn);
				columns.add(nullableColumn);
			}

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   7,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/**
	 * Does this database support correlated subqueries?
	 *
	 * @return true if so
	 * @exception SQLException
	 */
	public boolean supportsCorrelatedSubqueries() throws SQLException {
		// Cached under id 77 and unboxed on read.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsCorrelatedSubqueries == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(77);  //supportsCorrelatedSubqueries
			}

			value = implDatabaseMetaData.supportsCorrelatedSubqueries;
		}

		return value;
	}

	/**
	 * Does this database support SQL UNION?
	 *
	 * @return true if so
	 * @exception SQLException
	 */
	public boolean supportsUnion() throws SQLException {
		// Loaded by id 78. UNION ALL is a separate field loaded by id 79.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsUnion == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(78);  //supportsUnion
			}

			value = implDatabaseMetaData.supportsUnion;
		}

		return value;
	}

	/**
	 * Is SQL UNION ALL supported?
	 *
	 * @return true if so
	 * @exception SQLException
	 */
	public boolean supportsUnionAll() throws SQLException {
		// Cached under id 79. Once it is set, later calls skip the loader.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsUnionAll == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(79);  //supportsUnionAll
			}

			value = implDatabaseMetaData.supportsUnionAll;
		}

		return value;
	}

	/**
	 * Can cursors remain open across commits?
	 *
	 * @return true if so
	 * @exception SQLException
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
		// Open cursors across commit (80) and rollback (81) are cached separately; open statements
		// use ids 82 and 83.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsOpenCursorsAcrossCommit == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(80);  //supportsOpenCursorsAcrossCommit
			}

			value = implDatabaseMetaData.supportsOpenCursorsAcrossCommit;
		}

		return value;
	}

	/**
	 * Can cursors remain open across rollbacks?
	 *
	 * @return true if so
	 * @exception SQLException
	 */
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
		// Cached under id 81 and unboxed on read.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsOpenCursorsAcrossRollback == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(81);  //supportsOpenCursorsAcrossRollback
			}

			value = implDatabaseMetaData.supportsOpenCursorsAcrossRollback;
		}

		return value;
	}

	/**
	 * Are subqueries in EXISTS expressions supported?
	 *
	 * @return true if so
	 * @exception SQLException
	 */
	public boolean supportsSubqueriesInExists() throws SQLException {
		// Loaded by id 74, one of four subquery answers that are loaded independently.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsSubqueriesInExists == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(74);  //supportsSubqueriesInExists
			}

			value = implDatabaseMetaData.supportsSubqueriesInExists;
		}

		return value;
	}

	/**
	 * Are subqueries in IN statements supported?
	 *
	 * @return true if so
	 * @exception SQLException
	 */
	public boolean supportsSubqueriesInIns() throws SQLException {
		// Cached under id 75. The Boolean must be set by the loader before this read.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsSubqueriesInIns == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(75);  //supportsSubqueriesInIns
			}

			value = implDatabaseMetaData.supportsSubqueriesInIns;
		}

		return value;
	}

	/**
	 * Does the database support the given transaction isolation level?
	 *
	 * @param level a transaction isolation level, defined in java.sql.Connection
	 * @return true if so; false for unknown levels
	 * @exception SQLException
	 */
	public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
		// Returns from inside the synchronized block, which releases the monitor on each return.
		// Four levels map to cached fields loaded by ids 107 to 110, and any other level,
		// TRANSACTION_NONE included, yields false without an error.
		synchronized (connection) {
			connection.validateClosedState();

			switch (level) {
			  // Read-uncommitted loads id 108 while read-committed loads 107, so the ids do not
			  // follow case order; take them from the field notes, not from their position here.
			  case Connection.TRANSACTION_READ_UNCOMMITTED:
				if (implDatabaseMetaData.supportsTransactionIsolationLevelReadUncommited ==
					null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(108);  //supportsTransactionIsolationLevelReadUncommited
				}

				return implDatabaseMetaData.supportsTransactionIsolationLevelReadUncommited
					.booleanValue();
			  case Connection.TRANSACTION_READ_COMMITTED:
				if (implDatabaseMetaData.supportsTransactionIsolationLevelReadCommited ==
					null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(107);  //supportsTransactionIsolationLevelReadCommited
				}

				return implDatabaseMetaData.supportsTransactionIsolationLevelReadCommited
					.booleanValue();
			  case Connection.TRANSACTION_REPEATABLE_READ:
				if (implDatabaseMetaData.supportsTransactionIsolationLevelRepeatableRead ==
					null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(109);  //supportsTransactionIsolationLevelRepeatableRead
				}

				return implDatabaseMetaData.supportsTransactionIsolationLevelRepeatableRead
					.booleanValue();
			  case Connection.TRANSACTION_SERIALIZABLE:
				if (implDatabaseMetaData.supportsTransactionIsolationLevelSerializable ==
					null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(110);  //supportsTransactionIsolationLevelSerializable
				}

				return implDatabaseMetaData.supportsTransactionIsolationLevelSerializable
					.booleanValue();
			  // Returning false here means an unknown level never reaches exceptions.getException,
			  // unlike the per-type methods above, which raise 6003.
			  default:
				return false;
			}
		}
	}

	/**
	 * Get a comma separated list of the database's SQL keywords.
	 *
	 * @return string of comma separated keywords
	 * @exception SQLException
	 */
	public String getSQLKeywords() throws SQLException {
		// Loaded by id 21 and returned as the stored String. This class does not split or check
		// the list.
		String SQLKeywords;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.SQLKeywords == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(21);  //SQLKeywords
			}

			SQLKeywords = implDatabaseMetaData.SQLKeywords;
		}

		return SQLKeywords;
	}

	/*
	 * Get a description of a table's indices and statistics. They are
	 * ordered by NON_UNIQUE, TYPE, INDEX_NAME, and ORDINAL_POSITION.
	 *
	 * @param catalog a catalog name; "" retrieves those without a catalog
	 * @param schema a schema name; "" retrieves those without a schema
	 * @param table a table name
	 * @param unique when true, return only indices for unique values;
	 * when false, return indices regardless of whether unique or not
	 * @param approximate when true, result is allowed to reflect approximate
	 * or out of data values; when false, results are requested to be accurate
	 */
	public ResultSet getIndexInfo(String catalog,
								  String schema,
								  String table,
								  boolean unique,
								  boolean approximate) throws SQLException {
		// Index information under result set id 13. Thirteen standard columns, plus APPROXIMATE
		// when a restriction is left unsatisfied.
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// Only table is required; null catalog and schema are accepted. This check raises 6046
			// with no method-name argument, unlike the 6003 checks elsewhere.
			if (table == null) {
				throw exceptions.getException(6046);
			}

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3, 4, 14};

			// Ids 1 to 4 line up with TABLE_CAT, TABLE_SCHEM, TABLE_NAME and NON_UNIQUE, and id 14
			// with APPROXIMATE. unique and approximate are boxed as Boolean so they fit in the
			// Object[].
			Object[] filterValues = new Object[]
									{catalog, schema, table, new Boolean(unique), new Boolean(approximate)};

			boolean[] filterWildcardFlags = new boolean[]
											{false, false, false, false, false};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{4, 7, 6, 8};

			// Sort ids 4, 7, 6 and 8 are NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION,
			// matching the order in the method comment.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(13,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn tableCatColumn = new BaseColumn(Types.VARCHAR);
			tableCatColumn.label = "TABLE_CAT";
			tableCatColumn.name = "TABLE_CAT";
			setCommonResultSetMetaData(tableCatColumn);
			columns.add(tableCatColumn);

			BaseColumn tableSchemColumn = new BaseColumn(Types.VARCHAR);
			tableSchemColumn.label = "TABLE_SCHEM";
			tableSchemColumn.name = "TABLE_SCHEM";
			setCommonResultSetMetaData(tableSchemColumn);
			columns.add(tableSchemColumn);

			BaseColumn tableNameColumn = new BaseColumn(Types.VARCHAR);
			tableNameColumn.label = "TABLE_NAME";
			tableNameColumn.name = "TABLE_NAME";
			setCommonResultSetMetaData(tableNameColumn);
			columns.add(tableNameColumn);

			// NON_UNIQUE is BIT, so it keeps its default display size and only gets the common
			// access flags.
			BaseColumn nonUniqueColumn = new BaseColumn(Types.BIT);
			nonUniqueColumn.label = "NON_UNIQUE";
			nonUniqueColumn.name = "NON_UNIQUE";
			setCommonResultSetMetaData(nonUniqueColumn);
			columns.add(nonUniqueColumn);

			BaseColumn indexQualifierColumn = new BaseColumn(Types.VARCHAR);
			indexQualifierColumn.label = "INDEX_QUALIFIER";
			indexQualifierColumn.name = "INDEX_QUALIFIER";
			setCommonResultSetMetaData(indexQualifierColumn);
			columns.add(indexQualifierColumn);

			BaseColumn indexNameColumn = new BaseColumn(Types.VARCHAR);
			indexNameColumn.label = "INDEX_NAME";
			indexNameColumn.name = "INDEX_NAME";
			setCommonResultSetMetaData(indexNameColumn);
			columns.add(indexNameColumn);

			BaseColumn typeColumn = new BaseColumn(Types.SMALLINT);
			typeColumn.label = "TYPE";
			typeColumn.name = "TYPE";
			setCommonResultSetMetaData(typeColumn);
			columns.add(typeColumn);

			BaseColumn ordinalPositionColumn = new BaseColumn(Types.SMALLINT);
			ordinalPositionColumn.label = "ORDINAL_POSITION";
			ordinalPositionColumn.name = "ORDINAL_POSITION";
			setCommonResultSetMetaData(ordinalPositionColumn);
			columns.add(ordinalPositionColumn);

			BaseColumn columnNameColumn = new BaseColumn(Types.VARCHAR);
			columnNameColumn.label = "COLUMN_NAME";
			columnNameColumn.name = "COLUMN_NAME";
			setCommonResultSetMetaData(columnNameColumn);
			columns.add(columnNameColumn);

			BaseColumn ascOrDescColumn = new BaseColumn(Types.VARCHAR);
			ascOrDescColumn.label = "ASC_OR_DESC";
			ascOrDescColumn.name = "ASC_OR_DESC";
			setCommonResultSetMetaData(ascOrDescColumn);
			columns.add(ascOrDescColumn);

			BaseColumn cardinalityColumn = new BaseColumn(Types.INTEGER);
			cardinalityColumn.label = "CARDINALITY";
			cardinalityColumn.name = "CARDINALITY";
			setCommonResultSetMetaData(cardinalityColumn);
			columns.add(cardinalityColumn);

			BaseColumn pagesColumn = new BaseColumn(Types.INTEGER);
			pagesColumn.label = "PAGES";
			pagesColumn.name = "PAGES";
			setCommonResultSetMetaData(pagesColumn);
			columns.add(pagesColumn);

			BaseColumn filterConditionColumn = new BaseColumn(Types.VARCHAR);
			filterConditionColumn.label = "FILTER_CONDITION";
			filterConditionColumn.name = "FILTER_CONDITION";
			setCommonResultSetMetaData(filterConditionColumn);
			columns.add(filterConditionColumn);

			if (!filterDescriptor.allRestrictionsSatified()) {
				// Added only when getResultSetSQL left a restriction unsatisfied. It then becomes
				// column 14, matching filter id 14.
				BaseColumn approximateColumn = new BaseColumn(Types.BIT);
				approximateColumn.label = "APPROXIMATE";
				approximateColumn.name = "APPROXIMATE";
				setCommonResultSetMetaData(approximateColumn);
				columns.add(approximateColumn);
			}

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   13,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/**
	 * Indicates whether or not a visible row insert can be detected by
	 * calling ResultSet.rowInserted().
	 *
	 * @return true if so
	 * @exception SQLException
	 */
	public boolean insertsAreDetected(int type) throws SQLException {
		// Per-type cache with ids 141, 142 and 143. A type outside the three ResultSet constants
		// raises 6003 naming insertsAreDetected.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
				if (implDatabaseMetaData.insertsAreDetectedForwardOnly == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(141);  //insertsAreDetectedForwardOnly
				}

				value = implDatabaseMetaData.insertsAreDetectedForwardOnly.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
				if (implDatabaseMetaData.insertsAreDetectedScrollInsensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(142);  //insertsAreDetectedScrollInsensitive
				}

				value = implDatabaseMetaData.insertsAreDetectedScrollInsensitive.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				if (implDatabaseMetaData.insertsAreDetectedScrollSensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(143);  //insertsAreDetectedScrollSensitive
				}

				value = implDatabaseMetaData.insertsAreDetectedScrollSensitive.booleanValue();
				break;
			  default:
				String[] args = new String[]{"insertsAreDetected"};
				throw exceptions.getException(6003, args);
			}
		}

		return value;
	}

	/*
	 * Can all the tables returned by getTables be SELECTed by the current
	 * user?
	 *
	 * @return boolean
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean allTablesAreSelectable() throws SQLException {
		// Cached under id 2, next to allProceduresAreCallable at id 1. Each is loaded only by its
		// own method.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.allTablesAreSelectable == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(2);  //allTablesAreSelectable
			}

			value = implDatabaseMetaData.allTablesAreSelectable;
		}

		return value;
	}

	/*
	 * Are subqueries in quantified expressions supported?
	 *
	 * @return true if so
	 *
	 * @exception java.sql.SQLException
	 */
	public boolean supportsSubqueriesInQuantifieds() throws SQLException {
		// Loaded by id 76, the last of the four subquery answers.
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsSubqueriesInQuantifieds == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(76);  //supportsSubqueriesInQuantifieds
			}

			value = implDatabaseMetaData.supportsSubqueriesInQuantifieds;
		}

		return value;
	}

	/**
	 * What's the name of this database product?
	 *
	 * @return database product name
	 * @exception SQLException
	 * 
	 */
	public String getDatabaseProductName() throws SQLException {

		// A String cached under id 8. A null answer is returned as is and causes another load on
		// the next call.
		String databaseProductName;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.databaseProductName == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(8);  //databaseProductName
			}

			databaseProductName = implDatabaseMetaData.databaseProductName;
		}

		return databaseProductName;
	}

	/**
	 * What's the version of this database product?
	 *
	 * @return database product version
	 * @exception SQLException
	 * 
	 */
	public String getDatabaseProductVersion() throws SQLException {

		// Loaded by id 9 and returned as stored. getDatabaseMajorVersion and
		// getDatabaseMinorVersion below do not use it; they throw instead.
		String databaseProductVersion;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.databaseProductVersion == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(9);  //databaseProductVersion
			}

			databaseProductVersion = implDatabaseMetaData.databaseProductVersion;
		}

		return databaseProductVersion;
	}

	/*
	 * For the given catalog, schema, table get the cross reference, ie
	 * primary_table, primary_column, foreign_table, foreign_column,
	 * column_sequnce
	 *
	 * @return ResultSet
	 *
	 * @param primaryCatalog is the primary table's catalog name
	 * @param primarySchema is the primary table's schema name
	 * @param primaryTable is the primary table's name
	 * @param foreignCatalog is the foreign table's catalog name
	 * @param foreignSchema is the foreign table's schema name
	 * @param foreignTable is the foreign table's name
	 * @exception java.sql.SQLException
	 */
	public ResultSet getCrossReference(String primaryCatalog,
									   String primarySchema,
									   String primaryTable,
									   String foreignCatalog,
									   String foreignSchema,
									   String foreignTable) throws SQLException {
		// Result set id 10. It takes both tables' catalog, schema and name and returns the same
		// fourteen columns as getExportedKeys.
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// Either table name being null is rejected; catalogs and schemas may be null.
			if (primaryTable == null || foreignTable == null) {
				String[] args = new String[]{"getCrossReference"};
				throw exceptions.getException(6003, args);
			}

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3, 4, 5, 6};

			// Ids 1 to 6 pair with the six arguments in order, the primary table's three names
			// first and then the foreign table's.
			Object[] filterValues = new Object[]
									{primaryCatalog, primarySchema, primaryTable, foreignCatalog, foreignSchema, foreignTable};

			boolean[] filterWildcardFlags = new boolean[]
											{false, false, false, false, false, false};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{5, 6, 7, 9};

			// Same sort as getExportedKeys: positions 5, 6, 7 and 9 are FKTABLE_CAT,
			// FKTABLE_SCHEM, FKTABLE_NAME and KEY_SEQ.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			// Result set id 10 ties this SQL to the statement setup below.
			String sql = implDatabaseMetaData.getResultSetSQL(10,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn pkTableCatColumn = new BaseColumn(Types.VARCHAR);
			pkTableCatColumn.label = "PKTABLE_CAT";
			pkTableCatColumn.name = "PKTABLE_CAT";
			setCommonResultSetMetaData(pkTableCatColumn);
			columns.add(pkTableCatColumn);

			BaseColumn pkTableSchemColumn = new BaseColumn(Types.VARCHAR);
			pkTableSchemColumn.label = "PKTABLE_SCHEM";
			pkTableSchemColumn.name = "PKTABLE_SCHEM";
			setCommonResultSetMetaData(pkTableSchemColumn);
			columns.add(pkTableSchemColumn);

			BaseColumn pkTableNameColumn = new BaseColumn(Types.VARCHAR);
			pkTableNameColumn.label = "PKTABLE_NAME";
			pkTableNameColumn.name = "PKTABLE_NAME";
			setCommonResultSetMetaData(pkTableNameColumn);
			columns.add(pkTableNameColumn);

			BaseColumn pkColumnNameColumn = new BaseColumn(Types.VARCHAR);
			pkColumnNameColumn.label = "PKCOLUMN_NAME";
			pkColumnNameColumn.name = "PKCOLUMN_NAME";
			setCommonResultSetMetaData(pkColumnNameColumn);
			columns.add(pkColumnNameColumn);

			BaseColumn fkTableCatColumn = new BaseColumn(Types.VARCHAR);
			fkTableCatColumn.label = "FKTABLE_CAT";
			fkTableCatColumn.name = "FKTABLE_CAT";
			setCommonResultSetMetaData(fkTableCatColumn);
			columns.add(fkTableCatColumn);

			BaseColumn fkTableSchemColumn = new BaseColumn(Types.VARCHAR);
			fkTableSchemColumn.label = "FKTABLE_SCHEM";
			fkTableSchemColumn.name = "FKTABLE_SCHEM";
			setCommonResultSetMetaData(fkTableSchemColumn);
			columns.add(fkTableSchemColumn);

			BaseColumn fkTableNameColumn = new BaseColumn(Types.VARCHAR);
			fkTableNameColumn.label = "FKTABLE_NAME";
			fkTableNameColumn.name = "FKTABLE_NAME";
			setCommonResultSetMetaData(fkTableNameColumn);
			columns.add(fkTableNameColumn);

			BaseColumn fkColumnNameColumn = new BaseColumn(Types.VARCHAR);
			fkColumnNameColumn.label = "FKCOLUMN_NAME";
			fkColumnNameColumn.name = "FKCOLUMN_NAME";
			setCommonResultSetMetaData(fkColumnNameColumn);
			columns.add(fkColumnNameColumn);

			BaseColumn keySeqColumn = new BaseColumn(Types.SMALLINT);
			keySeqColumn.label = "KEY_SEQ";
			keySeqColumn.name = "KEY_SEQ";
			setCommonResultSetMetaData(keySeqColumn);
			columns.add(keySeqColumn);

			BaseColumn updateRuleColumn = new BaseColumn(Types.SMALLINT);
			updateRuleColumn.label = "UPDATE_RULE";
			updateRuleColumn.name = "UPDATE_RULE";
			setCommonResultSetMetaData(updateRuleColumn);
			columns.add(updateRuleColumn);

			BaseColumn deleteRuleColumn = new BaseColumn(Types.SMALLINT);
			deleteRuleColumn.label = "DELETE_RULE";
			deleteRuleColumn.name = "DELETE_RULE";
			setCommonResultSetMetaData(deleteRuleColumn);
			columns.add(deleteRuleColumn);

			BaseColumn fkNameColumn = new BaseColumn(Types.VARCHAR);
			fkNameColumn.label = "FK_NAME";
			fkNameColumn.name = "FK_NAME";
			setCommonResultSetMetaData(fkNameColumn);
			columns.add(fkNameColumn);

			BaseColumn pkNameColumn = new BaseColumn(Types.VARCHAR);
			pkNameColumn.label = "PK_NAME";
			pkNameColumn.name = "PK_NAME";
			setCommonResultSetMetaData(pkNameColumn);
			columns.add(pkNameColumn);

			BaseColumn deferrabilityColumn = new BaseColumn(Types.SMALLINT);
			deferrabilityColumn.label = "DEFERRABILITY";
			deferrabilityColumn.name = "DEFERRABILITY";
			setCommonResultSetMetaData(deferrabilityColumn);
			columns.add(deferrabilityColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   10,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/**
	 * Cached under id 113 and unboxed on read. The next method's answer is loaded by its own id
	 * (114).
	 */
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.dataDefinitionCausesTransactionCommit == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(113);  //dataDefinitionCausesTransactionCommit
			}

			value = implDatabaseMetaData.dataDefinitionCausesTransactionCommit;
		}

		return value;
	}

	/**
	 * Loaded by id 114. Its Boolean field must be non-null after the load.
	 */
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.dataDefinitionIgnoredInTransactions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(114);  //dataDefinitionIgnoredInTransactions
			}

			value = implDatabaseMetaData.dataDefinitionIgnoredInTransactions;
		}

		return value;
	}

	/**
	 * Cached under id 99, next to maxRowSize at id 98; each is loaded only when its own method is
	 * called.
	 */
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.doesMaxRowSizeIncludeBlobs == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(99);  //doesMaxRowSizeIncludeBlobs
			}

			value = implDatabaseMetaData.doesMaxRowSizeIncludeBlobs;
		}

		return value;
	}

	/**
	 * A String loaded by id 56. A null result is returned and then reloaded on the next call.
	 */
	public String getCatalogTerm() throws SQLException {
		String catalogTerm;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.catalogTerm == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(56);  //catalogTerm
			}

			catalogTerm = implDatabaseMetaData.catalogTerm;
		}

		return catalogTerm;
	}

	/**
	 * Like getSchemas: no filter, a single TABLE_CAT column sorted on itself, result set id 8.
	 */
	public ResultSet getCatalogs() throws SQLException {
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{1};

			// Sort id 1 is TABLE_CAT, the only column.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(8,
															  null,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn tableCatColumn = new BaseColumn(Types.VARCHAR);
			tableCatColumn.label = "TABLE_CAT";
			tableCatColumn.name = "TABLE_CAT";
			setCommonResultSetMetaData(tableCatColumn);
			columns.add(tableCatColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   8,
										   null,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/**
	 * No lock and no validateClosedState, so no connection state affects the answer. It must agree
	 * with the major part of driverVersion.
	 */
	public int getDriverMajorVersion() {
		return 2;
	}

	/**
	 * Also a literal with no connection access. It pairs with the major version to match
	 * driverVersion "2.0".
	 */
	public int getDriverMinorVersion() {
		return 0;
	}

	/**
	 * Imported keys for one table under result set id 12, with the same fourteen columns as
	 * getExportedKeys.
	 */
	public ResultSet getImportedKeys(String catalog,
									 String schema,
									 String table) throws SQLException {
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// Requires a table name and raises 6003 if it is null, whatever catalog and schema
			// are.
			if (table == null) {
				String[] args = new String[]{"getImportedKeys"};
				throw exceptions.getException(6003, args);
			}

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3};

			Object[] filterValues = new Object[]
									{catalog, schema, table};

			boolean[] filterWildcardFlags = new boolean[]
											{false, false, false};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{1, 2, 3, 9};

			// Sort ids 1, 2, 3 and 9 are PKTABLE_CAT, PKTABLE_SCHEM, PKTABLE_NAME and KEY_SEQ, so
			// rows are ordered by the referenced table, not by the foreign table as in
			// getExportedKeys.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(12,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn pkTableCatColumn = new BaseColumn(Types.VARCHAR);
			pkTableCatColumn.label = "PKTABLE_CAT";
			pkTableCatColumn.name = "PKTABLE_CAT";
			setCommonResultSetMetaData(pkTableCatColumn);
			columns.add(pkTableCatColumn);

			BaseColumn pkTableSchemColumn = new BaseColumn(Types.VARCHAR);
			pkTableSchemColumn.label = "PKTABLE_SCHEM";
			pkTableSchemColumn.name = "PKTABLE_SCHEM";
			setCommonResultSetMetaData(pkTableSchemColumn);
			columns.add(pkTableSchemColumn);

			BaseColumn pkTableNameColumn = new BaseColumn(Types.VARCHAR);
			pkTableNameColumn.label = "PKTABLE_NAME";
			pkTableNameColumn.name = "PKTABLE_NAME";
			setCommonResultSetMetaData(pkTableNameColumn);
			columns.add(pkTableNameColumn);

			BaseColumn pkColumnNameColumn = new BaseColumn(Types.VARCHAR);
			pkColumnNameColumn.label = "PKCOLUMN_NAME";
			pkColumnNameColumn.name = "PKCOLUMN_NAME";
			setCommonResultSetMetaData(pkColumnNameColumn);
			columns.add(pkColumnNameColumn);

			BaseColumn fkTableCatColumn = new BaseColumn(Types.VARCHAR);
			fkTableCatColumn.label = "FKTABLE_CAT";
			fkTableCatColumn.name = "FKTABLE_CAT";
			setCommonResultSetMetaData(fkTableCatColumn);
			columns.add(fkTableCatColumn);

			BaseColumn fkTableSchemColumn = new BaseColumn(Types.VARCHAR);
			fkTableSchemColumn.label = "FKTABLE_SCHEM";
			fkTableSchemColumn.name = "FKTABLE_SCHEM";
			setCommonResultSetMetaData(fkTableSchemColumn);
			columns.add(fkTableSchemColumn);

			BaseColumn fkTableNameColumn = new BaseColumn(Types.VARCHAR);
			fkTableNameColumn.label = "FKTABLE_NAME";
			fkTableNameColumn.name = "FKTABLE_NAME";
			setCommonResultSetMetaData(fkTableNameColumn);
			columns.add(fkTableNameColumn);

			BaseColumn fkColumnNameColumn = new BaseColumn(Types.VARCHAR);
			fkColumnNameColumn.label = "FKCOLUMN_NAME";
			fkColumnNameColumn.name = "FKCOLUMN_NAME";
			setCommonResultSetMetaData(fkColumnNameColumn);
			columns.add(fkColumnNameColumn);

			BaseColumn keySeqColumn = new BaseColumn(Types.SMALLINT);
			keySeqColumn.label = "KEY_SEQ";
			keySeqColumn.name = "KEY_SEQ";
			setCommonResultSetMetaData(keySeqColumn);
			columns.add(keySeqColumn);

			BaseColumn updateRuleColumn = new BaseColumn(Types.SMALLINT);
			updateRuleColumn.label = "UPDATE_RULE";
			updateRuleColumn.name = "UPDATE_RULE";
			setCommonResultSetMetaData(updateRuleColumn);
			columns.add(updateRuleColumn);

			BaseColumn deleteRuleColumn = new BaseColumn(Types.SMALLINT);
			deleteRuleColumn.label = "DELETE_RULE";
			deleteRuleColumn.name = "DELETE_RULE";
			setCommonResultSetMetaData(deleteRuleColumn);
			columns.add(deleteRuleColumn);

			BaseColumn fkNameColumn = new BaseColumn(Types.VARCHAR);
			fkNameColumn.label = "FK_NAME";
			fkNameColumn.name = "FK_NAME";
			setCommonResultSetMetaData(fkNameColumn);
			columns.add(fkNameColumn);

			BaseColumn pkNameColumn = new BaseColumn(Types.VARCHAR);
			pkNameColumn.label = "PK_NAME";
			pkNameColumn.name = "PK_NAME";
			setCommonResultSetMetaData(pkNameColumn);
			columns.add(pkNameColumn);

			BaseColumn deferrabilityColumn = new BaseColumn(Types.SMALLINT);
			deferrabilityColumn.label = "DEFERRABILITY";
			deferrabilityColumn.name = "DEFERRABILITY";
			setCommonResultSetMetaData(deferrabilityColumn);
			columns.add(deferrabilityColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   12,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/**
	 * An Integer cached under id 84 and unboxed on return, so the loader must set
	 * maxBinaryLiteralLength before this read or the call throws NullPointerException.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxBinaryLiteralLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(84);  //maxBinaryLiteralLength
			}

			value = implDatabaseMetaData.maxBinaryLiteralLength;
		}

		return value;
	}

	/**
	 * Loaded by id 97, which is out of sequence with the neighbouring limits. The pairing comes
	 * from the note on the load call, not from the method's position.
	 */
	public int getMaxCatalogNameLength() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxCatalogNameLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(97);  //maxCatalogNameLength
			}

			value = implDatabaseMetaData.maxCatalogNameLength;
		}

		return value;
	}

	/**
	 * Returns whatever int was loaded by id 85. There is no bound or sign check here.
	 */
	public int getMaxCharLiteralLength() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxCharLiteralLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(85);  //maxCharLiteralLength
			}

			value = implDatabaseMetaData.maxCharLiteralLength;
		}

		return value;
	}

	/**
	 * Cached under id 86 and passed to the caller as loaded.
	 */
	public int getMaxColumnNameLength() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxColumnNameLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(86);  //maxColumnNameLength
			}

			value = implDatabaseMetaData.maxColumnNameLength;
		}

		return value;
	}

	/**
	 * Loaded by id 87. Once the field is set, later calls skip the loader.
	 */
	public int getMaxColumnsInGroupBy() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxColumnsInGroupBy == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(87);  //maxColumnsInGroupBy
			}

			value = implDatabaseMetaData.maxColumnsInGroupBy;
		}

		return value;
	}

	/**
	 * Cached under id 88 and unboxed on read. A null left by the loader would throw here.
	 */
	public int getMaxColumnsInIndex() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxColumnsInIndex == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(88);  //maxColumnsInIndex
			}

			value = implDatabaseMetaData.maxColumnsInIndex;
		}

		return value;
	}

	/**
	 * Loaded by id 89 and returned unchanged, zero included.
	 */
	public int getMaxColumnsInOrderBy() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxColumnsInOrderBy == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(89);  //maxColumnsInOrderBy
			}

			value = implDatabaseMetaData.maxColumnsInOrderBy;
		}

		return value;
	}

	/**
	 * Cached under id 90. No limit is applied or checked in this class.
	 */
	public int getMaxColumnsInSelect() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxColumnsInSelect == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(90);  //maxColumnsInSelect
			}

			value = implDatabaseMetaData.maxColumnsInSelect;
		}

		return value;
	}

	/**
	 * Loaded by id 91 and returned as stored.
	 */
	public int getMaxColumnsInTable() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxColumnsInTable == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(91);  //maxColumnsInTable
			}

			value = implDatabaseMetaData.maxColumnsInTable;
		}

		return value;
	}

	/**
	 * Cached under id 92. The value comes from the implementation and is not counted from the
	 * connections this driver has open.
	 */
	public int getMaxConnections() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxConnections == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(92);  //maxConnections
			}

			value = implDatabaseMetaData.maxConnections;
		}

		return value;
	}

	/**
	 * Loaded by id 93 and unboxed on read.
	 */
	public int getMaxCursorNameLength() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxCursorNameLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(93);  //maxCursorNameLength
			}

			value = implDatabaseMetaData.maxCursorNameLength;
		}

		return value;
	}

	/**
	 * Cached under id 94 and passed through unchanged.
	 */
	public int getMaxIndexLength() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxIndexLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(94);  //maxIndexLength
			}

			value = implDatabaseMetaData.maxIndexLength;
		}

		return value;
	}

	/**
	 * Loaded by id 96, while getMaxSchemaNameLength uses 95; the ids do not follow the order of
	 * the methods.
	 */
	public int getMaxProcedureNameLength() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxProcedureNameLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(96);  //maxProcedureNameLength
			}

			value = implDatabaseMetaData.maxProcedureNameLength;
		}

		return value;
	}

	/**
	 * Cached under id 98. Whether BLOBs count toward it is a separate answer,
	 * doesMaxRowSizeIncludeBlobs.
	 */
	public int getMaxRowSize() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxRowSize == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(98);  //maxRowSize
			}

			value = implDatabaseMetaData.maxRowSize;
		}

		return value;
	}

	/**
	 * Loaded by id 95 and unboxed on read.
	 */
	public int getMaxSchemaNameLength() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxSchemaNameLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(95);  //maxSchemaNameLength
			}

			value = implDatabaseMetaData.maxSchemaNameLength;
		}

		return value;
	}

	/**
	 * Cached under id 100 and returned as loaded, with no length check against any statement.
	 */
	public int getMaxStatementLength() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxStatementLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(100);  //maxStatementLength
			}

			value = implDatabaseMetaData.maxStatementLength;
		}

		return value;
	}

	public int getMaxStatements() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxStatements == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(101);  //maxStatements
			}

			// always reported as 0 (no limit or unknown), whatever was loaded
			value = 0;
		}

		return value;
	}

	/**
	 * Loaded by id 102. Once it is set, later calls skip the loader.
	 */
	public int getMaxTableNameLength() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxTableNameLength == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(102);  //maxTableNameLength
			}

			value = implDatabaseMetaData.maxTableNameLength;
		}

		return value;
	}

	/**
	 * Cached under id 103, the last of the limit values, returned unchanged.
	 */
	public int getMaxTablesInSelect() throws SQLException {
		int value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.maxTablesInSelect == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(103);  //maxTablesInSelect
			}

			value = implDatabaseMetaData.maxTablesInSelect;
		}

		return value;
	}

	/**
	 * A String list loaded by id 22. This class neither parses nor checks its format.
	 */
	public String getNumericFunctions() throws SQLException {
		String numericFunctions;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.numericFunctions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(22);  //numericFunctions
			}

			numericFunctions = implDatabaseMetaData.numericFunctions;
		}

		return numericFunctions;
	}

	/**
	 * Primary key columns under result set id 14, six columns in all.
	 */
	public ResultSet getPrimaryKeys(String catalog,
									String schema,
									String table) throws SQLException {
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// Rejected only when catalog, schema and table are all null, the same rule as
			// getExportedKeys.
			if (catalog == null && table == null && schema == null) {
				String[] args = new String[]{"getPrimaryKeys"};
				throw exceptions.getException(6003, args);
			}

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3};

			Object[] filterValues = new Object[]
									{catalog, schema, table};

			boolean[] filterWildcardFlags = new boolean[]
											{false, false, false};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{4};

			// Sort id 4 is COLUMN_NAME.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(14,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn tableCatColumn = new BaseColumn(Types.VARCHAR);
			tableCatColumn.label = "TABLE_CAT";
			tableCatColumn.name = "TABLE_CAT";
			setCommonResultSetMetaData(tableCatColumn);
			columns.add(tableCatColumn);

			BaseColumn tableSchemColumn = new BaseColumn(Types.VARCHAR);
			tableSchemColumn.label = "TABLE_SCHEM";
			tableSchemColumn.name = "TABLE_SCHEM";
			setCommonResultSetMetaData(tableSchemColumn);
			columns.add(tableSchemColumn);

			BaseColumn tableNameColumn = new BaseColumn(Types.VARCHAR);
			tableNameColumn.label = "TABLE_NAME";
			tableNameColumn.name = "TABLE_NAME";
			setCommonResultSetMetaData(tableNameColumn);
			columns.add(tableNameColumn);

			BaseColumn columnNameColumn = new BaseColumn(Types.VARCHAR);
			columnNameColumn.label = "COLUMN_NAME";
			columnNameColumn.name = "COLUMN_NAME";
			setCommonResultSetMetaData(columnNameColumn);
			columns.add(columnNameColumn);

			BaseColumn keySeqColumn = new BaseColumn(Types.SMALLINT);
			keySeqColumn.label = "KEY_SEQ";
			keySeqColumn.name = "KEY_SEQ";
			setCommonResultSetMetaData(keySeqColumn);
			columns.add(keySeqColumn);

			BaseColumn pkNameColumn = new BaseColumn(Types.VARCHAR);
			pkNameColumn.label = "PK_NAME";
			pkNameColumn.name = "PK_NAME";
			setCommonResultSetMetaData(pkNameColumn);
			columns.add(pkNameColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   14,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/**
	 * Procedure parameter descriptions under result set id 6. Like getProcedures, it does no
	 * argument check.
	 */
	public ResultSet getProcedureColumns(String catalog,
										 String schemaPattern,
										 String procedureNamePattern,
										 String columnNamePattern) throws SQLException {
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3, 4};

			Object[] filterValues = new Object[]
									{catalog, schemaPattern, procedureNamePattern, columnNamePattern};

			// Only the catalog is exact; the schema, procedure name and column name are flagged as
			// patterns.
			boolean[] filterWildcardFlags = new boolean[]
											{false, true, true, true};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{2, 3};

			// Sort ids 2 and 3 are PROCEDURE_SCHEM and PROCEDURE_NAME. Parameters of one procedure
			// are not given a further sort key here.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(6,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn procedureCatColumn = new BaseColumn(Types.VARCHAR);
			procedureCatColumn.label = "PROCEDURE_CAT";
			procedureCatColumn.name = "PROCEDURE_CAT";
			setCommonResultSetMetaData(procedureCatColumn);
			columns.add(procedureCatColumn);

			BaseColumn procedureSchemColumn = new BaseColumn(Types.VARCHAR);
			procedureSchemColumn.label = "PROCEDURE_SCHEM";
			procedureSchemColumn.name = "PROCEDURE_SCHEM";
			setCommonResultSetMetaData(procedureSchemColumn);
			columns.add(procedureSchemColumn);

			BaseColumn procedureNameColumn = new BaseColumn(Types.VARCHAR);
			procedureNameColumn.label = "PROCEDURE_NAME";
			procedureNameColumn.name = "PROCEDURE_NAME";
			setCommonResultSetMetaData(procedureNameColumn);
			columns.add(procedureNameColumn);

			BaseColumn columnNameColumn = new BaseColumn(Types.VARCHAR);
			columnNameColumn.label = "COLUMN_NAME";
			columnNameColumn.name = "COLUMN_NAME";
			setCommonResultSetMetaData(columnNameColumn);
			columns.add(columnNameColumn);

			BaseColumn columnTypeColumn = new BaseColumn(Types.SMALLINT);
			columnTypeColumn.label = "COLUMN_TYPE";
			columnTypeColumn.name = "COLUMN_TYPE";
			setCommonResultSetMetaData(columnTypeColumn);
			columns.add(columnTypeColumn);

			BaseColumn dataTypeColumn = new BaseColumn(Types.SMALLINT);
			dataTypeColumn.label = "DATA_TYPE";
			dataTypeColumn.name = "DATA_TYPE";
			setCommonResultSetMetaData(dataTypeColumn);
			columns.add(dataTypeColumn);

			BaseColumn typeNameColumn = new BaseColumn(Types.VARCHAR);
			typeNameColumn.label = "TYPE_NAME";
			typeNameColumn.name = "TYPE_NAME";
			setCommonResultSetMetaData(typeNameColumn);
			columns.add(typeNameColumn);

			BaseColumn precisionColumn = new BaseColumn(Types.INTEGER);
			precisionColumn.label = "PRECISION";
			precisionColumn.name = "PRECISION";
			setCommonResultSetMetaData(precisionColumn);
			columns.add(precisionColumn);

			BaseColumn lengthColumn = new BaseColumn(Types.INTEGER);
			lengthColumn.label = "LENGTH";
			lengthColumn.name = "LENGTH";
			setCommonResultSetMetaData(lengthColumn);
			columns.add(lengthColumn);

			BaseColumn scaleColumn = new BaseColumn(Types.SMALLINT);
			scaleColumn.label = "SCALE";
			scaleColumn.name = "SCALE";
			setCommonResultSetMetaData(scaleColumn);
			columns.add(scaleColumn);

			BaseColumn radixColumn = new BaseColumn(Types.INTEGER);
			radixColumn.label = "RADIX";
			radixColumn.name = "RADIX";
			setCommonResultSetMetaData(radixColumn);
			columns.add(radixColumn);

			BaseColumn nullableColumn = new BaseColumn(Types.SMALLINT);
			nullableColumn.label = "NULLABLE";
			nullableColumn.name = "NULLABLE";
			setCommonResultSetMetaData(nullableColumn);
			columns.add(nullableColumn);

			BaseColumn remarksColumn = new BaseColumn(Types.VARCHAR);
			remarksColumn.label = "REMARKS";
			remarksColumn.name = "REMARKS";
			setCommonResultSetMetaData(remarksColumn);
			columns.add(remarksColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   6,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/**
	 * Procedure list under result set id 5, with the same filter flags as getProcedureColumns
	 * minus the column pattern.
	 */
	public ResultSet getProcedures(String catalog,
								   String schemaPattern,
								   String procedureNamePattern) throws SQLException {
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3};

			Object[] filterValues = new Object[]
									{catalog, schemaPattern, procedureNamePattern};

			boolean[] filterWildcardFlags = new boolean[]
											{false, true, true};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{2, 3};

			// Sort ids 2 and 3 are PROCEDURE_SCHEM and PROCEDURE_NAME in the eight-column list
			// below.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(5,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn procedureCatColumn = new BaseColumn(Types.VARCHAR);
			procedureCatColumn.label = "PROCEDURE_CAT";
			procedureCatColumn.name = "PROCEDURE_CAT";
			setCommonResultSetMetaData(procedureCatColumn);
			columns.add(procedureCatColumn);

			BaseColumn procedureSchemColumn = new BaseColumn(Types.VARCHAR);
			procedureSchemColumn.label = "PROCEDURE_SCHEM";
			procedureSchemColumn.name = "PROCEDURE_SCHEM";
			setCommonResultSetMetaData(procedureSchemColumn);
			columns.add(procedureSchemColumn);

			BaseColumn procedureNameColumn = new BaseColumn(Types.VARCHAR);
			procedureNameColumn.label = "PROCEDURE_NAME";
			procedureNameColumn.name = "PROCEDURE_NAME";
			setCommonResultSetMetaData(procedureNameColumn);
			columns.add(procedureNameColumn);

			// The three RESERVED columns are INTEGER, so they keep the default display size and
			// only pick up the common read-only flags.
			BaseColumn reserved1Column = new BaseColumn(Types.INTEGER);
			reserved1Column.label = "RESERVED_1";
			reserved1Column.name = "RESERVED_1";
			setCommonResultSetMetaData(reserved1Column);
			columns.add(reserved1Column);

			BaseColumn reserved2Column = new BaseColumn(Types.INTEGER);
			reserved2Column.label = "RESERVED_2";
			reserved2Column.name = "RESERVED_2";
			setCommonResultSetMetaData(reserved2Column);
			columns.add(reserved2Column);

			BaseColumn reserved3Column = new BaseColumn(Types.INTEGER);
			reserved3Column.label = "RESERVED_3";
			reserved3Column.name = "RESERVED_3";
			setCommonResultSetMetaData(reserved3Column);
			columns.add(reserved3Column);

			BaseColumn remarksColumn = new BaseColumn(Types.VARCHAR);
			remarksColumn.label = "REMARKS";
			remarksColumn.name = "REMARKS";
			setCommonResultSetMetaData(remarksColumn);
			columns.add(remarksColumn);

			BaseColumn procedureTypeColumn = new BaseColumn(Types.SMALLINT);
			procedureTypeColumn.label = "PROCEDURE_TYPE";
			procedureTypeColumn.name = "PROCEDURE_TYPE";
			setCommonResultSetMetaData(procedureTypeColumn);
			columns.add(procedureTypeColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   5,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/**
	 * A String loaded by id 54, the first of the term values (54 to 56).
	 */
	public String getSchemaTerm() throws SQLException {
		String schemaTerm;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.schemaTerm == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(54);  //schemaTerm
			}

			schemaTerm = implDatabaseMetaData.schemaTerm;
		}

		return schemaTerm;
	}

	/**
	 * Loaded by id 26. The string is passed back exactly as stored, and nothing in this class
	 * applies it to the pattern arguments.
	 */
	public String getSearchStringEscape() throws SQLException {
		String searchStringEscape;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.searchStringEscape == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(26);  //searchStringEscape
			}

			searchStringEscape = implDatabaseMetaData.searchStringEscape;
		}

		return searchStringEscape;
	}

	/**
	 * A String cached under id 23. A null from the loader is returned and reloaded on the next
	 * call.
	 */
	public String getStringFunctions() throws SQLException {
		String stringFunctions;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.stringFunctions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(23);  //stringFunctions
			}

			stringFunctions = implDatabaseMetaData.stringFunctions;
		}

		return stringFunctions;
	}

	/**
	 * Loaded by id 24 and returned as the stored String.
	 */
	public String getSystemFunctions() throws SQLException {
		String systemFunctions;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.systemFunctions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(24);  //systemFunctions
			}

			systemFunctions = implDatabaseMetaData.systemFunctions;
		}

		return systemFunctions;
	}

	/**
	 * One TABLE_TYPE column whose rows come from the implementation's list rather than from SQL.
	 */
	public ResultSet getTableTypes() throws SQLException {
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			BaseColumns columns = new BaseColumns();

			BaseColumn tableTypeColumn = new BaseColumn(Types.VARCHAR);
			// The common settings run before the overrides, so their 128 width for VARCHAR is
			// replaced by 32 three lines later. Swapping the order would leave the width at 128.
			setCommonResultSetMetaData(tableTypeColumn);
			tableTypeColumn.label = "TABLE_TYPE";
			tableTypeColumn.name = "TABLE_TYPE";
			tableTypeColumn.displaySize = 32;
			columns.add(tableTypeColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			// No descriptors: the rows are implDatabaseMetaData.getTableTypes(), passed as the
			// fifth argument under result set id 4.
			statement.setupForDatabaseMetaData(columns,
										   4,
										   null,
										   null,
										   implDatabaseMetaData.getTableTypes());

			// executeQuery gets null instead of SQL because the statement was given its rows
			// during setup.
			resultSet = statement.executeQuery(null);
		}

		return resultSet;
	}

	/**
	 * A String loaded by id 25 and returned unchanged.
	 */
	public String getTimeDateFunctions() throws SQLException {
		String timeDateFunctions;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.timeDateFunctions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(25);  //timeDateFunctions
			}

			timeDateFunctions = implDatabaseMetaData.timeDateFunctions;
		}

		return timeDateFunctions;
	}

	/**
	 * Type descriptions with eighteen columns and prebuilt rows, set up like getTableTypes.
	 */
	public ResultSet getTypeInfo() throws SQLException {
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			BaseColumns columns = new BaseColumns();

			BaseColumn typeNameColumn = new BaseColumn(Types.VARCHAR);
			// Here the common settings come first and then label and name. The helper touches
			// neither, so the result is the same as in the methods that set the label first.
			setCommonResultSetMetaData(typeNameColumn);
			typeNameColumn.label = "TYPE_NAME";
			typeNameColumn.name = "TYPE_NAME";
			columns.add(typeNameColumn);

			BaseColumn dataTypeColumn = new BaseColumn(Types.SMALLINT);
			setCommonResultSetMetaData(dataTypeColumn);
			dataTypeColumn.label = "DATA_TYPE";
			dataTypeColumn.name = "DATA_TYPE";
			columns.add(dataTypeColumn);

			BaseColumn precisionColumn = new BaseColumn(Types.INTEGER);
			setCommonResultSetMetaData(precisionColumn);
			precisionColumn.label = "PRECISION";
			precisionColumn.name = "PRECISION";
			columns.add(precisionColumn);

			BaseColumn literalPrefixColumn = new BaseColumn(Types.VARCHAR);
			setCommonResultSetMetaData(literalPrefixColumn);
			literalPrefixColumn.label = "LITERAL_PREFIX";
			literalPrefixColumn.name = "LITERAL_PREFIX";
			columns.add(literalPrefixColumn);

			BaseColumn literalSuffixColumn = new BaseColumn(Types.VARCHAR);
			setCommonResultSetMetaData(literalSuffixColumn);
			literalSuffixColumn.label = "LITERAL_SUFFIX";
			literalSuffixColumn.name = "LITERAL_SUFFIX";
			columns.add(literalSuffixColumn);

			BaseColumn createParamsColumn = new BaseColumn(Types.VARCHAR);
			setCommonResultSetMetaData(createParamsColumn);
			createParamsColumn.label = "CREATE_PARAMS";
			createParamsColumn.name = "CREATE_PARAMS";
			columns.add(createParamsColumn);

			BaseColumn nullableColumn = new BaseColumn(Types.SMALLINT);
			setCommonResultSetMetaData(nullableColumn);
			nullableColumn.label = "NULLABLE";
			nullableColumn.name = "NULLABLE";
			columns.add(nullableColumn);

			// The four flag columns are BIT and the scale columns SMALLINT. Only the VARCHAR
			// columns in this list get the 128 width.
			BaseColumn caseSensitiveColumn = new BaseColumn(Types.BIT);
			setCommonResultSetMetaData(caseSensitiveColumn);
			caseSensitiveColumn.label = "CASE_SENSITIVE";
			caseSensitiveColumn.name = "CASE_SENSITIVE";
			columns.add(caseSensitiveColumn);

			BaseColumn searchableColumn = new BaseColumn(Types.SMALLINT);
			setCommonResultSetMetaData(searchableColumn);
			searchableColumn.label = "SEARCHABLE";
			searchableColumn.name = "SEARCHABLE";
			columns.add(searchableColumn);

			BaseColumn unsignedAttributeColumn = new BaseColumn(Types.BIT);
			setCommonResultSetMetaData(unsignedAttributeColumn);
			unsignedAttributeColumn.label = "UNSIGNED_ATTRIBUTE";
			unsignedAttributeColumn.name = "UNSIGNED_ATTRIBUTE";
			columns.add(unsignedAttributeColumn);

			BaseColumn fixedPrecScaleColumn = new BaseColumn(Types.BIT);
			setCommonResultSetMetaData(fixedPrecScaleColumn);
			fixedPrecScaleColumn.label = "FIXED_PREC_SCALE";
			fixedPrecScaleColumn.name = "FIXED_PREC_SCALE";
			columns.add(fixedPrecScaleColumn);

			BaseColumn autoIncrementColumn = new BaseColumn(Types.BIT);
			setCommonResultSetMetaData(autoIncrementColumn);
			autoIncrementColumn.label = "AUTO_INCREMENT";
			autoIncrementColumn.name = "AUTO_INCREMENT";
			columns.add(autoIncrementColumn);

			BaseColumn localTypeNameColumn = new BaseColumn(Types.VARCHAR);
			setCommonResultSetMetaData(localTypeNameColumn);
			localTypeNameColumn.label = "LOCAL_TYPE_NAME";
			localTypeNameColumn.name = "LOCAL_TYPE_NAME";
			columns.add(localTypeNameColumn);

			BaseColumn minimumScaleColumn = new BaseColumn(Types.SMALLINT);
			setCommonResultSetMetaData(minimumScaleColumn);
			minimumScaleColumn.label = "MINIMUM_SCALE";
			minimumScaleColumn.name = "MINIMUM_SCALE";
			columns.add(minimumScaleColumn);

			BaseColumn maximumScaleColumn = new BaseColumn(Types.SMALLINT);
			setCommonResultSetMetaData(maximumScaleColumn);
			maximumScaleColumn.label = "MAXIMUM_SCALE";
			maximumScaleColumn.name = "MAXIMUM_SCALE";
			columns.add(maximumScaleColumn);

			BaseColumn sqlDataTypeColumn = new BaseColumn(Types.INTEGER);
			setCommonResultSetMetaData(sqlDataTypeColumn);
			sqlDataTypeColumn.label = "SQL_DATA_TYPE";
			sqlDataTypeColumn.name = "SQL_DATA_TYPE";
			columns.add(sqlDataTypeColumn);

			BaseColumn sqlDatetimeSubColumn = new BaseColumn(Types.INTEGER);
			setCommonResultSetMetaData(sqlDatetimeSubColumn);
			sqlDatetimeSubColumn.label = "SQL_DATETIME_SUB";
			sqlDatetimeSubColumn.name = "SQL_DATETIME_SUB";
			columns.add(sqlDatetimeSubColumn);

			BaseColumn numPrecRadixColumn = new BaseColumn(Types.INTEGER);
			setCommonResultSetMetaData(numPrecRadixColumn);
			numPrecRadixColumn.label = "NUM_PREC_RADIX";
			numPrecRadixColumn.name = "NUM_PREC_RADIX";
			columns.add(numPrecRadixColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			// Result set id 3 with rows from getTypeInfo(). No filter or sort descriptor is
			// passed.
			statement.setupForDatabaseMetaData(columns,
										   3,
										   null,
										   null,
										   implDatabaseMetaData.getTypeInfo());

			resultSet = statement.executeQuery(null);
		}

		return resultSet;
	}

	/**
	 * User-defined types under result set id 17, filtered by catalog, schema pattern, type name
	 * pattern and a types array.
	 */
	public ResultSet getUDTs(String catalog,
							 String schemaPattern,
							 String typeNamePattern,
							 int[] types) throws SQLException {
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {1, 2, 3, 4};

			// The int[] of type codes is stored whole as one filter value, the same way getTables
			// stores its String[].
			Object[] filterValues = new Object[]
									{catalog, schemaPattern, typeNamePattern, types};

			boolean[] filterWildcardFlags = new boolean[]
											{false, true, true, false};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// store sort information and associated descriptor
			int[] sortIds = new int[]
							{5, 2, 3};

			// Sort ids 5, 2 and 3 are DATA_TYPE, TYPE_SCHEM and TYPE_NAME in the six-column list
			// below.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(17,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn typeCatColumn = new BaseColumn(Types.VARCHAR);
			typeCatColumn.label = "TYPE_CAT";
			typeCatColumn.name = "TYPE_CAT";
			setCommonResultSetMetaData(typeCatColumn);
			columns.add(typeCatColumn);

			BaseColumn typeSchemColumn = new BaseColumn(Types.VARCHAR);
			typeSchemColumn.label = "TYPE_SCHEM";
			typeSchemColumn.name = "TYPE_SCHEM";
			setCommonResultSetMetaData(typeSchemColumn);
			columns.add(typeSchemColumn);

			BaseColumn typeNameColumn = new BaseColumn(Types.VARCHAR);
			typeNameColumn.label = "TYPE_NAME";
			typeNameColumn.name = "TYPE_NAME";
			setCommonResultSetMetaData(typeNameColumn);
			columns.add(typeNameColumn);

			BaseColumn classNameColumn = new BaseColumn(Types.VARCHAR);
			classNameColumn.label = "CLASS_NAME";
			classNameColumn.name = "CLASS_NAME";
			setCommonResultSetMetaData(classNameColumn);
			columns.add(classNameColumn);

			BaseColumn dataTypeColumn = new BaseColumn(Types.SMALLINT);
			dataTypeColumn.label = "DATA_TYPE";
			dataTypeColumn.name = "DATA_TYPE";
			setCommonResultSetMetaData(dataTypeColumn);
			columns.add(dataTypeColumn);

			BaseColumn remarksColumn = new BaseColumn(Types.VARCHAR);
			remarksColumn.label = "REMARKS";
			remarksColumn.name = "REMARKS";
			setCommonResultSetMetaData(remarksColumn);
			columns.add(remarksColumn);

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   17,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/**
	 * Reads the user property from the connection at call time, with no cache. getURL leaves USER
	 * out, so this is the only method here that reports it.
	 */
	public String getUserName() throws SQLException {
		String userName;

		synchronized (connection) {
			connection.validateClosedState();

			userName = connection.connectProps.get("user");
		}

		return userName;
	}

	/**
	 * Result set id 18. Like getBestRowIdentifier, it can append filtering columns, but it has no
	 * argument check.
	 */
	public ResultSet getVersionColumns(String catalog,
									   String schema,
									   String table) throws SQLException {
		ResultSet resultSet;

		synchronized (connection) {
			connection.validateClosedState();

			// store filter information and associated descriptor
			int[] filterIds = new int[]
							  {9, 10, 11};

			// Ids 9, 10 and 11 are the positions TABLE_CAT, TABLE_SCHEM and TABLE_NAME take when
			// appended after the eight standard columns.
			Object[] filterValues = new Object[]
									{catalog, schema, table};

			boolean[] filterWildcardFlags = new boolean[]
											{false, false, false};

			BaseResultSetFilterDescriptor filterDescriptor = new BaseResultSetFilterDescriptor(
				filterIds,
				filterValues,
				filterWildcardFlags);

			// no sort columns
			int[] sortIds = new int[0];

			// An empty sort id array asks for no ordering, yet a descriptor object is still passed
			// to both calls.
			BaseResultSetSortDescriptor sortDescriptor = new BaseResultSetSortDescriptor(
				sortIds);

			String sql = implDatabaseMetaData.getResultSetSQL(18,
															  filterDescriptor,
															  sortDescriptor);

			// define result set metadata
			BaseColumns columns = new BaseColumns();

			BaseColumn scopeColumn = new BaseColumn(Types.SMALLINT);
			scopeColumn.label = "SCOPE";
			scopeColumn.name = "SCOPE";
			setCommonResultSetMetaData(scopeColumn);
			columns.add(scopeColumn);

			BaseColumn columnNameColumn = new BaseColumn(Types.VARCHAR);
			columnNameColumn.label = "COLUMN_NAME";
			columnNameColumn.name = "COLUMN_NAME";
			setCommonResultSetMetaData(columnNameColumn);
			columns.add(columnNameColumn);

			BaseColumn dataTypeColumn = new BaseColumn(Types.SMALLINT);
			dataTypeColumn.label = "DATA_TYPE";
			dataTypeColumn.name = "DATA_TYPE";
			setCommonResultSetMetaData(dataTypeColumn);
			columns.add(dataTypeColumn);

			BaseColumn typeNameColumn = new BaseColumn(Types.VARCHAR);
			typeNameColumn.label = "TYPE_NAME";
			typeNameColumn.name = "TYPE_NAME";
			setCommonResultSetMetaData(typeNameColumn);
			columns.add(typeNameColumn);

			BaseColumn columnSizeColumn = new BaseColumn(Types.INTEGER);
			columnSizeColumn.label = "COLUMN_SIZE";
			columnSizeColumn.name = "COLUMN_SIZE";
			setCommonResultSetMetaData(columnSizeColumn);
			columns.add(columnSizeColumn);

			BaseColumn bufferLengthColumn = new BaseColumn(Types.INTEGER);
			bufferLengthColumn.label = "BUFFER_LENGTH";
			bufferLengthColumn.name = "BUFFER_LENGTH";
			setCommonResultSetMetaData(bufferLengthColumn);
			columns.add(bufferLengthColumn);

			BaseColumn decimalDigitsColumn = new BaseColumn(Types.SMALLINT);
			decimalDigitsColumn.label = "DECIMAL_DIGITS";
			decimalDigitsColumn.name = "DECIMAL_DIGITS";
			setCommonResultSetMetaData(decimalDigitsColumn);
			columns.add(decimalDigitsColumn);

			BaseColumn pseudoColumnColumn = new BaseColumn(Types.SMALLINT);
			pseudoColumnColumn.label = "PSEUDO_COLUMN";
			pseudoColumnColumn.name = "PSEUDO_COLUMN";
			setCommonResultSetMetaData(pseudoColumnColumn);
			columns.add(pseudoColumnColumn);

			// extra columns used for filtering when the query could not apply every restriction
			if (!filterDescriptor.allRestrictionsSatified()) {
				// Appended only when a restriction is left unsatisfied, taking positions 9 to 11
				// to match the filter ids above.
				BaseColumn tableCatColumn = new BaseColumn(Types.VARCHAR);
				tableCatColumn.label = "TABLE_CAT";
				tableCatColumn.name = "TABLE_CAT";
				setCommonResultSetMetaData(tableCatColumn);
				columns.add(tableCatColumn);

				BaseColumn tableSchemColumn = new BaseColumn(Types.VARCHAR);
				tableSchemColumn.label = "TABLE_SCHEM";
				tableSchemColumn.name = "TABLE_SCHEM";
				setCommonResultSetMetaData(tableSchemColumn);
				columns.add(tableSchemColumn);

				BaseColumn tableNameColumn = new BaseColumn(Types.VARCHAR);
				tableNameColumn.label = "TABLE_NAME";
				tableNameColumn.name = "TABLE_NAME";
				setCommonResultSetMetaData(tableNameColumn);
				columns.add(tableNameColumn);
			}

			BaseStatement statement = (BaseStatement) connection.createStatement();
			statement.setupForDatabaseMetaData(columns,
										   18,
										   filterDescriptor,
										   sortDescriptor,
										   null);

			resultSet = statement.executeQuery(sql);
		}

		return resultSet;
	}

	/**
	 * Per-type cache with ids 129, 130 and 131. Unknown types raise 6003 naming
	 * othersDeletesAreVisible.
	 */
	public boolean othersDeletesAreVisible(int type) throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
				if (implDatabaseMetaData.othersDeletesAreVisibleForwardOnly == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(129);  //othersDeletesAreVisibleForwardOnly
				}

				value = implDatabaseMetaData.othersDeletesAreVisibleForwardOnly.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
				if (implDatabaseMetaData.othersDeletesAreVisibleScrollInsensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(130);  //othersDeletesAreVisibleScrollInsensitive
				}

				value = implDatabaseMetaData.othersDeletesAreVisibleScrollInsensitive
					.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				if (implDatabaseMetaData.othersDeletesAreVisibleScrollSensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(131);  //othersDeletesAreVisibleScrollSensitive
				}

				value = implDatabaseMetaData.othersDeletesAreVisibleScrollSensitive
					.booleanValue();
				break;
			  default:
				String[] args = new String[] {"othersDeletesAreVisible"};
				throw exceptions.getException(6003, args);
			}
		}

		return value;
	}

	/**
	 * Same structure with ids 132, 133 and 134. Each type's field is loaded only on its first
	 * request.
	 */
	public boolean othersInsertsAreVisible(int type) throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
				if (implDatabaseMetaData.othersInsertsAreVisibleForwardOnly == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(132);  //othersInsertsAreVisibleForwardOnly
				}

				value = implDatabaseMetaData.othersInsertsAreVisibleForwardOnly.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
				if (implDatabaseMetaData.othersInsertsAreVisibleScrollInsensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(133);  //othersInsertsAreVisibleScrollInsensitive
				}

				value = implDatabaseMetaData.othersInsertsAreVisibleScrollInsensitive
					.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				if (implDatabaseMetaData.othersInsertsAreVisibleScrollSensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(134);  //othersInsertsAreVisibleScrollSensitive
				}

				value = implDatabaseMetaData.othersInsertsAreVisibleScrollSensitive
					.booleanValue();
				break;
			  default:
				String[] args = new String[] {"othersInsertsAreVisible"};
				throw exceptions.getException(6003, args);
			}
		}

		return value;
	}

	/**
	 * Ids 126, 127 and 128. This group of three comes before the deletes and inserts groups in id
	 * order, although its method appears after them.
	 */
	public boolean othersUpdatesAreVisible(int type) throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
				if (implDatabaseMetaData.othersUpdatesAreVisibleForwardOnly == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(126);  //othersUpdatesAreVisibleForwardOnly
				}

				value = implDatabaseMetaData.othersUpdatesAreVisibleForwardOnly.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
				if (implDatabaseMetaData.othersUpdatesAreVisibleScrollInsensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(127);  //othersUpdatesAreVisibleScrollInsensitive
				}

				value = implDatabaseMetaData.othersUpdatesAreVisibleScrollInsensitive
					.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				if (implDatabaseMetaData.othersUpdatesAreVisibleScrollSensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(128);  //othersUpdatesAreVisibleScrollSensitive
				}

				value = implDatabaseMetaData.othersUpdatesAreVisibleScrollSensitive
					.booleanValue();
				break;
			  default:
				String[] args = new String[] {"othersUpdatesAreVisible"};
				throw exceptions.getException(6003, args);
			}
		}

		return value;
	}

	/*
	 * Common settings for the columns of metadata result sets: read-only,
	 * unsigned, not searchable, and 128 characters wide for VARCHAR.
	 */
	private void setCommonResultSetMetaData(BaseColumn column) {
		// Only VARCHAR gets a width. SMALLINT, INTEGER and BIT columns keep whatever display size
		// BaseColumn gave them.
		if (column.type == Types.VARCHAR) {
			column.displaySize = 128;
		}

		// The same flags are forced on every column, so no metadata column reports itself signed,
		// writable or searchable, whatever its type.
		column.isSigned = false;
		column.isWritable = false;
		column.isDefinitelyWritable = false;
		column.isReadOnly = true;
		column.isSearchable = false;
	}

	/**
	 * Cached under id 18 and unboxed on read.
	 */
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.storesLowerCaseQuotedIdentifiers == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(18);  //storesLowerCaseQuotedIdentifiers
			}

			value = implDatabaseMetaData.storesLowerCaseQuotedIdentifiers;
		}

		return value;
	}

	/**
	 * Loaded by id 19, the last of the identifier-case answers (12 to 19).
	 */
	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.storesMixedCaseQuotedIdentifiers == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(19);  //storesMixedCaseQuotedIdentifiers
			}

			value = implDatabaseMetaData.storesMixedCaseQuotedIdentifiers;
		}

		return value;
	}

	/**
	 * Cached under id 13. The lower-case answer uses id 14, so each case is loaded separately.
	 */
	public boolean storesUpperCaseIdentifiers() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.storesUpperCaseIdentifiers == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(13);  //storesUpperCaseIdentifiers
			}

			value = implDatabaseMetaData.storesUpperCaseIdentifiers;
		}

		return value;
	}

	/**
	 * The ANSI-92 levels are loaded by 47 (entry), 48 (intermediate) and 49 (full). In this file
	 * their methods appear in the order entry, full, intermediate.
	 */
	public boolean supportsANSI92EntryLevelSQL() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsANSI92EntryLevelSQL == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(47);  //supportsANSI92EntryLevelSQL
			}

			value = implDatabaseMetaData.supportsANSI92EntryLevelSQL;
		}

		return value;
	}

	/**
	 * Cached under id 49 and unboxed on read.
	 */
	public boolean supportsANSI92FullSQL() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsANSI92FullSQL == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(49);  //supportsANSI92FullSQL
			}

			value = implDatabaseMetaData.supportsANSI92FullSQL;
		}

		return value;
	}

	/**
	 * Loaded by id 48. The load leaves the other two levels untouched.
	 */
	public boolean supportsANSI92IntermediateSQL() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsANSI92IntermediateSQL == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(48);  //supportsANSI92IntermediateSQL
			}

			value = implDatabaseMetaData.supportsANSI92IntermediateSQL;
		}

		return value;
	}

	/**
	 * Cached under id 144, the highest load id used in this class.
	 */
	public boolean supportsBatchUpdates() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsBatchUpdates == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(144);  //supportsBatchUpdates
			}

			value = implDatabaseMetaData.supportsBatchUpdates;
		}

		return value;
	}

	/**
	 * The catalog placement answers use ids 64 to 68, loaded one at a time by their own methods.
	 */
	public boolean supportsCatalogsInDataManipulation() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsCatalogsInDataManipulation == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(64);  //supportsCatalogsInDataManipulation
			}

			value = implDatabaseMetaData.supportsCatalogsInDataManipulation;
		}

		return value;
	}

	/**
	 * Cached under id 67 and unboxed on read.
	 */
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsCatalogsInIndexDefinitions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(67);  //supportsCatalogsInIndexDefinitions
			}

			value = implDatabaseMetaData.supportsCatalogsInIndexDefinitions;
		}

		return value;
	}

	/**
	 * Loaded by id 68. The Boolean must be set before this read.
	 */
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsCatalogsInPrivilegeDefinitions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(68);  //supportsCatalogsInPrivilegeDefinitions
			}

			value = implDatabaseMetaData.supportsCatalogsInPrivilegeDefinitions;
		}

		return value;
	}

	/**
	 * Cached under id 65. Once it is set, later calls skip the loader.
	 */
	public boolean supportsCatalogsInProcedureCalls() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsCatalogsInProcedureCalls == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(65);  //supportsCatalogsInProcedureCalls
			}

			value = implDatabaseMetaData.supportsCatalogsInProcedureCalls;
		}

		return value;
	}

	/**
	 * Loaded by id 66 and returned as cached.
	 */
	public boolean supportsCatalogsInTableDefinitions() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsCatalogsInTableDefinitions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(66);  //supportsCatalogsInTableDefinitions
			}

			value = implDatabaseMetaData.supportsCatalogsInTableDefinitions;
		}

		return value;
	}

	/**
	 * Core grammar, cached under id 45, between the minimum (44) and extended (46) levels.
	 */
	public boolean supportsCoreSQLGrammar() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsCoreSQLGrammar == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(45);  //supportsCoreSQLGrammar
			}

			value = implDatabaseMetaData.supportsCoreSQLGrammar;
		}

		return value;
	}

	/**
	 * Cached under id 111. The data-manipulation-only answer is loaded separately by id 112.
	 */
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsDataDefinitionAndDataManipulationTransactions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(111);  //supportsDataDefinitionAndDataManipulationTransactions
			}

			value = implDatabaseMetaData.supportsDataDefinitionAndDataManipulationTransactions;
		}

		return value;
	}

	/**
	 * Loaded by id 112 and unboxed on read.
	 */
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsDataManipulationTransactionsOnly == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(112);  //supportsDataManipulationTransactionsOnly
			}

			value = implDatabaseMetaData.supportsDataManipulationTransactionsOnly;
		}

		return value;
	}

	/**
	 * Cached under id 46, the extended grammar level.
	 */
	public boolean supportsExtendedSQLGrammar() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsExtendedSQLGrammar == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(46);  //supportsExtendedSQLGrammar
			}

			value = implDatabaseMetaData.supportsExtendedSQLGrammar;
		}

		return value;
	}

	/**
	 * Loaded by id 50. A null left by the loader makes this read throw NullPointerException.
	 */
	public boolean supportsIntegrityEnhancementFacility() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsIntegrityEnhancementFacility == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(50);  //supportsIntegrityEnhancementFacility
			}

			value = implDatabaseMetaData.supportsIntegrityEnhancementFacility;
		}

		return value;
	}

	/**
	 * Cached under id 12, the first of the identifier-case answers.
	 */
	public boolean supportsMixedCaseIdentifiers() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsMixedCaseIdentifiers == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(12);  //supportsMixedCaseIdentifiers
			}

			value = implDatabaseMetaData.supportsMixedCaseIdentifiers;
		}

		return value;
	}

	/**
	 * Loaded by id 16. It is separate from the unquoted mixed-case answer at id 12.
	 */
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsMixedCaseQuotedIdentifiers == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(16);  //supportsMixedCaseQuotedIdentifiers
			}

			value = implDatabaseMetaData.supportsMixedCaseQuotedIdentifiers;
		}

		return value;
	}

	/**
	 * Cached under id 41 and returned as loaded.
	 */
	public boolean supportsMultipleResultSets() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsMultipleResultSets == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(41);  //supportsMultipleResultSets
			}

			value = implDatabaseMetaData.supportsMultipleResultSets;
		}

		return value;
	}

	/**
	 * Loaded by id 42. The transaction-support flag itself is a different field, loaded by id 106.
	 */
	public boolean supportsMultipleTransactions() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsMultipleTransactions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(42);  //supportsMultipleTransactions
			}

			value = implDatabaseMetaData.supportsMultipleTransactions;
		}

		return value;
	}

	/**
	 * Cached under id 43 and unboxed on read.
	 */
	public boolean supportsNonNullableColumns() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsNonNullableColumns == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(43);  //supportsNonNullableColumns
			}

			value = implDatabaseMetaData.supportsNonNullableColumns;
		}

		return value;
	}

	/**
	 * Open statements across commit (82) and rollback (83) are stored apart from the cursor
	 * answers at 80 and 81.
	 */
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsOpenStatementsAcrossCommit == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(82);  //supportsOpenStatementsAcrossCommit
			}

			value = implDatabaseMetaData.supportsOpenStatementsAcrossCommit;
		}

		return value;
	}

	/**
	 * Loaded by id 83 and returned as cached.
	 */
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsOpenStatementsAcrossRollback == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(83);  //supportsOpenStatementsAcrossRollback
			}

			value = implDatabaseMetaData.supportsOpenStatementsAcrossRollback;
		}

		return value;
	}

	/**
	 * Cached under id 51, the general outer-join answer. The full and limited answers are
	 * separate.
	 */
	public boolean supportsOuterJoins() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsOuterJoins == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(51);  //supportsOuterJoins
			}

			value = implDatabaseMetaData.supportsOuterJoins;
		}

		return value;
	}

	/**
	 * Positioned delete (69) and positioned update (70) are loaded separately.
	 */
	public boolean supportsPositionedDelete() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsPositionedDelete == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(69);  //supportsPositionedDelete
			}

			value = implDatabaseMetaData.supportsPositionedDelete;
		}

		return value;
	}

	/**
	 * Cached under id 70 and unboxed on read.
	 */
	public boolean supportsPositionedUpdate() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsPositionedUpdate == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(70);  //supportsPositionedUpdate
			}

			value = implDatabaseMetaData.supportsPositionedUpdate;
		}

		return value;
	}

	/*
	 * Only read-only concurrency is reported as supported, for any result
	 * set type that is itself supported.
	 */
	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
		boolean supported;

		synchronized (connection) {
			connection.validateClosedState();

			// Starts as false, so any valid concurrency other than CONCUR_READ_ONLY ends up false
			// for a valid type.
			boolean readOnlySupported = false;

			if (concurrency == ResultSet.CONCUR_READ_ONLY) {
				// Calls supportsResultSetType while already holding the connection's monitor. Java
				// monitors are reentrant, so the nested synchronized block does not deadlock. For
				// an invalid type this call throws first, naming supportsResultSetType.
				readOnlySupported = supportsResultSetType(type);
			}

			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				// Worked cases: TYPE_SCROLL_INSENSITIVE with CONCUR_READ_ONLY gives true;
				// TYPE_FORWARD_ONLY with CONCUR_UPDATABLE gives false. A valid type with an
				// unknown concurrency reaches the inner default and raises 6003.
				switch (concurrency) {
				  case ResultSet.CONCUR_READ_ONLY:
				  case ResultSet.CONCUR_UPDATABLE:
					supported = readOnlySupported;
					break;
				  default:
					String[] args = new String[]{"supportsResultSetConcurrency"};
					throw exceptions.getException(6003, args);
				}
				break;
			  default:
				String[] args = new String[]{"supportsResultSetConcurrency"};
				throw exceptions.getException(6003, args);
			}
		}

		return supported;
	}

	/**
	 * Schema placement answers use ids 59 to 63, each loaded only by its own method.
	 */
	public boolean supportsSchemasInDataManipulation() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsSchemasInDataManipulation == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(59);  //supportsSchemasInDataManipulation
			}

			value = implDatabaseMetaData.supportsSchemasInDataManipulation;
		}

		return value;
	}

	/**
	 * Cached under id 62 and unboxed on read.
	 */
	public boolean supportsSchemasInIndexDefinitions() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsSchemasInIndexDefinitions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(62);  //supportsSchemasInIndexDefinitions
			}

			value = implDatabaseMetaData.supportsSchemasInIndexDefinitions;
		}

		return value;
	}

	/**
	 * Loaded by id 63 and returned as cached.
	 */
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsSchemasInPrivilegeDefinitions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(63);  //supportsSchemasInPrivilegeDefinitions
			}

			value = implDatabaseMetaData.supportsSchemasInPrivilegeDefinitions;
		}

		return value;
	}

	/**
	 * Cached under id 60. Once it is set, later calls skip the loader.
	 */
	public boolean supportsSchemasInProcedureCalls() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsSchemasInProcedureCalls == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(60);  //supportsSchemasInProcedureCalls
			}

			value = implDatabaseMetaData.supportsSchemasInProcedureCalls;
		}

		return value;
	}

	/**
	 * Loaded by id 61, between the procedure-call (60) and index (62) answers.
	 */
	public boolean supportsSchemasInTableDefinitions() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsSchemasInTableDefinitions == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(61);  //supportsSchemasInTableDefinitions
			}

			value = implDatabaseMetaData.supportsSchemasInTableDefinitions;
		}

		return value;
	}

	/**
	 * Cached under id 71 and unboxed on read.
	 */
	public boolean supportsSelectForUpdate() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsSelectForUpdate == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(71);  //supportsSelectForUpdate
			}

			value = implDatabaseMetaData.supportsSelectForUpdate;
		}

		return value;
	}

	/**
	 * Loaded by id 72. The procedure listing in getProcedures runs whatever this answer is.
	 */
	public boolean supportsStoredProcedures() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.supportsStoredProcedures == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(72);  //supportsStoredProcedures
			}

			value = implDatabaseMetaData.supportsStoredProcedures;
		}

		return value;
	}

	/**
	 * Per-type cache with ids 135, 136 and 137. Unknown types raise 6003 naming
	 * updatesAreDetected.
	 */
	public boolean updatesAreDetected(int type) throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			switch (type) {
			  case ResultSet.TYPE_FORWARD_ONLY:
				if (implDatabaseMetaData.updatesAreDetectedForwardOnly == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(135);  //updatesAreDetectedForwardOnly
				}

				value = implDatabaseMetaData.updatesAreDetectedForwardOnly.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_INSENSITIVE:
				if (implDatabaseMetaData.updatesAreDetectedScrollInsensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(136);  //updatesAreDetectedScrollInsensitive
				}

				value = implDatabaseMetaData.updatesAreDetectedScrollInsensitive
					.booleanValue();
				break;
			  case ResultSet.TYPE_SCROLL_SENSITIVE:
				if (implDatabaseMetaData.updatesAreDetectedScrollSensitive == null) {
					implDatabaseMetaData.initializeNonResultSetMetaData(137);  //updatesAreDetectedScrollSensitive
				}

				value = implDatabaseMetaData.updatesAreDetectedScrollSensitive
					.booleanValue();
				break;
			  default:
				String[] args = new String[]{"updatesAreDetected"};
				throw exceptions.getException(6003, args);
			}
		}

		return value;
	}

	/**
	 * Cached under id 10, independent of usesLocalFilePerTable at id 11.
	 */
	public boolean usesLocalFiles() throws SQLException {
		boolean value;

		synchronized (connection) {
			connection.validateClosedState();

			if (implDatabaseMetaData.usesLocalFiles == null) {
				implDatabaseMetaData.initializeNonResultSetMetaData(10);  //usesLocalFiles
			}

			value = implDatabaseMetaData.usesLocalFiles;
		}

		return value;
	}

  //--------------------------------------------------------------------------
  // JDBC 3.0/4.x methods. Apart from unwrap/isWrapperFor, this driver
  // supports none of them.

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Returns this object when it is an instance of iface, which includes DatabaseMetaData and
    // Object; anything else is refused with 6004. A null iface throws NullPointerException from
    // isInstance. Neither this method nor any below locks or checks the connection.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw unsupported("DatabaseMetaData.unwrap");
  }
  /**
   * Agrees with unwrap: true exactly when unwrap would return instead of throwing.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
  /**
   * Every method from here to generatedKeyAlwaysReturned throws the exception built by
   * unsupported; none of them returns a value.
   */
  public boolean supportsSavepoints() throws SQLException { throw unsupported("DatabaseMetaData.supportsSavepoints"); }
  public boolean supportsNamedParameters() throws SQLException {
    throw unsupported("DatabaseMetaData.supportsNamedParameters");
  }
  public boolean supportsMultipleOpenResults() throws SQLException {
    throw unsupported("DatabaseMetaData.supportsMultipleOpenResults");
  }
  public boolean supportsGetGeneratedKeys() throws SQLException {
    throw unsupported("DatabaseMetaData.supportsGetGeneratedKeys");
  }
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
      throws SQLException {
    throw unsupported("DatabaseMetaData.getSuperTypes");
  }
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
      throws SQLException {
    throw unsupported("DatabaseMetaData.getSuperTables");
  }
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)
      throws SQLException {
    throw unsupported("DatabaseMetaData.getAttributes");
  }
  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    throw unsupported("DatabaseMetaData.supportsResultSetHoldability");
  }
  public int getResultSetHoldability() throws SQLException {
    throw unsupported("DatabaseMetaData.getResultSetHoldability");
  }
  /**
   * Throws instead of parsing getDatabaseProductVersion, so the product version is only available
   * as that String.
   */
  public int getDatabaseMajorVersion() throws SQLException {
    throw unsupported("DatabaseMetaData.getDatabaseMajorVersion");
  }
  public int getDatabaseMinorVersion() throws SQLException {
    throw unsupported("DatabaseMetaData.getDatabaseMinorVersion");
  }
  /**
   * No JDBC version number is reported; code that probes these gets an exception rather than a
   * number.
   */
  public int getJDBCMajorVersion() throws SQLException { throw unsupported("DatabaseMetaData.getJDBCMajorVersion"); }
  public int getJDBCMinorVersion() throws SQLException { throw unsupported("DatabaseMetaData.getJDBCMinorVersion"); }
  public int getSQLStateType() throws SQLException { throw unsupported("DatabaseMetaData.getSQLStateType"); }
  public boolean locatorsUpdateCopy() throws SQLException { throw unsupported("DatabaseMetaData.locatorsUpdateCopy"); }
  public boolean supportsStatementPooling() throws SQLException {
    throw unsupported("DatabaseMetaData.supportsStatementPooling");
  }
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    throw unsupported("DatabaseMetaData.getRowIdLifetime");
  }
  /**
   * This two-argument overload throws, while the no-argument getSchemas above runs a real query.
   */
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    throw unsupported("DatabaseMetaData.getSchemas");
  }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    throw unsupported("DatabaseMetaData.supportsStoredFunctionsUsingCallSyntax");
  }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    throw unsupported("DatabaseMetaData.autoCommitFailureClosesAllResultSets");
  }
  public ResultSet getClientInfoProperties() throws SQLException {
    throw unsupported("DatabaseMetaData.getClientInfoProperties");
  }
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
      throws SQLException {
    throw unsupported("DatabaseMetaData.getFunctions");
  }
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
      throws SQLException {
    throw unsupported("DatabaseMetaData.getFunctionColumns");
  }
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
      throws SQLException {
    throw unsupported("DatabaseMetaData.getPseudoColumns");
  }
  public boolean generatedKeyAlwaysReturned() throws SQLException {
    throw unsupported("DatabaseMetaData.generatedKeyAlwaysReturned");
  }

  /**
   * Builds the exception without throwing it, so call sites read throw unsupported(...) and need
   * no return value after it. The DatabaseMetaData. prefix on the name comes from each caller, not
   * from this method.
   */
  SQLException unsupported(String methodName) {
    return exceptions.getException(6004, new String[] { methodName });
  }
}
