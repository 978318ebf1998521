/*
 * Holds the descriptive metadata for one result set column in public fields, and maps a
 * java.sql.Types code to display size, precision, scale and the BaseData type that conversions
 * use. initializeFields sets neutral defaults, and setType then overwrites only the values each
 * type defines.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.DatabaseMetaData;
import java.sql.Types;

/**
  * Stores metadata about a result set column.
  *
  */

public class BaseColumn {

    private static String footprint =
 	    "$Revision:   1.8  $";

    public	String		catalogName;
    public	int			displaySize;
    public	String		label;
    public	String		name;
    public	int			type;
    public	String		typeName;
    public	int    		precision;
    public	int			scale;
    public	String		schemaName;
    public	String		tableName;
    public	boolean		isAutoIncrement;
    public	boolean		isCaseSensitive;
    public	boolean		isCurrency;
    public	boolean		isDefinitelyWritable;
    public	int    		isNullable;
    public	boolean		isReadOnly;
    public	boolean		isWritable;
    public	boolean		isSearchable;
    public	boolean		isHidden;
    public	boolean		isSigned;

	/**
	 * The BaseData conversion type for this column. initializeFields never sets it, so it keeps
	 * its previous value (zero for a new column) when setType meets an unsupported or unknown
	 * type.
	 */
	public	int			baseDataType;

	//Constructor.
    public BaseColumn() {
    	initializeFields();
    }

    /**
     * Defaults are applied first, so setType can rely on zeroed sizes for types it leaves unsized.
     */
    public BaseColumn(int type) {
        initializeFields();
        setType(type);
    }

    public void initializeFields() {
		// Default values.
		catalogName = 			"";					// Not applicable.
		this.label = 			null;
		this.name = 			null;
		typeName = 				"";					// Not applicable.
		schemaName = 			"";					// Not applicable.
		tableName = 			"";					// Not applicable.
		isAutoIncrement = 		false;
		isCaseSensitive = 		false;
		isCurrency = 			false;
		isDefinitelyWritable = 	false;
		isWritable = 			true;
		isReadOnly =			false;
		// An int rather than a boolean, because it holds one of the DatabaseMetaData nullability
		// constants.
		isNullable =			DatabaseMetaData.columnNullableUnknown;
		isSearchable = 			true;
		isHidden =				false;

		displaySize = 			0;
		precision = 			0;
		scale = 				0;
		
		isSigned = 				true;
    }

	/**
	 * Sizes are written only for fixed-width types. NUMERIC, DECIMAL, CHAR, VARCHAR, binary and
	 * null types keep whatever sizes were already set.
	 */
	public void setType(int type) {
		
		this.type = type;
		
		switch(type) {
			case Types.BIT:
				displaySize = 1;
				precision = 1;
				baseDataType = BaseData.BOOLEAN;
				break;
			case Types.TINYINT:
				displaySize = 4;
				precision = 3;
				scale = 0;
				baseDataType = BaseData.SHORT;
				break;
			case Types.SMALLINT:
				displaySize = 6;
				precision = 5;
				scale = 0;
				baseDataType = BaseData.SHORT;
				break;
			// For the integer types the display size is the precision plus one character for a
			// sign. For example, INTEGER has 10 digits, and with a sign it needs 11 characters.
			case Types.INTEGER:
				displaySize = 11;
				precision = 10;
				scale = 0;
				baseDataType = BaseData.INTEGER;
				break;
			case Types.BIGINT:
				displaySize = 20;
				precision = 19;
				scale = 0;
				baseDataType = BaseData.INTEGER;
				break;
			case Types.FLOAT:
				displaySize = 22;
				precision = 15;
				scale = 0;
				baseDataType = BaseData.FLOAT;
				break;
			case Types.REAL:
				displaySize = 13;
				precision = 7;
				scale = 0;
				baseDataType = BaseData.FLOAT;
				break;
			case Types.DOUBLE:
				displaySize = 22;
				precision = 15;
				scale = 0;
				baseDataType = BaseData.DOUBLE;
				break;
			case Types.NUMERIC:
				baseDataType = BaseData.BIGDECIMAL;
				break;
			case Types.DECIMAL:
				baseDataType = BaseData.BIGDECIMAL;
				break;
			case Types.CHAR:
				baseDataType = BaseData.STRING;
				break;
			case Types.VARCHAR:
				baseDataType = BaseData.STRING;
				break;
			case Types.LONGVARCHAR:
				baseDataType = BaseData.ASCIIINPUTSTREAM;
				break;
			case Types.DATE:
				displaySize = 10;
				precision = 10;
				scale = 0;
				baseDataType = BaseData.DATE;
				break;
			// A scale of 9 allows nine fractional digits. hh:mm:ss takes 8 characters, the point
			// adds 1 and the fraction adds 9, for 18 in total.
			case Types.TIME:
				displaySize = 18;
				precision = 18;
				scale = 9;
				baseDataType = BaseData.TIME;
				break;
			// yyyy-mm-dd hh:mm:ss takes 19 characters, plus a point and 9 fractional digits, for
			// 29 in total.
			case Types.TIMESTAMP:
				displaySize = 29;
				precision = 29;
				scale = 9;
				baseDataType = BaseData.TIMESTAMP;
				break;
			case Types.BINARY:
				baseDataType = BaseData.BYTE_ARRAY;
				break;
			case Types.VARBINARY:
				baseDataType = BaseData.BYTE_ARRAY;
				break;
			case Types.LONGVARBINARY:
				baseDataType = BaseData.BINARYINPUTSTREAM;
				break;
			case Types.NULL:
				baseDataType = BaseData.NULL;
				break;

			// Only a console message is printed; type is still stored and baseDataType is left as
			// it was.
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.DISTINCT:
			case Types.STRUCT:
			case Types.ARRAY:
			case Types.BLOB:
			case Types.CLOB:
			case Types.REF:
				System.out.flush();
				System.out.println("BaseColumn Constructor - Unsupported Type.");
				break;
			default:
				System.out.flush();
				System.out.println("BaseColumn Constructor - Unknown Type.");
				break;
		}// Switch
		
	} // setType
}
