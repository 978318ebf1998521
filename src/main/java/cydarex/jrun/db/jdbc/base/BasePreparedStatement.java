/*
 * Implements JDBC PreparedStatement on top of BaseStatement. The constructor wraps the SQL in
 * BaseSQL using the connection's quoting character and escape translator, prepares it, and sizes
 * one BaseParameters set to the parsed parameter count. Every typed setter locks the connection
 * and funnels into setObjectInternal, which checks state and index, converts the value to the Java
 * type the connection maps the target SQL type to, and stores it. The no-argument execute methods
 * call the base statement with null SQL. preImplExecute checks the bindings and hands the
 * parameter sets to the impl statement. Calendar, LOB, Ref, Array, batch and JDBC 4 setters throw.
 */
package cydarex.jrun.db.jdbc.base;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;
import java.net.URL;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.RowId;
import java.sql.SQLXML;

public class BasePreparedStatement extends BaseStatement
    implements PreparedStatement
{
    /**
     * The constructor puts exactly one BaseParameters into this vector, the same object as
     * currentParameters; setters write only currentParameters, while clearParameters and close
     * walk the whole vector.
     */
    Vector parameterSets;
    BaseParameters currentParameters;

    private static String footprint = "$Revision:   1.31  $";

    public BasePreparedStatement(
	BaseConnection connection, String sql, int resultSetType, int resultSetConcurrency)
    throws SQLException
    {
	super(connection, resultSetType, resultSetConcurrency);
	
	BaseImplStatement implStatement = getImplStatement();
	BaseSQL baseSQL = new BaseSQL(sql, 
	    getImplConnection().quotingChar,
	    connection.createEscapeTranslator(),
	    exceptions
	);
	implStatement.setSQL(baseSQL);
	// Preparing happens at construction, so a failing prepare throws before any parameter set
	// exists.
	implStatement.prepare();

	parameterSets = new Vector();
	currentParameters = new BaseParameters(baseSQL.getParameterCount());
	parameterSets.addElement(currentParameters);
    }

    public void addBatch()
    throws SQLException
    {
	// The closed-state check runs first, so any exception it raises takes precedence over the
	// unsupported-feature error 6004.
	synchronized (connection)
	{
	    validateClosedState();
	    throw exceptions.getException(
		6004, new String[] {"PreparedStatement.addBatch"}
	    );
	}
    }

    public void clearParameters()
    throws SQLException
    {
	synchronized (connection)
	{
	    validateClosedState();

	    // Input is cleared in every parameter set, not just the current one; this leaves the
	    // parameter count unchanged.
	    int ons = parameterSets.size();
	    for (int on = 0; on < ons; on++)
	    {
		BaseParameters b = (BaseParameters) parameterSets.elementAt(on);
		b.clearInput();
	    }
	}
    }

    public void close()
    throws SQLException
    {
	synchronized (connection)
	{
	    // Parameter input is released before super.close; there is no closed-state check here.
	    int ons = parameterSets.size();
	    for (int on = 0; on < ons; on++)
		((BaseParameters) parameterSets.elementAt(on)).clearInput();
	    super.close();
	}
    }

    public boolean execute()
    throws SQLException
    {
	synchronized (connection)
	{
	    // The flag lets the base statement accept null SQL and run the prepared text instead; it
	    // is set just before the call and cleared after it returns.
	    nullIsValidSQL = true;
	    boolean success = super.execute(null);
	    nullIsValidSQL = false;
	    return success;
	}
    }

    public boolean execute(String statement)
    throws SQLException
    {
	synchronized (connection)
	{
	    // SQL-string overloads reject with 6012, because the statement text is fixed at
	    // construction.
	    throw exceptions.getException(6012, "execute(String sql)");
	}
    }

    public ResultSet executeQuery(
    )
    throws SQLException
    {
	synchronized (connection)
	{
	    nullIsValidSQL = true;
	    ResultSet rs = super.executeQuery(null);
	    nullIsValidSQL = false;
	    return rs;
	}
    }

    public ResultSet executeQuery(String sql)
    throws SQLException
    {
	throw exceptions.getException(6012, "executeQuery(String sql)");
    }

    public int executeUpdate()
    throws SQLException
    {
	synchronized (connection)
	{
	    nullIsValidSQL = true;
	    int count = super.executeUpdate(null);
	    nullIsValidSQL = false;
	    return count;
	}
    }

    public int executeUpdate(String sql)
    throws SQLException
    {
	synchronized (connection)
	{
	    throw exceptions.getException(6012, "executeUpdate(String sql)");
	}
    }

    public ResultSetMetaData getMetaData()
    throws SQLException
    {
	synchronized (connection)
	{
	    validateClosedState();

	    // Column descriptions are fetched once and cached in currentColumns; null is returned when
	    // the statement describes no columns.
	    if (currentColumns == null) currentColumns = describeColumns();
	    if (currentColumns != null)
		return new BaseResultSetMetaData(this, exceptions);
	    else return null;
	}
    }

   void preImplExecute()
   throws SQLException
   {
       // Throws 6011 with state "07009" before the parameter sets are handed over if the minimal
       // bindings are missing.
       validateParameters();

       BaseImplStatement implStatement = getImplStatement();
       implStatement.setParameters(parameterSets);
   }

    public void setArray(int i, Array x)
    throws SQLException
    {
	synchronized (connection)
	{
	    throw exceptions.getException(
		6004, new String[] {"PreparedStatement.setArray"}
	    );
	}
    }

    public void setAsciiStream(int parameterIndex, InputStream x, int length)
    throws SQLException
    {
        synchronized (connection)
        {
	    // The ASCII and character stream setters pass -1 as the target SQL type, while
	    // setBinaryStream passes LONGVARBINARY; each stream is wrapped together with its declared
	    // length.
	    setObjectInternal(parameterIndex,
		new BaseInputStreamWrapper(x, length, exceptions),
		BaseData.ASCIIINPUTSTREAM,
		-1 /* type */,
		0 /* precision */);
	}
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		x,
		BaseData.BIGDECIMAL,
		Types.NUMERIC /* type */,
		0 /* precision */
	    );
	}
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		new BaseInputStreamWrapper(x, length, exceptions),
		BaseData.BINARYINPUTSTREAM,
		Types.LONGVARBINARY /* type */,
		0 /* precision */);
	}
    }

    public void setBlob(int i, Blob x)
    throws SQLException
    {
	synchronized (connection)
	{
	    throw exceptions.getException(
		6004, new String[] {"PreparedStatement.setBlob"}
	    );
	}
    }

    public void setBoolean(int parameterIndex, boolean x)
    throws SQLException
    {
	synchronized (connection)
	{
	    // A Boolean is stored as-is only if the connection maps BIT to BaseData.BOOLEAN; otherwise
	    // setObjectInternal converts it.
	    setObjectInternal(parameterIndex,
		new Boolean(x),
		BaseData.BOOLEAN,
		Types.BIT /* type */,
		0 /* precision */);
	}
    }

    public void setByte(int parameterIndex, byte x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		new Byte(x),
		BaseData.BYTE,
		Types.TINYINT /* type */,
		0 /* precision */);
	}
    }

    public void setBytes(int parameterIndex, byte[] x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		x,
		BaseData.BYTE_ARRAY,
		Types.BINARY /* type */,
		0 /* precision */);
	}
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		new BaseCharacterStreamWrapper(reader, length, exceptions),
		BaseData.CHARACTERSTREAMREADER,
		-1 /* type */,
		0 /* precision */);
	}
    }

    public void setClob(int i, Clob x)
    throws SQLException
    {
	synchronized (connection)
	{
	    throw exceptions.getException(
		6004, new String[] {"PreparedStatement.setClob"}
	    );
	}
    }

    public void setDate(int parameterIndex, Date x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		x,
		BaseData.DATE,
		Types.DATE /* type */,
		0 /* precision */);
	}
    }

    /**
     * The Calendar overloads of setDate, setTime and setTimestamp all throw 6004, while the plain
     * overloads store values normally.
     */
    public void setDate(int i, Date x, Calendar cal)
    throws SQLException
    {
	synchronized (connection)
	{
	    throw exceptions.getException(
		6004, new String[] {"PreparedStatement.setDate"}
	    );
	}
    }

    public void setDouble(int parameterIndex, double x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		new Double(x),
		BaseData.DOUBLE,
		Types.DOUBLE /* type */,
		0 /* precision */);
	}
    }

    public void setFloat(int parameterIndex, float x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		new Float(x),
		BaseData.FLOAT,
		Types.REAL /* type */,
		0 /* precision */);
	}
    }

    public void setInt(int parameterIndex, int x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		new Integer(x),
		BaseData.INTEGER,
		Types.INTEGER /* type */,
		0 /* precision */);
	}
    }

    public void setLong(int parameterIndex, long x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		new Long(x),
		BaseData.LONG,
		Types.BIGINT /* type */,
		0 /* precision */);
	}
    }

    public void setNull(int parameterIndex, int sqlType)
    	throws SQLException
    {
	synchronized (connection)
	{
	    // The NULL Java code makes setObjectInternal skip conversion, and the caller's sqlType is
	    // kept as the stored target type.
	    setObjectInternal(parameterIndex, 
		null /* value */,
		BaseData.NULL /* code */,
		sqlType,
		0 /* precision */
	    );
	}
    }

    public void setNull(int paramIndex, int sqlType, String typeName)
    throws SQLException
    {
	synchronized (connection)
	{
	 // We don't yet support user-defined data types.
	 // We will, however, support the interface declaration.
	 // So that for now, this method will be equivalent to
	 // the 1.x spec version.
	    setNull(paramIndex, sqlType);
	}
    }

    public void setObject(int parameterIndex, Object x)
    throws SQLException
    {
	synchronized (connection)
	{
	    // The Java type comes from the object itself, and an unrecognised object throws 6034; the
	    // target SQL type is the connection's mapping of that Java type, so conversion is normally
	    // not needed.
	    int javaType = BaseData.getJavaObjectType(x);
	    if (javaType == BaseData.UNKNOWN_DATA_OBJECT)
		throw exceptions.getException(6034);
	    setObjectInternal(parameterIndex,
		x,
		javaType,
		getImplStatement().implConnection.mapJavaTypeToSQLType(javaType),
		0 /* precision */
	    );
	}
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
    throws SQLException
    {
	synchronized (connection)
	{
	    int javaType = BaseData.getJavaObjectType(x);
	    if (javaType == BaseData.UNKNOWN_DATA_OBJECT)
		throw exceptions.getException(6034);
	    // With an explicit target type, the scale/length passed on is 0.
	    setObjectInternal(parameterIndex, x, javaType, targetSqlType, 0);
	}
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
    throws SQLException
    {
	synchronized (connection)
	{
	    int javaType = BaseData.getJavaObjectType(x);
	    if (javaType == BaseData.UNKNOWN_DATA_OBJECT)
		throw exceptions.getException(6034);
	    // scale is stored in the parameter's scaleOrLength slot.
	    setObjectInternal(parameterIndex, x, javaType, targetSqlType, scale);
	}
    }

    public void setObjectInternal(
	int parameterIndex, Object value, int javaType, int targetType, int scaleOrLength)
    throws SQLException
    {
	synchronized (connection)
	{
	    validateClosedState();
	    validateParameterIndex(parameterIndex);

	    Object x;
	    // inputDataType is the Java type the connection expects for targetType; the value is kept
	    // unchanged when it is null-coded or already of that type. Otherwise, for example,
	    // setObject with an Integer and Types.CHAR converts the Integer to whatever the connection
	    // maps CHAR to.
	    int inputDataType = getImplStatement().implConnection.mapSQLTypeToJavaType(targetType);
	    if (
		javaType == BaseData.NULL
		||
		javaType != BaseData.NULL && javaType == inputDataType
	    )
		x = value;
	    else
	    try
	    {
		x = BaseData.convert(value, javaType, inputDataType, exceptions);
	    }
	    catch (Exception e)
	    {
		// Only an exception whose class is exactly java.sql.SQLException is rethrown unchanged;
		// any other, including SQLException subclasses, becomes a new SQLException named after its
		// class and is reported as 6025.
		if (e.getClass().getName().compareTo("java.sql.SQLException") != 0)
		{
		    SQLException se = new SQLException(e.getClass().getName());
		    throw exceptions.getException(se, 6025);
		}

		SQLException se = (SQLException) e;
		throw se;
	    }

	    // The stored parameter records the caller's target SQL type rather than the Java type,
	    // along with the possibly converted value.
	    currentParameters.set(parameterIndex, 1, 
	        new BaseParameter(targetType, x, scaleOrLength));
    
	}
    }

    public void setRef(int i, Ref x)
    throws SQLException
    {
	synchronized (connection)
	{
	    throw exceptions.getException(
		6004, new String[] {"PreparedStatement.setRef"}
	    );
	}
    }

    public void setShort(int parameterIndex, short x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		new Short(x),
		BaseData.SHORT,
		Types.SMALLINT /* type */,
		0 /* precision */);
	}
    }

    public void setString(int parameterIndex, String x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		x,
		BaseData.STRING,
		Types.CHAR /* type */,
		0 /* precision */);
	}
    }

    public void setTime(int parameterIndex, Time x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		x,
		BaseData.TIME,
		Types.TIME /* type */,
		0 /* precision */);
	}
    }

    public void setTime(int i, Time x, Calendar cal)
    throws SQLException
    {
	synchronized (connection)
	{
	    throw exceptions.getException(
		6004, new String[] {"PreparedStatement.setTime"}
	    );
	}
    }

    public void setTimestamp(int parameterIndex, Timestamp x)
    throws SQLException
    {
	synchronized (connection)
	{
	    setObjectInternal(parameterIndex,
		x,
		BaseData.TIMESTAMP,
		Types.TIMESTAMP /* type */,
		0 /* precision */);
	}
    }

    public void setTimestamp(int i, Timestamp x, Calendar cal)
    throws SQLException
    {
	synchronized (connection)
	{
	    throw exceptions.getException(
		6004, new String[] {"PreparedStatement.setTimestamp"}
	    );
	}
    }

    public void setUnicodeStream(int parameterIndex, InputStream x, int length)
    	throws SQLException
    {
        synchronized (connection)
	{
	    throw exceptions.getException(
		6004, new String[] {"PreparedStatement.setUnicodeStream"}
	    );
	}
    }

    void validateParameterIndex(int parameterIndex)
    throws SQLException
    {
	// An index outside currentParameters' ordinals fails with 6011 and SQL state "07009".
	if (!currentParameters.isValidOrdinal(parameterIndex))
	    throw exceptions.getException(6011, "07009");
    }

    private void validateParameters ()
    throws SQLException
    {
	boolean valid;

	// A missing parameter set is treated the same as incomplete bindings and raises the same
	// 6011/"07009" error as a bad index.
	if (currentParameters == null) { valid = false; }
	else valid = currentParameters.haveMinimalBindings();

	if (valid == false)
	{
	    throw exceptions.getException(
		6011, "07009"
	    );
        }
    }

  //--------------------------------------------------------------------------
  // JDBC 4.x methods not supported by this driver.

  public void setURL(int parameterIndex, URL x) throws SQLException { throw unsupported("PreparedStatement.setURL"); }
  /**
   * These JDBC 4 overloads throw without taking the connection lock or checking closed state
   * first.
   */
  public ParameterMetaData getParameterMetaData() throws SQLException {
    throw unsupported("PreparedStatement.getParameterMetaData");
  }
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    throw unsupported("PreparedStatement.setRowId");
  }
  public void setNString(int parameterIndex, String x) throws SQLException {
    throw unsupported("PreparedStatement.setNString");
  }
  public void setNCharacterStream(int parameterIndex, Reader reader, long length)
      throws SQLException {
    throw unsupported("PreparedStatement.setNCharacterStream");
  }
  public void setNClob(int parameterIndex, NClob x) throws SQLException {
    throw unsupported("PreparedStatement.setNClob");
  }
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw unsupported("PreparedStatement.setClob");
  }
  public void setBlob(int parameterIndex, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("PreparedStatement.setBlob");
  }
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    throw unsupported("PreparedStatement.setNClob");
  }
  public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
    throw unsupported("PreparedStatement.setSQLXML");
  }
  public void setAsciiStream(int parameterIndex, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("PreparedStatement.setAsciiStream");
  }
  public void setBinaryStream(int parameterIndex, InputStream inputStream, long length)
      throws SQLException {
    throw unsupported("PreparedStatement.setBinaryStream");
  }
  public void setCharacterStream(int parameterIndex, Reader reader, long length)
      throws SQLException {
    throw unsupported("PreparedStatement.setCharacterStream");
  }
  public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
    throw unsupported("PreparedStatement.setAsciiStream");
  }
  public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
    throw unsupported("PreparedStatement.setBinaryStream");
  }
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    throw unsupported("PreparedStatement.setCharacterStream");
  }
  public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    throw unsupported("PreparedStatement.setNCharacterStream");
  }
  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    throw unsupported("PreparedStatement.setClob");
  }
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    throw unsupported("PreparedStatement.setBlob");
  }
  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    throw unsupported("PreparedStatement.setNClob");
  }
}
