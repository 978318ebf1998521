package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseImplConnection;
import cydarex.jrun.db.jdbc.base.BaseImplResultSet;
import cydarex.jrun.db.jdbc.base.BaseImplStatement;
import cydarex.jrun.db.jdbc.base.BaseParameter;
import cydarex.jrun.db.jdbc.base.BaseParameters;
import cydarex.jrun.db.jdbc.base.BaseSQL;
import cydarex.jrun.db.jdbc.db2.ddm.ddmDss;
import cydarex.jrun.db.jdbc.db2.ddm.ddmPkgCsn;
import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilByteOrderedDataWriter;
import cydarex.jrun.db.util.UtilDataConversions;
import cydarex.jrun.db.util.UtilStringFunctions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;

// -----------------------------------------------------------------------------
public class DB2ImplConnection extends BaseImplConnection {
  /**
   * Product, server-type and package fields belong to each connection; its logon and open set
   * them.
   */
  private static String footprint = "$Revision:   1.35  $";

  UtilDataConversions convert;
  protected DB2Com db2Com;
  public static ddmDss drdaApi;
  protected String user;              // User ID
  protected String password;          // Password
  protected String serverName;        // Server Name
  protected String portNumber;        // Port Number
  protected String locationName;      // Location
  protected String databaseName;      // DatabaseName
  protected String collectionId;      // Collection ID
  protected String packageName;       // PACLKAGE Name
  protected String Db2SrvType;        // Type of server MVS, Windows, Unix
  protected String addressToken;
  public String connectSqlState = null;


  protected boolean createDefaultPackage;
  protected boolean dropDefaultPackage;
  protected boolean cursorsWithHold;
  String addToCreateTable;

  protected Hashtable statements;

  // Cursor Status Flags
  protected int[] section_A;
  /**
   * Each slot holds CSR_UNUSED or CSR_USED; getSecNum and setSecNum change them under the
   * connection's lock.
   */
  protected int[] section_B;
  protected int[] section_C;

  protected String productClass;
  protected String productName;
  protected String productVersion;
  protected String packageIsolation;
  protected int packageTotalSections;

  protected boolean inAutoCommit;       // indicator for commit or rollback of current transaction
  protected boolean isUDBCompatible;    // toggle for UDBCompatible mode.

  protected int supportsSBCS;
  protected int supportsDBCS;
  protected int supportsMBCS;
  

