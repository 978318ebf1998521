/*
 * Serves JDBC column metadata for the columns held by either a result set or a prepared statement,
 * which is passed in as the associate. The constructor stores the associate and takes its column
 * collection once. Each getter that takes a column number first asks the associate whether it is
 * closed, then checks the number against the collection, then returns one field of that column's
 * entry. Errors come from the shared exceptions object by numeric code.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/*
 * CLASS BaseResultSetMetaData
 *
 */
public final class BaseResultSetMetaData
		implements ResultSetMetaData
	{

	private static String footprint = "$Revision:   1.5  $";


	/*
	 * ReferencedImplementors
	 */

	protected
	    Object associate;
	/**
	 * Set once in the constructor by reference, so if the associate later assigns a new collection
	 * to its field, this object still reads the earlier one.
	 */
	protected
	    BaseColumns columns;
	/**
	 * Builds the SQLException to throw from a numeric code and an array of message arguments; used
	 * for bad column numbers and for unwrap.
	 */
	BaseExceptions exceptions;


	/*
	 * CONSTRUCTOR
	 *
	 */

	protected
	BaseResultSetMetaData(Object associate, BaseExceptions exceptions)
		{
		/*
		 * Setup references
		 */
		this.associate = associate;
		this.exceptions = exceptions;
		// Must run after associate is assigned, because setupColumns chooses which field to read
		// by the associate's runtime type.
		setupColumns();
		} // CONSTRUCTOR


	/*
	 * METHODS
	 *
	 */

	public String getCatalogName(int column)
		throws SQLException
		{
		// The closed check comes before the index check, so a closed associate reports that error
		// even when the column number is also bad.
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).catalogName;
		} // getCatalogName


	public String getColumnClassName(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		// The Java class name is derived from the column's JDBC type code by BaseData rather than
		// stored on the column.
		return BaseData.mapJDBCTypeToJavaObjectTypeName(columns.get(column).type);
		} // getColumnClassName


	public int getColumnCount()
		throws SQLException
		{
		validateClosedState();
		// No index check is needed here; the count comes straight from the shared collection.
		return columns.count();
		} // getColumnCount


	public int getColumnDisplaySize(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).displaySize;
		} // getColumnDisplaySize


	public String getColumnLabel(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).label;
		} // getColumnLabel


	public String getColumnName(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).name;
		} // getColumnName


	public int getColumnType(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).type;
		} // getColumnType


	public String getColumnTypeName(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).typeName;
		} // getColumnTypeName


	public int getPrecision(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).precision;
		} // getPrecision


	public int getScale(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).scale;
		} // getScale


	public String getSchemaName(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).schemaName;
		} // getSchemaName


	public String getTableName(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).tableName;
		} // getTableName


	public boolean isAutoIncrement(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).isAutoIncrement;
		} // isAutoIncrement


	public boolean isCaseSensitive(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).isCaseSensitive;
		} // isCaseSensitive


	public boolean isCurrency(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).isCurrency;
		} // isCurrency


	public boolean isDefinitelyWritable(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).isDefinitelyWritable;
		} // isDefinitelyWritable


	public int isNullable(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).isNullable;
		} // isNullable


	public boolean isReadOnly(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).isReadOnly;
		} // isReadOnly


	public boolean isSearchable(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).isSearchable;
		} // isSearchable


	public boolean isSigned(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).isSigned;
		} // isSigned


	public boolean isWritable(int column)
		throws SQLException
		{
		validateClosedState();
		validateColumnIndex(column);
		return columns.get(column).isWritable;
		} // isWritable


	/*
	 * INTERNAL METHODS
	 *
	 */

	private void setupColumns()
		{
		// Any associate that is not a BaseResultSet is cast to BasePreparedStatement, so the
		// constructor accepts only these two types and throws ClassCastException for any other.
		if (associate instanceof BaseResultSet)
			this.columns = ((BaseResultSet) associate).columns;
		else
			this.columns = ((BasePreparedStatement) associate).currentColumns;
		} // setupColumns


	private void validateClosedState()
		throws SQLException
		{
		if (associate instanceof BaseResultSet)
			((BaseResultSet) associate).validateClosedState();
		else
			((BasePreparedStatement) associate).validateClosedState();
		} // validateClosedState


	private void validateColumnIndex(int column)
		throws SQLException
		{
		// The collection decides which ordinals are valid; a rejected number, for example 0,
		// becomes message argument "0" under code 6007.
		if (!columns.isValidColumnOrdinal(column))
			{
			Integer columnNumber = new Integer(column);
			String[] messageArgs = { columnNumber.toString() };
			throw exceptions.getException(6007, messageArgs);
			}
		} // validateColumnIndex

  //--------------------------------------------------------------------------
  // JDBC 3.0/4.x methods. Apart from unwrap/isWrapperFor, this driver
  // supports none of them.

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Returns this object when it implements the requested interface, for example
    // ResultSetMetaData.class; otherwise it throws error 6004 naming the method.
    if (iface.isInstance(this))
      return iface.cast(this);
    throw unsupported("ResultSetMetaData.unwrap");
  }
  /**
   * Makes no closed-state check, unlike the metadata getters.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  SQLException unsupported(String methodName) {
    // Builds and returns the exception without throwing it, so the caller must throw the result
    // itself.
    return exceptions.getException(6004, new String[] { methodName });
  }
	} // CLASS BaseResultSetMetaData
