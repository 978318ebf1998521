package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.jdbc.base.BaseData;
import cydarex.jrun.db.jdbc.base.BaseExceptions;
import cydarex.jrun.db.jdbc.base.BaseImplResultSet;
import cydarex.jrun.db.jdbc.db2.ddm.DB2Packet;
import cydarex.jrun.db.jdbc.db2.ddm.DB2RecordCache;
import cydarex.jrun.db.jdbc.db2.ddm.DB2ResultSetCache;
import cydarex.jrun.db.jdbc.db2.ddm.ddmDss;
import cydarex.jrun.db.jdbc.db2.ddm.ddmSqlCaGroup;
import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilByteOrderedDataWriter;

import java.sql.SQLException;

/**
 * Result set over a DB2 cursor that fills rows a block at a time; a row may span blocks, so
 * partial column data is carried between fetches in cache and rsCache.
 */
public class DB2ImplResultSet extends BaseImplResultSet 
{
    private static String footprint = "$Revision:   1.26  $";
    ddmDss               drdaApi;
    protected DB2ImplStatement               stmt;
    protected byte[]             PackageId;
    public DB2Columns           columns;
    protected int                numberOfCols;

    protected DB2RecordCache             cache;
    protected DB2ResultSetCache             rsCache;
    private SQLException recordError;
    boolean closed;
    /**
     * closed records that the server cursor was closed; isOpen gates every data access through
     * checkOpen. The two are set separately.
     */
    boolean isOpen; 

    /**
     * Guard for data access; fails once close() has run or before setup() has set isOpen.
     */
    protected void checkOpen() throws SQLException
    {
        if(!isOpen) 
        {
          throw(new SQLException("ResultSet is closed"));
        }
    }

    /**
    * Closes this <code>ResultSet</code>, which causes the DB2 server
    * to close the cursor.  The cursor can not be resused after being
    * opened.
    *
    * @exception SQLException if a database access error occurs.
    */

    public void close() throws SQLException 
    {

        // The close request goes to the server only once; setting the flag first keeps a repeated
        // close or finalize from sending it again.
        if(!isClose()){
            setCloseState(true);
            ddmDss.DrdaCloseQuery(this, stmt,PackageId); 
            
        }
        isOpen = false;
        // Clears the statement's flag so it no longer reports an active result set.
        if (stmt != null) 
            stmt.hasResultSet = false;
    }	
  
    /**
     * Closes the server cursor if the caller never did; any failure is swallowed because a
     * finalizer has no caller to report it to.
     */
    protected void finalize()
    {
        try {
            if (!isClose())   
               close();
        } catch (SQLException ex) {} 
        isOpen = false;
        rsCache = null;
        cache = null;
    }

    /**
    * Get the column descriptions
    */
    public DB2Columns getColumnDescriptions()
    {
        return columns;
    }

    
    /**
     * Returns the value of one column of the current row, wrapped with a Java object type code. A
     * null value gets code 1019, and its column type is never consulted.
     */
    public BaseData getData(int column, int requestedJavaType) throws SQLException
    {
        checkOpen();
        DB2ImplConnection con        = stmt.getConnection();
        BaseExceptions be = null;

        if(con != null)
          be   = con.exceptions;
 
        BaseData data = null;
        Object      retObj = null;
        int 	    objType = 0;
 
        try{
            // Any failure here, including a bad column index, is rethrown as SQLException carrying
            // only the message.
            DB2Column col = (DB2Column)columns.get(column);
            retObj = cache.getData(col);
 
            if (retObj == null)
                return (new BaseData(BaseData.NULL, retObj));
            // long character and long binary columns get fixed object types
            if (col.type == -1){
                objType = BaseData.ASCIIINPUTSTREAM;
            }else if (col.type == -4){
                objType = BaseData.BINARYINPUTSTREAM;
            } else {
                objType = BaseData.getJavaObjectType(retObj);
            } 

        }catch(Exception e){
            e.printStackTrace();
            throw(new SQLException(e.getMessage()));
        }

        data = new BaseData(objType, retObj);
        return data;
    }

    /**
    * Get the <code>Statement</code> associated with this <code>ResultSet</code>.
    */
    public DB2ImplStatement getStatement()
    {
        return stmt;
    }
    
