/*
 * Holds a driver's JDBC database metadata answers as nullable public fields, and gives subclasses
 * hooks to supply the rest. The static codes 0 to 18 name the metadata result sets, while the
 * instance keys match the trailing number on each answer field, so an answer can be found by
 * number. Nothing in this class fills the answer fields, so each starts null until a subclass or
 * caller sets it. setup must run before getImplConnection, because the connection it delegates to
 * is only stored there. The hook methods return false or null, or do nothing, until overridden.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;

public abstract class BaseImplDatabaseMetaData
{
	static private String footprint = "$Revision:   1.10  $";

	/**
	 * Codes naming the metadata result sets: NONE is 0 and the rest run 1 to 18 with no gaps or
	 * repeats, so each can be a switch case of its own. They are static, unlike the answer keys
	 * further down, which reuse the same small numbers with other meanings; for example, 1 is
	 * TABLES here but ALLPROCEDURESARECALLABLE below.
	 */
	public static final int NONE					= 0;
	public static final int TABLES					= 1;
	public static final int COLUMNS					= 2;
	public static final int TYPEINFO				= 3;
	public static final int TABLETYPES				= 4;
	public static final int PROCEDURES				= 5;
	public static final int PROCEDURECOLUMNS		= 6;
	public static final int BESTROWIDENTIFIER		= 7;
	public static final int CATALOGS				= 8;
	public static final int COLUMNPRIVILEGES		= 9;
	public static final int CROSSREFERENCE			= 10;
	public static final int EXPORTEDKEYS			= 11;
	public static final int IMPORTEDKEYS			= 12;
	public static final int INDEXINFO				= 13;
	public static final int PRIMARYKEYS				= 14;
	public static final int SCHEMAS					= 15;
	public static final int TABLEPRIVILEGES			= 16;
	public static final int UDTS					= 17;
	public static final int VERSIONCOLUMNS			= 18;

	/**
	 * Set only by setup; until then it is null, so getImplConnection would throw
	 * NullPointerException.
	 */
	private BaseConnection	connection;
	/**
	 * Taken from the connection in setup so subclasses can reach it; it is null before setup runs.
	 */
	protected BaseExceptions exceptions;

	/**
	 * Answers use wrapper types, so null can stand for an answer not yet filled in. The trailing
	 * number on each field equals its key constant below; for example, isReadOnly is 3 and so is
	 * ISREADONLY.
	 */
	public Boolean	allProceduresAreCallable;				// 1
	public Boolean	allTablesAreSelectable;					// 2
	public Boolean	isReadOnly;								// 3
	public Boolean	nullsAreSortedHigh;						// 4
	public Boolean	nullsAreSortedLow;						// 5
	public Boolean	nullsAreSortedAtStart;					// 6
	public Boolean	nullsAreSortedAtEnd;					// 7
	public String	databaseProductName;					// 8
	public String	databaseProductVersion;					// 9
	public Boolean	usesLocalFiles;							// 10
	public Boolean	usesLocalFilePerTable;					// 11
	public Boolean	supportsMixedCaseIdentifiers;			// 12
	public Boolean	storesUpperCaseIdentifiers;				// 13
	public Boolean	storesLowerCaseIdentifiers;				// 14
	public Boolean	storesMixedCaseIdentifiers;				// 15
	public Boolean	supportsMixedCaseQuotedIdentifiers;		// 16
	public Boolean	storesUpperCaseQuotedIdentifiers;		// 17
	public Boolean	storesLowerCaseQuotedIdentifiers;		// 18
	public Boolean	storesMixedCaseQuotedIdentifiers;		// 19
	public String	identifierQuoteString;					// 20
	public String	SQLKeywords;							// 21
	public String	numericFunctions;						// 22
	public String	stringFunctions;						// 23
	public String	systemFunctions;						// 24
	public String	timeDateFunctions;						// 25
	public String	searchStringEscape;						// 26
	public String	extraNameCharacters;					// 27
	public Boolean	supportsAlterTableWithAddColumn;		// 28
	public Boolean	supportsAlterTableWithDropColumn;		// 29
	public Boolean	supportsColumnAliasing;					// 30
	public Boolean	nullPlusNonNullIsNull;					// 31
	public Boolean	supportsConvert;						// 32
	public Boolean	supportsTableCorrelationNames;			// 33
	public Boolean	supportsDifferentTableCorrelationNames;	// 34
	public Boolean	supportsExpressionsInOrderBy;			// 35
	public Boolean	supportsOrderByUnrelated;				// 36
	public Boolean	supportsGroupBy;						// 37
	public Boolean	supportsGroupByUnrelated;				// 38
	public Boolean	supportsGroupByBeyondSelect;			// 39
	public Boolean	supportsLikeEscapeClause;				// 40
	public Boolean	supportsMultipleResultSets;				// 41
	public Boolean	supportsMultipleTransactions;			// 42
	public Boolean	supportsNonNullableColumns;				// 43
	public Boolean	supportsMinimumSQLGrammar;				// 44
	public Boolean	supportsCoreSQLGrammar;					// 45
	public Boolean	supportsExtendedSQLGrammar;				// 46
	public Boolean	supportsANSI92EntryLevelSQL;			// 47
	public Boolean	supportsANSI92IntermediateSQL;			// 48
	public Boolean	supportsANSI92FullSQL;					// 49
	public Boolean	supportsIntegrityEnhancementFacility;	// 50
	public Boolean	supportsOuterJoins;						// 51
	public Boolean	supportsFullOuterJoins;					// 52
	public Boolean	supportsLimitedOuterJoins;				// 53
	public String	schemaTerm;								// 54
	public String	procedureTerm;							// 55
	public String	catalogTerm;							// 56
	public Boolean	isCatalogAtStart;						// 57
	public String	catalogSeparator;						// 58
	public Boolean	supportsSchemasInDataManipulation;		// 59
	public Boolean	supportsSchemasInProcedureCalls;		// 60
	public Boolean	supportsSchemasInTableDefinitions;		// 61
	public Boolean	supportsSchemasInIndexDefinitions;		// 62
	public Boolean	supportsSchemasInPrivilegeDefinitions;	// 63
	public Boolean	supportsCatalogsInDataManipulation;		// 64
	public Boolean	supportsCatalogsInProcedureCalls;		// 65
	public Boolean	supportsCatalogsInTableDefinitions;		// 66
	public Boolean	supportsCatalogsInIndexDefinitions;		// 67
	public Boolean	supportsCatalogsInPrivilegeDefinitions;	// 68
	public Boolean	supportsPositionedDelete;				// 69
	public Boolean	supportsPositionedUpdate;				// 70
	public Boolean	supportsSelectForUpdate;				// 71
	public Boolean	supportsStoredProcedures;				// 72
	public Boolean	supportsSubqueriesInComparisons;		// 73
	public Boolean	supportsSubqueriesInExists;				// 74
	public Boolean	supportsSubqueriesInIns;				// 75
	public Boolean	supportsSubqueriesInQuantifieds;		// 76
	public Boolean	supportsCorrelatedSubqueries;			// 77
	public Boolean	supportsUnion;							// 78
	public Boolean	supportsUnionAll;						// 79
	public Boolean	supportsOpenCursorsAcrossCommit;		// 80
	public Boolean	supportsOpenCursorsAcrossRollback;		// 81
	public Boolean	supportsOpenStatementsAcrossCommit;		// 82
	public Boolean	supportsOpenStatementsAcrossRollback;	// 83
	/**
	 * Limits are Integer, so one not filled in reads as null rather than 0, and code that unboxes
	 * it to int gets NullPointerException.
	 */
	public Integer	maxBinaryLiteralLength;					// 84
	public Integer	maxCharLiteralLength;					// 85
	public Integer	maxColumnNameLength;					// 86
	public Integer	maxColumnsInGroupBy;					// 87
	public Integer	maxColumnsInIndex;						// 88
	public Integer	maxColumnsInOrderBy;					// 89
	public Integer	maxColumnsInSelect;						// 90
	public Integer	maxColumnsInTable;						// 91
	public Integer	maxConnections;							// 92
	public Integer	maxCursorNameLength;					// 93
	public Integer	maxIndexLength;							// 94
	public Integer	maxSchemaNameLength;					// 95
	public Integer	maxProcedureNameLength;					// 96
	public Integer	maxCatalogNameLength;					// 97
	public Integer	maxRowSize;								// 98
	public Boolean	doesMaxRowSizeIncludeBlobs;				// 99
	public Integer	maxStatementLength;						// 100
	public Integer	maxStatements;							// 101
	public Integer	maxTableNameLength;						// 102
	public Integer	maxTablesInSelect;						// 103
	public Integer	maxUserNameLength;						// 104
	public Integer	defaultTransactionIsolation;			// 105
	public Boolean	supportsTransactions;					// 106
	/**
	 * This field and every one after it up to supportsBatchUpdates carry no trailing number. Its
	 * own key is 10700, outside the run, so numbering resumes at 107 with
	 * supportsTransactionIsolationLevelReadCommited. Each later field takes the next number in
	 * declaration order, ending at 143 for insertsAreDetectedScrollSensitive.
	 */
	public Boolean	supportsTransactionIsolationLevel;
	public Boolean	supportsTransactionIsolationLevelReadCommited;
	public Boolean	supportsTransactionIsolationLevelReadUncommited;
	public Boolean	supportsTransactionIsolationLevelRepeatableRead;
	public Boolean	supportsTransactionIsolationLevelSerializable;
	public Boolean	supportsDataDefinitionAndDataManipulationTransactions;
	public Boolean	supportsDataManipulationTransactionsOnly;
	public Boolean	dataDefinitionCausesTransactionCommit;
	public Boolean	dataDefinitionIgnoredInTransactions;
	public Boolean	supportsResultSetTypeScrollInsensitive;
	public Boolean	supportsResultSetTypeScrollSensitive;
	public Boolean	ownUpdatesAreVisibleForwardOnly;
	public Boolean	ownUpdatesAreVisibleScrollInsensitive;
	public Boolean	ownUpdatesAreVisibleScrollSensitive;
	public Boolean	ownDeletesAreVisibleForwardOnly;
	public Boolean	ownDeletesAreVisibleScrollInsensitive;
	public Boolean	ownDeletesAreVisibleScrollSensitive;
	public Boolean	ownInsertsAreVisibleForwardOnly;
	public Boolean	ownInsertsAreVisibleScrollInsensitive;
	public Boolean	ownInsertsAreVisibleScrollSensitive;
	public Boolean	othersUpdatesAreVisibleForwardOnly;
	public Boolean	othersUpdatesAreVisibleScrollInsensitive;
	public Boolean	othersUpdatesAreVisibleScrollSensitive;
	public Boolean	othersDeletesAreVisibleForwardOnly;
	public Boolean	othersDeletesAreVisibleScrollInsensitive;
	public Boolean	othersDeletesAreVisibleScrollSensitive;
	public Boolean	othersInsertsAreVisibleForwardOnly;
	public Boolean	othersInsertsAreVisibleScrollInsensitive;
	public Boolean	othersInsertsAreVisibleScrollSensitive;
	public Boolean	updatesAreDetectedForwardOnly;
	public Boolean	updatesAreDetectedScrollInsensitive;
	public Boolean	updatesAreDetectedScrollSensitive;
	public Boolean	deletesAreDetectedForwardOnly;
	public Boolean	deletesAreDetectedScrollInsensitive;
	public Boolean	deletesAreDetectedScrollSensitive;
	public Boolean	insertsAreDetectedForwardOnly;
	public Boolean	insertsAreDetectedScrollInsensitive;
	public Boolean	insertsAreDetectedScrollSensitive;
	/**
	 * Its 144 matches SUPPORTSBATCHUPDATES, which checks that the unnumbered run above ends at
	 * 143.
	 */
	public Boolean	supportsBatchUpdates;					// 144

	/**
	 * Does nothing, so every answer field, connection and exceptions stay null until setup and the
	 * subclass fill them. Because it declares SQLException, a subclass constructor that calls it
	 * implicitly must itself declare or handle that exception.
	 */
	public BaseImplDatabaseMetaData() throws SQLException
	{
	}

	/**
	 * Calls getImplConnection(true) on the stored connection on every call, with no caching here;
	 * setup must have run first.
	 */
	protected BaseImplConnection getImplConnection() throws SQLException
	{
		return connection.getImplConnection(true);
	}

	/**
	 * Returns false for every pair of types. It is separate from the supportsConvert field (key
	 * 32), which holds the no-argument answer, so setting that field does not change this result.
	 */
	public boolean supportsConvert(int fromType, int toType) throws SQLException
	{
		return false;
	}

	/**
	 *
	 * Allows child metadata classes to do any setup necessary for non-result-set
	 * data access.
	 *
	 */

	public void initializeNonResultSetMetaData(int method) throws SQLException
	{
	}

	/**
	 * Binds this metadata to a connection and caches its exceptions; call it before anything that
	 * reaches the connection, and a second call replaces both. A null argument throws
	 * NullPointerException when its exceptions are read, after the connection field has already
	 * been set to null.
	 */
	public void setup(BaseConnection connection) throws SQLException
	{
		this.connection = connection;
		// Read once here, so if the connection later points its exceptions at another object, this
		// field keeps the old one.
		exceptions = connection.exceptions;
	}

	/**
	 *
	 * Lets child metadata classes supply the SQL statement used to build the
	 * result set for the given metadata method; this base returns null.
	 *
	 */

	protected String getResultSetSQL(int method, BaseResultSetFilterDescriptor filterDescriptor, BaseResultSetSortDescriptor sortDescriptor)
	{
		return null;
	}

	/**
	 * By default there is no type-info collection and null comes back; a subclass that has one
	 * overrides this.
	 */
	protected BaseTypeInfos getTypeInfo() throws SQLException
	{
		return null;
	}

	/**
	 * Like getTypeInfo it returns null by default, but it declares no SQLException, so an override
	 * cannot throw that checked exception and must handle it inside.
	 */
	protected BaseTableTypes getTableTypes()
	{
		return null;
	}

	/* Meta data type map keys */

	public final int ALLPROCEDURESARECALLABLE			= 1;
	/**
	 * Answer keys, from ALLPROCEDURESARECALLABLE on, are final instance fields rather than static
	 * ones, so code needs an instance to read them. Each value equals the trailing number on the
	 * answer field of the same name above.
	 */
	public final int ALLTABLESARESELECTABLE				= 2;
	public final int ISREADONLY							= 3;
	public final int NULLSARESORTEDHIGH					= 4;
	public final int NULLSARESORTEDLOW					= 5;
	public final int NULLSARESORTEDATSTART				= 6;
	public final int NULLSARESORTEDATEND				= 7;
	public final int DATABASEPRODUCTNAME				= 8;
	public final int DATABASEPRODUCTVERSION				= 9;
	public final int USESLOCALFILES						= 10;
	public final int USESLOCALFILEPERTABLE				= 11;
	public final int SUPPORTSMIXEDCASEIDENTIFIERS		= 12;
	public final int STORESUPPERCASEIDENTIFIERS			= 13;
	public final int STORESLOWERCASEIDENTIFIERS			= 14;
	public final int STORESMIXEDCASEIDENTIFIERS			= 15;
	public final int SUPPORTSMIXEDCASEQUOTEDIDENTIFIERS	= 16;
	public final int STORESUPPERCASEQUOTEDIDENTIFIERS	= 17;
	public final int STORESLOWERCASEQUOTEDIDENTIFIERS	= 18;
	public final int STORESMIXEDCASEQUOTEDIDENTIFIERS	= 19;
	public final int IDENTIFIERQUOTESTRING				= 20;
	public final int SQLKEYWORDS						= 21;
	public final int NUMERICFUNCTIONS					= 22;
	public final int STRINGFUNCTIONS					= 23;
	public final int SYSTEMFUNCTIONS					= 24;
	public final int TIMEDATEFUNCTIONS					= 25;
	public final int SEARCHSTRINGESCAPE					= 26;
	public final int EXTRANAMECHARACTERS				= 27;
	public final int SUPPORTSALTERTABLEWITHADDCOLUMN	= 28;
	public final int SUPPORTSALTERTABLEWITHDROPCOLUMN	= 29;
	public final int SUPPORTSCOLUMNALIASING				= 30;
	public final int NULLPLUSNONNULLISNULL				= 31;
	/**
	 * Keys the no-argument supportsConvert field, not the two-argument method, which stays false.
	 */
	public final int SUPPORTSCONVERT					= 32;
	public final int SUPPORTSTABLECORRELATIONNAMES		= 33;
	public final int SUPPORTSDIFFERENTTABLECORRELATIONNAMES	= 34;
	public final int SUPPORTSEXPRESSIONSINORDERBY		= 35;
	public final int SUPPORTSORDERBYUNRELATED			= 36;
	public final int SUPPORTSGROUPBY					= 37;
	public final int SUPPORTSGROUPBYUNRELATED			= 38;
	public final int SUPPORTSGROUPBYBEYONDSELECT		= 39;
	public final int SUPPORTSLIKEESCAPECLAUSE			= 40;
	public final int SUPPORTSMULTIPLERESULTSETS			= 41;
	public final int SUPPORTSMULTIPLETRANSACTIONS		= 42;
	public final int SUPPORTSNONNULLABLECOLUMNS			= 43;
	public final int SUPPORTSMINIMUMSQLGRAMMAR			= 44;
	public final int SUPPORTSCORESQLGRAMMAR				= 45;
	public final int SUPPORTSEXTENDEDSQLGRAMMAR			= 46;
	public final int SUPPORTSANSI92ENTRYLEVELSQL		= 47;
	public final int SUPPORTSANSI92INTERMEDIATESQL		= 48;
	public final int SUPPORTSANSI92FULLSQL				= 49;
	public final int SUPPORTSINTEGRITYENHANCEMENTFACILITY	= 50;
	public final int SUPPORTSOUTERJOINS					= 51;
	public final int SUPPORTSFULLOUTERJOINS				= 52;
	public final int SUPPORTSLIMITEDOUTERJOINS			= 53;
	public final int SCHEMATERM							= 54;
	public final int PROCEDURETERM						= 55;
	public final int CATALOGTERM						= 56;
	public final int ISCATALOGATSTART					= 57;
	public final int CATALOGSEPARATOR					= 58;
	public final int SUPPORTSSCHEMASINDATAMANIPULATION	= 59;
	public final int SUPPORTSSCHEMASINPROCEDURECALLS	= 60;
	public final int SUPPORTSSCHEMASINTABLEDEFINITIONS	= 61;
	public final int SUPPORTSSCHEMASININDEXDEFINITIONS	= 62;
	public final int SUPPORTSSCHEMASINPRIVILEGEDEFINITIONS	= 63;
	public final int SUPPORTSCATALOGSINDATAMANIPULATION	= 64;
	public final int SUPPORTSCATALOGSINPROCEDURECALLS	= 65;
	public final int SUPPORTSCATALOGSINTABLEDEFINITIONS	= 66;
	public final int SUPPORTSCATALOGSININDEXDEFINITIONS	= 67;
	public final int SUPPORTSCATALOGSINPRIVILEGEDEFINITIONS	= 68;
	public final int SUPPORTSPOSITIONEDDELETE			= 69;
	public final int SUPPORTSPOSITIONEDUPDATE			= 70;
	public final int SUPPORTSSELECTFORUPDATE			= 71;
	public final int SUPPORTSSTOREDPROCEDURES			= 72;
	public final int SUPPORTSSUBQUERIESINCOMPARISONS	= 73;
	public final int SUPPORTSSUBQUERIESINEXISTS			= 74;
	public final int SUPPORTSSUBQUERIESININS			= 75;
	public final int SUPPORTSSUBQUERIESINQUANTIFIEDS	= 76;
	public final int SUPPORTSCORRELATEDSUBQUERIES		= 77;
	public final int SUPPORTSUNION						= 78;
	public final int SUPPORTSUNIONALL					= 79;
	public final int SUPPORTSOPENCURSORSACROSSCOMMIT	= 80;
	public final int SUPPORTSOPENCURSORSACROSSROLLBACK	= 81;
	public final int SUPPORTSOPENSTATEMENTSACROSSCOMMIT	= 82;
	public final int SUPPORTSOPENSTATEMENTSACROSSROLLBACK = 83;
	/**
	 * Keys 84 to 104 are the limit answers held in Integer fields; 99 alone in that run keys a
	 * Boolean.
	 */
	public final int MAXBINARYLITERALLENGTH				= 84;
	public final int MAXCHARLITERALLENGTH				= 85;
	public final int MAXCOLUMNNAMELENGTH				= 86;
	public final int MAXCOLUMNSINGROUPBY				= 87;
	public final int MAXCOLUMNSININDEX					= 88;
	public final int MAXCOLUMNSINORDERBY				= 89;
	public final int MAXCOLUMNSINSELECT					= 90;
	public final int MAXCOLUMNSINTABLE					= 91;
	public final int MAXCONNECTIONS						= 92;
	public final int MAXCURSORNAMELENGTH				= 93;
	public final int MAXINDEXLENGTH						= 94;
	public final int MAXSCHEMANAMELENGTH				= 95;
	public final int MAXPROCEDURENAMELENGTH				= 96;
	public final int MAXCATALOGNAMELENGTH				= 97;
	public final int MAXROWSIZE							= 98;
	public final int DOESMAXROWSIZEINCLUDEBLOBS			= 99;
	public final int MAXSTATEMENTLENGTH					= 100;
	public final int MAXSTATEMENTS						= 101;
	public final int MAXTABLENAMELENGTH					= 102;
	public final int MAXTABLESINSELECT					= 103;
	public final int MAXUSERNAMELENGTH					= 104;
	public final int DEFAULTTRANSACTIONISOLATION		= 105;
	public final int SUPPORTSTRANSACTIONS				= 106;
	/**
	 * 10700 breaks the 1 to 144 run; the read-committed key takes 107 instead, and the four
	 * per-level keys follow in the same order as their fields.
	 */
	public final int SUPPORTSTRANSACTIONISOLATIONLEVEL					= 10700;
	public final int SUPPORTSTRANSACTIONISOLATIONLEVELREADCOMMITED		= 107;
	public final int SUPPORTSTRANSACTIONISOLATIONLEVELREADUNCOMMITED	= 108;
	public final int SUPPORTSTRANSACTIONISOLATIONLEVELREPEATABLEREAD	= 109;
	public final int SUPPORTSTRANSACTIONISOLATIONLEVELSERIALIZABLE		= 110;
	public final int SUPPORTSDATADEFINITIONANDDATAMANIPULATIONTRANSACTIONS	= 111;
	public final int SUPPORTSDATAMANIPULATIONTRANSACTIONSONLY			= 112;
	public final int DATADEFINITIONCAUSESTRANSACTIONCOMMIT				= 113;
	public final int DATADEFINITIONIGNOREDINTRANSACTIONS				= 114;
	public final int SUPPORTSRESULTSETTYPESCROLLINSENSITIVE				= 115;
	public final int SUPPORTSRESULTSETTYPESCROLLSENSITIVE				= 116;
	/**
	 * Visibility keys come in threes by result-set type: forward only, then scroll insensitive,
	 * then scroll sensitive. For example, the own-updates three are 117, 118 and 119, and deletes
	 * and inserts, own and others, follow the same pattern.
	 */
	public final int OWNUPDATESAREVISIBLEFORWARDONLY					= 117;
	public final int OWNUPDATESAREVISIBLESCROLLINSENSITIVE				= 118;
	public final int OWNUPDATESAREVISIBLESCROLLSENSITIVE				= 119;
	public final int OWNDELETESAREVISIBLEFORWARDONLY					= 120;
	public final int OWNDELETESAREVISIBLESCROLLINSENSITIVE				= 121;
	public final int OWNDELETESAREVISIBLESCROLLSENSITIVE				= 122;
	public final int OWNINSERTSAREVISIBLEFORWARDONLY					= 123;
	public final int OWNINSERTSAREVISIBLESCROLLINSENSITIVE				= 124;
	public final int OWNINSERTSAREVISIBLESCROLLSENSITIVE				= 125;
	public final int OTHERSUPDATESAREVISIBLEFORWARDONLY					= 126;
	public final int OTHERSUPDATESAREVISIBLESCROLLINSENSITIVE			= 127;
	public final int OTHERSUPDATESAREVISIBLESCROLLSENSITIVE				= 128;
	public final int OTHERSDELETESAREVISIBLEFORWARDONLY					= 129;
	public final int OTHERSDELETESAREVISIBLESCROLLINSENSITIVE			= 130;
	public final int OTHERSDELETESAREVISIBLESCROLLSENSITIVE				= 131;
	public final int OTHERSINSERTSAREVISIBLEFORWARDONLY					= 132;
	public final int OTHERSINSERTSAREVISIBLESCROLLINSENSITIVE			= 133;
	public final int OTHERSINSERTSAREVISIBLESCROLLSENSITIVE				= 134;
	/**
	 * Detection keys 135 to 143 repeat that three-type order, for updates, then deletes, then
	 * inserts.
	 */
	public final int UPDATESAREDETECTEDFORWARDONLY						= 135;
	public final int UPDATESAREDETECTEDSCROLLINSENSITIVE				= 136;
	public final int UPDATESAREDETECTEDSCROLLSENSITIVE					= 137;
	public final int DELETESAREDETECTEDFORWARDONLY						= 138;
	public final int DELETESAREDETECTEDSCROLLINSENSITIVE				= 139;
	public final int DELETESAREDETECTEDSCROLLSENSITIVE					= 140;
	public final int INSERTSAREDETECTEDFORWARDONLY						= 141;
	public final int INSERTSAREDETECTEDSCROLLINSENSITIVE				= 142;
	public final int INSERTSAREDETECTEDSCROLLSENSITIVE					= 143;
	/**
	 * Highest key in the numbered run; only SUPPORTSTRANSACTIONISOLATIONLEVEL lies above it.
	 */
	public final int SUPPORTSBATCHUPDATES				= 144;
}
