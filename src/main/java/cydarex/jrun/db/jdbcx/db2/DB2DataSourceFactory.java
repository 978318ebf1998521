package cydarex.jrun.db.jdbcx.db2;

import cydarex.jrun.db.jdbcx.base.BaseDataSource;
import cydarex.jrun.db.jdbcx.base.BaseDataSourceFactory;

import javax.naming.Reference;

/**
 * Rebuilds a DB2DataSource from a Reference. Each property is read on its own, so a missing one
 * leaves that field unchanged.
 */
public class DB2DataSourceFactory extends BaseDataSourceFactory {
  private static String footprint =
									"$Revision:   1.2  $";

  /**
   * ref.get returns null for an absent name, and the NullPointerException that follows is what
   * skips that property. A number that is present but not valid throws NumberFormatException,
   * which is not caught.
   */
  protected void implLoadProperties (Reference ref, BaseDataSource dataSource) 
  {
    DB2DataSource db2Ds = (DB2DataSource)dataSource;
		
		try {
			db2Ds.setCollectionId(((String)ref.get("collectionId").getContent()));
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
		
		try {
			// Boolean.valueOf gives true only for "true" in any case, and false for any other
			// text.
			db2Ds.setCreateDefaultPackage
				(Boolean.valueOf((String)ref.get("createDefaultPackage").getContent()).booleanValue());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		
		try {
			db2Ds.setConversationType((String)ref.get("conversationType").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		
		try {
			db2Ds.setDatabaseName((String)ref.get("databaseName").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		
		try {
			db2Ds.setForceFixRow(Boolean.valueOf((String)ref.get("forceFixRow").getContent()).booleanValue());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		
		try {
			db2Ds.setLocationName((String)ref.get("locationName").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		
		try {
			// A stored value is always positive, because only positive values are written.
			db2Ds.setMaxCachedBlobLen(Integer.parseInt((String)ref.get("maxCachedBlobLen").getContent()));
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		

		try {
			// The names password, portNumber, serverName and user come from the base data source.
			db2Ds.setPassword((String)ref.get("password").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		

		try {
			db2Ds.setPortNumber(Integer.parseInt((String)ref.get("portNumber").getContent()));
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		

		try {
			db2Ds.setPackageName((String)ref.get("packageName").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		

		try {
			db2Ds.setServerName((String)ref.get("serverName").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		
		try {
			db2Ds.setUser((String)ref.get("user").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}		
		try {
			db2Ds.setWithHoldCursors(Boolean.valueOf((String)ref.get("withHoldCursors").getContent()).booleanValue());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}				
		try {
			db2Ds.setBufferSize(Integer.parseInt((String)ref.get("bufferSize").getContent()));
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
		try {
			db2Ds.setDropDefaultPackage(Boolean.valueOf((String)ref.get("dropDefaultPackage").getContent()).booleanValue());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
		try {
			db2Ds.setGrantExecute(Boolean.valueOf((String)ref.get("grantExecute").getContent()).booleanValue());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
		try {
			db2Ds.setGgrantee((String)ref.get("grantee").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
		try {
			db2Ds.setDecimalDelimiter((String)ref.get("decimalDelimiter").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
		try {
			db2Ds.setDecimalPrecision(Integer.parseInt((String)ref.get("decimalPrecision").getContent()));
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
		try {
			db2Ds.setStringDelimiter((String)ref.get("stringDelimiter").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
		try {
			db2Ds.setIsolationLevel((String)ref.get("isolationLevel").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
		try {
			db2Ds.setResourceRelease((String)ref.get("resourceRelease").getContent());
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
		try {
			db2Ds.setDynamicSections(Integer.parseInt((String)ref.get("dynamicSections").getContent()));
		}
		catch (NullPointerException npe){
		 // the property may be absent from the reference
		}
  } 

}