  /**
   * commit and rollback pass these to updateStatementsInTransaction, which hands them to each
   * statement.
   */
  public static int TRANS_COMMIT = 0;
  public static int TRANS_ROLLBAK = 1;

//-----------------------------------------------------------------------------
// bindDefaultSQL 
//
  private int bindDefaultSQL(String set) 
    throws SQLException {
  	String sql = null;
  	String tmpSql = null;

    // get # of dynamic sections from connectProps.
    int buildSections = getNumberProperty( "DYNAMICSECTIONS" );
    int maxSecNumb = 0;

    DB2LocalMessages messages = new DB2LocalMessages();
  
    try {
      sql = messages.getString( "PACKET_" + set ) ;
    } catch( MissingResourceException mre ) {}

    // Sets A and B bind the PACKET_ template once per section, with {0} replaced by the section
    // number; DYNAMICSECTIONS 3 binds sections 1, 2 and 3 and returns 3. A missing template binds
    // nothing and returns 0, as does an unknown set.
    if( (set.equals("A")) || (set.equals("B")) ) {
      if( sql != null ) {
        String[] sec = new String[1];

        for( int i = 0; i < buildSections; i++) {
          sec[0] = String.valueOf(i+1);

          tmpSql = MessageFormat.format( sql, sec);

          ddmDss.DrdaBndSqlStt( this, set, tmpSql, i+1, null);
          maxSecNumb++;
        }
        return (maxSecNumb);
      }
    } else if( set.equals("C")) {
      // Set C binds one CALL statement as section 1, with two host variables whose descriptors
      // come from writeStaticFdoDescriptors.
      String StoreProc = "CALL :H USING DESCRIPTOR :H";

      BaseParameters hostVariables = new BaseParameters(2);
      
      hostVariables.set(1, 1, new BaseParameter(1, "spName"));
      hostVariables.set(2, 1, new BaseParameter(1111, "spSqlDa"));
      ddmDss.DrdaBndSqlStt( this, set, StoreProc, 1, writeStaticFdoDescriptors( hostVariables ));
      maxSecNumb = 1;
    }
    return( maxSecNumb );
  }
  
  
//-----------------------------------------------------------------------------
// checkPackageNameInfo    Reads the catalog entry of package "A" and takes
//                         the isolation level and the total number of
//                         sections from it. The result set returned by the
//                         select statement contains the following columns:
//                            VALID,
//                            ISOLATION,
//                            TOTAL_SECT, and
//                            FORMAT
//                         
  void checkPackageNameInfo() 
    throws SQLException {
    DB2ImplStatement stmt = (DB2ImplStatement)this.createImplStatement(1000, 1003);
    
    // Properties come back blank-padded to 18 characters, so both names are trimmed before they go
    // into the query text.
    String collId = collectionId.trim();
    // Only package A's catalog entry is read; its isolation and section count are taken for the
    // whole connection.
    String packName = packageName.trim() + "A";
    
    String querySQL = "SELECT VALID, ISOLATION, TOTAL_SECT, FORMAT FROM SYSCAT.PACKAGES "
                    + "WHERE PKGSCHEMA = ? AND PKGNAME = ? FOR FETCH ONLY";
    
    StringBuffer sb = new StringBuffer();
    String[] params = new String[3];
    
    params[0] = "?";
    params[1] = collId;
    params[2] = packName;
    
    UtilStringFunctions.replaceStringDelimiters(querySQL,params,sb,true);
    String newQuerySQL = sb.toString();
    
    stmt.resetSQL(new BaseSQL(newQuerySQL, quotingChar, new DB2EscapeTranslator(), exceptions));
    stmt.execute();
    
    BaseImplResultSet rs;
    // next result is a rsultset
    if( stmt.getNextResultType() == 2) {
      rs = stmt.getNextResultSet();
      
      if (rs.positionCursor(0)) {
        BaseData data1 = rs.getData(1, BaseData.STRING);
        BaseData data2 = rs.getData(2, BaseData.STRING);
        BaseData data3 = rs.getData(3, BaseData.STRING);
        BaseData data4 = rs.getData(4, BaseData.STRING);
        String data1Str = (String)data1.getData(BaseData.STRING,exceptions);
        String data2Str = (String)data2.getData(BaseData.STRING,exceptions);
        String data3Str = (String)data3.getData(BaseData.STRING,exceptions);
        String data4Str = (String)data4.getData(BaseData.STRING,exceptions);
        
        if( data2Str != null ) {
          packageIsolation = data2Str;             
        } 
        
        if( data3Str != null  ) {
          packageTotalSections = Integer.parseInt( data3Str.trim() );
        }
      }
    }
    
    stmt.close();
    stmt = null;
  }
  

//-----------------------------------------------------------------------------
//  close
  public void close() 
    throws SQLException {
    // Statements are closed while the DB2Com is still open. An IOException from closing the DB2Com
    // is printed, not thrown.
    closeAllStatements();     // first, close all the statemnts

    // finally close the DB2Com
    try {
      if( db2Com != null ) {
        db2Com.finalize();
      }
    } catch( IOException ioe ) { 
      System.out.println( "[MERANT][DataDirect DB2 JDBC Driver]: \n" );
      ioe.printStackTrace();
    }
  }

//-----------------------------------------------------------------------------
// closeAllStatements
  public synchronized void closeAllStatements() 
    throws SQLException {
    if( statements.size() == 0 ) {
      return;
    }

    // Hashtable.keys() enumerations are not fail-fast, so statements leaving the table while
    // closing do not stop the loop.
    for(Enumeration enumeration  = statements.keys();
                    enumeration.hasMoreElements(); ) {
      DB2ImplStatement stmt = (DB2ImplStatement)enumeration.nextElement();
      stmt.close();
    }
  }

//-----------------------------------------------------------------------------
// commit
//
// Commits the current unit of work on the server and then updates all
// registered statements.

  public void commit() 
    throws SQLException {

      // The server commits first. Registered statements are updated only if that call returns, so
      // a failed commit leaves them as they were.
      ddmDss.DrdaRdbcommit( this, locationName );

      // ammend all statements that are in a transaction
      updateStatementsInTransaction( TRANS_COMMIT );
    }


//-----------------------------------------------------------------------------
// commitTransaction - Commits a transaction.
  protected void commitTransaction()
    throws SQLException {
      commit();
    }


//-----------------------------------------------------------------------------
// createDefaultPackage
//
// Binds the default packages A, B and C and grants execute on them.
// Errors are only printed.

  private void createDefaultPackage() {
    byte [] PknameCt = new byte[0];

    String[] PacketSet = { "A", "B", "C" };

    int maxSecNumb = 0;
    int packetId=0;
    // Each set is begun, filled with its sections, ended with the number bound and committed
    // before the next. Execute is granted only after all three bind. The first SQLException stops
    // the remaining steps and is only printed.
    try {
      for( int i = 0; i < PacketSet.length; i++ ) {
        packetId=i;
        PknameCt = ddmDss.DrdaBeginBind( this, PacketSet[i], locationName, Db2SrvType);

        maxSecNumb = bindDefaultSQL(PacketSet[i]);

        ddmDss.DrdaEndBind( this, PknameCt, maxSecNumb, locationName);
        commit();
      }
      grantPackagePrivileges( PacketSet );
      commit();

    } catch (SQLException e) {
        e.printStackTrace();
      }
    }


//-----------------------------------------------------------------------------
// createImplStatement
  public BaseImplStatement createImplStatement( int resultSetType, int resultSetConcurrency)
    throws SQLException {
    DB2ImplStatement stmt = new DB2ImplStatement(this, resultSetType, resultSetConcurrency);

    if( stmt != null ) {
      // Statements created outside auto-commit start in transaction mode. Registration lets
      // commit, rollback and close reach them.
      if( inAutoCommit() == false ) {
        stmt.setTransactionMode( true );
      }
      registerStatement(stmt);
    }
    return stmt;
  }


//------------------------------------------------------------------------------
// createPakageName
// Param 1: Code page
// Param 2: Package set ("A", "B" or "C")
// Param 3: Section number
// Returns the package name with consistency token
  public byte[] createPakageName(short cp, String set, int sec) {
    String packageId = packageName;

    ddmPkgCsn csn = new ddmPkgCsn(cp, packageId.trim(), set, sec);

    packageId = csn.getPackageString();

    try {
      // If the id is null, the exception is printed and the id is used as it stands.
      packageId = fixPropertyWidth( "packageName", packageId, 18);

    }
    catch (SQLException e) {
      e.printStackTrace();
    }

    // The names are sent EBCDIC-encoded with no length prefix. locationName and collectionId
    // already carry the 18-character padding from getStringProperty.
    csn.setRdbName(getStringBytes(locationName, true, false));
    csn.setCollId(getStringBytes(collectionId, true, false));
    csn.setPackageId(getStringBytes(packageId, true, false));

    return(csn.getPkgNameCsn());
  }


//-----------------------------------------------------------------------------
// deRegisterStatement 

