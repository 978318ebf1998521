/*
 * Adds DB2-specific connection settings to BaseDataSource as bean-style fields with getters and
 * setters, and exports the settings that are set through two hooks. implAddProperties writes them
 * into a JNDI Reference as StringRefAddr entries, and implGetPropertyNameValuePairs builds a text
 * of name=value; entries. Both hooks apply the same test for whether a field is set: a String must
 * be non-null, a boolean true and an int above zero, so default values are never exported.
 * DB2DataSourceFactory reads the Reference entries back by the same names to rebuild an instance.
 */
package cydarex.jrun.db.jdbcx.db2;

import cydarex.jrun.db.jdbcx.base.BaseDataSource;
import cydarex.jrun.db.util.UtilStringFunctions;

import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

public class DB2DataSource extends BaseDataSource {


  private static String footprint =
									"$Revision:   1.2  $";

  String collectionId;
  String databaseName;
  String locationName;
  String packageName;
  String conversationType;
  /**
   * Exported only when above 0, so the default 0 and any negative value are left out of both
   * exports.
   */
  int maxCachedBlobLen;
	/**
	 * Same positive-only export rule as maxCachedBlobLen. For example, 4096 becomes "4096" and 0
	 * is omitted.
	 */
	int bufferSize;
 	/**
 	 * Booleans are exported only when true. A false value is simply absent, and the factory then
 	 * leaves the field at its default of false.
 	 */
 	boolean withHoldCursors;
	/**
	 * Set only through direct field access within the package, since it has a getter but no setter
	 * here. It is written only by implGetPropertyNameValuePairs.
	 */
	String addToCreateTable;		
	boolean forceFixRow;
	boolean createDefaultPackage;
	boolean dropDefaultPackage;
	boolean grantExecute;
	String grantee;
	String decimalDelimiter;
	/**
	 * Positive-only export, like the other int settings.
	 */
	int decimalPrecision;
	String stringDelimiter;
	String isolationLevel;
	String resourceRelease;
	/**
	 * Positive-only export, like the other int settings.
	 */
	int dynamicSections;	
	
	
	
