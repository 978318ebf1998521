/*
 * Implements the index-based CallableStatement calls on top of the prepared-statement base.
 * registerOutParameter stores a typed, empty BaseParameter in the output slot of currentParameters
 * for an index. Each typed getter then fetches that slot, records whether it holds a null for
 * wasNull, and converts its data through BaseParameter.getData. Every supported method locks the
 * connection object, so statements sharing one connection never run these steps at the same time.
 * executeUpdate drains every result of the call and adds up the update counts. Array, Blob, Clob,
 * Ref, the calendar variants and every by-name setter or getter throw instead of doing work.
 */
package cydarex.jrun.db.jdbc.base;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLXML;

/**
  * This class defines methods used for calling database stored procedures.
  *
  * Methods in this class implement the JDBC Callable Statement API. Please
  * refer to it for methods not covered in this documentation.
  */

public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement {

    private static String footprint =
 	    "$Revision:   1.13  $";

    /**
     * Shared by all the index-based getters: each successful lookup overwrites it, and wasNull
     * reads it back. It tracks only the most recent lookup on this statement, so calling wasNull
     * after two getters reports the second one.
     */
    boolean lastGetWasNull = false;

    /**
     * Adds no state of its own; the escaped SQL, cursor type and concurrency all go to the
     * prepared-statement base, which owns them.
     */
    public BaseCallableStatement(BaseConnection connection,String escapedSQL,int resultSetType,int concurrencyType) throws SQLException {
        super(connection,escapedSQL,resultSetType,concurrencyType);
    }

    /**
     * A stored procedure can yield several update counts and result sets in any order, so a single
     * count is not enough. The loop walks every result and keeps only the sum of the update
     * counts. Example: the call yields update count 3, then a result set, then update count 2,
     * then nothing more; the result is 3 + 2 = 5. A call that yields only result sets returns 0.
     */
    public int executeUpdate() throws SQLException {
        int updateCount = 0;
        
        // Holding the connection lock across execute and every getMoreResults keeps another
        // statement on the same connection from taking results in the middle of the drain.
        synchronized (connection) {
        	
        	boolean executeResult = false;
        	int intTemp;
        	int intTotalUpdateCount = 0;
        	int intResultSetCount = 0;
            ResultSet resultSet = null;

        	// The boolean is true when the first result is a result set and false when it is an
        	// update count or there are no results.
        	executeResult = this.execute();
            
        	while(true) {
        		// Result sets contribute nothing to the total. They are closed so that the walk
        		// can go on to the next result.
        		if (executeResult == true) {
					// If this is a result set...close it
					resultSet = this.getResultSet();
					resultSet.close();
        		} else {
					intTemp = this.getUpdateCount();
					// A false result together with an update count of -1 is the JDBC signal that
					// no results remain, and it is the only way out of the loop.
					if (intTemp == -1) {
						break;
					} else {
						// The total is a plain int sum, so very large counts would wrap around.
						intTotalUpdateCount = intTotalUpdateCount + intTemp;
					}
        		}
        		// Moves to the next result and returns true if it is a result set. This sets up
        		// the next pass of the loop, which then chooses between closing it and reading a
        		// count.
        		executeResult = this.getMoreResults();
        	}
        	updateCount = intTotalUpdateCount;
        } // synchronized
        return(updateCount);
    } // executeUpdate

    /**
     * Common lookup for all the typed getters. It checks the index first, then takes the
     * registered output parameter for that index. An index that passes the check but has no output
     * parameter stored fails with SQLState 07009, so a getter called before registerOutParameter
     * for that index never returns a default value.
     */
    BaseParameter getAndValidateOutParameter(int parameterIndex) throws SQLException {
        BaseParameter outParameter = null;
        // Runs before the slot lookup, so an index out of range is reported by the validation and
        // never reaches currentParameters.
        validateParameterIndex(parameterIndex);
        // 2 selects the output parameter slot
        outParameter = currentParameters.get(parameterIndex,2);
        if(outParameter == null) {
            throw exceptions.getException(6011,"07009");
        }
        return(outParameter);
    }

    /**
     * Always throws the not-supported error for this method name. It does not check whether the
     * statement is closed first.
     */
    public Array getArray(int parameterIndex) throws SQLException {
        synchronized (this.connection) {
            String arguments[] = {	"CallableStatement.getArray" };
            throw exceptions.getException(6004,arguments);
        }
    }

    /**
     * Follows the same pattern as every typed getter. It takes the lock, rejects a closed
     * statement, fetches the output parameter, records the null flag, then asks the parameter to
     * convert its data to the requested BaseData type.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        BigDecimal	result = null;
        synchronized (this.connection) {
            // Comes before the index lookup, so on a closed statement the closed error wins even
            // when the index is also bad.
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            // The null flag comes from the parameter's type field, not from its data. It is set
            // before conversion, so if getData throws, wasNull still describes this parameter.
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result = (BigDecimal)outParameter.getData(BaseData.BIGDECIMAL,exceptions);
        }
        return(result);
    }

    /**
     * Differs from the single-argument form only in passing scale on to getData, which does the
     * rounding or rescaling.
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
        BigDecimal	result = null;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result = (BigDecimal)outParameter.getData(BaseData.BIGDECIMAL,scale,exceptions);
        }
        return(result);
    }

    public Blob getBlob(int parameterIndex) throws SQLException {
        synchronized (this.connection) {
            String arguments[] = {	"CallableStatement.getBlob" };
            throw exceptions.getException(6004,arguments);
        }
    }

    /**
     * The boolean, byte, short, int, long, float and double getters unbox the converted wrapper
     * object into the primitive they return.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        boolean	result = false;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result = ((Boolean)outParameter.getData(BaseData.BOOLEAN,exceptions)).booleanValue();
        }
        return(result);
    }

    public byte getByte(int parameterIndex) throws SQLException {
        byte	result = 0;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result = ((Byte)outParameter.getData(BaseData.BYTE,exceptions)).byteValue();
        }
        return(result);
    }

    /**
     * Returns the converted array itself; the getter makes no copy of its own.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        byte[] result=null;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result =(byte[])outParameter.getData(BaseData.BYTE_ARRAY,exceptions);
        }
        return(result);
    }

    public Clob getClob(int parameterIndex) throws SQLException {
        synchronized (this.connection) {
            String arguments[] = {	"CallableStatement.getClob" };
            throw exceptions.getException(6004,arguments);
        }
    }

    public Date getDate(int parameterIndex) throws SQLException {
        Date	result = null;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result =(Date)outParameter.getData(BaseData.DATE,exceptions);
        }
        return(result);
    }


    /**
     * The calendar-based date, time and timestamp getters do not read the parameter. After the
     * closed-state check they always throw the not-supported error.
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        synchronized (this.connection) {
            this.validateClosedState();
            String arguments[] = {	"CallableStatement.getDate" };
            throw exceptions.getException(6004,arguments);
        }
    }

    public double getDouble(int parameterIndex) throws SQLException {
        double	result = 0;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result = ((Double)outParameter.getData(BaseData.DOUBLE,exceptions)).doubleValue();
        }
        return(result);
    }

    public float getFloat(int parameterIndex) throws SQLException {
        float	result = 0;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result = ((Float)outParameter.getData(BaseData.FLOAT,exceptions)).floatValue();
        }
        return(result);
    }

    public int getInt(int parameterIndex) throws SQLException {
        int	result = 0;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result = ((Integer)outParameter.getData(BaseData.INTEGER,exceptions)).intValue();
        }
        return(result);
    }

    public long getLong(int parameterIndex) throws SQLException {
        long	result = 0;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result = ((Long)outParameter.getData(BaseData.LONG,exceptions)).longValue();
        }
        return(result);
    }

    /**
     * Returns the stored data object with no conversion, so its Java class is whatever was placed
     * in the output parameter.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        Object	result = null;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result = outParameter.data;
        }
        return(result);
    }

    /**
     * The type map is ignored and the call is passed to the single-argument getObject. Custom type
     * mappings therefore have no effect.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        Object	result=null;
        synchronized (this.connection) {
            // Java monitors are re-entrant, so taking the connection lock again inside getObject
            // does not block this thread.
            result = this.getObject(parameterIndex);
        }

        return(result);
    }

    /**
     * Like getArray, getBlob and getClob, this skips the closed-state check and always throws.
     */
    public Ref getRef(int parameterIndex) throws SQLException {
        synchronized (this.connection) {
            String arguments[] = {	"CallableStatement.getRef" };
            throw exceptions.getException(6004,arguments);
        }
    }

    public short getShort(int parameterIndex) throws SQLException {
        short	result = 0;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result = ((Short)outParameter.getData(BaseData.SHORT,exceptions)).shortValue();
        }
        return(result);
    }

    public String getString(int parameterIndex) throws SQLException {
        String	result = null;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result =(String)outParameter.getData(BaseData.STRING,exceptions);
        }
        return(result);
    }

    public Time getTime(int parameterIndex) throws SQLException {
        Time	result = null;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result =(Time)outParameter.getData(BaseData.TIME,exceptions);
        }
        return(result);
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        synchronized (this.connection) {
            this.validateClosedState();
            String arguments[] = { "CallableStatement.getTime" };
            throw exceptions.getException(6004,arguments);
        }
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        Timestamp	result = null;
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter outParameter = getAndValidateOutParameter(parameterIndex);
            lastGetWasNull = outParameter.type == BaseData.NULL;
            result =(Timestamp)outParameter.getData(BaseData.TIMESTAMP,exceptions);
        }
        return(result);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        synchronized (this.connection) {
            this.validateClosedState();
            String arguments[] = { "CallableStatement.getTimestamp" };
            throw exceptions.getException(6004,arguments);
        }
    }

    /**
     * Registering the same index again replaces the earlier entry, because set overwrites the
     * output slot. The caller's sqlType is kept in the parameter, and its type field is
     * overwritten with the connection's mapping of that SQL type. The typed getters test that type
     * field for null.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
        synchronized (this.connection) {
            this.validateClosedState();
            // The data starts as null. Until something fills it, getObject returns null for this
            // index.
            BaseParameter tmpParameter = new BaseParameter(sqlType,null);
            // The mapping is looked up through the implementation statement's connection, so it
            // can differ between the connection classes that getConnection in BaseClassUtility can
            // load.
            tmpParameter.type = getImplStatement().implConnection.mapSQLTypeToJavaType(sqlType);
            // Slot 2 is the same slot that getAndValidateOutParameter reads, which is what links
            // registration to the getters.
            currentParameters.set(parameterIndex,2,tmpParameter);
        }
    }

    /**
     * Identical to the two-argument form except that the scale is stored in the parameter, where
     * the scaled conversion can use it.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
        synchronized (this.connection) {
            this.validateClosedState();
            BaseParameter tmpParameter = new BaseParameter(sqlType,null,scale);
            tmpParameter.type = getImplStatement().implConnection.mapSQLTypeToJavaType(sqlType);
            currentParameters.set(parameterIndex,2,tmpParameter);
        }
    }

    /**
     * The type name is dropped, and registration goes through the two-argument form with only the
     * SQL type.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
        synchronized (this.connection) {
            this.registerOutParameter(parameterIndex, sqlType);
        }
    }

    /**
     * Reports only the flag left by the last index-based getter. Calling it before any getter
     * returns false, its initial value.
     */
    public boolean wasNull() throws SQLException {
        synchronized (this.connection) {
            this.validateClosedState();
            return(lastGetWasNull);
        }
	} // wasNull

  //--------------------------------------------------------------------------
  // JDBC 4.x methods not supported by this driver.

  public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    // From here on, every method that takes a parameter name throws the error built by the
    // inherited unsupported helper, labelled with the method name. None of them takes the
    // connection lock or checks the closed state.
    throw unsupported("CallableStatement.registerOutParameter");
  }
  public void registerOutParameter(String parameterName, int sqlType, int scale)
      throws SQLException {
    throw unsupported("CallableStatement.registerOutParameter");
  }
  public void registerOutParameter(String parameterName, int sqlType, String typeName)
      throws SQLException {
    throw unsupported("CallableStatement.registerOutParameter");
  }
  /**
   * getURL also throws, even though it takes an index, so URL output parameters cannot be read.
   */
  public URL getURL(int parameterIndex) throws SQLException { throw unsupported("CallableStatement.getURL"); }
  public void setURL(String parameterName, URL x) throws SQLException { throw unsupported("CallableStatement.setURL"); }
  public void setNull(String parameterName, int length) throws SQLException {
    throw unsupported("CallableStatement.setNull");
  }
  public void setBoolean(String parameterName, boolean x) throws SQLException {
    throw unsupported("CallableStatement.setBoolean");
  }
  public void setByte(String parameterName, byte x) throws SQLException {
    throw unsupported("CallableStatement.setByte");
  }
  public void setShort(String parameterName, short x) throws SQLException {
    throw unsupported("CallableStatement.setShort");
  }
  public void setInt(String parameterName, int length) throws SQLException {
    throw unsupported("CallableStatement.setInt");
  }
  public void setLong(String parameterName, long length) throws SQLException {
    throw unsupported("CallableStatement.setLong");
  }
  public void setFloat(String parameterName, float x) throws SQLException {
    throw unsupported("CallableStatement.setFloat");
  }
  public void setDouble(String parameterName, double x) throws SQLException {
    throw unsupported("CallableStatement.setDouble");
  }
  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
    throw unsupported("CallableStatement.setBigDecimal");
  }
  public void setString(String parameterName, String x) throws SQLException {
    throw unsupported("CallableStatement.setString");
  }
  public void setBytes(String parameterName, byte[] x) throws SQLException {
    throw unsupported("CallableStatement.setBytes");
  }
  public void setDate(String parameterName, Date x) throws SQLException {
    throw unsupported("CallableStatement.setDate");
  }
  public void setTime(String parameterName, Time x) throws SQLException {
    throw unsupported("CallableStatement.setTime");
  }
  public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
    throw unsupported("CallableStatement.setTimestamp");
  }
  public void setAsciiStream(String parameterName, InputStream inputStream, int length)
      throws SQLException {
    throw unsupported("CallableStatement.setAsciiStream");
  }
  public void setBinaryStream(String parameterName, InputStream inputStream, int length)
      throws SQLException {
    throw unsupported("CallableStatement.setBinaryStream");
  }
  public void setObject(String parameterName, Object x, int targetSqlType, int scale)
      throws SQLException {
    throw unsupported("CallableStatement.setObject");
  }
  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
    throw unsupported("CallableStatement.setObject");
  }
  public void setObject(String parameterName, Object x) throws SQLException {
    throw unsupported("CallableStatement.setObject");
  }
  public void setCharacterStream(String parameterName, Reader reader, int length)
      throws SQLException {
    throw unsupported("CallableStatement.setCharacterStream");
  }
  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
    throw unsupported("CallableStatement.setDate");
  }
  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
    throw unsupported("CallableStatement.setTime");
  }
  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
    throw unsupported("CallableStatement.setTimestamp");
  }
  public void setNull(String parameterName, int length, String x) throws SQLException {
    throw unsupported("CallableStatement.setNull");
  }
  public String getString(String parameterName) throws SQLException {
    throw unsupported("CallableStatement.getString");
  }
  public boolean getBoolean(String parameterName) throws SQLException {
    throw unsupported("CallableStatement.getBoolean");
  }
  public byte getByte(String parameterName) throws SQLException { throw unsupported("CallableStatement.getByte"); }
  public short getShort(String parameterName) throws SQLException { throw unsupported("CallableStatement.getShort"); }
  public int getInt(String parameterName) throws SQLException { throw unsupported("CallableStatement.getInt"); }
  public long getLong(String parameterName) throws SQLException { throw unsupported("CallableStatement.getLong"); }
  public float getFloat(String parameterName) throws SQLException { throw unsupported("CallableStatement.getFloat"); }
  public double getDouble(String parameterName) throws SQLException {
    throw unsupported("CallableStatement.getDouble");
  }
  public byte[] getBytes(String parameterName) throws SQLException { throw unsupported("CallableStatement.getBytes"); }
  public Date getDate(String parameterName) throws SQLException { throw unsupported("CallableStatement.getDate"); }
  public Time getTime(String parameterName) throws SQLException { throw unsupported("CallableStatement.getTime"); }
  public Timestamp getTimestamp(String parameterName) throws SQLException {
    throw unsupported("CallableStatement.getTimestamp");
  }
  public Object getObject(String parameterName) throws SQLException {
    throw unsupported("CallableStatement.getObject");
  }
  public BigDecimal getBigDecimal(String parameterName) throws SQLException {
    throw unsupported("CallableStatement.getBigDecimal");
  }
  public Object getObject(String parameterName, Map<String,Class<?>> map) throws SQLException {
    throw unsupported("CallableStatement.getObject");
  }
  public Ref getRef(String parameterName) throws SQLException { throw unsupported("CallableStatement.getRef"); }
  public Blob getBlob(String parameterName) throws SQLException { throw unsupported("CallableStatement.getBlob"); }
  public Clob getClob(String parameterName) throws SQLException { throw unsupported("CallableStatement.getClob"); }
  public Array getArray(String parameterName) throws SQLException { throw unsupported("CallableStatement.getArray"); }
  public Date getDate(String parameterName, Calendar cal) throws SQLException {
    throw unsupported("CallableStatement.getDate");
  }
  public Time getTime(String parameterName, Calendar cal) throws SQLException {
    throw unsupported("CallableStatement.getTime");
  }
  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
    throw unsupported("CallableStatement.getTimestamp");
  }
  public URL getURL(String parameterName) throws SQLException { throw unsupported("CallableStatement.getURL"); }
  /**
   * RowId, NClob, SQLXML, NString and the character-stream readers are not supported either,
   * whether the parameter is given by index or by name.
   */
  public RowId getRowId(int parameterIndex) throws SQLException { throw unsupported("CallableStatement.getRowId"); }
  public RowId getRowId(String parameterName) throws SQLException { throw unsupported("CallableStatement.getRowId"); }
  public void setRowId(String parameterName, RowId x) throws SQLException {
    throw unsupported("CallableStatement.setRowId");
  }
  public void setNString(String parameterName, String x) throws SQLException {
    throw unsupported("CallableStatement.setNString");
  }
  public void setNCharacterStream(String parameterName, Reader reader, long length)
      throws SQLException {
    throw unsupported("CallableStatement.setNCharacterStream");
  }
  public void setNClob(String parameterName, NClob x) throws SQLException {
    throw unsupported("CallableStatement.setNClob");
  }
  public void setClob(String parameterName, Reader reader, long length) throws SQLException {
    throw unsupported("CallableStatement.setClob");
  }
  public void setBlob(String parameterName, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("CallableStatement.setBlob");
  }
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
    throw unsupported("CallableStatement.setNClob");
  }
  public NClob getNClob(int parameterIndex) throws SQLException { throw unsupported("CallableStatement.getNClob"); }
  public NClob getNClob(String parameterName) throws SQLException { throw unsupported("CallableStatement.getNClob"); }
  public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
    throw unsupported("CallableStatement.setSQLXML");
  }
  public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw unsupported("CallableStatement.getSQLXML"); }
  public SQLXML getSQLXML(String parameterName) throws SQLException {
    throw unsupported("CallableStatement.getSQLXML");
  }
  public String getNString(int parameterIndex) throws SQLException {
    throw unsupported("CallableStatement.getNString");
  }
  public String getNString(String parameterName) throws SQLException {
    throw unsupported("CallableStatement.getNString");
  }
  public Reader getNCharacterStream(int parameterIndex) throws SQLException {
    throw unsupported("CallableStatement.getNCharacterStream");
  }
  public Reader getNCharacterStream(String parameterName) throws SQLException {
    throw unsupported("CallableStatement.getNCharacterStream");
  }
  /**
   * Reading an output parameter as a character stream is not supported. String data can be read
   * with getString instead.
   */
  public Reader getCharacterStream(int parameterIndex) throws SQLException {
    throw unsupported("CallableStatement.getCharacterStream");
  }
  public Reader getCharacterStream(String parameterName) throws SQLException {
    throw unsupported("CallableStatement.getCharacterStream");
  }
  public void setBlob(String parameterName, Blob x) throws SQLException {
    throw unsupported("CallableStatement.setBlob");
  }
  public void setClob(String parameterName, Clob x) throws SQLException {
    throw unsupported("CallableStatement.setClob");
  }
  public void setAsciiStream(String parameterName, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("CallableStatement.setAsciiStream");
  }
  public void setBinaryStream(String parameterName, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("CallableStatement.setBinaryStream");
  }
  public void setCharacterStream(String parameterName, Reader reader, long length)
      throws SQLException {
    throw unsupported("CallableStatement.setCharacterStream");
  }
  public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException {
    throw unsupported("CallableStatement.setAsciiStream");
  }
  public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException {
    throw unsupported("CallableStatement.setBinaryStream");
  }
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
    throw unsupported("CallableStatement.setCharacterStream");
  }
  public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
    throw unsupported("CallableStatement.setNCharacterStream");
  }
  public void setClob(String parameterName, Reader reader) throws SQLException {
    throw unsupported("CallableStatement.setClob");
  }
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
    throw unsupported("CallableStatement.setBlob");
  }
  public void setNClob(String parameterName, Reader reader) throws SQLException {
    throw unsupported("CallableStatement.setNClob");
  }
  /**
   * The typed getObject forms throw too, so the only way to get an untyped output value is the
   * index-based getObject.
   */
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
    throw unsupported("CallableStatement.getObject");
  }
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
    throw unsupported("CallableStatement.getObject");
  }
}
