package cydarex.jrun.db.jdbcx.sybase;

import cydarex.jrun.db.jdbcx.base.BaseDataSource;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

/**
 * A SybaseDataSource is a factory to create specific Sybase connections.
 * <p> For specific methods, see Interface DataSource in JDK 1.2 API.
 */
public class SybaseDataSource extends BaseDataSource {
	private static String footprint =
		"$Revision:   1.2  $";


	/**	Name of the database to which to connect, if any. */
	String databaseName;

	/** Select Method. */
	String selectMethod;


	/**
	 * Get name of database
	 * @return name of database
	 */
	public String getDatabaseName() {
		return databaseName;
	}


	/**
	 * Get select method.
	 * @return select method.
	 */
	public String getSelectMethod() {
		return selectMethod;
	}


	/**
	 * Add Sybase-specific properties if a property doesn't equal its default value.
	 * @param ref JNDI Reference object that info will be added to
	 */
	protected void implAddProperties(Reference ref) {
		// Only non-null properties are stored, and the factory skips any address it cannot find,
		// so an unset property round-trips as null.
		if (databaseName != null)
			ref.add(new StringRefAddr("databaseName", databaseName));

		if (selectMethod != null)
			ref.add(new StringRefAddr("selectMethod", selectMethod));
	}


	/**
	 * Get JBC version of name/value pairs representing currently designated properties.
	 * @return <code>String</code> object containing name of each property that is not set to default followed with it's current value.
	 * @exception java.sql.SQLException if problem encountered getting property name/value pairs.
	 */
	protected String implGetPropertyNameValuePairs() throws java.sql.SQLException {
		// Starts empty rather than null, so with neither property set the result is an empty
		// string.
		String myProps = "";

		if (databaseName != null)
			myProps += new StringBuffer("databaseName")
									.append("=")
									.append(databaseName)
									.toString();

		// The pairs are joined with ';': "databaseName=pubs;selectMethod=m", or "selectMethod=m" alone.
		if (selectMethod != null)
			myProps += new StringBuffer(myProps.length() > 0 ? ";selectMethod" : "selectMethod")
									.append("=")
									.append(selectMethod)
									.toString();

		return myProps;
	}


	/**
	 * Set name of database.
	 * @param databaseName name of database
	 */
									public void setDatabaseName(String databaseName) {
				this.databaseName = databaseName;
									}


	/**
	 * Set select method.
	 * @param selectMethod value to which select method will be set
	 */
	public void setSelectMethod(String selectMethod) {
		this.selectMethod = selectMethod;
	}
}