  public void deregisterStatement(DB2ImplStatement stmt) {
    if( ( statements != null ) && ( statements.get(stmt) != null ) ) {
      statements.remove(stmt);
    }
  }


//-----------------------------------------------------------------------------
// dropDefaultPackage 
//
// Drops the default packages A, B and C.

  private void dropDefaultPackage()
    throws SQLException {

    String[] PacketSet = { "A", "B", "C" };

    DB2ImplStatement stmt = (DB2ImplStatement)this.createImplStatement(1000, 1003);

    String packageName = getStringProperty("COLLID")
                       + "."
                       + getStringProperty("PACKAGENAME");

    packageName = packageName.toUpperCase();

    for( int i = 0; i < PacketSet.length; i++ ) {
      String dropSQL = "DROP PACKAGE " + packageName + PacketSet[i] ;
      stmt.resetSQL( new BaseSQL( dropSQL, quotingChar, new DB2EscapeTranslator(), exceptions));
      stmt.execute();
    }

    stmt.close();
    commit();
  }


//-----------------------------------------------------------------------------
// finalize
  protected void finalize() {
    // Every exception from close is swallowed.
    try {
      close();
      } catch (Exception e) {}
  }


//-----------------------------------------------------------------------------
// fixPropertyWidth 
// This function upper-cases and pads strings with blanks. This function is
// called when getStringProperty is called

  public String fixPropertyWidth( String propName, String propValue, int len)
    throws SQLException {
    String newPropValue = null;

    // "abc" with len 18 becomes "ABC" plus 15 blanks. Longer values are kept whole, not cut. Null
    // means a required property is missing and throws.
    if( propValue != null ) {
      propValue = propValue.toUpperCase();

      int propLen = propValue.length();

      if( propLen < len) {
        for(int i = 0; i < (len - propLen); i++) {
          propValue += " ";
        }
      }
      newPropValue = propValue;
    } else {
      throw new SQLException( "[MERANT][DataDirect DB2 JDBC Driver]: Logon Error: Required property ["
                             + propName + "] not specified");
    }
    return newPropValue;
  }


//-----------------------------------------------------------------------------
// getBooleanProperty
  public boolean getBooleanProperty(String prop) {
    String bStrValue = null;
    boolean bValue = false;

    // get all the boolean proeprties supported by the connection impl.
    if( prop.equals("CREATEPACKAGE") ) {
			bStrValue = connectProps.get("createDefaultPackage");
			
    } else if( prop.equals("DROPPACKAGE") ) {
			bStrValue = connectProps.get("dropDefaultPackage");
			
    } else if( prop.equals("EXPLAINSTATEMENTS") ) {
			bStrValue = connectProps.get("explainStatements");
			
    } else if( prop.equals("FORCEFIXROW") ) {
			bStrValue = connectProps.get("forceFixRow");
			
    } else if( prop.equals("GRANTEXECUTE") ) {
			bStrValue = connectProps.get("grantExecute");

    } else if( prop.equals("WITHHOLDCURSORS") ) {
			bStrValue = connectProps.get("withHoldCursors");
			
    } else if( prop.equals("RELEASEATCOMMIT") ) {
			bStrValue = connectProps.get("releaseAtCommit");
			
    } else if( prop.equals("REPLACEPACKAGE") ) {
			bStrValue = connectProps.get("replacePackage");
			
    } else if( prop.equals("REVOKEAUTH") ) {
			bStrValue = connectProps.get("revokePackageAuthorization");
    }


// if return value is 0 or 1, then need to convert it to Boolean
// else just try to return the value as a Boolean
    if (bStrValue != null) {
      if( bStrValue.equals("1"))
        bValue = true;
      else if (bStrValue.equals("0"))
        bValue = false;
      else
        bValue = (new Boolean(bStrValue)).booleanValue();
    }
    return bValue;
  }


//------------------------------------------------------------------------------
// getCSRSection 
  protected int[] getCSRSection( String cursorType ) {
    // An unknown cursor type returns this empty array, so getSecNum returns 0 for it.
    int sections[] = new int[0];

    if( cursorType.equalsIgnoreCase( DB2ImplStatement.CSR_CLOSE_STR ) ) {
      sections = section_A;
    } else if( cursorType.equalsIgnoreCase( DB2ImplStatement.CSR_PRESERVE_STR ) ) {
      sections = section_B;
    } else if( cursorType.equalsIgnoreCase( DB2ImplStatement.CSR_STOREPROC_STR ) ) {
      sections = section_C;
    } 
    return sections;
  }

  

//-----------------------------------------------------------------------------
// getCatalog 
// This function return the catalogName

