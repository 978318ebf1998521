package cydarex.jrun.db.jdbcx.sybase;

import cydarex.jrun.db.jdbcx.base.BaseDataSource;
import cydarex.jrun.db.jdbcx.base.BaseDataSourceFactory;

import javax.naming.Reference;

/**
 * This class serves as SybaseDataSource object factory for objects numed and coordinated by javax.naming.Context.
 */

public class SybaseDataSourceFactory extends BaseDataSourceFactory {
	private static String footprint =
		"$Revision:   1.1  $";


	/**
	 * Load given dataSource object with properties from the given Reference object.
	 * @param ref Reference object contain database info for intended object
	 * @param dataSource BaseDataSource to which information will be added
	 */
	protected void implLoadProperties(Reference ref, BaseDataSource dataSource) {
			// The cast requires a SybaseDataSource; any other type throws ClassCastException.
			SybaseDataSource SybaseDS = (SybaseDataSource)dataSource;

			// each property is optional, so a missing one must not stop the other from loading
			try {
				// Reference.get returns null for an absent address, and the NullPointerException
				// from getContent leaves databaseName as it was.
				SybaseDS.databaseName = (String)ref.get("databaseName").getContent();
			} catch (NullPointerException e) {}

			try {
				SybaseDS.selectMethod = (String)ref.get("selectMethod").getContent();
			} catch (NullPointerException e) {}
	}

}
