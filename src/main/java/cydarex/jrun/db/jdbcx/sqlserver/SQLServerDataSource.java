package cydarex.jrun.db.jdbcx.sqlserver;

import cydarex.jrun.db.jdbcx.base.BaseDataSource;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * A SQLServerDataSource is a factory to create specific Microsoft SQL Server
 * connections.
 * <p> For specific methods, see Interface DataSource in JDK 1.2 API.
 */
public class SQLServerDataSource extends BaseDataSource {
	private static String footprint =
		"$Revision:   1.1  $";


	/**	Name of the database to which to connect, if any. */
	String databaseName;


	/**
	 * Get name of database
	 * @return name of database
	 */
	public String getDatabaseName() {
		return databaseName;
	}


	/**
	 * Add SQL Server-specific properties if a property doesn't equal its default value.
	 * @param ref JNDI Reference object that info will be added to
	 */
	protected void implAddProperties(Reference ref) {
		// A null databaseName adds no address, so the factory leaves the field unset when it
		// rebuilds the object from this Reference.
		if (databaseName != null)
			ref.add(new StringRefAddr("databaseName", databaseName));
	}


	/**
	 * Get JBC version of name/value pairs representing currently designated properties.
	 * @return <code>String</code> object containing name of each property that is not set to default followed with it's current value.
	 * @exception java.sql.SQLException if problem encountered getting property name/value pairs.
	 */
	protected String implGetPropertyNameValuePairs() throws java.sql.SQLException {
		// Stays null when no property is set. The Sybase version returns an empty string in that
		// case instead.
		String myProps = null;

		if (databaseName != null)
			myProps = new StringBuffer("databaseName").append("=").append(databaseName).toString();

		return myProps;
	}


	/**
	 * Set name of database.
	 * @param databaseName name of database
	 */
								public void setDatabaseName(String databaseName) {
			this.databaseName = databaseName;
								}
}