  protected String getCatalog() throws SQLException { 
    String catalogName = getStringProperty("LOCATION");

    if( catalogName == null ) {
      catalogName = getStringProperty("DATABASENAME");
    }
    return catalogName;
  }

  
  
//-----------------------------------------------------------------------------
// GetDb2Communication
  public DB2Com getDb2Communication() { 
    return db2Com; 
  }

  
//-----------------------------------------------------------------------------
// getTransactionIsolation
// This function maps the Isolation level used to create the package to a
// JDBC isolation level value.
// The def for the Isolation security settings are:
//     CS - Cursor Stability or Read Committed
//     RS - Read Stability
//     RR - Repeatable Read
//     UR - Uncommitted Read - translates to Read Uncommitted

  protected int getTransactionIsolation () 
    throws SQLException {

    // 2, 4, 8 and 1 are the JDBC Connection constants TRANSACTION_READ_COMMITTED,
    // TRANSACTION_REPEATABLE_READ, TRANSACTION_SERIALIZABLE and TRANSACTION_READ_UNCOMMITTED. Any
    // other package isolation keeps 2. packageIsolation must already be set, which open does
    // before the catalog query.
    int Isolation = 2; // use CS by default
    
    if (packageIsolation.equalsIgnoreCase("CS"))
      Isolation = 2;
    if (packageIsolation.equalsIgnoreCase("RS"))
      Isolation = 4;
    if (packageIsolation.equalsIgnoreCase("RR"))
      Isolation = 8;
    if (packageIsolation.equalsIgnoreCase("UR"))
      Isolation = 1;
    return (Isolation);
  }

  
//-----------------------------------------------------------------------------
// getNumberProperty
  public int getNumberProperty( String prop ) {
    String sPropValue  = null;
    int iPropValue = 0;

    prop = prop.toUpperCase();

// get all the Number proeprties supported by the connection impl.
    if( prop.equals("DECIMALPRECISION"))
      sPropValue = connectProps.get("decimalPrecision");
    if( prop.equals("DYNAMICSECTIONS"))
      sPropValue = connectProps.get("dynamicSections");

    // Unset or unknown properties give 0; a non-numeric value throws NumberFormatException.
    if( sPropValue!= null )
      iPropValue = Integer.parseInt(sPropValue);

    return iPropValue;
  }


//------------------------------------------------------------------------------
// getSecNum 
// This method marks the next available section as used and returns its
// number. It returns 0 if no section is available.
  synchronized public int getSecNum(String cursorType) {
    int[] sections = getCSRSection( cursorType );

    int sec = 0;
    // Slot i is section i+1, so with slots 0 and 1 used the next call marks slot 2 and returns 3.
    // An unknown cursor type gives an empty array and 0.
    for(int i = 0; i < sections.length; i++)
      if( sections[i] == DB2ImplStatement.CSR_UNUSED ) {
        sections[i] = DB2ImplStatement.CSR_USED;
        sec = i+1;
        break;
      }
    return(sec);
  }

    
//------------------------------------------------------------------------------
// getStringBytes
// Convert a String into a byte array
// Param 1: String to convert
// Param 2: Should the String be EBCDIC encoded.
// Param 3: Should a 4 byte length prefix be added.
  public byte[] getStringBytes(String value, boolean encode, boolean addLen) {
    // Null input returns null, not an empty array.
    if(value == null) {
      return null;
    }

    // Line breaks become blanks one for one, so the length does not change.
    if (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0) {
      //
      // If there are \n, \r, we have to replace them with blanks before encoding
      //  
      StringBuffer sb = new StringBuffer(value);   

      for (int i = 0; i < sb.length(); i++) {
          char c = sb.charAt(i);             
          if (c == '\r' || c == '\n') {
              sb.setCharAt(i, ' ');
          }
      }
      value = sb.toString();
    }
    
    byte[] newValue = new byte[0];
    byte[] tmpValue = new byte[0];
    int len = 0;

    if(value != null) {
      try {
        if(encode) {
          // Cp500 is an EBCDIC code page; without encode the platform default charset is used.
          tmpValue = UtilDataConversions.CharsToBytes("Cp500",value.toCharArray());
          }
        else {
          tmpValue = value.getBytes();
          }
        }
      catch(UnsupportedEncodingException uee) {
        }
      // An unsupported encoding leaves tmpValue empty, so the result is empty, or just a zero
      // length prefix when addLen is set.
      if (tmpValue != null) {
        len = tmpValue.length;
        if (addLen) {
          newValue = new byte[len+4];
          // The length prefix is big-endian. For three encoded bytes the result is 00 00 00 03
          // followed by those bytes, seven in all.
          newValue[0] = (byte)((len >>> 24) & 0xff);   // add in a length field to
          newValue[1] = (byte)((len >>> 16) & 0xff);   // the begining of the buffer
          newValue[2] = (byte)((len >>>  8) & 0xff);
          newValue[3] = (byte)((len >>>  0) & 0xff);
          System.arraycopy(tmpValue, 0, newValue, 4, tmpValue.length);
        } else {
          newValue = new byte[tmpValue.length];
          System.arraycopy(tmpValue, 0, newValue, 0, tmpValue.length);
        }
      }  // if tmpVlaue != null
    }  // value != null
    return newValue;
  }

//-----------------------------------------------------------------------------
// getStringProperty
// This Method obtains the property (PROP) from the List of Properties that are
// maintained by the base class for the connection implementation.
// If a property is not supported a null value is returned.
// COLLID, DATABASENAME, LOCATION and PACKAGENAME are upper-cased and padded
// to 18 characters; an SQLException is thrown if they are not set.
//
// the properties that this method can obtain are:
//   ADDTOCREATETABLE
//   COLLID
//   DATABASENAME
//   LOCATION
//   PACKAGENAME
//   PASSWORD
//   PORTNUMBER
//   SERVERNAME
//   USER
//   ADDRESSTOKEN
//   BLOCKPROTOCOL
//   CREATECONTROL
//   DATEFORMAT
//   DECIMALDELIMITER
//   DEFAULTCHARSUBTYPE
//   GRANTEE
//   ISOLATIONLEVEL
//   OWNERID
//   STRINGDELIMITER
//   TIMEFORMAT
//   VERSIONNAME
//
//-----------------------------------------------------------------------------

