package cydarex.jrun.db.jdbcx.sqlserver;

import cydarex.jrun.db.jdbcx.base.BaseDataSource;
import cydarex.jrun.db.jdbcx.base.BaseDataSourceFactory;

import javax.naming.Reference;

/**
 * This class serves as SQLServerDataSource object factory for objects numbed and coordinated by javax.naming.Context.
 */

public class SQLServerDataSourceFactory extends BaseDataSourceFactory {
	private static String footprint =
		"$Revision:   1.1  $";


	/**
	 * Load given dataSource object with properties from the given Reference object.
	 * @param ref Reference object contain database info for intended object
	 * @param dataSource BaseDataSource to which information will be added
	 */
	protected void implLoadProperties(Reference ref, 
																							 BaseDataSource dataSource) {
			// The cast requires the base factory to pass an SQLServerDataSource; any other type
			// throws ClassCastException.
			SQLServerDataSource SQLServerDS = (SQLServerDataSource)dataSource;

			// Reference.get returns null when no databaseName address was stored, and the
			// resulting NullPointerException leaves the field as it was.
			try {
				SQLServerDS.databaseName = (String)ref.get("databaseName").getContent();
			} catch (NullPointerException e) {}
	}

}