	public String getAddToCreateTable() {
		return addToCreateTable;
	}
	
	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize=bufferSize;
	}

	public String getCollectionId() {
		return collectionId;
	}
	
	public String getConversationType() {
		return conversationType;
	}
	
	public boolean getCreateDefaultPackage() {
		return createDefaultPackage;
	}
	
	public String getDatabaseName() {
		return databaseName;
	}
	
	public String getDecimalDelimiter() {
		return decimalDelimiter;
	}
	
	public int getDecimalPrecision() {
		return decimalPrecision;
	}
	
	public boolean getDropDefaultPackage() {
		return dropDefaultPackage;
	}
	
	public int getDynamicSections() {
		return dynamicSections;
	}
	
	public boolean getForceFixRow() {
		return forceFixRow;
	}
	
	public String getGgrantee() {
		return grantee;
	}
	
	public boolean getGrantExecute() {
		return grantExecute;
	}
	
	public String getIsolationLevel() {
		return isolationLevel;
	}
	
	public String getLocationName() {
		return locationName;
	}
	
	public int getMaxCachedBlobLen() {
		return maxCachedBlobLen;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getResourceRelease() {
		return resourceRelease;
	}
	
	public String getStringDelimiter() {
		return stringDelimiter;
	}
	
	public boolean getWithHoldCursors() {
		return withHoldCursors;
	}
	
	/**
	 * Adds one StringRefAddr per set field, in the order of the if chain below. Booleans go in as
	 * "true" and ints in decimal text. The entry names match the names DB2DataSourceFactory reads
	 * back.
	 */
	protected void implAddProperties (Reference ref) {
	
		if (this.databaseName != null)
  	   ref.add(new StringRefAddr ("databaseName", this.databaseName));
  	
		if (this.forceFixRow)
			ref.add(new StringRefAddr ("forceFixRow", String.valueOf(this.forceFixRow)));
 	 
		if (this.locationName != null)
	 	 ref.add(new StringRefAddr ("locationName", this.locationName));
  
  	if (this.collectionId != null)
			ref.add(new StringRefAddr ("collectionId", this.collectionId));

		if (this.packageName != null)
			ref.add(new StringRefAddr ("packageName", this.packageName));
			
		// A value of 0 or below is treated as unset, so setting it to 0 cannot be told apart from
		// never setting it once the Reference is read back.
		if (this.bufferSize > 0) 
			ref.add(new StringRefAddr ("bufferSize", String.valueOf(this.bufferSize)));

		if (this.conversationType != null)
  		ref.add(new StringRefAddr ("conversationType", this.conversationType));
  
  	if (this.maxCachedBlobLen > 0)
			ref.add(new StringRefAddr ("maxCachedBlobLen", String.valueOf(this.maxCachedBlobLen)));
  
  	// Written only when true, so the round trip through the factory restores false by leaving the
  	// field alone.
  	if (this.withHoldCursors) 
  		ref.add(new StringRefAddr ("withHoldCursors", String.valueOf(this.withHoldCursors)));		

  	if (this.createDefaultPackage) 
			ref.add(new StringRefAddr ("createDefaultPackage", String.valueOf(this.createDefaultPackage)));		
			
		if (this.dropDefaultPackage) 
			ref.add(new StringRefAddr ("dropDefaultPackage", String.valueOf(this.dropDefaultPackage)));		
			
		if (this.grantExecute) 
			ref.add(new StringRefAddr ("grantExecute", String.valueOf(this.grantExecute)));		
	
		// Unlike the other settings, grantee has no counterpart here for addToCreateTable, which
		// appears only in the name-value text.
		if (this.grantee != null) 
			ref.add(new StringRefAddr ("grantee", this.grantee));		
			
		if (this.decimalDelimiter != null) 
			ref.add(new StringRefAddr ("decimalDelimiter", this.decimalDelimiter));		
			
		if (this.decimalPrecision > 0) 
			ref.add(new StringRefAddr ("decimalPrecision", String.valueOf(this.decimalPrecision)));	
			
		if (this.stringDelimiter != null) 
			ref.add(new StringRefAddr ("stringDelimiter", this.stringDelimiter));				
			
		if (this.isolationLevel != null) 	
			ref.add(new StringRefAddr ("isolationLevel", this.isolationLevel));		
	
		if (this.resourceRelease != null) 
			ref.add(new StringRefAddr ("resourceRelease", this.resourceRelease));		
	
		if (this.dynamicSections > 0) 
			ref.add(new StringRefAddr ("dynamicSections", String.valueOf(this.dynamicSections)));		

	}	

	
	/**
	 * Fills sb by passing each set field to UtilStringFunctions.replaceStringDelimiters with a
	 * template such as databaseName=?; and the shared param array. Entries follow the if-chain
	 * order. For example, with only databaseName and withHoldCursors set, there are exactly two
	 * calls, with templates databaseName=?; then withHoldCursors=?;.
	 */
	protected String implGetPropertyNameValuePairs () throws SQLException {
		String myProps=null; 
		// param[0] holds the "?" placeholder token for every call. param[1] is overwritten before
		// each call, so no earlier value is reused.
		String param[] = {"?",""};
		StringBuffer sb = new StringBuffer();
		
		 if (this.databaseName != null){
		 	param[1]=this.databaseName;
		 	UtilStringFunctions.replaceStringDelimiters("databaseName=?;",param,sb,false);
		 }
		 if (this.forceFixRow){
		 	param[1]=String.valueOf(this.forceFixRow);
		 	UtilStringFunctions.replaceStringDelimiters("forceFixRow=?;",param,sb,false);
		 }
  	
		 if (this.locationName != null){
		  param[1]=this.locationName;
		  UtilStringFunctions.replaceStringDelimiters("locationName=?;",param,sb,false);
		 }
  	
  	if (this.collectionId != null){
			param[1]=this.collectionId;
			UtilStringFunctions.replaceStringDelimiters("collectionId=?;",param,sb,false);
  	}
		
		if (this.packageName != null){
			param[1]=this.packageName;
			UtilStringFunctions.replaceStringDelimiters("packageName=?;",param,sb,false);
		}
			
		if (this.bufferSize > 0){
			param[1]=String.valueOf(this.bufferSize);
			UtilStringFunctions.replaceStringDelimiters("bufferSize=?;",param,sb,false);
		} 	

  	if (this.conversationType != null) {
  		param[1]=this.conversationType;
  		UtilStringFunctions.replaceStringDelimiters("conversationType=?;",param,sb,false);
  	}     
  		
  	if (this.maxCachedBlobLen > 0){
			param[1]=String.valueOf(this.maxCachedBlobLen);	
			UtilStringFunctions.replaceStringDelimiters("maxCachedBlobLen=?;",param,sb,false);
		}
  	
  	if (this.withHoldCursors){
  		param[1]=String.valueOf(this.withHoldCursors);	
  		UtilStringFunctions.replaceStringDelimiters("withHoldCursors=?;",param,sb,false);

  	} 		

  	if (this.createDefaultPackage){
			param[1]=String.valueOf(this.createDefaultPackage);
			UtilStringFunctions.replaceStringDelimiters("createDefaultPackage=?;",param,sb,false);

		}
			
		if (this.dropDefaultPackage){
			param[1]=String.valueOf(this.dropDefaultPackage);	
			UtilStringFunctions.replaceStringDelimiters("dropDefaultPackage=?;",param,sb,false);

		}	 		
		
		if (this.grantExecute){
		  param[1]=String.valueOf(this.grantExecute);
		  UtilStringFunctions.replaceStringDelimiters("grantExecute=?;",param,sb,false);
		}
	
		// String.valueOf on a String that is already non-null yields the same text, so this
		// matches the direct assignment used for the first fields.
		if (this.grantee != null){ 
			param[1]=String.valueOf(this.grantee);	
			UtilStringFunctions.replaceStringDelimiters("grantee=?;",param,sb,false);

		}	 		
					
		if (this.decimalDelimiter != null) {
			param[1]=String.valueOf(this.decimalDelimiter);	
		  UtilStringFunctions.replaceStringDelimiters("decimalDelimiter=?;",param,sb,false);
		}   					
	
		if (this.decimalPrecision > 0) {
			param[1]=String.valueOf(this.decimalPrecision); 
			UtilStringFunctions.replaceStringDelimiters("decimalPrecision=?;",param,sb,false); 
		}			
			
		if (this.stringDelimiter != null){
			param[1]=String.valueOf(this.stringDelimiter);	
			UtilStringFunctions.replaceStringDelimiters("stringDelimiter=?;",param,sb,false);
		}	 		
			
		if (this.isolationLevel != null)	{ 
			param[1]=String.valueOf(this.isolationLevel);		
		  UtilStringFunctions.replaceStringDelimiters("isolationLevel=?;",param,sb,false);
		}		
	
		if (this.resourceRelease != null){ 
			param[1]=String.valueOf(this.resourceRelease);	
			UtilStringFunctions.replaceStringDelimiters("resourceRelease=?;",param,sb,false);
		}		 	
	
		if (this.dynamicSections > 0) {
			param[1]=String.valueOf(this.dynamicSections);		
		 UtilStringFunctions.replaceStringDelimiters("dynamicSections=?;",param,sb,false);
		}		
	
		// This is the only export of addToCreateTable; implAddProperties never writes it to the
		// Reference.
		if (this.addToCreateTable != null) {
			param[1]=String.valueOf(this.addToCreateTable);		
		  UtilStringFunctions.replaceStringDelimiters("addToCreateTable=?;",param,sb,false);
		}		

		// sb is built non-null above, so the method always returns a String. If no field is set
		// there are no calls, and the result is the empty string.
		if (sb != null) myProps = sb.toString();
    return myProps;
  
	}		


  /**
   * Setters only assign, with no validation. Out-of-range ints are stored as given and simply
   * skipped by both exports.
   */
  public void setCollectionId (String collectionId) {
    this.collectionId = collectionId;
	}
 

  public void setConversationType (String conversationType) {
    this.conversationType = conversationType;
	}

  public void setCreateDefaultPackage (boolean createDefaultPackage) {
    this.createDefaultPackage = createDefaultPackage;
	}


  public void setDatabaseName (String databaseName) {
    this.databaseName = databaseName;
	}

  public void setDecimalDelimiter (String decimalDelimiter) {
    this.decimalDelimiter = decimalDelimiter;
	}


  /**
   * Any value is accepted, but 0 or below is left out of both exports.
   */
  public void setDecimalPrecision (int decimalPrecision) {
   this.decimalPrecision = decimalPrecision;
	}


  public void setDropDefaultPackage (boolean dropDefaultPackage) {
    this.dropDefaultPackage = dropDefaultPackage;
	}


  public void setDynamicSections (int dynamicSections) {
    this.dynamicSections = dynamicSections;
	}


  public void setForceFixRow (boolean forceFixRow) {
    this.forceFixRow = forceFixRow;
	}



  /**
   * Pairs with getGgrantee. The factory reads the Reference entry named grantee into this setter.
   */
  public void setGgrantee (String grantee) {
    this.grantee = grantee;
	}

  public void setGrantExecute (boolean grantExecute) {
    this.grantExecute = grantExecute;
	}


  public void setIsolationLevel (String isolationLevel) {
    this.isolationLevel = isolationLevel;
	}


  public void setLocationName (String locationName) {
    this.locationName = locationName;
	}

  /**
   * Any value is accepted, but only values above 0 are exported.
   */
  public void setMaxCachedBlobLen (int maxCachedBlobLen) {
    this.maxCachedBlobLen = maxCachedBlobLen;
	}


  public void setPackageName (String packageName) {
    this.packageName = packageName;
	}


  public void setResourceRelease (String resourceRelease) {
    this.resourceRelease = resourceRelease;
	}


  public void setStringDelimiter (String stringDelimiter) {
    this.stringDelimiter = stringDelimiter;
	}


  /**
   * Only true is exported, so setting false afterwards removes the entry from both exports.
   */
  public void setWithHoldCursors (boolean withHoldCursors) {
    this.withHoldCursors = withHoldCursors;
	}

			
} // end class DB2DataSource
