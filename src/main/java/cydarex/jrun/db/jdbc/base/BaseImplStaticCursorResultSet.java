/*
 * Caches the rows of a sub result set in three temporary files so that any row can be revisited by
 * number. Rows are copied in order as the cursor moves past them. The position file gets one
 * 8-byte offset per row into the row file, and the row file gets a type and a payload for each
 * column. Stream columns have their bytes appended to the blob file. Reads seek through the
 * position and row files and rebuild one reused value array, and a read-ahead that finds no more
 * rows reports the end to the notification sink.
 */
package cydarex.jrun.db.jdbc.base;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.sql.SQLException;

public final class BaseImplStaticCursorResultSet extends BaseImplServiceResultSet
{
	static private String footprint =
		"$Revision:   1.8  $";

	private File					rowDataFileHandle;
	private RandomAccessFile		rowDataFile;
	private File					blobDataFileHandle;
	private RandomAccessFile		blobDataFile;
	private File					rowPositionFileHandle;
	private RandomAccessFile		rowPositionFile;
	/**
	 * Count of sub rows already cached; sub row n is cached only after rows 1 to n-1.
	 */
	private int                     rowsFetchedFromSubResultSet = 0;
	
	private BaseData[] rowData;

	BaseImplStaticCursorResultSet ( ) throws SQLException
	{
		setupTempFiles();
	}

	/**
	 * Writes the type, then the blob file's current length as the start offset, then, after
	 * copying the stream in 1024-byte chunks, the number of bytes copied. A NULL type records a
	 * length of 0.
	 */
	private void cacheBlob(BaseData blob) throws IOException
	{
		rowDataFile.writeInt(blob.type);
		rowDataFile.writeLong(blobDataFile.length());

		long		len = 0;

		blobDataFile.seek(blobDataFile.length());
		
        // 1019 marks a null value
        if ( blob.type != BaseData.NULL )
        {
		    InputStream blobStream = ((InputStream)blob.data);
		    int bufSize = 1024;
		    byte[] buffer = new byte[bufSize];

		    int bytesRead = blobStream.read(buffer, 0, bufSize);

		    while (bytesRead != -1)
        	{
			    blobDataFile.write(buffer, 0, bytesRead);

			    len += bytesRead;
			    bytesRead = blobStream.read(buffer, 0, bufSize);
		    }
        }

		rowDataFile.writeLong(len);
	}

	/**
	 * Appends the sub result set's current row: first its row file offset goes to the position
	 * file, then one record per column goes to the row file.
	 */
	void cacheCurrentRow() throws SQLException
	{
		try
		{
			long		curRowPos, curBlobPos;

			curRowPos = rowPositionFile.length();
			rowPositionFile.seek(curRowPos);

			curBlobPos = rowDataFile.length();
			rowDataFile.seek(curBlobPos);

			//write the location of the next row into the file holding just row pos.
			rowPositionFile.writeLong(curBlobPos);

			BaseData blob;

			for(int i = 0; i < columns.count(); i++)
			{
				BaseColumn	col = columns.get(i + 1);

				if ( BaseData.isInputStream ( col.baseDataType ) )
                {
                    // Blob
					blob = subImplResultSet.getData(i + 1, col.baseDataType);

					if(blob.type == BaseData.NULL)
					{
						rowDataFile.writeInt(BaseData.NULL);
						rowDataFile.writeInt(0);
					}
					else
					{
						cacheBlob(blob);
					}

				}	// blob
                else 
                {
                    // it's not a blob, because isInputStream returned FALSE.
                    // So, handle it as non-blob
					blob = subImplResultSet.getData(i + 1, BaseData.STRING);

					if(blob.type == BaseData.NULL)
					{
						rowDataFile.writeInt(BaseData.NULL);
						rowDataFile.writeInt(0);
					}
					else
					{
						rowDataFile.writeInt(col.baseDataType);

						String		tempData;

						tempData = (String)blob.getData(
											BaseData.STRING,
											implStatement.implConnection
												.exceptions);

						/*
						 * Use the string length to save on random I/O's.
						 */
						rowDataFile.writeInt(tempData.length());
						rowDataFile.writeChars(tempData);
					}

				}	// not a blob
			}
		} catch(IOException ie)
		{
			SQLException e = implStatement.implConnection.exceptions.getException(
				ie);
			throw implStatement.implConnection.exceptions.getException(e, 6040);
		}
	}

	public void close()
		throws SQLException
	{
		super.close();
		
		try
		{
			rowDataFile.close();
			blobDataFile.close();
			rowPositionFile.close();
			rowDataFileHandle.delete();
			blobDataFileHandle.delete();
			rowPositionFileHandle.delete();
		} catch(IOException ie) { }
	}

	private boolean fetch(int rowsDesired)
		throws SQLException
	{
		boolean	moreRows = true;

		// Only the shortfall is fetched. For example, with 5 rows cached, asking for 7 fetches 2
		// more, while asking for 4 fetches none and returns true.
		if(rowsDesired > rowsFetchedFromSubResultSet)
			moreRows = fetchAndCache(rowsDesired - rowsFetchedFromSubResultSet);

		return(moreRows);
	}