  public String getStringProperty (String prop) 
    throws SQLException {
    
    prop = prop.toUpperCase();

    if( prop.equals("ADDTOCREATETABLE")) {
     	return connectProps.get("addToCreateTable");
    }
        
    if( prop.equals("COLLID")) {
      return fixPropertyWidth("collectionId",connectProps.get("collectionId"),18 );
    }
    
    if( prop.equals("DATABASENAME")) {
      return fixPropertyWidth("databaseName", connectProps.get("databaseName"), 18 );
    }
    
    // In UDB-compatible mode LOCATION returns the database name, so databaseName is then the
    // required property.
    if( prop.equals("LOCATION")) {
      if( isUDBCompatible )
        return fixPropertyWidth("databaseName", connectProps.get("databaseName"), 18 );
      else
        return fixPropertyWidth("locationName", connectProps.get("locationName"), 18 );
    }
    
    if( prop.equals("PACKAGENAME")) {
      return fixPropertyWidth("packageName",connectProps.get("packageName"),18 );
    }
    
    if( prop.equals("PASSWORD")) {
       return connectProps.get("password");
    }
    
    if( prop.equals("PORTNUMBER")) {
      return connectProps.get("portNumber");
    }
    
    if( prop.equals("SERVERNAME")) {
	   	return connectProps.get("ServerName");
    }
   
    if( prop.equals("USER")) {
     	return connectProps.get("user");
    }
     
    // ADDRESSTOKEN comes from the DB2Com, not connectProps, and is null until open creates it.
    if( prop.equals("ADDRESSTOKEN")) {
     	return addressToken;
    }
    
    if( prop.equals("BLOCKPROTOCOL")) {
     	return connectProps.get("blockProtocol");
    }
    
    if( prop.equals("CREATECONTROL")) {
     	return connectProps.get("createControl");
    }
    
    if( prop.equals("DATEFORMAT")) {
     	return connectProps.get("dateFormat");
    }
    
    if( prop.equals("DECIMALDELIMITER")) {
	   	return connectProps.get("decimalDelimiter");
    }
		
    if( prop.equals("DEFAULTCHARSUBTYPE")) {
	   	return connectProps.get("defaultCharSubtype");
    }
		
    if( prop.equals("GRANTEE")) {
	   	return connectProps.get("grantee");
    }
    
    if( prop.equals("ISOLATIONLEVEL")) {
      return connectProps.get("isolationLevel");
    }
    
    if( prop.equals("OWNERID")) {
      return connectProps.get("ownerId");
    }
        
    if( prop.equals("STRINGDELIMITER")) {
      return connectProps.get("stringDelimiter");
    }
    
    if( prop.equals("TIMEFORMAT")) {
      return connectProps.get("timeFormat");
    }
    
    if( prop.equals("VERSIONNAME")) {
      return connectProps.get("versionName");
    }

  return null;
  }


//-----------------------------------------------------------------------------
// grantPackagePrivileges 
// This function grants execute on the packages created for sending
// static statements
  void grantPackagePrivileges(String[] PacketSet )
    throws SQLException {

    DB2ImplStatement stmt = (DB2ImplStatement)this.createImplStatement(1000, 1003);

    String collId = collectionId.trim();
    String packName = packageName.trim();
    // The grantee goes into the statement text as given; one statement is reused for the three
    // grants.
    String grantee = getStringProperty("GRANTEE");

    for( int i = 0; i < PacketSet.length; i++ ) {
      String grantSQL = "GRANT EXECUTE ON PACKAGE " + collId 
                      + "." + packName + PacketSet[i] + " TO " + grantee;

      stmt.resetSQL( new BaseSQL( grantSQL, quotingChar, new DB2EscapeTranslator(), exceptions));
      stmt.execute();
    }

    stmt.close();
    stmt = null;
  }


//-----------------------------------------------------------------------------
// inAutoCommit
  public boolean inAutoCommit() {
    return inAutoCommit;
  }

//------------------------------------------------------------------------------
// initSectionNumbers 
  void initSectionNumbers() {
    // Build the sections
    Object[] secs = new Object[3];

    int iSecSize = getNumberProperty("DYNAMICSECTIONS");
    // A and B get one slot per dynamic section, or 32 when DYNAMICSECTIONS is unset, zero or
    // negative. C always has exactly one slot, matching the single CALL bound for package C.
    if(iSecSize<=0) iSecSize =32 ;   // 'if DYNAMICSECTIONS are not set use the default of 32'

    section_A = new int[iSecSize];
    section_B = new int[iSecSize];
    section_C = new int[1];

    secs[0] = section_A;
    secs[1] = section_B;
    secs[2] = section_C;

    
    for( int j = 0; j < secs.length; j++ ) {

      int[] sections = (int[])secs[j];

      // Initialize the sections
      for(int i = 0; i < sections.length; i++) {
        sections[i] = DB2ImplStatement.CSR_UNUSED;
      }
    }
  }

//-----------------------------------------------------------------------------
// logon 

