package cydarex.jrun.db.jdbc.base;

/**
 * One row of the emulated type-info result set (DatabaseMetaData.getTypeInfo),
 * one field per column; columns 16 and 17 are always null.
 */
public class BaseTypeInfo {
	private static String footprint =
		"$Revision:   1.0  $";

	/**
	 * Wrapper types let any column be null. Fields follow the result set's columns 1 to 15, and
	 * numPrecRadix is column 18.
	 */
	public String typeName;
	public Short dataType;
	public Integer maxPrecision;
	public String literalPrefix;
	public String literalSuffix;
	public String createParams;
	public Short nullable;
	public Boolean caseSensitive;
	public Short searchable;
	public Boolean unsignedAttribute;
	public Boolean fixedPrecScale;
	public Boolean autoIncrement;
	public String localTypeName;
	public Short minimumScale;
	public Short maximumScale;
	public Integer numPrecRadix;

    public BaseTypeInfo() {
    }
}
