/*
 * Presents a BaseTypeInfos list as a type-info result set held in memory. positionCursor moves a
 * one-based cursor, and getData maps a column index to one field of the BaseTypeInfo at cursor
 * minus one, wrapping it in BaseData. close does nothing, since the rows stay in the caller's
 * list.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;

public class BaseTypeInfoImplResultSet extends BaseImplResultSet {
	private static String footprint =
		"$Revision:   1.1  $";
	private BaseTypeInfos typeInfos;

    /**
     * 0 means before the first row; getData reads entry currentCursorPos-1.
     */
    private int currentCursorPos;
    private int maxCursorPos;

    public BaseTypeInfoImplResultSet(BaseTypeInfos val) {
        typeInfos = val;

        currentCursorPos = 0;
        maxCursorPos = typeInfos.count();
    }

    public void close() throws SQLException {
    }

    public int getColumnAccess() {
        return 2;
    }

    /**
     * Columns 1 to 18 are mapped. Columns 16 and 17 always hold a null string, and any other index
     * returns null instead of a BaseData.
     */
    public BaseData getData(int colIndex, int dataIndex) throws SQLException {
        BaseTypeInfo typeInfo = typeInfos.get(currentCursorPos-1);
        BaseData data = null;

        switch (colIndex) {
        case 1:
            data = new BaseData(typeInfo.typeName);
            break;
        case 2:
            data = new BaseData(typeInfo.dataType);
            break;
        case 3:
            data = new BaseData(typeInfo.maxPrecision);
            break;
        case 4:
            data = new BaseData(typeInfo.literalPrefix);
            break;
        case 5:
            data = new BaseData(typeInfo.literalSuffix);
            break;
        case 6:
            data = new BaseData(typeInfo.createParams);
            break;
        case 7:
            data = new BaseData(typeInfo.nullable);
            break;
        case 8:
            data = new BaseData(typeInfo.caseSensitive);
            break;
        case 9:
            data = new BaseData(typeInfo.searchable);
            break;
        case 10:
            data = new BaseData(typeInfo.unsignedAttribute);
            break;
        case 11:
            data = new BaseData(typeInfo.fixedPrecScale);
            break;
        case 12:
            data = new BaseData(typeInfo.autoIncrement);
            break;
        case 13:
            data = new BaseData(typeInfo.localTypeName);
            break;
        case 14:
            data = new BaseData(typeInfo.minimumScale);
            break;
        case 15:
            data = new BaseData(typeInfo.maximumScale);
            break;
        case 16:
            data = new BaseData((String) null);
            break;
        case 17:
            data = new BaseData((String) null);
            break;
        case 18:
            data = new BaseData(typeInfo.numPrecRadix);
            break;
        }
        return data;
    }

    /**
     * Any position up to the list size is accepted; with five types, position 5 succeeds and 6
     * returns false, leaving the cursor unchanged.
     */
    public boolean positionCursor(int valPosition) throws SQLException {
        boolean canPositionCursor = false;

        if (valPosition <= maxCursorPos) {
            currentCursorPos = valPosition;
            canPositionCursor = true;
        }

        return canPositionCursor;
 	}
}