  private void logon()
    throws SQLException {

    try {
      String[] Db2Info = ddmDss.logonExcSat(this);
      
      if (Db2Info != null) {
        productClass = Db2Info[0];
        productName = Db2Info[1];
        productVersion = Db2Info[2];
        Db2SrvType = productClass;
      }

      // The server class reported at logon decides byte order. QDB2/NT is little-endian and
      // QDB2/6000 big-endian. Any other class is treated as MVS: big-endian, with no data encoding
      // set from file.encoding.
      if (Db2SrvType.equalsIgnoreCase("QDB2/NT")) {
        productName = "DB2/NT";
        db2Com.setDataEncoding(System.getProperty("file.encoding"),productVersion);
        db2Com.setToLittleEndian();
        }
      else if (Db2SrvType.equalsIgnoreCase("QDB2/6000")) {
        productName = "DB2/6000";
        db2Com.setDataEncoding(System.getProperty("file.encoding"),productVersion);
        db2Com.setToBigEndian();
        }
      else {//defaults
        productName = "DB2/MVS";
        db2Com.setToBigEndian();
        }

      // Access security, security check and database access follow the server-attribute exchange
      // in this order.
      ddmDss.logonAccSec( this, locationName, Db2SrvType );
      ddmDss.logonSecchk( this, Db2SrvType );
      ddmDss.logonAccrDb( this, locationName, Db2SrvType );
    }   // try open the database
    catch( SQLException e ) {
      int reasonCode = e.getErrorCode();

      // build the error message parameters
	  String target = "";
      if( isUDBCompatible )
        target = "databaseName=" + locationName.trim();
      else
        target = "locationName=" + locationName.trim();


      // ErrorParams[7] is filled below with the exception message.
      String[] ErrorParams = { user, "********",
                               serverName, portNumber, target,
                               collectionId.trim(), packageName.trim(), "" };
      // The connection is closed before the error is thrown so the DB2Com is released. The
      // password is masked in the message parameters.
      close();
      
      // Codes below -1 keep the server's SQLSTATE and code. Otherwise the error is reported as
      // SQLSTATE 08001 with code -1, using message 5001 when the exception has no text.
      if ( reasonCode < -1) {
        connectSqlState = e.getSQLState();
        String message = e.getMessage();
        ErrorParams[7] = message;
        throw exceptions.getException(5000,
                                      ErrorParams,
                                      connectSqlState,
                                      reasonCode);

      }

      boolean nullSocket = false;
      

      String drvErrstr = e.getMessage();
      connectSqlState = "08001";
      if (drvErrstr != null) {
        ErrorParams[7] = drvErrstr;
        throw exceptions.getException(5000,
                                      ErrorParams,
                                      connectSqlState, -1);
        }
      else
        throw exceptions.getException(5001,
                                      ErrorParams,
                                      connectSqlState, -1);
    }
  }

//-----------------------------------------------------------------------------
// open 
  public void open() throws SQLException {
    quotingChar = '\''; // initially set quotingChar for string properties support.
    
    // COLLID is required; if it is absent this throws before any network connection is made.
    // Values returned for it are upper-cased and blank-padded to 18 characters.
    collectionId = getStringProperty("COLLID");

    // getStringProperty throws when databaseName is unset, so the catch is the normal path for a
    // location-based connection. Only a set databaseName turns on isUDBCompatible and is used as
    // the location.
    try {
      databaseName = getStringProperty( "DATABASENAME");
      if( databaseName != null ) { // set isUDBCompatible toggle for UDB Compatibility.
        locationName = databaseName;
        isUDBCompatible = true;
      }
    } catch ( Exception e ) {
      locationName = getStringProperty( "LOCATION");
    } 


    packageName = getStringProperty( "PACKAGENAME");
    password = getStringProperty("PASSWORD");
    portNumber = getStringProperty("PORTNUMBER");
    serverName = getStringProperty("SERVERNAME");
    user = getStringProperty("USER");

    cursorsWithHold = getBooleanProperty("WITHHOLDCURSORS");
    createDefaultPackage = getBooleanProperty("CREATEPACKAGE");
    dropDefaultPackage = getBooleanProperty ("DROPPACKAGE");

    
    try {
      // DB2Com has to exist before logon(), which sets its byte order and data encoding, and
      // before addressToken is read for the ADDRESSTOKEN property.
      db2Com = new DB2Com(this, serverName, portNumber );
      addressToken = db2Com.getAddressToken();
    }
    catch(SQLException sqle) {
      throw sqle;
    }

    initSectionNumbers();

    // The table must exist before logon(): a failed logon calls close(), which walks this table.
    // createImplStatement also registers statements only once it exists.
    statements = new Hashtable();

    logon();
    
    inAutoCommit = true;          // initially auto-commit is true.


    // Binding runs before the catalog query so that a freshly bound package A can be found. A
    // failure while binding is only printed, and open continues.
    if( createDefaultPackage  ) createDefaultPackage();

    // defaults in case the package catalog entry is not found
    packageIsolation     = "CS";
    packageTotalSections = 32;

    checkPackageNameInfo();
  }


//-----------------------------------------------------------------------------
// registerStatement 
//
  protected void registerStatement(DB2ImplStatement stmt) {
    // Statements created before open builds the table are not registered. The stored value is
    // unused; the table serves as a set.
    if( statements != null ) {
      statements.put(stmt,"");
    }
  }

  
//-----------------------------------------------------------------------------
// rollback
// Rolls back the current unit of work on the server and then updates all
// registered statements.
//
  public void rollback() 
    throws SQLException {

    // As in commit, statements are updated only after the server call returns.
    ddmDss.DrdaRdbRollback( this, locationName );

    // ammend all statements that are in a transaction
    updateStatementsInTransaction( TRANS_ROLLBAK );
  }

//-----------------------------------------------------------------------------
// rollbackTransaction()
  protected void rollbackTransaction() 
    throws SQLException {
    rollback();
  }

  
//-----------------------------------------------------------------------------
// setCatalog
// This procedure is not supported for DB2 DRDA
  protected void setCatalog( String newCatalog ) throws SQLException {
    throw exceptions.getException(
      new SQLException("setCatalog() Not supported."));
  }


//-----------------------------------------------------------------------------
// setSecNum 
//
  synchronized public void setSecNum( int sec, int state, String cursorType) {
    int[] sections = getCSRSection( cursorType );

    // sec must be a 1-based number from getSecNum. Passing 0, a value above the array length or an
    // unknown cursor type throws ArrayIndexOutOfBoundsException.
    sections[sec-1] = state;
  }
  
