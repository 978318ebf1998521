/*
 * Supplies the SQL Server pieces that the shared base connection asks for: an escape translator,
 * the protocol-level connection, the metadata object and one extra driver property.
 */
package cydarex.jrun.db.jdbc.sqlserver;

import cydarex.jrun.db.jdbc.base.BaseConnection;
import cydarex.jrun.db.jdbc.base.BaseConnectionProperties;
import cydarex.jrun.db.jdbc.base.BaseDriverPropertyInfos;
import cydarex.jrun.db.jdbc.base.BaseEscapeTranslator;
import cydarex.jrun.db.jdbc.base.BaseImplConnection;
import cydarex.jrun.db.jdbc.base.BaseImplDatabaseMetaData;

import java.sql.SQLException;

public class SQLServerConnection extends BaseConnection {
	
	public BaseEscapeTranslator createEscapeTranslator() throws SQLException {
		return new SQLServerEscapeTranslator();
	}

	/**
	 * The connection properties are ignored here; SQLServerImplConnection.open reads them later,
	 * when it connects.
	 */
	protected BaseImplConnection createImplConnection(BaseConnectionProperties connectionProps) {
		return new SQLServerImplConnection();
	}

	 public BaseImplDatabaseMetaData createImplDatabaseMetaData(BaseConnectionProperties connectionProps) throws SQLException {
		return new SQLServerImplDatabaseMetaData();
	}
	
	protected void getImplPropertyInfo(BaseDriverPropertyInfos driverPropInfos) {
		// Adds a databaseName entry, with an empty third argument, to the reported driver
		// properties; SQLServerImplConnection.open reads this same key when it logs in.
		driverPropInfos.put("databaseName", "Database name", "", null, true);
	}

}