    public boolean isClose(){
        return closed;
    }
       
    /**
    * Moves the cursor to the next row in this <code>ResultSet</code>
    * object. If there are no more rows left the cursor does not move.
    * <P>A <code>ResultSet</code> is open when it is returned from a
    * method in the <code>Statement</code> class.  After that, the
    * cursor is positioned before the first row.
    *
    * @return <tt>true</tt> if the new cursor position is valid,
    * <tt>false</tt> if there are no more rows.
    * @exception SQLException if a database access error occurs.
    */
    public boolean positionCursor(int ordinal) throws SQLException
    {
        checkOpen();
        boolean moreRows = false;
        boolean rowComplete = false;

        // Drops the previous row's values before assembling the next one.
        if (cache != null)
           cache.clearRecord();
           
        // First call: an empty cache marked as having no rows, so the loop below fetches from the
        // server.
        if (rsCache == null){
           rsCache = new DB2ResultSetCache(this,null);
           rsCache.hasMoreRows(false);
        }
        
        boolean readFully = false;
        rsCache.setSqlCaCheck(false);
        do {
           // A partial row always needs the rest of its data read fully; otherwise a full read is
           // used only for block cursors.
           if ((rsCache.hasPartialRow()) || 
               (rsCache.hasMoreRows())){          
               if(rsCache.hasPartialRow()){
                   readFully = true;
               } else if (!stmt.blockCursor) {
                   readFully = false;
               } else if (stmt.blockCursor) {
                   readFully = true;
               }
           }
           else {
                readFully = false;
           }
 
           // In a block cursor, a row after the first may be preceded by an SQLCA indicator, so it
           // must be checked. A partial row resumes mid-row, where there is no indicator.
           if (stmt.blockCursor && rsCache.getRecordCount() > 0){
               rsCache.setSqlCaCheck (true);
           }

           if (rsCache.hasPartialRow()) {
               rsCache.setSqlCaCheck (false);
           }
                 
           // Only asks the server for more when the local block is used up and the cursor is still
           // open. The return of DrdaCntQry is replaced by the cache state it updated.
           if ((!rsCache.hasMoreRows()) && (!closed)){
                moreRows = ddmDss.DrdaCntQry(this, PackageId, false, readFully, ordinal);
                moreRows = rsCache.hasMoreRows();

                if (moreRows) {
                    if (rsCache.getRecordCount() > 0){
                        rsCache.setSqlCaCheck (false);
                    }
                            
                    if (rsCache.hasSqlCaHeader()){
                        rsCache.setSqlCaCheck (true);
                    }
                    
                    rowComplete = setRecordCache();
                }
           } else if (rsCache.hasMoreRows()) {            
                rowComplete=setRecordCache();
           }
           if (recordError != null) {
               SQLException err = recordError;
               recordError = null;
               throw err;
           }
           moreRows = rowComplete;

           // An incomplete row with pending partial data still counts as more rows, so the loop
           // runs again to fetch the remainder.
           if ((!rowComplete) && 
               (rsCache.hasPartialRow()))
              moreRows = true;
            
           if (rsCache.hasMoreRows())
              moreRows = true;

       } while (moreRows && !rowComplete &&
                !rowComplete);
        return moreRows;
    }