  public void setSupportedCharSet(byte[] bcSet) {
    
    DB2BufferedDataProvider dp = new DB2BufferedDataProvider(bcSet);
    UtilByteOrderedDataReader dr = new UtilByteOrderedDataReader(dp);
    
    try {
      // Reads up to three entries of 16-bit type, codepage and value. A codepage of zero or less
      // ends the list. A short or unreadable buffer ends it silently, keeping what was already
      // read.
      for(int i = 0; i < 3; i++) {
        dr.readInt16(); // type (ignored)
        short cp = dr.readInt16(); // codepage
        short cpValue = 0;
        
        if (cp <= 0) return;
        
        cpValue = dr.readInt16(); // codepage value
        
        // Only codepages 4508, 4509 and 4510 are kept, in the SBCS, DBCS and MBCS fields; others
        // are skipped.
        if (cp == 4508) supportsSBCS = cpValue;
        if (cp == 4509) supportsDBCS = cpValue;
        if (cp == 4510) supportsMBCS = cpValue;
      }
    }
    catch(Exception e) { /* NOP */ }
  }

//-----------------------------------------------------------------------------
// setTransactionIsolation
// This function sets the transaction isolation level of the connection impl.
// this procedure is not supported for DB2 DRDA
  protected void setTransactionIsolation( int level ) throws SQLException {
    throw exceptions.getException(
      new SQLException("setTransactionIsolation() Not supported."));
  }


//-----------------------------------------------------------------------------
// startManualTransactionMode
  protected void startManualTransactionMode() 
    throws SQLException {
    inAutoCommit = false;      // since the SQL statements are going to be executed
                               // as part of a manual commit transaction.
  }


//-----------------------------------------------------------------------------
// stopManualTransactionMode
// This method switches the connection back to auto commit mode.
  protected void stopManualTransactionMode() 
    throws SQLException {
    inAutoCommit = true;
  }

