/*
 * Supplies the DB2 pieces that BaseConnection asks for. The factory methods each return a new
 * DB2EscapeTranslator, DB2ImplConnection or DB2ImplDatabaseMetaData, and the two that receive
 * connection properties do not read them. getImplPropertyInfo fills the given
 * BaseDriverPropertyInfos with the connection properties this driver describes. Each entry gives a
 * name, a description, a default or null, a null fourth argument, and a flag that is true for the
 * first six entries and false for the rest.
 */
package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.jdbc.base.BaseConnection;
import cydarex.jrun.db.jdbc.base.BaseConnectionProperties;
import cydarex.jrun.db.jdbc.base.BaseDriverPropertyInfos;
import cydarex.jrun.db.jdbc.base.BaseEscapeTranslator;
import cydarex.jrun.db.jdbc.base.BaseImplConnection;
import cydarex.jrun.db.jdbc.base.BaseImplDatabaseMetaData;

import java.sql.SQLException;

public 
class DB2Connection extends BaseConnection
{
    private static String footprint = "$Revision:   1.8  $";

    public DB2Connection()
    {
        super();
    }

    public BaseEscapeTranslator createEscapeTranslator() throws SQLException
    {
        return new DB2EscapeTranslator();
    }

    /**
     * The new connection gets nothing from connectionProps here, so this method does not change
     * with the properties passed in.
     */
    protected BaseImplConnection createImplConnection( BaseConnectionProperties connectionProps )
    {
        return new DB2ImplConnection();
    }

    /**
     * As with createImplConnection, the properties argument is ignored and a fresh object is made
     * on each call.
     */
    public BaseImplDatabaseMetaData createImplDatabaseMetaData( BaseConnectionProperties connectionProps )
        throws SQLException
    {
        return new DB2ImplDatabaseMetaData();
    }

    /**
     * Entries are put in the order listed: first the six flagged true, then the optional ones,
     * most of which carry a default string.
     */
    protected void getImplPropertyInfo( BaseDriverPropertyInfos driverPropInfos )
    {
        driverPropInfos.put("collectionId", "Collection ID", null, null, true );
        // databaseName and locationName are described for different server kinds, yet both are
        // flagged true like the other four.
        driverPropInfos.put("databaseName", "Database name, Used for connections to UDB", null, null, true );
        driverPropInfos.put("locationName", "Location Name, Used for connections to MVS", null, null, true );
        driverPropInfos.put("packageName", "Package Name", null, null, true );
        driverPropInfos.put("password", "Login Password", null, null, true );
        driverPropInfos.put("user", "User name", null, null, true );
        // No default is given, so null is passed for the third argument.
        driverPropInfos.put("addtoCreateTable", "Specifies the String ot append to each CREATE statement. Mainly used for the in database clause", null, null, false );
        // Boolean settings are given as the strings "true" or "false" rather than as booleans.
        driverPropInfos.put("createDefaultPackage", "Creates DB2 JDBC Default Package.", "false", null, false );
        driverPropInfos.put("forceFixRow", "forces the driver to fetch rows using the Fix Row Protocol.", "false", null, false );
        driverPropInfos.put("withholdcursors", "With Hold Cursors", "false", null, false );
        driverPropInfos.put("blockProtocol", "String controls the type of query block protocol used when a query is opened.", "true", null, false );
        driverPropInfos.put("createControl", "String specifies the conditions that govern creating a package with the bind process.", "NE", null, false );
        driverPropInfos.put("dateFormat", "String specifies the date format used in the SQL statements.", "ISO", null, false );
        driverPropInfos.put("decimalDelimiter", "Specifies how the decimal point is represented", ".", null, false );
        // Numeric defaults such as "31" here and "32" below are passed as strings too.
        driverPropInfos.put("decimalPrecision", "Specifies the number of places following the decimal point that will be calculated", "31", null, false );
        driverPropInfos.put("defaultCharSubtype", "String specifies the default SQL character subtype used if a character column is defined by an SQL CREATE or ALTER table statement without an explicit subtype being specified.", "SYSD", null, false );
        // The description contains tab characters, which go into the entry exactly as written.
        driverPropInfos.put("dynamicSections", "Specifies the number of statements\tthat the the DB2 driver package can\tprepare for a single user.", "32", null, false );
        driverPropInfos.put("grantee", "The userId to GRANT execute privillege to", "PUBLIC", null, false );
        driverPropInfos.put("grantExecute", "performs GRANT execute privillege to the specified grantee", "true", null, false );
        driverPropInfos.put("isolationLevel", "String specifies the isolation level used when SQL statements in the package are executed.", "CS", null, false );
        // ownerId and versionName, like addtoCreateTable, have no default.
        driverPropInfos.put("ownerId", "String specifies the end-user name (identifier) of the user that is the owner of the package.", null, null, false );
        driverPropInfos.put("releaseAtCommit", "Specifies when the RDB releases the package execution resources and the associated serialization or sharing locks.", "true", null, false );
        driverPropInfos.put("replacePackage", "Specifies whether the current bind process should replace an existing package that has the same package and version name as either of the following specify.", "true", null, false );
        driverPropInfos.put("revokePackageAuthorization", "Specifies whether the existing package authorizations are maintained or revoked when a package is being replaced.", "false", null, false );
        driverPropInfos.put("stringDelimiter", "String specifies the literal delimiter to reprecent strings", "'", null, false );
        driverPropInfos.put("timeFormat", "String specifies the time format used in the SQL statements.", "ISO", null, false );
        driverPropInfos.put("versionName", "String pecifies the version name associated with an entity.", null, null, false );
    }
}