    public void setCloseState(boolean closeState) {
        closed = closeState;
    }

    
    /**
     * Tries to assemble the current row from the block data. Returns true only when every column
     * is complete. On error it marks the cache empty, records the error for positionCursor to
     * raise, and returns false.
     */
    public boolean setRecordCache () {
        boolean foundRecord = false;
        byte[] nextRecord = null;
        
        try { 
           boolean gotCompletedRow = false;
           int[] len = new int[2]; len[0] = 0; len[1] = 0;
           if (!rsCache.hasMoreRows()){
              return false;       
           }
           DB2BufferedDataConsumer dc = new DB2BufferedDataConsumer();
           UtilByteOrderedDataWriter dw = new UtilByteOrderedDataWriter(dc);
           byte[] nullBytes = new byte[2];
           int startAtColumn = 0;
           DB2Columns cols = null;
        
           if (cache != null){
              // Resumes after the columns already completed for a row split across blocks. A full
              // count means the last row finished, so the next row starts at column 0.
              startAtColumn = cache.getCompletedColumnCount();
              cols          = cache.getDesc();
              
              if (startAtColumn >= columns.count())
                 startAtColumn = 0;
           } else {
              cols = columns;
           }
           // When the SQLCA is to be checked, read the indicator byte; any value
           // other than 0xff means an SQLCA follows, so parse it and return 'false'.
           if (rsCache.checkSqlCa() &&
                                !rsCache.hasPartialRow()){
              if (rsCache.hasSqlCaHeader()){
                 rsCache.setSqlCaHeader(false);
              }
              
              int readNext = 0;
              // Determine if the next byte is '0xff'.
              if (rsCache.hasMoreRows())
                 readNext = rsCache.readBytes (nullBytes,0,1);
              // A 0xff first byte means row data follows. Any other byte starts an SQLCA; SQLCODE
              // 100 there means end of data.
              if ((((int)nullBytes[0]) & 0xff) != 255) {
              // If the first byte is not 0xff, then the row was already complete
              // and we should parse out any warnings and return false. 
                 UtilByteOrderedDataReader dr = rsCache.getRecordReader();
                 ddmSqlCaGroup sqlCa = DB2Packet.processSqlCa(dr, DB2Com.dataEncoding);
                 if(sqlCa.getSqlCode() == 100){
                     foundRecord = false;
                     rsCache.hasMoreRows(false);
                 }
                 stmt.setSqlCa(sqlCa); 
            
                 return foundRecord;
              }
        
              // Reads the second indicator byte. If the block ends here, both bytes are saved and
              // the SQLCA flag is set, so the next block resumes correctly.
              if (rsCache.hasMoreRows())
                 readNext = rsCache.readBytes (nullBytes,1,1);
              // If the indicator bytes were all that was left (it's a partial row)
              // we need to store them so they are kept for the next block.
              if (!rsCache.hasMoreRows()){
                  rsCache.storePartialColumn (nullBytes);
                  rsCache.setSqlCaHeader(true);
              }

              if (!rsCache.hasMoreRows()){
                 return false; 
              }
           }
           // Appends the column data from startAtColumn onward. A false result means the block ran
           // out mid-row, and the partial columns are still stored.
           gotCompletedRow = DB2Packet.computeColumnOffSets(columns,rsCache, dw,
                                       columns.count(), startAtColumn);
                   
           if (gotCompletedRow){
              nextRecord = dc.getBuffer();
              
              if (cache == null){  
                  cache = new DB2RecordCache (this, columns, nextRecord);
              } else {
                  cache.storeCompletedColumns(nextRecord);
              }
              int complete = cache.getCompletedColumnCount();
              
              // The row counts as found, and the record count grows, only when all columns are
              // present.
              if (complete == columns.count()){
                 foundRecord = true;
                 rsCache.increaseRecordCount(1);
              }
              else
                 foundRecord = false;
              
           } else if (!gotCompletedRow){
               byte[] nextRecordData = dc.getBuffer();
               if (cache == null){  
                  cache = new DB2RecordCache (this, columns, nextRecordData);
               } else {
                  cache.storeCompletedColumns(nextRecordData);
               }           
               foundRecord = false;
           } else {
               foundRecord = false;
           }
        } catch (Exception ioe) { 
           ioe.printStackTrace();
           recordError = new SQLException(ioe.getMessage());
           rsCache.hasMoreRows(false);
           foundRecord = false;
        }
        return foundRecord;
    }

   
    /**
     * Appends a newly received block to the existing cache, or creates the cache from the first
     * block. Update failures are raised as SQLException.
     */
    public void setResultSetCache(byte[] blockData, boolean isChain)
    throws SQLException {
        if (rsCache != null){
            try {
                rsCache.updateResulSetCache(blockData);
            } catch (Exception e){
                e.printStackTrace();
                throw new SQLException(e.getMessage());
            }
        } else {
            rsCache = new DB2ResultSetCache(this,blockData);
        }
    }

  
    /**
     * Must be called before any data access; it is the only place that opens the result set.
     */
    public void setup (DB2ImplStatement stmt, DB2Columns colDesc, 
                            byte[] packageCsn)
    throws SQLException 
    {
        this.stmt = stmt;
        PackageId = packageCsn;
        columns = colDesc;
        numberOfCols  = columns.count();
        isOpen = true;
    }
}
