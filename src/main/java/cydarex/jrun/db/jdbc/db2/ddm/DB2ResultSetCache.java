/*
 * DB2ResultSetCache collects result-set bytes through a writer feeding a DB2BufferedDataConsumer
 * and hands them out through readBytes. Bytes from updateResulSetCache or storeCompletedColumns
 * wait in the consumer until readBytes calls resetRecordReader; when no reader exists, that takes
 * the consumer's buffer, clears the consumer and wraps the bytes in a new reader. dataLen and
 * dataRead track progress through that snapshot, and once it is used up the reader is dropped and
 * hasMoreRecords tells whether new bytes are waiting. A stored partial column is written ahead of
 * the data passed to the next updateResulSetCache call.
 */
package cydarex.jrun.db.jdbc.db2.ddm;

import cydarex.jrun.db.jdbc.db2.DB2BufferedDataConsumer;
import cydarex.jrun.db.jdbc.db2.DB2BufferedDataProvider;
import cydarex.jrun.db.jdbc.db2.DB2ImplResultSet;
import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilByteOrderedDataWriter;

import java.io.IOException;

public
class DB2ResultSetCache
{
    private static String footprint = "$Revision:   1.9  $";

    DB2ImplResultSet rsOwner;
    int rowCount;
    int dataLen;
    int dataRead;
    boolean hasMoreRecords;	
    boolean checkSQLCa;
    boolean hasPartialRow;		
    boolean hasSqlCaHeader;		
    protected byte[] dataBuffer;
    
    protected byte[] partialRecord;
    protected byte[] partialColumn;
	
    UtilByteOrderedDataReader recordReader;				

    UtilByteOrderedDataWriter rsCache;		
    DB2BufferedDataConsumer dataConsumer;
    
    /**
     * A null buffer gives dataLen 0. The initial bytes go through updateResulSetCache, and any
     * failure there is only printed, so construction always completes.
     */
    public 
    DB2ResultSetCache(DB2ImplResultSet rs,  byte[] bufferedData)
    {
       rsOwner = rs;	
       if(bufferedData != null)
          dataLen = bufferedData.length;
       else
          dataLen = 0;
       dataBuffer = bufferedData;			    
       dataRead = 0;
       hasMoreRecords = true;
       rowCount = 0;	  	   
       hasPartialRow = false;				
       dataConsumer = new DB2BufferedDataConsumer();	 	
       rsCache = new UtilByteOrderedDataWriter(dataConsumer);					
	
       // update the cache		
       try
       {
          updateResulSetCache(dataBuffer); 		    
       }
       catch(Exception e)
       {
          e.printStackTrace();
       }			
    }	
	
    public boolean
    checkSqlCa()
    {
       return checkSQLCa;
    }	
	
    public int
    getBufferLength()
    {
       return dataLen;
    }

    public int
    getReadLength()
    {
       return dataRead;
    }	

    public int
    getRecordCount()
    {
       return rowCount;
    }	

    public UtilByteOrderedDataReader
    getRecordReader() throws Exception
    {
       return recordReader;
    }		

    public boolean
    hasMoreRows()
    {
       return hasMoreRecords;
    }
	
    public void
    hasMoreRows(boolean hasRows)
    {
       hasMoreRecords = hasRows;
    }	

    public boolean
    hasPartialRow()
    {
       return hasPartialRow;
    }	

    public boolean
    hasSqlCaHeader()
    {
       return hasSqlCaHeader;
    }	
	
    public void 
    increaseRecordCount(int increase)
    {
       rowCount = rowCount + increase;
    }	

    /**
     * Passes start and end straight to the reader and returns 0 when no bytes are waiting. A
     * positive count advances dataRead, and any failure is rethrown as IOException.
     */
    public int
    readBytes(byte[] data, int start, int end)throws IOException
    {
       int read = 0;
       		  
       try
       {
          resetRecordReader();
          if(recordReader != null)
          {			  
              read = recordReader.readBytes(data, start, end);    
          }
        			  		  
          if(read > 0)		   
             updateBufferLengthRead(read);
        
       }
       catch(Exception e)
       {
          e.printStackTrace();
          throw new IOException(e.getMessage());		   
       }	
       
       return read;		  
   }	   
	   	   	   
   /**
    * Replaces the reader only when none is active, so a snapshot is read to its end before newer
    * bytes are taken up. An empty consumer leaves everything unchanged.
    */
   void
   resetRecordReader() throws Exception
   {
       byte[] data = null;
       		    	
       if(dataConsumer != null)
       {
          if( (dataConsumer != null) && (recordReader == null) )
          {
		     if(dataConsumer.getPosition() > 0)
                 data = dataConsumer.getBuffer();
             dataConsumer.clearBuffer();
          }               		  
       }  	
       
       if(data != null)
       {
          dataLen = data.length;
          dataRead = 0;
          hasMoreRecords = true;
          recordReader = new UtilByteOrderedDataReader(new DB2BufferedDataProvider(data));  
       }			
   }
   
   public void 		       	  	
   setSqlCaCheck(boolean check)
   {
       checkSQLCa = check;
   }	  
   
   public void  
   setSqlCaHeader(boolean hasSqlCa)
   {
       hasSqlCaHeader = hasSqlCa;
   }

   /**
    * Appends to the consumer without touching dataLen, so these bytes are read only after the
    * current reader is exhausted.
    */
   public void
   storeCompletedColumns(byte[] completeData) throws Exception
   {
       if(completeData != null)
           rsCache.writeBytes(completeData);			
            
       dataConsumer.getPosition();
   }	   
   
   /**
    * A non-null piece is held until the next updateResulSetCache, which writes it ahead of the new
    * data.
    */
   public void
   storePartialColumn(byte[] partialColumn) throws Exception
   {
       if(partialColumn != null)
          hasPartialRow = true;
		 
       this.partialColumn = partialColumn; 
   }   
   	
   public void	  	
   storePartialRecord(byte[] chopedRecord)
   { 
       if(chopedRecord != null)
          hasPartialRow = true;
        
       partialRecord = chopedRecord;    
   }

   /**
    * With dataLen 100, reads of 60 and then 40 bring dataRead to 100, which drops the reader.
    * hasMoreRecords then stays true only if the consumer gathered new bytes in the meantime.
    */
   public void
   updateBufferLengthRead(int read)
   {        
       dataRead = dataRead + read;
       
       if(dataRead >= dataLen)
       {
    	  hasMoreRecords = (dataConsumer != null) && (dataConsumer.getPosition() > 0);			
          recordReader = null; 
       }	       	   
   }   

   /**
    * The partial column goes first so it joins the bytes that complete it. dataLen is reset only
    * when no reader is active, because an active reader still counts against its earlier snapshot.
    * The partial state is cleared at the end because the stored column has now been written.
    */
   public void
   updateResulSetCache(byte[] bufferedData) throws Exception
   {
       int storedSize = 0;			         
           
       if(partialColumn != null)
           rsCache.writeBytes(partialColumn);
	   			
       if(bufferedData != null)
           rsCache.writeBytes(bufferedData);			
	
       storedSize = dataConsumer.getPosition();		
     
       
       if(storedSize > 0)
       {			  
          if(recordReader == null)
          {
             dataLen = storedSize;			  
             dataRead = 0;			
          }
          hasMoreRows(true);						
       }	
			
       partialColumn = null;	
       hasPartialRow = false;			   		      
   }
}