	boolean fetchAndCache(int rowsDesired)
		throws SQLException
	{
		boolean	moreRows = true;

		for(int i = 0; moreRows && i < rowsDesired; i++)
		{
			//check if there is another row and if so, position cursor on it.
			moreRows = subImplResultSet.positionCursor(rowsFetchedFromSubResultSet + 1);

			if(moreRows)
			{
				rowsFetchedFromSubResultSet++;
                cacheCurrentRow();
			}
			else
			{
	    		// Reports the number of rows cached so far as the final count.
	    		if(notificationSink != null)
			    	notificationSink.endOfResultSetReached(rowsFetchedFromSubResultSet);
			}

		}

		return(moreRows);
	}

	private void getCachedBlob(BaseData blob) throws IOException
	{
		long		blobPos;
		long		blobLength;
 
		blobPos = rowDataFile.readLong();
		blobLength = rowDataFile.readLong();

		blobDataFile.seek(blobPos);
        // The stream is given the blob file, already positioned at the blob's start, together with
        // its stored length.
        blob.data = new BaseFileChunkInputStream(blobDataFile, blobLength);
	}

	boolean getCachedRow(int curRow)
		throws SQLException
	{
		int colType;
        
		try
		{
			// curRow is 0-based here, so row 0 reads the long at byte 0 and row 2 reads the one at
			// byte 16.
			rowPositionFile.seek(curRow * 8);

			long		rowPos = rowPositionFile.readLong();

			rowDataFile.seek(rowPos);
			intializeRow();

			StringBuffer clobData = new StringBuffer();

			for(int i = 0; i < columns.count(); i++)
			{
				colType = rowDataFile.readInt();

				rowData[i].type = colType;

				/*
				 * If this is a blob...
				 */
				if ( BaseData.isInputStream ( colType ) )
                {   // blob
					getCachedBlob(rowData[i]);
				}
				else
                {
                    // not a blob
					int	len;

					len = rowDataFile.readInt();

					if ( colType != BaseData.NULL )
                    {   // not null
						clobData.setLength(0);

						/*
						 * Use the length we first saved to do the correct
						 * number of I/O's.
						 */
						for(int j = 0; j < len; j++)
						{
							clobData.append(rowDataFile.readChar());
						}

						rowData[i].data =
							BaseData.convert(clobData.toString ( ),
                        	                 BaseData.STRING,
                            	             colType,
												implStatement.implConnection.exceptions);
					}	// not null - close
					else
					{	// null
						rowData[i].data = null;
					}
				}	// not a blob - close
			}

			return(true);
		} catch(IOException ie)
		{
			SQLException e = implStatement.implConnection.exceptions
								.getException(ie);
			throw implStatement.implConnection.exceptions.getException(e, 6041);
		}
	}

	public int getColumnAccess()
	{
		return 2;
	}

	public BaseData getData(int ordinal, int baseDataType)
		throws SQLException
	{
		return(rowData[ordinal - 1]);
	}

	private void intializeRow()
	{
		if(rowData == null)
		{
			rowData = new BaseData[columns.count()];

			for(int i = 0; i < columns.count(); i++)
			{
				columns.get(i + 1);

				rowData[i] = new BaseData();
			}
		}
	}

	public boolean positionCursor(int rowNum) throws SQLException
	{	
        // Reads one row past the requested one, so the end of the sub result set is seen and
        // reported while the last row is current. For example, with 3 sub rows, positioning on 3
        // caches row 3, finds no row 4 and reports a count of 3.
        boolean foundIt = fetch ( rowNum );
        if ( foundIt )
        {	// check for the last row
        	fetch ( rowNum + 1 );
        }

		if (foundIt)
        {
        	//check that the row is in range
            if ( rowNum > rowsFetchedFromSubResultSet )
            {
            	foundIt = false;
            }
            else    // it's in range
            {	
            	// now obtain values from files
                foundIt = getCachedRow(rowNum - 1);
            }
        }

        return foundIt;
	}

	public void postSetupInitialize()
		throws SQLException
	{
		// Loads row 1 and reads ahead to row 2, so the first row is current right after setup.
		positionCursor(1);
	}

	public void setFetchSize(int fetchSize)
	{
	}

	private void setupTempFiles()
		throws SQLException
	{
		try
		{
			// Each file takes the first name made of its prefix and a counter from 0 that does not
			// already exist in the working directory.
			int td = 0;

			do
			{
				rowDataFileHandle = new File("scd_" + Integer.toString(td++));
			} while(rowDataFileHandle.exists());

			rowDataFile = new RandomAccessFile(rowDataFileHandle, "rw");

			td = 0;

			do
			{
				blobDataFileHandle = new File("scb_" + Integer.toString(td++));
			} while(blobDataFileHandle.exists());

			blobDataFile = new RandomAccessFile(blobDataFileHandle, "rw");

			td = 0;

			do
			{
				rowPositionFileHandle = new File("scp_" + Integer.toString(td++));
			} while(rowPositionFileHandle.exists());

			rowPositionFile = new RandomAccessFile(rowPositionFileHandle,
					"rw");
		}
		catch(IOException ie)
		{
			SQLException e = implStatement.implConnection.exceptions.getException(
				ie);
			throw implStatement.implConnection.exceptions.getException(e, 6039);
		}
	}
}