  public short supportsCharSet(int cp) {
    // Returns 0 for any other codepage, or before setSupportedCharSet has stored a value.
    if (cp == 4508) return (short)supportsSBCS;
    if (cp == 4509) return (short)supportsDBCS;
    if (cp == 4510) return (short)supportsMBCS;
    else return 0;
  }
  
//-----------------------------------------------------------------------------
// updateStatementsInTransaction 
  synchronized public void updateStatementsInTransaction( int tranType ) 
    throws SQLException {
    if( statements.size() == 0 ) {
      return;
    }

    for(Enumeration enumeration  = statements.keys() ;
                    enumeration.hasMoreElements(); ) {
      DB2ImplStatement stmt = (DB2ImplStatement)enumeration.nextElement();

      stmt.updateTransaction( tranType );
    }
  }
  
  /**
   * Builds the FDO descriptor bytes for a static statement's host variables. The layout is a
   * 16-bit count, then for each parameter: precision, scale, a 32-bit length, the DB2 type, a
   * codepage, the variable name and two reserved 16-bit zeros. Any exception, including an unset
   * parameter, makes the method return null instead of throwing.
   */
  public byte[] writeStaticFdoDescriptors( BaseParameters params ) {
    DB2BufferedDataConsumer dc = new DB2BufferedDataConsumer();
    UtilByteOrderedDataWriter dw = new UtilByteOrderedDataWriter(dc);

    byte[] fdoDesc = null;

    try {
      // The count and each parameter's numeric fields are written little-endian. The writer is
      // switched to big-endian further down and back to little-endian for each parameter.
      dw.setToLittleEndian();

      // first write a fdo count
      dw.writeInt16( params.count() );

      // then for each fdo write an individual fdo descriptor
      for( int j=0; j < params.count(); j++ ) {
        Object paramValue = null;

        int scale = 0;
        boolean isNullable = true;
        boolean isNull = false;
        int idx = j+1;
        int jdbcType = 0;
        int db2Type = 0;
        int precision = 0;
        int len = 0;
        
        
        BaseParameter param = params.get(idx, 1);

        // Slot 1 holds a set value; a parameter found only in slot 2 is treated as null.
        if (param == null) {
          param = params.get(idx, 2);
          isNull = true;
        }

        if (param == null)
          throw new SQLException("Parameters (" + idx + ") Not set");

        jdbcType = param.sqlType;
        if( param.scale < 0)
          scale = 0;
        else
          scale = param.scale;

        if( (!isNull) && (param.type == BaseData.NULL)) {
          isNull = true;
        }

        // Integer.MAX_VALUE means no SQL type was given, so the type is derived from the
        // parameter's own base type.
        if(jdbcType == Integer.MAX_VALUE)
          jdbcType = ddmDss.Base2JdbcType(param.type);

        paramValue = param.getData(param.type, exceptions);

        if(paramValue == null)
          isNull = true;

        db2Type = ddmDss.JdbcToDB2Type( jdbcType, false);

        // For a null DECIMAL or NUMERIC, the precision sent is the scale plus 2, so scale 3 gives
        // 5; with scale 0 it stays 0.
        if( (jdbcType == Types.DECIMAL) || (jdbcType == Types.NUMERIC) ) {
          if( !isNull ) {
            BigDecimal dec = (BigDecimal)paramValue;
            scale = dec.scale();
            String decStr = dec.toString();

            // Precision is the length of the printed value without a leading minus sign, and the
            // decimal point is counted. For -123.45 the string has 7 characters, giving precision
            // 6 and scale 2.
            precision = decStr.length();

            // the sign is not counted in the precision
            if ( decStr.startsWith( "-" )) {
              precision--;
            }
          }
          else if ( scale > 0 ) {
            // NULL value detected but scale is set.
            precision = scale + 2;
          }
        } else {        //non numeric data types
          precision = 0;
          scale = 0;
          len = 44;
        }

        // pack the data into the buffer
        dw.setToLittleEndian();
        dw.writeInt16( precision );
        dw.writeInt16( scale );

        if( jdbcType != Types.OTHER ) {
          dw.writeInt32( 44 );
        } else {
          dw.writeInt32( 0 );
        }

        dw.writeInt16( db2Type );

        // From here the codepage, the name and the reserved fields are written big-endian.
        dw.setToBigEndian();

        if( jdbcType != Types.OTHER ) {
          dw.writeInt16(850);        // codepage Id
        } else {
          dw.writeInt16(0);
        }

        // The parameter's value read as type 1010 is used as the variable name. It is sent in the
        // platform default charset with a 4-byte length prefix; with no name only a 16-bit zero is
        // written.
        String varName = (String)param.getData( BaseData.STRING, exceptions);

        if( varName != null ) {
          dw.writeBytes( getStringBytes( varName, false, true ));
        } else {
          dw.writeInt16( 0 );
        }

        // reserved stuff...
        dw.writeInt16(0);
        dw.writeInt16(0);
      }  // for each fdo
      fdoDesc = dc.getBuffer();
    } catch (Exception e) {}
    
    return fdoDesc;
  }

}
