package cydarex.jrun.db.jdbc.db2;

import java.sql.SQLException;

/**
 * DB2 implementation of database metadata.
 *
 * @see cydarex.jrun.db.jdbc.base.BaseImplDatabaseMetaData
 */
public class DB2ImplDatabaseMetaData extends cydarex.jrun.db.jdbc.base.BaseImplDatabaseMetaData {
    private static String footprint = "$Revision:   1.38  $";

    protected cydarex.jrun.db.jdbc.base.BaseExceptions exceptions;

    /**
     * Catalog name, taken from the LOCATION property of the connection.
     */
    public String catalogName = " ";

    /**
     * The padding spaces keep the keyword apart from the text joined on either side.
     */
    public static String UNION_ALL = " UNION ALL ";

    public DB2ImplDatabaseMetaData() throws SQLException {
        super();
    }

    /**
     * Chunks the parameters from the filter descriptor into individual strings into a String[].
     *
     * This special version of the base class method also handles escape characters, and sets the
     * like clause indicator in the filter descriptor. In the case where an empty string pattern is
     * provided, it is replace with a null.
     *
     *
     * @param fd
     *            A list of parameters that can be used in SQL.
     * @param startIdx
     *            The ordinal position of the first parameter to consider
     * @param endIdx
     *            The ordinal position of the last parameter to consider
     *
     * @return An array of the String parameters
     */
    public static String[] buildParameterSet(
            cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd, int startIdx, int endIdx) {
        int count = fd.getRestrictionCount();
        String[] restrictionSet = null;
        String checkEmpty = null;
        int scapeIdx = -1;
        int i;
        int setCount = 0;

        // A positive endIdx selects the explicit range startIdx..endIdx. For example, startIdx 2
        // and endIdx 4 give an array of 3 entries filled from restrictions 2, 3 and 4. Otherwise
        // every restriction from ordinal 1 on is taken, which is how a call with 0, 0 reads the
        // whole descriptor.
        if (endIdx > 0) {
            // Process an explicitly entered set of parameter values.
            count = (endIdx - startIdx) + 1;
            restrictionSet = new String[count];
            // From here on count is the exclusive loop bound, not the array size. With endIdx 4 it
            // becomes 5, so the loop stops after ordinal 4.
            count = endIdx + 1;
        } else if (count > 0) {
            // Process all parameters
            restrictionSet = new String[count];
            // Restriction ordinals are 1-based, so the full-set case starts at 1 and raises the
            // bound by one. Three restrictions give an array of 3 and a loop over ordinals 1 to 3.
            startIdx = 1;
            count += 1;
        }

        // Slot setCount of the result always matches ordinal startIdx + setCount. Callers rely on
        // this when they pair the array with their filterIndex arrays. With no restrictions and
        // endIdx 0 the array stays null and the loop does not run.
        for (i = startIdx; i < count; i++) {
            Object restriction = fd.getRestriction(i);
            // Only String, Integer and Boolean restrictions are converted. Any other type, or a
            // null restriction, leaves the slot null, and joinParameterSet then adds no condition
            // for that column.
            if (restriction instanceof String) {
                restrictionSet[setCount] = (String) restriction;
            } else if (restriction instanceof java.lang.Integer) {
                restrictionSet[setCount] = java.lang.Integer.toString(((Integer) restriction).intValue());
            } else if (restriction instanceof java.lang.Boolean) {
                restrictionSet[setCount] = ((Boolean) restriction).toString();
            }
            // Only pattern-flagged restrictions are inspected. Plain values keep their flag and
            // text unchanged.
            if (fd.isPattern(i) && (restrictionSet[setCount] != null)) {
                checkEmpty = restrictionSet[setCount].trim();
                // A blank or all-space pattern is dropped entirely. Its flag is cleared and the
                // slot becomes null, so no condition is generated for it.
                if (checkEmpty.length() <= 0) {
                    fd.setPattern(i, false);
                    restrictionSet[setCount] = null;
                }

                if (restrictionSet[setCount] != null) {
                    scapeIdx = -1;
                    scapeIdx = restrictionSet[setCount].indexOf("\\%");
                    if (scapeIdx < 0) {
                        scapeIdx = restrictionSet[setCount].indexOf("%");
                    }
                    // The pattern flag stays set only when the value holds a '%'. A pattern
                    // without a wildcard is turned into an equality test, so "EMP" gives "= ?" and
                    // "EMP%" gives "LIKE ?".
                    if (scapeIdx >= 0) {
                        fd.setPattern(i, true);
                    } else {
                        fd.setPattern(i, false);
                    }
                }
            }
            // setCount advances even when the slot stays null, which keeps slot positions tied to
            // ordinals.
            setCount++;
        }

        return restrictionSet;
    }

    /**
     * Builds the SQL describing a table's optimal set of columns that uniquely identifies a row.
     * The results are ordered by SCOPE.
     *
     * <P>
     * Each column description has the following columns:
     * <OL>
     * <LI><B>SCOPE</B> short => actual scope of result <BR>
     * <LI><B>COLUMN_NAME</B> String => column name
     * <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
     * <LI><B>TYPE_NAME</B> String => Data source dependent type name
     * <LI><B>COLUMN_SIZE</B> int => precision
     * <LI><B>BUFFER_LENGTH</B> int => not used
     * <LI><B>DECIMAL_DIGITS</B> short => scale
     * <LI><B>PSEUDO_COLUMN</B> short => is this a pseudo column like an Oracle ROWID
     * <UL>
     * <LI> bestRowUnknown - scope is not known
     * <LI> bestRowTemporary - valid for remainder of current session
     * <LI> bestRowTransaction - valid for remainder of current transaction
     * <LI> bestRowSession - valid for remainder of current session
     * </UL>
     * </OL>
     *
     * @return SQL string; each row is a column description
     */
    public String getBestRowIdentifierString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        // Every prefix carries its own leading " AND" because every base query below ends in a
        // complete condition, and this text is appended directly after it.
        String[] bestRowIdParams = new String[] { " AND CT.TABSCHEMA ", " AND CT.TABNAME " };
        // Restrictions 10 and 11 hold the schema and table. filterIndex must list the same
        // ordinals in the same order so that each slot meets its own pattern flag.
        String[] restricSet = buildParameterSet(fd, 10, 11);
        int[] filterIndex = new int[] { 10, 11 };
        // Restriction 1 must be an Integer scope and restriction 12 a Boolean nullable flag. A
        // null or other type fails the cast or unboxing.
        int iScope = ((Integer) fd.getRestriction(1)).intValue();
        boolean bNullable = ((Boolean) fd.getRestriction(12)).booleanValue();
        String scopeStr = "";
        String nullStr = "";

        String GET_BEST_ROWID_NULL_Y = "SELECT 0, CT.COLNAME, 0, CT.TYPENAME, CT.LENGTH, 0, CT.SCALE, 0 " +
            "FROM  SYSCAT.COLUMNS CT " + "WHERE 1 = 1";

        String GET_BEST_ROWID_NULL_N = "SELECT 1, CT.COLNAME, 0, CT.TYPENAME, CT.LENGTH, 0, CT.SCALE, 0 " +
            "FROM  SYSCAT.COLUMNS CT " + "WHERE CT.NULLS = 'N'";

        String GET_BEST_ROWID_TRANS = "SELECT 1, CT.COLNAME, 0, CT.TYPENAME, CT.LENGTH, 0, CT.SCALE,1 " +
            "FROM SYSCAT.COLUMNS CT, SYSCAT.KEYCOLUSE CU " + "WHERE CU.TABSCHEMA = CT.TABSCHEMA " +
            "AND CU.TABNAME = CT.TABNAME AND CU.COLNAME = CT.COLNAME";

        String GET_BEST_ROWID_SESSN = "SELECT 2, CT.COLNAME, 0, CT.TYPENAME, CT.LENGTH, 0, CT.SCALE, 1 " +
            "FROM SYSCAT.INDEXES IT, SYSCAT.COLUMNS CT " +
            "WHERE IT.TABSCHEMA = CT.TABSCHEMA AND IT.TABNAME = CT.TABNAME " +
            "AND (IT.UNIQUERULE = 'P' OR IT.UNIQUERULE = 'U')";

        // The filter is joined before removeAllRestrictions on the next line, because
        // joinParameterSet still reads the pattern flags from fd.
        String GET_BEST_ROWID_PARAMS = joinParameterSet(fd, bestRowIdParams, restricSet, filterIndex);
        String GET_BEST_ROWID_ORDER = " ORDER BY 1 FOR FETCH ONLY";
        fd.removeAllRestrictions();

        String bestRowIdStr = null;

        // Nullable columns are admitted only for scope 0 with nullable requested. Every other
        // combination lists NOT NULL columns only.
        if (bNullable && iScope == 0) {
            bestRowIdStr = GET_BEST_ROWID_NULL_Y + GET_BEST_ROWID_PARAMS;
        } else {
            bestRowIdStr = GET_BEST_ROWID_NULL_N + GET_BEST_ROWID_PARAMS;
        }

        // Scope 1 adds key columns and scope 2 adds primary or unique index columns. Each branch
        // is joined with UNION ALL and repeats the filter, because every SELECT needs its own
        // WHERE conditions.
        if (iScope == 1) {
            bestRowIdStr += UNION_ALL + GET_BEST_ROWID_TRANS + GET_BEST_ROWID_PARAMS;
        }
        if (iScope == 2) {
            bestRowIdStr += UNION_ALL + GET_BEST_ROWID_SESSN + GET_BEST_ROWID_PARAMS;
        }
        // The ORDER BY goes last because it has to follow the final UNION ALL branch to apply to
        // the whole result.
        bestRowIdStr += GET_BEST_ROWID_ORDER;
        return bestRowIdStr;
    }

    /**
     * Builds the SQL retrieving the catalog names available in this database. The results are
     * ordered by catalog name.
     *
     * <P>
     * The catalog column is:
     * <OL>
     * <LI><B>TABLE_CAT</B> String => catalog name
     * </OL>
     *
     * @return SQL string; each row has a single String column that is a catalog name
     */
    public String getCatalogString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        // The catalog list is the distinct schemas whose names contain SYS.
        String GET_CATALOG_UDB = "SELECT DISTINCT TABSCHEMA FROM SYSCAT.TABLES WHERE TABSCHEMA LIKE '%SYS%' ORDER BY 1 FOR FETCH ONLY";
        return GET_CATALOG_UDB;
    }

    /**
     * Builds the SQL describing the access rights for a table's columns.
     *
     * <P>
     * Only privileges matching the column name criteria are returned. They are ordered by
     * COLUMN_NAME and PRIVILEGE.
     *
     * <P>
     * Each privilige description has the following columns:
     * <OL>
     * <LI><B>TABLE_CAT</B> String => table catalog (may be <code>null</code>)
     * <LI><B>TABLE_SCHEM</B> String => table schema (may be <code>null</code>)
     * <LI><B>TABLE_NAME</B> String => table name
     * <LI><B>COLUMN_NAME</B> String => column name
     * <LI><B>GRANTOR</B> => grantor of access (may be <code>null</code>)
     * <LI><B>GRANTEE</B> String => grantee of access
     * <LI><B>PRIVILEGE</B> String => name of access (SELECT, INSERT, UPDATE, REFRENCES, ...)
     * <LI><B>IS_GRANTABLE</B> String => "YES" if grantee is permitted to grant to others; "NO" if
     * not; <code>null</code> if unknown
     * </OL>
     *
     * @return SQL string; each row is a column privilege description
     *
     */
    public String getColumnPrivilegeString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        String[] colPrivParams = new String[] { " AND TABSCHEMA ", " AND TABNAME ", " AND COLNAME " };
        // Restrictions 2 to 4 hold the schema, table and column name, and filterIndex repeats
        // those ordinals in the same order.
        String[] restricSet = buildParameterSet(fd, 2, 4);
        int[] filterIndex = new int[] { 2, 3, 4 };

        String GET_UPD_PRIV_YES = "SELECT ' ',TABSCHEMA, TABNAME, COLNAME, GRANTOR, GRANTEE, 'UPDATE', 'YES' " +
            "FROM SYSCAT.COLAUTH " + "WHERE GRANTABLE LIKE '%G%'";

        String GET_REF_PRIV_YES = "SELECT ' ',TABSCHEMA, TABNAME, COLNAME, GRANTOR, GRANTEE, 'REFERENCE', 'YES' " +
            "FROM SYSCAT.COLAUTH " + "WHERE GRANTABLE LIKE '%G%'";

        String GET_COL_PRIV_PARAMS = joinParameterSet(fd, colPrivParams, restricSet, filterIndex);
        String GET_COL_PRIV_ORDER = " ORDER BY 4, 7 FOR FETCH ONLY";
        fd.removeAllRestrictions();
        // Both privilege SELECTs carry the same column filter, and the combined result is ordered
        // by COLUMN_NAME and PRIVILEGE.
        String proColStr = GET_UPD_PRIV_YES + GET_COL_PRIV_PARAMS + UNION_ALL + GET_REF_PRIV_YES +
            GET_COL_PRIV_PARAMS + GET_COL_PRIV_ORDER;
        return proColStr;
    }

    /**
     * Builds the SQL describing table columns available in a catalog. Only column descriptions
     * matching the schema, table and column name criteria are returned. They are ordered by
     * TABLE_SCHEM, TABLE_NAME and ORDINAL_POSITION.
     * <P>
     * Each column description has the following columns:
     * <OL>
     * <LI><B>TABLE_CAT</B> String => table catalog (may be <code>null</code>)
     * <LI><B>TABLE_SCHEM</B> String => table schema (may be <code>null</code>)
     * <LI><B>TABLE_NAME</B> String => table name
     * <LI><B>COLUMN_NAME</B> String => column name
     * <LI><B>DATA_TYPE</B> short => SQL type from java.sql.Types
     * <LI><B>TYPE_NAME</B> String => Data source dependent type name
     * <LI><B>COLUMN_SIZE</B> int => column size. For char or date types this is the maximum number
     * of characters, for numeric or decimal types this is precision.
     * <LI><B>BUFFER_LENGTH</B> is not used.
     * <LI><B>DECIMAL_DIGITS</B> int => the number of fractional digits
     * <LI><B>NUM_PREC_RADIX</B> int => Radix (typically either 10 or 2)
     * <LI><B>NULLABLE</B> int => is NULL allowed?
     * <UL>
     * <LI> columnNoNulls - might not allow NULL values
     * <LI> columnNullable - definitely allows NULL values
     * <LI> columnNullableUnknown - nullability unknown
     * </UL>
     * <LI><B>REMARKS</B> String => comment describing column (may be <code>null</code>)
     * <LI><B>COLUMN_DEF</B> String => default value (may be <code>null</code>)
     * <LI><B>SQL_DATA_TYPE</B> int => unused
     * <LI><B>SQL_DATETIME_SUB</B> int => unused
     * <LI><B>CHAR_OCTET_LENGTH</B> int => for char types the maximum number of bytes in the column
     * <LI><B>ORDINAL_POSITION</B> int => index of column in table (starting at 1)
     * <LI><B>IS_NULLABLE</B> String => "NO" means column definitely does not allow NULL values; "YES"
     * means the column might allow NULL values. An empty string means nobody knows.
     * </OL>
     *
     * @return SQL string; each row is a column description
     */
    public String getColumnString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        String[] columnsParamsUDB = new String[] { " AND TABSCHEMA ", " AND TABNAME ", " AND COLNAME " };
        String[] restricSet = buildParameterSet(fd, 2, 4);
        int[] filterIndex = new int[] { 2, 3, 4 };
        // 0 JDBC - catalogName=TABLE_CAT
        // 1 JDBC - schemaName=TABLE_SCHEM, 2 JDBC - tableName=TABLE_NAME,
        // DB2-TBNAME
        // 3 JDBC - columnName=COLUMN_NAME, DB2-TBNAME, DB2-NAME, DB2-QUALIFIER
        // 4 JDBC - dataType=DATA_TYPE, 5 JDBC - typeName=TYPE_NAME, DB2-COLTYPE
        // 6 JDBC - columnSize=COLUMN_SIZE, DB2-LENGTH, DB2-SCALE
        // 7 JDBC - bufferLength=BUFFER_LENGTH, 8 JDBC - decimalDigits=DECIMAL_DIGITS
        // 9 JDBC - numPrecRadix=NUM_PREC_RADIX, , CHAR(10)
        // 10 JDBC - nullable=NULLABLE
        // 11 JDBC - remarks=REMARKS,
        // 12 JDBC - columnDef=COLUMN_DEF DB2-DEFAULT
        // 13 JDBC - sqlDataType=SQL_DATA_TYPE,
        // 14 JDBC - sqlDatetimeSub=SQL_DATETIME_SUB
        // 15 JDBC - charOctetLength=CHAR_OCTET_LENGTH
        // 16 JDBC - ordinalPosition=ORDINAL_POSITION, ORDINAL - DB2-COLNO
        // 17 JDBC - isNullable=IS_NULLABLE

        String GET_COLUMNS_UDB_Y = "SELECT ' ', TABSCHEMA, TABNAME, COLNAME, 0, TYPENAME, LENGTH, 0, SCALE, 10, 1, REMARKS, DEFAULT, 0, " +
            "0, 0, COLNO, 'YES' " +
            "FROM SYSCAT.COLUMNS " + "WHERE NULLS LIKE '%Y%'";

        String GET_COLUMNS_UDB_N = "SELECT ' ', TABSCHEMA, TABNAME, COLNAME, 0, TYPENAME, LENGTH, 0, SCALE, 10, 0, REMARKS, DEFAULT, 0, " +
            "0, 0, COLNO, 'NO' " +
            "FROM SYSCAT.COLUMNS " + "WHERE NULLS LIKE '%N%'";

        String GET_COLUMNS_MVS_Y = "SELECT ' ', TBCREATOR, TBNAME, NAME, COLTYPE, ' ', " +
            "LENGTH, 0, SCALE, 10, 1, REMARKS, 0, 0, 0, 0, " + "COLNO, 'YES' " + "FROM SYSIBM.SYSCOLUMNS " +
            "WHERE TBNAME LIKE ? AND TBCREATOR LIKE ? AND NAME LIKE ? AND NULLS LIKE '%Y%'";

        String GET_COLUMNS_MVS_N = "SELECT ' ', TBCREATOR, TBNAME, NAME, COLTYPE, " +
            "' ', LENGTH, 0, SCALE, 10, 0, REMARKS, 0, 0, " + "0, 0, COLNO, 'NO' " + "FROM SYSIBM.SYSCOLUMNS" +
            " WHERE TBNAME LIKE ? AND TBCREATOR LIKE ?" + " AND NAME LIKE ? AND NULLS LIKE '%N%'";

        String GET_COLUMNS_PARAMS_UDB = joinParameterSet(fd, columnsParamsUDB, restricSet, filterIndex);
        // Position 17 is COLNO, so rows of each table keep their column order.
        String GET_COLUMNS_ORDER = " ORDER BY 2, 3, 17 FOR FETCH ONLY";
        fd.removeAllRestrictions();

        // Nullable and non-nullable columns come from two SELECTs that differ only in the NULLS
        // test and the IS_NULLABLE literal.
        String getColStr = GET_COLUMNS_UDB_Y + GET_COLUMNS_PARAMS_UDB + UNION_ALL + GET_COLUMNS_UDB_N +
            GET_COLUMNS_PARAMS_UDB + GET_COLUMNS_ORDER;
        return getColStr;
    }

    /**
     * Builds the SQL describing the foreign key columns of a table that reference the primary key
     * columns of another table. The results are ordered by FKTABLE_SCHEM, FKTABLE_NAME and
     * KEY_SEQ.
     *
     * <P>
     * Each foreign key column description has the following columns:
     * <OL>
     * <LI><B>PKTABLE_CAT</B> String => primary key table catalog (may be <code>null</code> )
     * <LI><B>PKTABLE_SCHEM</B> String => primary key table schema name (may be <code>null</code> )
     * <LI><B>PKTABLE_NAME</B> String => primary key table name
     * <LI><B>PKCOLUMN_NAME</B> String => primary key column name
     * <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (or <code>null</code> )
     * <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema name (or <code>null</code> )
     * <LI><B>FKTABLE_NAME</B> String => foreign key table name
     * <LI><B>FKCOLUMN_NAME</B> String => foreign key column name
     * <LI><B>KEY_SEQ</B> short => sequence number within foreign key
     * <LI><B>UPDATE_RULE</B> short => What happens to foreign key when primary is updated:
     * <UL>
     * <LI> importedNoAction - do not allow update of primary key if it has been imported
     * <LI> importedKeyCascade - change imported key to agree with primary key update
     * <LI> importedKeySetNull - change imported key to NULL if its primary key has been updated
     * <LI> importedKeySetDefault - change imported key to default values if its primary key has been
     * updated
     * <LI> importedKeyRestrict - same as importedKeyNoAction (for ODBC 2.x compatibility)
     * </UL>
     * <LI><B>DELETE_RULE</B> short => What happens to the foreign key when primary is deleted.
     * <UL>
     * <LI> importedKeyNoAction - do not allow delete of primary key if it has been imported
     * <LI> importedKeyCascade - delete rows that import a deleted key
     * <LI> importedKeySetNull - change imported key to NULL if its primary key has been deleted
     * <LI> importedKeyRestrict - same as importedKeyNoAction (for ODBC 2.x compatibility)
     * <LI> importedKeySetDefault - change imported key to default if its primary key has been
     * deleted
     * </UL>
     * <LI><B>FK_NAME</B> String => foreign key name (may be <code>null</code> )
     * <LI><B>PK_NAME</B> String => primary key name (may be <code>null</code> )
     * <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key constraints be deferred
     * until commit
     * <UL>
     * <LI> importedKeyInitiallyDeferred - see SQL92 for definition
     * <LI> importedKeyInitiallyImmediate - see SQL92 for definition
     * <LI> importedKeyNotDeferrable - see SQL92 for definition
     * </UL>
     * </OL>
     *
     * @return SQL string; each row is a foreign key column description
     */
    public String getCrossReferenceString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        // This array lines up with the restrictions from ordinal 1 on, because
        // buildParameterSet(fd, 0, 0) reads all of them. Slot 1 is restriction 2 (PK schema) and
        // slot 4 is restriction 5 (FK schema). The empty entries sit at the catalog ordinals 1 and
        // 4.
        String[] crossRefParams = new String[] { "", " AND RT.REFTABSCHEMA ", " AND RT.REFTABNAME ", "", " AND RT.TABSCHEMA ", " AND RT.TABNAME " };
        String[] restricSet = buildParameterSet(fd, 0, 0);
        // A -1 here makes joinParameterSet skip the catalog slots. Ordinals 2, 3, 5 and 6 must
        // match the positions of their prefixes in crossRefParams.
        int[] filterIndex = new int[] { -1, 2, 3, -1, 5, 6 };
        String GET_CROSS_REF_A = "SELECT ' ', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, " +
            "' ', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,3, 3, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE KT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = KT.TABSCHEMA " +
            "AND IT.TABNAME = KT.TABNAME " + "AND KT.TABSCHEMA = RT.REFTABSCHEMA " +
            "AND KT.TABNAME = RT.REFTABNAME " + "AND RT.DELETERULE = 'A'";

        String GET_CROSS_REF_C = "SELECT ' ', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, " +
            "' ', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,3, 0, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE KT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = KT.TABSCHEMA " +
            "AND IT.TABNAME = KT.TABNAME " + "AND KT.TABSCHEMA = RT.REFTABSCHEMA " +
            "AND KT.TABNAME = RT.REFTABNAME " + "AND RT.DELETERULE = 'C'";

        String GET_CROSS_REF_N = "SELECT ' ', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, " +
            "' ', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,3, 2, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE KT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = KT.TABSCHEMA " +
            "AND IT.TABNAME = KT.TABNAME " + "AND KT.TABSCHEMA = RT.REFTABSCHEMA " +
            "AND KT.TABNAME = RT.REFTABNAME " + "AND RT.DELETERULE = 'N'";

        String GET_CROSS_REF_R = "SELECT ' ', RT.REFTABSCHEMA, RT.REFTABNAME, RT.PK_COLNAMES, " +
            "' ', RT.TABSCHEMA, RT.TABNAME, RT.FK_COLNAMES, KT.COLSEQ,3, 1, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE KT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = KT.TABSCHEMA " +
            "AND IT.TABNAME = KT.TABNAME " + "AND KT.TABSCHEMA = RT.REFTABSCHEMA " +
            "AND KT.TABNAME = RT.REFTABNAME " + "AND RT.DELETERULE = 'R'";

        String GET_CROSS_REF_PARAMS = joinParameterSet(fd, crossRefParams, restricSet, filterIndex);
        // ORDER BY 6, 7, 9 sorts by FK schema, FK table and key sequence, which are result
        // positions rather than names.
        String GET_CROSS_REF_ORDER = " ORDER BY 6, 7, 9 FOR FETCH ONLY";
        fd.removeAllRestrictions();

        // One SELECT is built per delete rule ('A', 'C', 'N', 'R'). Each carries the same filter,
        // and the rule is reported as a constant in the eleventh column.
        String crossRefKeys = GET_CROSS_REF_A + GET_CROSS_REF_PARAMS + UNION_ALL + GET_CROSS_REF_C + GET_CROSS_REF_PARAMS + UNION_ALL + GET_CROSS_REF_N +
            GET_CROSS_REF_PARAMS + UNION_ALL + GET_CROSS_REF_R + GET_CROSS_REF_PARAMS + GET_CROSS_REF_ORDER;

        return crossRefKeys;
    }

    /**
     * Builds the SQL describing the foreign key columns that reference a table's primary key
     * columns. The results are ordered by FKTABLE_SCHEM, FKTABLE_NAME and KEY_SEQ.
     *
     * <P>
     * Each foreign key column description has the following columns:
     * <OL>
     * <LI><B>PKTABLE_CAT</B> String => primary key table catalog (may be <code>null</code> )
     * <LI><B>PKTABLE_SCHEM</B> String => primary key table schema name (may be <code>null</code> )
     * <LI><B>PKTABLE_NAME</B> String => primary key table name
     * <LI><B>PKCOLUMN_NAME</B> String => primary key column name
     * <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (or <code>null</code> )
     * <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema name (or <code>null</code> )
     * <LI><B>FKTABLE_NAME</B> String => foreign key table name
     * <LI><B>FKCOLUMN_NAME</B> String => foreign key column name
     * <LI><B>KEY_SEQ</B> short => sequence number within foreign key
     * <LI><B>UPDATE_RULE</B> short => What happens to foreign key when primary is updated:
     * <UL>
     * <LI> importedKeyCascade - change imported key to agree with primary key update
     * <LI> importedKeyRestrict - do not allow update of primary key if it has been imported
     * <LI> importedKeySetNull - change imported key to NULL if its primary key has been updated
     * </UL>
     * <LI><B>DELETE_RULE</B> short => What happens to the foreign key when primary is deleted.
     * <UL>
     * <LI> importedKeyCascade - delete rows that import a deleted key
     * <LI> importedKeyRestrict - do not allow delete of primary key if it has been imported
     * <LI> importedKeySetNull - change imported key to NULL if its primary key has been deleted
     * </UL>
     * <LI><B>FK_NAME</B> String => foreign key name (may be <code>null</code> )
     * <LI><B>PK_NAME</B> String => primary key name (may be <code>null</code> )
     * <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key constraints be deferred
     * until commit
     * <UL>
     * <LI> importedKeyInitiallyDeferred - see SQL92 for definition
     * <LI> importedKeyInitiallyImmediate - see SQL92 for definition
     * <LI> importedKeyNotDeferrable - see SQL92 for definition
     * </UL>
     * </OL>
     *
     * @return SQL string; each row is a foreign key column description
     */
    public String getExportedKeysString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        String[] exportedKeysParams = new String[] { " AND IT.DEFINER ", " AND IT.TABNAME " };
        // Restrictions 2 and 3 filter the primary-key side on the index definer and table.
        String[] restricSet = buildParameterSet(fd, 2, 3);
        int[] filterIndex = new int[] { 2, 3 };

        String GET_EXPORTED_KEYS_A = "SELECT ' ', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, " +
            "' ', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,3, 3, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE PT, " +
            "SYSCAT.KEYCOLUSE FT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = PT.TABSCHEMA " +
            "AND IT.TABNAME = PT.TABNAME " +
            "AND PT.TABSCHEMA = RT.REFTABSCHEMA " + "AND PT.TABNAME = RT.REFTABNAME " +
            "AND FT.TABSCHEMA = RT.TABSCHEMA " + "AND FT.TABNAME = RT.TABNAME " +
            "AND PT.COLSEQ = FT.COLSEQ " + "AND RT.DELETERULE = 'A'";

        String GET_EXPORTED_KEYS_C = "SELECT ' ', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, " +
            "' ', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,3, 0, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE PT, " +
            "SYSCAT.KEYCOLUSE FT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = PT.TABSCHEMA " +
            "AND IT.TABNAME = PT.TABNAME " +
            "AND PT.TABSCHEMA = RT.REFTABSCHEMA " + "AND PT.TABNAME = RT.REFTABNAME " +
            "AND FT.TABSCHEMA = RT.TABSCHEMA " + "AND FT.TABNAME = RT.TABNAME " +
            "AND PT.COLSEQ = FT.COLSEQ " + "AND RT.DELETERULE = 'C'";

        String GET_EXPORTED_KEYS_N = "SELECT ' ', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, " +
            "' ', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,3, 2, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE PT, " +
            "SYSCAT.KEYCOLUSE FT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = PT.TABSCHEMA " +
            "AND IT.TABNAME = PT.TABNAME " +
            "AND PT.TABSCHEMA = RT.REFTABSCHEMA " + "AND PT.TABNAME = RT.REFTABNAME " +
            "AND FT.TABSCHEMA = RT.TABSCHEMA " + "AND FT.TABNAME = RT.TABNAME " +
            "AND PT.COLSEQ = FT.COLSEQ " + "AND RT.DELETERULE = 'N'";

        String GET_EXPORTED_KEYS_R = "SELECT ' ', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, " +
            "' ', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,3, 1, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE PT, " +
            "SYSCAT.KEYCOLUSE FT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = PT.TABSCHEMA " +
            "AND IT.TABNAME = PT.TABNAME " +
            "AND PT.TABSCHEMA = RT.REFTABSCHEMA " + "AND PT.TABNAME = RT.REFTABNAME " +
            "AND FT.TABSCHEMA = RT.TABSCHEMA " + "AND FT.TABNAME = RT.TABNAME " +
            "AND PT.COLSEQ = FT.COLSEQ " + "AND RT.DELETERULE = 'R'";

        String GET_EXPORTED_KEYS_PARAMS = joinParameterSet(fd, exportedKeysParams, restricSet, filterIndex);
        String GET_EXPORTED_KEYS_ORDER = " ORDER BY 6, 7, 9 FOR FETCH ONLY";
        fd.removeAllRestrictions();

        String exportedKeys = GET_EXPORTED_KEYS_A + GET_EXPORTED_KEYS_PARAMS + UNION_ALL + GET_EXPORTED_KEYS_C + GET_EXPORTED_KEYS_PARAMS + UNION_ALL + GET_EXPORTED_KEYS_N +
            GET_EXPORTED_KEYS_PARAMS + UNION_ALL + GET_EXPORTED_KEYS_R + GET_EXPORTED_KEYS_PARAMS + GET_EXPORTED_KEYS_ORDER;

        return exportedKeys;
    }

    /**
     * Builds the SQL describing the primary key columns that are referenced by a table's foreign
     * key columns (the primary keys imported by a table). The results are ordered by
     * PKTABLE_SCHEM, PKTABLE_NAME and KEY_SEQ.
     *
     * <P>
     * Each primary key column description has the following columns:
     * <OL>
     * <LI><B>PKTABLE_CAT</B> String => primary key table catalog (may be <code>null</code>)
     * <LI><B>PKTABLE_SCHEM</B> String => primary key table schema (may be <code>null</code>)
     * <LI><B>PKTABLE_NAME</B> String => primary key table name
     * <LI><B>PKCOLUMN_NAME</B> String => primary key column name
     * <LI><B>FKTABLE_CAT</B> String => foreign key table catalog (may be <code>null</code>) being
     * exported (may be <code>null</code>)
     * <LI><B>FKTABLE_SCHEM</B> String => foreign key table schema (may be <code>null</code>) being
     * exported (may be <code>null</code>)
     * <LI><B>FKTABLE_NAME</B> String => foreign key table name being exported
     * <LI><B>FKCOLUMN_NAME</B> String => foreign key column name being exported
     * <LI><B>KEY_SEQ</B> short => sequence number within foreign key
     * <LI><B>UPDATE_RULE</B> short => What happens to foreign key when primary is updated:
     * <UL>
     * <LI> importedKeyCascade - change imported key to agree with primary key update
     * <LI> importedKeyRestrict - do not allow update of primary key if it has been imported
     * <LI> importedKeySetNull - change imported key to NULL if its primary key has been updated
     * </UL>
     * <LI><B>DELETE_RULE</B> short => What happens to the foreign key when primary is deleted.
     * <UL>
     * <LI> importedKeyCascade - delete rows that import a deleted key
     * <LI> importedKeyRestrict - do not allow delete of primary key if it has been imported
     * <LI> importedKeySetNull - change imported key to NULL if its primary key has been deleted
     * </UL>
     * <LI><B>FK_NAME</B> String => foreign key name (may be <code>null</code>)
     * <LI><B>PK_NAME</B> String => primary key name (may be <code>null</code>)
     * <LI><B>DEFERRABILITY</B> short => can the evaluation of foreign key constraints be deferred
     * until commit
     * <UL>
     * <LI> importedKeyInitiallyDeferred - see SQL92 for definition
     * <LI> importedKeyInitiallyImmediate - see SQL92 for definition
     * <LI> importedKeyNotDeferrable - see SQL92 for definition
     * </UL>
     * </OL>
     *
     * @return SQL string; each row is a primary key column description
     */
    public String getImportedKeysString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        // Here the table filter applies to FT, the foreign-key side, while the schema filter
        // applies to the index definer.
        String[] importedKeysParams = new String[] { " AND IT.DEFINER ", " AND FT.TABNAME " };
        String[] restricSet = buildParameterSet(fd, 2, 3);
        int[] filterIndex = new int[] { 2, 3 };
        String GET_IMPORTED_KEYS_A = "SELECT ' ', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, " +
            "' ', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,3, 3, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE PT, " +
            "SYSCAT.KEYCOLUSE FT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = PT.TABSCHEMA " +
            "AND IT.TABNAME = PT.TABNAME " +
            "AND PT.TABSCHEMA = RT.REFTABSCHEMA " + "AND PT.TABNAME = RT.REFTABNAME " +
            "AND FT.TABSCHEMA = RT.TABSCHEMA " + "AND FT.TABNAME = RT.TABNAME " +
            "AND PT.COLSEQ = FT.COLSEQ " + "AND RT.DELETERULE = 'A'";

        String GET_IMPORTED_KEYS_C = "SELECT ' ', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, " +
            "' ', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,3, 0, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE PT, " +
            "SYSCAT.KEYCOLUSE FT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = PT.TABSCHEMA " +
            "AND IT.TABNAME = PT.TABNAME " +
            "AND PT.TABSCHEMA = RT.REFTABSCHEMA " + "AND PT.TABNAME = RT.REFTABNAME " +
            "AND FT.TABSCHEMA = RT.TABSCHEMA " + "AND FT.TABNAME = RT.TABNAME " +
            "AND PT.COLSEQ = FT.COLSEQ " + "AND RT.DELETERULE = 'C'";

        String GET_IMPORTED_KEYS_N = "SELECT ' ', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, " +
            "' ', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,3, 2, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE PT, " +
            "SYSCAT.KEYCOLUSE FT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = PT.TABSCHEMA " +
            "AND IT.TABNAME = PT.TABNAME " +
            "AND PT.TABSCHEMA = RT.REFTABSCHEMA " + "AND PT.TABNAME = RT.REFTABNAME " +
            "AND FT.TABSCHEMA = RT.TABSCHEMA " + "AND FT.TABNAME = RT.TABNAME " +
            "AND PT.COLSEQ = FT.COLSEQ " + "AND RT.DELETERULE = 'N'";

        String GET_IMPORTED_KEYS_R = "SELECT ' ', PT.TABSCHEMA, PT.TABNAME, PT.COLNAME, " +
            "' ', FT.TABSCHEMA, FT.TABNAME, FT.COLNAME, PT.COLSEQ,3, 1, RT.CONSTNAME, IT.INDNAME, 7 " +
            "FROM SYSCAT.REFERENCES RT, " + "SYSCAT.KEYCOLUSE PT, " +
            "SYSCAT.KEYCOLUSE FT, " + "SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = PT.TABSCHEMA " +
            "AND IT.TABNAME = PT.TABNAME " +
            "AND PT.TABSCHEMA = RT.REFTABSCHEMA " + "AND PT.TABNAME = RT.REFTABNAME " +
            "AND FT.TABSCHEMA = RT.TABSCHEMA " + "AND FT.TABNAME = RT.TABNAME " +
            "AND PT.COLSEQ = FT.COLSEQ " + "AND RT.DELETERULE = 'R'";

        String GET_IMPORTED_KEYS_PARAMS = joinParameterSet(fd, importedKeysParams, restricSet, filterIndex);
        // ORDER BY 2, 3, 9 sorts by PK schema, PK table and key sequence.
        String GET_IMPORTED_KEYS_ORDER = " ORDER BY 2, 3, 9 FOR FETCH ONLY";
        fd.removeAllRestrictions();

        String importedKeys = GET_IMPORTED_KEYS_A + GET_IMPORTED_KEYS_PARAMS + UNION_ALL + GET_IMPORTED_KEYS_C + GET_IMPORTED_KEYS_PARAMS + UNION_ALL + GET_IMPORTED_KEYS_N +
            GET_IMPORTED_KEYS_PARAMS + UNION_ALL + GET_IMPORTED_KEYS_R + GET_IMPORTED_KEYS_PARAMS + GET_IMPORTED_KEYS_ORDER;

        return importedKeys;
    }

    /**
     * Builds the SQL describing the given table's indices and statistics. They are ordered by
     * NON_UNIQUE, TYPE, INDEX_NAME, and ORDINAL_POSITION.
     *
     * <P>
     * Each index column description has the following columns:
     * <OL>
     * <LI><B>TABLE_CAT</B> String => table catalog (may be <code>null</code> )
     * <LI><B>TABLE_SCHEM</B> String => table schema (may be <code>null</code> )
     * <LI><B>TABLE_NAME</B> String => table name
     * <LI><B>NON_UNIQUE</B> boolean => Can index values be non-unique. false when TYPE is
     * tableIndexStatistic
     * <LI><B>INDEX_QUALIFIER</B> String => index catalog (may be <code>null</code> ); <code>null</code> 
     * when TYPE is tableIndexStatistic
     * <LI><B>INDEX_NAME</B> String => index name; <code>null</code> when TYPE is
     * tableIndexStatistic
     * <LI><B>TYPE</B> short => index type:
     * <UL>
     * <LI> tableIndexStatistic - this identifies table statistics that are returned in conjuction
     * with a table's index descriptions
     * <LI> tableIndexClustered - this is a clustered index
     * <LI> tableIndexHashed - this is a hashed index
     * <LI> tableIndexOther - this is some other style of index
     * </UL>
     * <LI><B>ORDINAL_POSITION</B> short => column sequence number within index; zero when TYPE is
     * tableIndexStatistic
     * <LI><B>COLUMN_NAME</B> String => column name; <code>null</code> when TYPE is
     * tableIndexStatistic
     * <LI><B>ASC_OR_DESC</B> String => column sort sequence, "A" => ascending, "D" => descending, 
     * <code>null</code> if sort sequence not supported; <code>null</code> when TYPE is
     * tableIndexStatistic
     * <LI><B>CARDINALITY</B> int => When TYPE is tableIndexStatisic then this is the number of rows
     * in the table; otherwise it is the number of unique values in the index.
     * <LI><B>PAGES</B> int => When TYPE is tableIndexStatisic then this is the number of pages used
     * for the table, otherwise it is the number of pages used for the current index.
     * <LI><B>FILTER_CONDITION</B> String => Filter condition, if any. (may be <code>null</code> )
     * </OL>
     *
     * @return SQL string, each row an index column description; <code>null</code> when the
     *         requested catalog is not this connection's catalog
     */
    public String getIndexInfoString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        String[] indexInfoParams = new String[] { " AND IT.DEFINER ", " AND IT.TABNAME " };
        // The statistics SELECT reads SYSCAT.TABLES without the IT alias, so it needs its own
        // prefixes. These are joined from the same restricSet and filterIndex.
        String[] indexInfoStats = new String[] { " AND TABSCHEMA ", " AND TABNAME " };
        // Restriction 1 is read before any removal so that a foreign catalog can be rejected
        // below.
        String catalogParam = (String) fd.getRestriction(1);
        String[] restricSet = buildParameterSet(fd, 2, 3);
        int[] filterIndex = new int[] { 2, 3 };
        // Restriction 4 must be a Boolean. When it is true, only indexes with UNIQUERULE 'U' are
        // listed.
        boolean unique = ((Boolean) fd.getRestriction(4)).booleanValue();
        String catalog = catalogName;

        // A non-blank catalog other than this connection's LOCATION yields no SQL. The
        // restrictions are still cleared first, so the descriptor is left in the same state as on
        // the normal path. getResultSetSQL passes the null on.
        if (catalogParam != null && catalogParam.trim().length() > 0 && !catalogParam.equalsIgnoreCase(catalog)) {
            fd.removeAllRestrictions();
            return null;
        }
        String GET_INDEX_INFO_CLUS = "SELECT ' ', IT.TABSCHEMA, IT.TABNAME, 1, ' ', IT.INDNAME, " +
            "1, IU.COLSEQ, IU.COLNAME, IU.COLORDER, IT.UNIQUE_COLCOUNT, IT.SEQUENTIAL_PAGES, ' ' " +
            "FROM SYSCAT.INDEXCOLUSE IU, " + "SYSCAT.INDEXES IT " +
            "WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA " +
            "AND IT.INDEXTYPE = 'CLUS'";

        String GET_INDEX_INFO_CLUS_U = "SELECT ' ', IT.TABSCHEMA, IT.TABNAME, 0, ' ', IT.INDNAME, " +
            "1, IU.COLSEQ, IU.COLNAME, IU.COLORDER, IT.UNIQUE_COLCOUNT, IT.SEQUENTIAL_PAGES , ' ' " +
            "FROM SYSCAT.INDEXCOLUSE IU, " + "SYSCAT.INDEXES IT " +
            "WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA " +
            "AND IT.INDEXTYPE = 'CLUS' AND IT.UNIQUERULE = 'U'";

        String GET_INDEX_INFO_REG = "SELECT ' ', IT.TABSCHEMA, IT.TABNAME, 1, ' ', IT.INDNAME, " +
            "3, IU.COLSEQ, IU.COLNAME, IU.COLORDER, IT.UNIQUE_COLCOUNT, IT.SEQUENTIAL_PAGES , ' ' " +
            "FROM SYSCAT.INDEXCOLUSE IU, " + "SYSCAT.INDEXES IT " +
            "WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA " +
            "AND IT.INDEXTYPE = 'REG'";

        String GET_INDEX_INFO_REG_U = "SELECT ' ', IT.TABSCHEMA, IT.TABNAME, 0, ' ', IT.INDNAME, " +
            "3, IU.COLSEQ, IU.COLNAME, IU.COLORDER, IT.UNIQUE_COLCOUNT, IT.SEQUENTIAL_PAGES , ' ' " +
            "FROM SYSCAT.INDEXCOLUSE IU, " + "SYSCAT.INDEXES IT " +
            "WHERE IU.INDNAME = IT.INDNAME AND IU.INDSCHEMA = IT.INDSCHEMA " +
            "AND IT.INDEXTYPE = 'REG' AND IT.UNIQUERULE = 'U'";

        String GET_INDEX_INFO_PARMS = joinParameterSet(fd, indexInfoParams, restricSet, filterIndex);

        // The statistics row reports TYPE 0 and ordinal 0, with NULLIF giving null name, order,
        // cardinality and pages. It lists only tables that have no index at all.
        String GET_INDEX_INFO_STATS = "SELECT ' ', TABSCHEMA, TABNAME, 1, ' ', " +
            "NULLIF('',''), 0, 0, NULLIF('',''), NULLIF('',''), " +
            "NULLIF(0,0), NULLIF(0,0), ' ' " + "FROM SYSCAT.TABLES " +
            "WHERE TABNAME NOT IN (SELECT IT.TABNAME FROM SYSCAT.INDEXES IT)";
        String GET_INDEX_INFO_PARMS_STATS = joinParameterSet(fd, indexInfoStats, restricSet, filterIndex);
        // ORDER BY 4, 7, 6, 8 gives NON_UNIQUE, TYPE, INDEX_NAME and ORDINAL_POSITION.
        String GET_INDEX_INFO_ORDER = " ORDER BY 4, 7, 6, 8 FOR FETCH ONLY";
        StringBuffer indexInfoBuff = new StringBuffer();
        fd.removeAllRestrictions();

        String indexInfo = null;
        if (unique) {
            indexInfo = GET_INDEX_INFO_CLUS_U + GET_INDEX_INFO_PARMS + UNION_ALL + GET_INDEX_INFO_REG_U + GET_INDEX_INFO_PARMS + UNION_ALL + GET_INDEX_INFO_STATS +
                GET_INDEX_INFO_PARMS_STATS;
        } else if (!unique) {
            indexInfo = GET_INDEX_INFO_CLUS + GET_INDEX_INFO_PARMS + UNION_ALL + GET_INDEX_INFO_REG + GET_INDEX_INFO_PARMS + UNION_ALL + GET_INDEX_INFO_STATS +
                GET_INDEX_INFO_PARMS_STATS;
        }

        indexInfo += GET_INDEX_INFO_ORDER;
        return indexInfo;
    }

    /**
     * Builds the SQL describing a table's primary key columns. They are ordered by TABLE_NAME.
     *
     * <P>
     * Each primary key column description has the following columns:
     * <OL>
     * <LI><B>TABLE_CAT</B> String => table catalog (may be <code>null</code> )
     * <LI><B>TABLE_SCHEM</B> String => table schema (may be <code>null</code> )
     * <LI><B>TABLE_NAME</B> String => table name
     * <LI><B>COLUMN_NAME</B> String => column name
     * <LI><B>KEY_SEQ</B> short => sequence number within primary key
     * <LI><B>PK_NAME</B> String => primary key name (may be <code>null</code> )
     * </OL>
     *
     * @return SQL string; each row is a primary key column description
     */
    public String getPrimaryKeysString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        String[] primaryKeysParams = new String[] { " AND IT.DEFINER ", " AND IT.TABNAME " };
        String[] restricSet = buildParameterSet(fd, 2, 3);
        int[] filterIndex = new int[] { 2, 3 };

        // DISTINCT keeps the key columns from repeating when the join finds more than one matching
        // index row.
        String GET_PRIMARY_KEYS = "SELECT DISTINCT ' ', KT.TABSCHEMA, KT.TABNAME, KT.COLNAME, KT.COLSEQ, IT.INDNAME " +
            "FROM SYSCAT.KEYCOLUSE KT, SYSCAT.INDEXES IT " +
            "WHERE IT.UNIQUERULE = 'P' " + "AND IT.DEFINER = KT.TABSCHEMA " +
            "AND KT.TABNAME = IT.TABNAME";

        String GET_PRIMARY_KEYS_PARAMS = joinParameterSet(fd, primaryKeysParams, restricSet, filterIndex);
        String GET_PRIMARY_KEYS_ORDER = " ORDER BY 3 FOR FETCH ONLY";
        fd.removeAllRestrictions();

        String primaryKeys = GET_PRIMARY_KEYS + GET_PRIMARY_KEYS_PARAMS + GET_PRIMARY_KEYS_ORDER;

        return primaryKeys;
    }

    /**
     * Builds the SQL describing the stored procedure parameters.
     *
     * <P>
     * Only descriptions matching the schema, procedure and parameter name criteria are returned.
     * They are ordered by PROCEDURE_SCHEM and PROCEDURE_NAME.
     *
     * <P>
     * Each row is a parameter description with the following fields:
     * <OL>
     * <LI><B>PROCEDURE_CAT</B> String => procedure catalog (may be <code>null</code>)
     * <LI><B>PROCEDURE_SCHEM</B> String => procedure schema (may be <code>null</code>)
     * <LI><B>PROCEDURE_NAME</B> String => procedure name
     * <LI><B>COLUMN_NAME</B> String => column/parameter name
     * <LI><B>COLUMN_TYPE</B> Short => kind of column/parameter:
     * <UL>
     * <LI> procedureColumnUnknown - nobody knows
     * <LI> procedureColumnIn - IN parameter
     * <LI> procedureColumnInOut - INOUT parameter
     * <LI> procedureColumnOut - OUT parameter
     * <LI> procedureColumnReturn - procedure return value
     * <LI> procedureColumnResult - result column in <code>ResultSet</code> </UL>
     * <LI><B>DATA_TYPE</B> short => SQL type from java.sql.Types
     * <LI><B>TYPE_NAME</B> String => Data source dependent type name
     * <LI><B>PRECISION</B> int => precision
     * <LI><B>LENGTH</B> int => length in bytes of data
     * <LI><B>SCALE</B> short => scale
     * <LI><B>RADIX</B> short => radix
     * <LI><B>NULLABLE</B> short => can it contain NULL?
     * <UL>
     * <LI> procedureNoNulls - does not allow NULL values
     * <LI> procedureNullable - allows NULL values
     * <LI> procedureNullableUnknown - nullability unknown </UL>
     * <LI><B>REMARKS</B> String => comment describing parameter/column
     * </OL>
     *
     * @return SQL string; each row describes a stored procedure parameter
     */
    public static String getProcedureColumnsString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        // joinParameterSet appends its own "LIKE ?" or "= ?" after each prefix.
        String[] procedureColParams = new String[] { "AND PROCSCHEMA ", " AND PROCNAME ", " AND PARMNAME " };
        String[] restricSet = buildParameterSet(fd, 2, 4);
        int[] filterIndex = new int[] { 2, 3, 4 };
        String GET_PROCEDURE_COL_PARAMS = joinParameterSet(fd, procedureColParams, restricSet, filterIndex);

        String GET_NONULL_IN = "SELECT ' ', PROCSCHEMA, PROCNAME, PARMNAME, " +
            "1, 0, TYPENAME, LENGTH, LENGTH, SCALE, 10," + "0, ' ' " + "FROM SYSCAT.PROCPARMS " +
            "WHERE NULLS LIKE '%N%' AND PARM_MODE LIKE '%IN%' " +
            "AND NOT (PARM_MODE IN ('INOUT'))";

        String GET_NULL_IN = "SELECT ' ', PROCSCHEMA, PROCNAME, PARMNAME, " +
            "1, 0, TYPENAME, LENGTH, LENGTH, SCALE, 10," + "1, ' ' " + "FROM SYSCAT.PROCPARMS " +
            "WHERE NULLS LIKE '%Y%' AND PARM_MODE LIKE '%IN%' " +
            "AND NOT (PARM_MODE IN ('INOUT'))";

        String GET_NONULL_OUT = "SELECT ' ', PROCSCHEMA, PROCNAME, PARMNAME, " +
            "4, 0, TYPENAME, LENGTH, LENGTH, SCALE, 10," + "0, ' ' " + "FROM SYSCAT.PROCPARMS " +
            "WHERE NULLS LIKE '%N%' AND PARM_MODE LIKE 'OUT%'";

        String GET_NULL_OUT = "SELECT ' ', PROCSCHEMA, PROCNAME, PARMNAME, " +
            "4, 0, TYPENAME, LENGTH, LENGTH, SCALE, 10," + "1, ' ' " + "FROM SYSCAT.PROCPARMS " +
            "WHERE NULLS LIKE '%Y%' AND PARM_MODE LIKE 'OUT%'";

        String GET_NONULL_INOUT = "SELECT ' ', PROCSCHEMA, PROCNAME, PARMNAME, " +
            "2, 0, TYPENAME, LENGTH, LENGTH, SCALE, 10," + "0, ' ' " + "FROM SYSCAT.PROCPARMS " +
            "WHERE NULLS LIKE '%N%' AND PARM_MODE LIKE 'INOUT%'";

        String GET_NULL_INOUT = "SELECT ' ', PROCSCHEMA, PROCNAME, PARMNAME, " +
            "2, 0, TYPENAME, LENGTH, LENGTH, SCALE, 10," + "1, ' ' " + "FROM SYSCAT.PROCPARMS " +
            "WHERE NULLS LIKE '%Y%' AND PARM_MODE LIKE 'INOUT%'";

        String GET_PROC_COLS_ORDER = " ORDER BY 2, 3";
        fd.removeAllRestrictions();
        // The six SELECTs cover IN, INOUT and OUT parameters, each split into NOT NULL and
        // nullable. The constants 1, 2 and 4 are the COLUMN_TYPE values, and the constant 0 or 1
        // is NULLABLE.
        String proColStr = GET_NONULL_IN + GET_PROCEDURE_COL_PARAMS + UNION_ALL + GET_NULL_IN +
            GET_PROCEDURE_COL_PARAMS + UNION_ALL + GET_NONULL_INOUT + GET_PROCEDURE_COL_PARAMS + UNION_ALL +
            GET_NULL_INOUT + GET_PROCEDURE_COL_PARAMS + UNION_ALL + GET_NONULL_OUT +
            GET_PROCEDURE_COL_PARAMS + UNION_ALL + GET_NULL_OUT + GET_PROCEDURE_COL_PARAMS +
            GET_PROC_COLS_ORDER;
        return proColStr;
    }

    /**
     * Builds the SQL describing the stored procedures available.
     *
     * <P>
     * Only procedure descriptions matching the schema and procedure name criteria are returned.
     * They are ordered by PROCEDURE_SCHEM, and PROCEDURE_NAME.
     *
     * <P>
     * Each row is a procedure description with the following fields:
     * <OL>
     * <LI><B>PROCEDURE_CAT</B> String => procedure catalog (may be <code>null</code>)
     * <LI><B>PROCEDURE_SCHEM</B> String => procedure schema (may be <code>null</code>)
     * <LI><B>PROCEDURE_NAME</B> String => procedure name
     * <LI><B>reserved</B> for future use
     * <LI><B>reserved</B> for future use
     * <LI><B>reserved</B> for future use
     * <LI><B>REMARKS</B> String => explanatory comment on the procedure
     * <LI><B>PROCEDURE_TYPE</B> short => kind of procedure:
     * <UL>
     * <LI> procedureResultUnknown - May return a result
     * <LI> procedureNoResult - Does not return a result
     * <LI> procedureReturnsResult - Returns a result </UL>
     * </OL>
     *
     * @return SQL string; each row is a procedure description
     */
    public String getProcedureString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        String[] proceduresParams = new String[] { " AND PROCSCHEMA ", " AND PROCNAME " };
        String[] restricSet = buildParameterSet(fd, 2, 3);
        int[] filterIndex = new int[] { 2, 3 };

        // Procedures without result sets report type 1 and those with result sets report type 2.
        String GET_PROCEDURES_RS = "SELECT ' ', PROCSCHEMA, PROCNAME, 0, 0, 0, REMARKS, 1 " +
            "FROM SYSCAT.PROCEDURES " + "WHERE RESULT_SETS = 0 ";

        String GET_PROCEDURES_NRS = "SELECT ' ', PROCSCHEMA, PROCNAME, 0, 0, 0, REMARKS, 2 " +
            "FROM SYSCAT.PROCEDURES " + "WHERE RESULT_SETS > 0 ";

        String GET_PROCEDURES_PARAMS = joinParameterSet(fd, proceduresParams, restricSet, filterIndex);
        String GET_PROCEDURES_ORDER = " ORDER BY 2, 3";
        fd.removeAllRestrictions();

        String getProc = GET_PROCEDURES_RS + GET_PROCEDURES_PARAMS + UNION_ALL + GET_PROCEDURES_NRS +
            GET_PROCEDURES_PARAMS + GET_PROCEDURES_ORDER;
        return getProc;
    }

    /**
     * Get a dialect specific SQL string for the given result set.
     *
     * @param rsType
     *            Descriminator value for result set specified
     * @param fd
     *            A list of parameters that can be used in SQL.
     * @param sd
     *            A list of columns used for sorting the result set
     * @return SQL for the given result set
     */

    public String getResultSetSQL(int rsType, cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        String resultSetSQL = null;

        // The case numbers are the result-set discriminators defined by the caller. Only those
        // listed produce SQL.
        switch (rsType) {
            case 1:
                resultSetSQL = getTableString(fd, sd);
                break;
            case 2:
                resultSetSQL = getColumnString(fd, sd);
                break;
            case 5:
                resultSetSQL = getProcedureString(fd, sd);
                break;
            case 6:
                resultSetSQL = getProcedureColumnsString(fd, sd);
                break;
            case 7:
                resultSetSQL = getBestRowIdentifierString(fd, sd);
                break;
            case 8:
                resultSetSQL = getCatalogString(fd, sd);
                break;
            case 9:
                resultSetSQL = getColumnPrivilegeString(fd, sd);
                break;
            case 10:
                resultSetSQL = getCrossReferenceString(fd, sd);
                break;
            case 11:
                resultSetSQL = getExportedKeysString(fd, sd);
                break;
            case 12:
                resultSetSQL = getImportedKeysString(fd, sd);
                break;
            case 13:
                resultSetSQL = getIndexInfoString(fd, sd);
                break;
            case 14:
                resultSetSQL = getPrimaryKeysString(fd, sd);
                break;
            case 15:
                resultSetSQL = getSchemaString(fd, sd);
                break;
            case 16:
                resultSetSQL = getTablePrivilegeString(fd, sd);
                break;
            case 18:
                resultSetSQL = getVersionColumnString(fd, sd);
                break;
            default:
                resultSetSQL = null;
                break;
        }

        // A blank SQL string is reported as null, the same as an rsType with no case, so callers
        // only need to test for null.
        if (resultSetSQL != null && resultSetSQL.trim().length() == 0) {
            resultSetSQL = null;
        }
        return resultSetSQL;
    }

    /**
     * Builds the SQL retrieving the schema names available in this database. The results are
     * ordered by schema name.
     *
     * <P>
     * The schema column is:
     * <OL>
     * <LI><B>TABLE_SCHEM</B> String => schema name
     * </OL>
     *
     * @return SQL string; each row has a single String column that is a schema name
     */
    public String getSchemaString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        // Schemas are taken as the distinct grantees of database authorities.
        String GET_SCHEMAS_UDB = "SELECT DISTINCT GRANTEE FROM SYSCAT.DBAUTH ORDER BY 1 FOR FETCH ONLY";
        return GET_SCHEMAS_UDB;
    }

    /**
     * Builds the SQL describing the access rights for each table.
     *
     * <P>
     * Only privileges matching the schema and table name criteria are returned. They are ordered by
     * TABLE_SCHEM, TABLE_NAME, and PRIVILEGE.
     *
     * <P>
     * Each privilige description has the following columns:
     * <OL>
     * <LI><B>TABLE_CAT</B> String => table catalog (may be <code>null</code>)
     * <LI><B>TABLE_SCHEM</B> String => table schema (may be <code>null</code>)
     * <LI><B>TABLE_NAME</B> String => table name
     * <LI><B>GRANTOR</B> => grantor of access (may be <code>null</code>)
     * <LI><B>GRANTEE</B> String => grantee of access
     * <LI><B>PRIVILEGE</B> String => name of access (SELECT, INSERT, UPDATE, REFRENCES, ...)
     * <LI><B>IS_GRANTABLE</B> String => "YES" if grantee is permitted to grant to others; "NO" if
     * not; <code>null</code> if unknown
     * </OL>
     *
     * @return SQL string; each row is a table privilege description
     */
    public String getTablePrivilegeString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        String[] tablePrivilegeParams = new String[] { " AND TABSCHEMA ", " AND TABNAME " };
        String[] restricSet = buildParameterSet(fd, 2, 3);
        int[] filterIndex = new int[] { 2, 3 };

        String GET_TBL_PRIV_PARAMS = joinParameterSet(fd, tablePrivilegeParams, restricSet, filterIndex);
        // ORDER BY 2, 3, 6 gives TABLE_SCHEM, TABLE_NAME and PRIVILEGE.
        String GET_TBL_PRIV_ORDER = " ORDER BY 2, 3, 6 FOR FETCH ONLY";

        String GET_TBL_PRIV_ALTR_Y = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'ALTER','YES' " +
            "FROM SYSCAT.TABAUTH " + "WHERE ALTERAUTH LIKE '%Y%' AND CONTROLAUTH LIKE '%Y%'";

        String GET_TBL_PRIV_ALTR_N = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'ALTER','NO' " +
            "FROM SYSCAT.TABAUTH " + "WHERE ALTERAUTH LIKE '%G%' AND CONTROLAUTH LIKE '%N%'";

        String GET_TBL_PRIV_DELE_Y = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'DELETE','YES' " +
            "FROM SYSCAT.TABAUTH " + "WHERE DELETEAUTH LIKE '%Y%' AND CONTROLAUTH LIKE '%Y%'";

        String GET_TBL_PRIV_DELE_N = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'DELETE','NO' " +
            "FROM SYSCAT.TABAUTH " + "WHERE DELETEAUTH LIKE '%G%' AND CONTROLAUTH LIKE '%N%'";

        String GET_TBL_PRIV_INDX_Y = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'INDEX','YES' " +
            "FROM SYSCAT.TABAUTH " + "WHERE INDEXAUTH LIKE '%Y%' AND CONTROLAUTH LIKE '%Y%'";

        String GET_TBL_PRIV_INDX_N = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'INDEX','NO' " +
            "FROM SYSCAT.TABAUTH " + "WHERE INDEXAUTH LIKE '%G%' AND CONTROLAUTH LIKE '%N%'";

        String GET_TBL_PRIV_INSR_Y = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'INSERT','YES' " +
            "FROM SYSCAT.TABAUTH " + "WHERE INSERTAUTH LIKE '%Y%' AND CONTROLAUTH LIKE '%Y%'";

        String GET_TBL_PRIV_INSR_N = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'INSERT','NO' " +
            "FROM SYSCAT.TABAUTH " + "WHERE INSERTAUTH LIKE '%G%' AND CONTROLAUTH LIKE '%N%'";

        String GET_TBL_PRIV_SELT_Y = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'SELECT','YES' " +
            "FROM SYSCAT.TABAUTH " + "WHERE SELECTAUTH LIKE '%Y%' AND CONTROLAUTH LIKE '%Y%'";

        String GET_TBL_PRIV_SELT_N = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'SELECT','NO' " +
            "FROM SYSCAT.TABAUTH " + "WHERE SELECTAUTH LIKE '%G%' AND CONTROLAUTH LIKE '%N%'";

        String GET_TBL_PRIV_REFR_Y = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'REFERENCE','YES' " +
            "FROM SYSCAT.TABAUTH " + "WHERE REFAUTH LIKE '%Y%' AND CONTROLAUTH LIKE '%Y%'";

        String GET_TBL_PRIV_REFR_N = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'REFERENCE','NO' " +
            "FROM SYSCAT.TABAUTH " + "WHERE REFAUTH LIKE '%G%' AND CONTROLAUTH LIKE '%N%'";

        String GET_TBL_PRIV_UPDT_Y = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'UPDATE','YES' " +
            "FROM SYSCAT.TABAUTH " + "WHERE UPDATEAUTH LIKE '%Y%' AND CONTROLAUTH LIKE '%Y%'";

        String GET_TBL_PRIV_UPDT_N = "SELECT ' ',TABSCHEMA,TABNAME,GRANTOR,GRANTEE,'UPDATE','NO' " +
            "FROM SYSCAT.TABAUTH " + "WHERE UPDATEAUTH LIKE '%G%' AND CONTROLAUTH LIKE '%N%'";

        fd.removeAllRestrictions();

        // Each privilege has a YES and a NO SELECT, and every one of the fourteen carries the same
        // table filter.
        String tblPrivStr = GET_TBL_PRIV_ALTR_Y + GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_ALTR_N + GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_DELE_Y +
            GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_DELE_N + GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_INDX_Y + GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_INDX_N +
            GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_INSR_Y + GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_INSR_N +
            GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_SELT_Y + GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_SELT_N +
            GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_REFR_Y + GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_REFR_N +
            GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_UPDT_Y + GET_TBL_PRIV_PARAMS + UNION_ALL + GET_TBL_PRIV_UPDT_N + GET_TBL_PRIV_PARAMS + GET_TBL_PRIV_ORDER;

        return tblPrivStr;
    }

    /**
     * Builds the SQL describing the tables of the requested table types; when no types are given,
     * all table types of the connected database are used.
     *
     * @return SQL string; each row is a table description
     */
    public String getTableString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        // The DEFINER and TABNAME prefixes match the UDB column clause. Only UDB fragments are
        // produced, because isUDBConnection is always true in this method.
        String[] tablesParams = new String[] { " AND DEFINER ", " AND TABNAME " };
        boolean isUDBConnection = true;
        String catalogParam = (String) fd.getRestriction(1);
        String[] restricSet = buildParameterSet(fd, 2, 3);
        int[] filterIndex = new int[] { 2, 3 };
        String catalog = catalogName;

        // This connection's catalogName is written into the SELECT as a quoted literal, so it
        // must be set by initMetaData before tables are listed.
        String TABLE_COLNAME_CLAUSE = "SELECT '" + catalog + "', CREATOR, NAME,";
        String MVS_PARAMETERS = " AND CREATOR LIKE ? AND NAME LIKE ?";
        String UDB_TABLE_COLNAME_CLAUSE = "SELECT '" + catalog + "', DEFINER, TABNAME,";

        // Handles UDB style parameter generation (filterOrdinal referances)
        String UDB_PARAMETERS = joinParameterSet(fd, tablesParams, restricSet, filterIndex);

        String GET_TABLE_T_MVS = " 'TABLE', REMARKS FROM ? WHERE TYPE = 'T' " + "AND NOT (CREATOR IN ('SYSIBM', 'SYSCAT'))";

        String GET_TABLE_T_UDB = " 'TABLE', REMARKS FROM ? WHERE TYPE = 'T' " + "AND NOT (DEFINER IN ('SYSIBM', 'SYSCAT'))";

        String GET_TABLE_V = " 'VIEW', REMARKS FROM ? WHERE TYPE = 'V'";

        String GET_TABLE_A = " 'ALIAS', REMARKS FROM ? WHERE TYPE = 'A'";

        String GET_TABLE_SYN = " 'SYNONYM', ' ' FROM ? ";

        String GET_TABLE_HIE = " 'HIERARCHY', ' ' FROM ? WHERE TYPE = 'H'";

        String GET_TABLE_NIC = " 'NICKNAME', ' ' FROM ? WHERE TYPE = 'N'";

        String GET_TABLE_SUM = " 'SUMMARY', ' ' FROM ? WHERE TYPE = 'S'";

        String GET_TABLE_SYS_MVS = " 'SYSTEM TABLE', REMARKS FROM ? WHERE CREATOR = 'SYSIBM'";

        String GET_TABLE_SYS_UDB = " 'SYSTEM TABLE', REMARKS FROM ? " + "WHERE DEFINER = 'SYSIBM'";

        String GET_TABLES_ORDER = " ORDER BY 4, 2, 3 FOR FETCH ONLY";
        String tblType = null;
        String[] tableTypes = null;
        // Restriction 4 must be a String array or null, and it is read before the restrictions are
        // cleared. A null array falls back to every type of the connected product.
        tableTypes = (String[]) fd.getRestriction(4);

        fd.removeAllRestrictions();

        String fromDB2Table = "SYSCAT.TABLES";
        String columnsClause = null;
        String parameters = null;
        columnsClause = UDB_TABLE_COLNAME_CLAUSE;
        parameters = UDB_PARAMETERS;

        // The "?" after FROM in each fragment is filled with SYSCAT.TABLES through this two-entry
        // array.
        String[] tblParam = new String[2];
        tblParam[0] = "?";
        tblParam[1] = fromDB2Table;
        String tableStr = null;
        StringBuffer dmdBuffer = new StringBuffer();
        if (tableTypes == null) {
            tableTypes = getTableTypeNames();
        }

        int t = 0;
        for (t = 0; t < tableTypes.length; t++) {
            tblType = null;

            // Type names are compared exactly and case-sensitively. Any name without a branch
            // here, such as "TEMPORARY TABLE" from getTableTypeNames, leaves tblType null and adds
            // nothing.
            if (tableTypes[t].equals("TABLE")) {
                if (isUDBConnection) {
                    tblType = columnsClause + GET_TABLE_T_UDB;
                } else {
                    tblType = columnsClause + GET_TABLE_T_MVS;
                }
            }
            if (tableTypes[t].equals("VIEW")) {
                tblType = columnsClause + GET_TABLE_V;
            }
            if (tableTypes[t].equals("ALIAS")) {
                tblType = columnsClause + GET_TABLE_A;
            }
            // Only the exact name "SYNONYMS" selects the synonym fragment.
            if (tableTypes[t].equals("SYNONYMS")) {
                tblType = columnsClause + GET_TABLE_SYN;
            }
            if (tableTypes[t].equals("NICKNAME")) {
                tblType = columnsClause + GET_TABLE_NIC;
            }
            if (tableTypes[t].equals("SUMMARY TABLE")) {
                tblType = columnsClause + GET_TABLE_SUM;
            }
            if (tableTypes[t].equals("HIERARCHY TABLE")) {
                tblType = columnsClause + GET_TABLE_HIE;
            }
            if (tableTypes[t].equals("SYSTEM TABLE")) {
                if (isUDBConnection) {
                    tblType = columnsClause + GET_TABLE_SYS_UDB;
                } else {
                    tblType = columnsClause + GET_TABLE_SYS_MVS;
                }
            }

            if (tblType != null) {
                StringBuffer setTableBuff = new StringBuffer();
                cydarex.jrun.db.util.UtilStringFunctions.replaceStringDelimiters(tblType, tblParam, setTableBuff,
                        false);
                // The filter conditions follow each fragment, so every UNION ALL branch is
                // restricted the same way.
                tblType = setTableBuff.toString() + parameters;
                // UNION ALL goes only between branches, never before the first.
                if (dmdBuffer.length() > 0) {
                    dmdBuffer.append(UNION_ALL);
                }
                dmdBuffer.append(tblType);
                setTableBuff = null;
            }
        }
        tableStr = dmdBuffer.toString();
        // When no requested type matched, the empty string comes back without an ORDER BY, and
        // getResultSetSQL turns it into null.
        if (tableStr != null && tableStr.trim().length() > 0) {
            tableStr += GET_TABLES_ORDER;
        }

        return (tableStr);
    }

    /**
     * Specifies the table types for the connected database.
     */
    protected String[] getTableTypeNames() {
        String[] typeTables = null;

        // databaseProductName is set in initMetaData, so this must not run before setup. "DB2/NT"
        // and "DB2/6000" get the longer list; every other product gets the shorter one.
        if (!databaseProductName.equals("DB2/NT") && !databaseProductName.equals("DB2/6000")) {
            String[] UDBTypes = { "ALIAS", "SYSTEM TABLE", "TABLE", "TEMPORARY TABLE", "VIEW" };
            typeTables = UDBTypes;
        } else {
            String[] MVSTypes = { "ALIAS", "HIERARCHY TABLE", "NICKNAME", "SUMMARY TABLE", "SYSTEM TABLE", "TABLE", "VIEW" };
            typeTables = MVSTypes;
        }

        return typeTables;

    }

    /**
     * Retrieves the table types available in this database.
     *
     * <P>
     * The table type is:
     * <OL>
     * <LI><B>TABLE_TYPE</B> String => table type. Typical types are "TABLE", "VIEW", "SYSTEM
     * TABLE", "GLOBAL TEMPORARY", "LOCAL TEMPORARY", "ALIAS", "SYNONYM".
     * </OL>
     *
     * @return the table types of the connected database
     */

    protected cydarex.jrun.db.jdbc.base.BaseTableTypes getTableTypes() {
        // The types come back in the order getTableTypeNames lists them.
        cydarex.jrun.db.jdbc.base.BaseTableTypes tblTypes = new cydarex.jrun.db.jdbc.base.BaseTableTypes();
        String[] DB2TypeTable = getTableTypeNames();

        for (int t = 0; t < DB2TypeTable.length; t++) {
            tblTypes.add(DB2TypeTable[t]);
        }

        return tblTypes;
    }

    /**
     * Retrieves a description of all the data types supported by this database. They are ordered by
     * DATA_TYPE.
     *
     * <P>
     * Each type description has the following columns:
     * <OL>
     * <LI><B>TYPE_NAME</B> String => Type name
     * <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
     * <LI><B>PRECISION</B> int => maximum precision
     * <LI><B>LITERAL_PREFIX</B> String => prefix used to quote a literal (may be <code>null</code> )
     * <LI><B>LITERAL_SUFFIX</B> String => suffix used to quote a literal (may be <code>null</code> )
     * <LI><B>CREATE_PARAMS</B> String => parameters used in creating the type (may be <code>null</code> )
     * <LI><B>NULLABLE</B> short => can you use NULL for this type?
     * <UL>
     * <LI> typeNoNulls - does not allow NULL values
     * <LI> typeNullable - allows NULL values
     * <LI> typeNullableUnknown - nullability unknown
     * </UL>
     * <LI><B>CASE_SENSITIVE</B> boolean=> is it case sensitive?
     * <LI><B>SEARCHABLE</B> short => can you use "WHERE" based on this type:
     * <UL>
     * <LI> typePredNone - No support
     * <LI> typePredChar - Only supported with WHERE .. LIKE
     * <LI> typePredBasic - Supported except for WHERE .. LIKE
     * <LI> typeSearchable - Supported for all WHERE ..
     * </UL>
     * <LI><B>UNSIGNED_ATTRIBUTE</B> boolean => is it unsigned?
     * <LI><B>FIXED_PREC_SCALE</B> boolean => can it be a money value?
     * <LI><B>AUTO_INCREMENT</B> boolean => can it be used for an auto-increment value?
     * <LI><B>LOCAL_TYPE_NAME</B> String => localized version of type name (may be <code>null</code>)
     * <LI><B>MINIMUM_SCALE</B> short => minimum scale supported
     * <LI><B>MAXIMUM_SCALE</B> short => maximum scale supported
     * <LI><B>SQL_DATA_TYPE</B> int => unused
     * <LI><B>SQL_DATETIME_SUB</B> int => unused
     * <LI><B>NUM_PREC_RADIX</B> int => usually 2 or 10
     * </OL>
     *
     * @return the type descriptions
     */
    protected cydarex.jrun.db.jdbc.base.BaseTypeInfos getTypeInfo() {
        cydarex.jrun.db.jdbc.base.BaseTypeInfos typeInfos = new cydarex.jrun.db.jdbc.base.BaseTypeInfos();
        // Rows are listed in ascending DATA_TYPE order, from -4 to 93, and the result keeps that
        // order.
        String[][] DB2TypeInfo = new String[][] {

            {
                "LONG VARCHAR FOR BIT DATA", "-4", "32700", null, null, null, "false", "false", "false", "false", "false", "false", "LONG VARCHAR", null, null, "0"
            },
            {
                "VARCHAR FOR BIT DATA", "-3", "32672", null, null, "length", "false", "true", "false", "false", "false", "false", "VARCHAR", null, null, "0"
            },
            {
                "CHAR FOR BIT DATA", "-2", "254", null, null, "length", "false", "true", "true", "false", "false", "false", "CHAR", null, null, "0"
            },
            {
                "LONG VARCHAR", "-1", "32700", "'", "'", null, "true", "false", "false", "false", "false", "false", "LONG VARCHAR", null, null, "0"
            },
            {
                "CHAR", "1", "254", "'", "'", "length", "true", "true", "true", "false", "false", "false", "CHAR", null, null, "2"
            },
            {
                "DECIMAL", "3", "0", null, null, "(prec,scale)", "false", "true", "false", "false", "false", "false", "DECIMAL", "0", "0", "10"
            },
            {
                "INTEGER", "4", "10", null, null, null, "false", "true", "false", "false", "false", "false", "INTEGER", "0", "0", "10"
            },
            {
                "SMALLINT", "5", "5", null, null, null, "false", "true", "false", "false", "false", "false", "SMALLINT", "0", "0", "10"
            },
            {
                "REAL", "7", "7", null, null, null, "false", "true", "false", "false", "false", "false", "REAL", null, null, "10"
            },
            {
                "FLOAT", "8", "15", null, null, null, "false", "true", "false", "false", "false", "false", "FLOAT", null, null, "10"
            },
            {
                "VARCHAR", "12", "32672", "'", "'", "length", "true", "true", "false", "false", "false", "false", "VARCHAR", null, null, "0"
            },
            {
                "DATE", "91", "8", null, null, null, "false", "true", "false", "true", "false", "false", "DATE", null, null, "0"
            },
            {
                "TIME", "92", "8", null, null, null, "false", "true", "false", "false", "false", "false", "TIME", null, null, "0"
            },
            {
                "TIMESTAMP", "93", "26", null, null, null, "false", "true", "false", "false", "false", "false", "TIMESTAMP", "0", "6", "0"
            }
        };

        for (int x = 0; x < DB2TypeInfo.length; x++) {
            cydarex.jrun.db.jdbc.base.BaseTypeInfo newType = new cydarex.jrun.db.jdbc.base.BaseTypeInfo();

            newType.typeName = DB2TypeInfo[x][0];
            // The columns are, in order: name, java.sql.Types code, precision, literal prefix,
            // literal suffix, create params, nullable, case-sensitive, searchable, unsigned, fixed
            // precision and scale, auto increment, local name, minimum scale, maximum scale and
            // radix. The numeric strings must parse, or valueOf throws NumberFormatException.
            newType.dataType = Short.valueOf(DB2TypeInfo[x][1]);
            newType.maxPrecision = Integer.valueOf(DB2TypeInfo[x][2]);
            newType.literalPrefix = DB2TypeInfo[x][3];
            newType.literalSuffix = DB2TypeInfo[x][4];
            newType.createParams = DB2TypeInfo[x][5];
            // The "true"/"false" text is mapped to the short 1 or 0 for the nullable column.
            if (Boolean.valueOf(DB2TypeInfo[x][6]).booleanValue()) {
                newType.nullable = Short.valueOf("1");
            } else {
                newType.nullable = Short.valueOf("0");
            }

            newType.caseSensitive = Boolean.valueOf(DB2TypeInfo[x][7]);
            // Searchable is reduced to 1 or 0 in the same way.
            if (Boolean.valueOf(DB2TypeInfo[x][8]).booleanValue()) {
                newType.searchable = Short.valueOf("1");
            } else {
                newType.searchable = Short.valueOf("0");
            }

            newType.unsignedAttribute = Boolean.valueOf(DB2TypeInfo[x][9]);
            newType.fixedPrecScale = Boolean.valueOf(DB2TypeInfo[x][10]);
            newType.autoIncrement = Boolean.valueOf(DB2TypeInfo[x][11]);
            newType.localTypeName = DB2TypeInfo[x][12];
            // A null minimum or maximum scale cell leaves the field unset. The non-null cells must
            // parse as short.
            if (DB2TypeInfo[x][13] == null) {
                newType.minimumScale = null;
            } else {
                newType.minimumScale = Short.valueOf(DB2TypeInfo[x][13]);
            }
            if (DB2TypeInfo[x][14] == null) {
                newType.minimumScale = null;
            } else {
                newType.maximumScale = Short.valueOf(DB2TypeInfo[x][14]);
            }
            newType.numPrecRadix = Integer.valueOf(DB2TypeInfo[x][15]);
            typeInfos.add(newType);
        }

        return typeInfos;
    }

    /**
     * Builds the SQL describing the user-defined types (UDTs) matching the schema and type name
     * criteria, one query per requested type id. They are ordered by TYPE_SCHEM and TYPE_NAME.
     *
     * @return SQL string, each row a type description; <code>null</code> if nothing was built
     */
    public String getUDTsString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        // The range 1..3 puts restriction 2 (type schema) in slot 1 and restriction 3 (type name)
        // in slot 2, which are the two values used for the WHERE markers.
        String[] restricSet = buildParameterSet(fd, 1, 3);
        // Restriction 4 must be an int array of type ids, and it is read before the restrictions
        // are cleared. One SELECT is produced per id.
        int[] UDTTypes = (int[]) fd.getRestriction(4);
        fd.removeAllRestrictions();

        String GET_UDTS = "SELECT ' ', TYPESCHEMA, TYPENAME, REMOTE_TYPNAME, 0, REMARKS " +
            "FROM SYSCAT.TYPEMAPPINGS";
        String GET_UDTS_PARAMS_1 = " WHERE TYPESCHEMA LIKE ? AND TYPENAME LIKE ? ";
        String GET_UDTS_PARAMS_2 = " AND TYPEID = ? ";
        String GET_UDTS_ORDER = " ORDER BY 2, 3 FOR FETCH ONLY";

        String[] params1 = new String[3];
        params1[0] = "?";
        params1[1] = restricSet[1];
        params1[2] = restricSet[2];
        String[] params2 = new String[2];
        params2[0] = "?";
        params2[1] = "0";

        StringBuffer udtsBuff = new StringBuffer();
        cydarex.jrun.db.util.UtilStringFunctions.replaceStringDelimiters(GET_UDTS_PARAMS_1, params1, udtsBuff, true);
        String paramStr1 = udtsBuff.toString();
        // The buffer is emptied after the common WHERE text is taken out, so it can collect the
        // per-type queries.
        udtsBuff.delete(0, udtsBuff.length());

        for (int t = 0; t < UDTTypes.length; t++) {
            String udtType = GET_UDTS + paramStr1 + GET_UDTS_PARAMS_2;
            // Each type id replaces the "?" in "TYPEID = ?".
            params2[1] = String.valueOf(UDTTypes[t]);
            if (udtsBuff.length() > 0) {
                cydarex.jrun.db.util.UtilStringFunctions.replaceStringDelimiters(UNION_ALL, null, udtsBuff, true);
            }

            cydarex.jrun.db.util.UtilStringFunctions.replaceStringDelimiters(udtType, params2, udtsBuff, false);
        }

        // SQL is returned only if the buffer holds more than 20 characters. With an empty id array
        // nothing is built and null comes back.
        if ((udtsBuff != null) && (udtsBuff.length() > 20)) {
            udtsBuff.append(GET_UDTS_ORDER);
            return udtsBuff.toString();
        }

        return null;
    }

    /**
     * Builds the SQL describing a table's columns that are automatically updated when any value in
     * a row is updated. They are unordered.
     *
     * <P>
     * Each column description has the following columns:
     * <OL>
     * <LI><B>SCOPE</B> short => is not used
     * <LI><B>COLUMN_NAME</B> String => column name
     * <LI><B>DATA_TYPE</B> short => SQL data type from java.sql.Types
     * <LI><B>TYPE_NAME</B> String => Data source dependent type name
     * <LI><B>COLUMN_SIZE</B> int => precision
     * <LI><B>BUFFER_LENGTH</B> int => length of column value in bytes
     * <LI><B>DECIMAL_DIGITS</B> short => scale
     * <LI><B>PSEUDO_COLUMN</B> short => is this a pseudo column like an Oracle ROWID
     * <UL>
     * <LI> versionColumnUnknown - may or may not be pseudo column
     * <LI> versionColumnNotPseudo - is NOT a pseudo column
     * <LI> versionColumnPseudo - is a pseudo column
     * </UL>
     * </OL>
     *
     * @return SQL string; each row is a column description
     */
    public String getVersionColumnString(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            cydarex.jrun.db.jdbc.base.BaseResultSetSortDescriptor sd) {
        sd.setSatisfied();
        String versionColumnStr = null;
        // Slot 0 comes from restriction 9, and slots 1 and 2 from restrictions 10 and 11, the
        // schema and table. Only slots 1 and 2 reach the query.
        String[] restricSet = new String[3];
        restricSet[0] = (String) fd.getRestriction(9);
        restricSet[1] = (String) fd.getRestriction(10);
        restricSet[2] = (String) fd.getRestriction(11);
        fd.removeAllRestrictions();

        String GET_VERSION_COLS = "SELECT 0, CT.COLNAME, 0, CT.TYPENAME, CT.LENGTH, 0, CT.SCALE, 0 " +
            "FROM  SYSCAT.COLUMNS CT " + "WHERE CT.NULLS = 'N' " +
            "AND CT.HIDDEN = 'Y' AND CT.GENERATED = 'A'";

        // The two "?" markers stand for schema and table and are compared for equality, not with
        // LIKE.
        String GET_VERSION_COLS_PARAMS = " AND CT.TABSCHEMA = ? AND CT.TABNAME = ? ";
        StringBuffer dmdBuffer = new StringBuffer();
        String[] params = new String[3];
        params[0] = "?";
        params[1] = restricSet[1];
        params[2] = restricSet[2];

        cydarex.jrun.db.util.UtilStringFunctions.replaceStringDelimiters(GET_VERSION_COLS_PARAMS,
                params, dmdBuffer, true);
        String sqlParams = dmdBuffer.toString();
        versionColumnStr = GET_VERSION_COLS + sqlParams;

        return versionColumnStr;
    }

    /**
     * Initializes the meta data object
     */
    private void initMetaData(DB2ImplConnection con) throws SQLException {
        Boolean affirmative = new Boolean(true);
        Boolean negative = new Boolean(false);
        allTablesAreSelectable = allProceduresAreCallable = isReadOnly = negative;
        nullsAreSortedHigh = affirmative;
        nullsAreSortedLow = nullsAreSortedAtStart = nullsAreSortedAtEnd = negative;
        databaseProductName = con.productName.trim();
        databaseProductVersion = con.productVersion.trim();
        String isoLevel = con.packageIsolation.trim();
        int cursors = con.packageTotalSections;
        // A null property stays null, and only non-null values are trimmed.
        catalogName = con.getStringProperty("LOCATION");
        if (catalogName != null) {
            catalogName = catalogName.trim();
        }
        // The connection reference is released once the LOCATION property has been read.
        con.removeReference();

        usesLocalFiles = usesLocalFilePerTable = supportsMixedCaseIdentifiers = negative;

        storesUpperCaseIdentifiers = affirmative;
        storesLowerCaseIdentifiers = storesMixedCaseIdentifiers = negative;

        supportsMixedCaseQuotedIdentifiers = affirmative;
        storesUpperCaseQuotedIdentifiers = storesLowerCaseQuotedIdentifiers = storesMixedCaseQuotedIdentifiers = negative;
        identifierQuoteString = "\"";
        SQLKeywords = " " +

            "ADD, ALL, ALTER, AND, ANY, AS, AUDIT,  BETWEEN, BUFFERPOOL, BY, CALL, CASE, CAPTURE, CHAR, " +
            "CHARACTER, CHECK, CLUSTER, COLLECTION, COLUMN, CONCAT, CONSTRAINT, COUNT, CURRENT, CURRENT_DATE, " +
            "CURRENT_TIME, CURRENT_TIMESTAMP, CURSOR, DATABASE, DAY, DAYS, DEFAULT, DELETE, DESCRIPTOR, " +
            "DISTINCT, " + "DOUBLE, DROP, EDITPROC, END-EXEC (1), ERASE , SCAPE,  EXCEPT, EXECUTE, EXISTS, " +
            "FIELDPROC, FOR , FROM, FULL, GO, GOTO, GRANT, GROUP, HAVING, " +
            "HOUR, HOURS, IMMEDIATE, IN, INDEX, INNER, INOUT, INSERT, INTO, IS, REFERENCES, JOIN, KEY, " +
            "LEFT, LIKE, LOCKMAX, LOCKSIZE, MICROSECOND, MICROSECONDS, MINUTE, MINUTES, MONTH, MONTHS, NOT, " +
            "NULL, NUMPARTS, OBID, OF, ON, OPTIMIZE, OR, ORDER, OUT, OUTER, PACKAGE, PART, PLAN, PRECISION, " +
            "PRIQTY, PRIVILEGES, PROGRAM, REFERENCES, RIGHT, SECOND, SECONDS, SECQTY, SELECT, SET, SOME, " +
            "STOGROUP, SUBPAGES, SYNONYM, TABLE, TABLESPACE, TO, UNION, UNIQUE, UPDATE, USER, USING, VALIDPROC, " +
            "VALUES, VCAT, VIEW, VOLUMES, WHERE, WITH, YEAR, YEARS";
        numericFunctions = "ABS, ABSVAL, ACOS, ASCII, ASIN, ATAN, ATAN2, BIGINT," +
            " CEILING, CEIL, COS, COT, DECIMAL, DEGREES, DIGITS, DOUBLE, EXP, FLOAT, FLOOR, " +
            "INTEGER, LN, LOG, LOG10, MOD, POWER, RADIANS, RAND, REAL, ROUND, SIGN, SIN, SMALLINT, SQRT, TAN";
        stringFunctions = "BLOB, CHAR, CHR, CLOB, CONCAT," +
            " DBCLOB, DIFFERENCE, GRAPHIC, HEX, INSERT, LCASE, LOWER, " +
            "LCASE (SYSFUN schema), LEFT, LENGTH, " +
            "LOCATE, LONG_VARCHAR, LONG_VARGRAPHIC, LTRIM, LTRIM (SYSFUN schema), " +
            "POSSTR, REPEAT, REPLACE, RIGHT, RTRIM, RTRIM (SYSFUN schema), " +
            "SOUNDEX, SPACE, SUBSTR, TRUNCATE, TRUNC, " +
            "UCASE, UPPER, VARCHAR, VARGRAPHIC";
        systemFunctions = "COALESCE, DEREF, DLCOMMENT, DLLINKTYPE, DLURLCOMPLETE, DLURLPATH, " +
            "DLURLPATHONLY, DLURLSCHEME, DLURLSERVER, DLVALUE, EVENT_MON_STATE, GENERATE_UNIQUE, " +
            "NODENUMBER, NULLIF, PARTITION, RAISE_ERROR, " +
            "TABLE_NAME, TABLE_SCHEMA, TRANSLATE, TYPE_ID, TYPE_NAME, TYPE_SCHEMA, VALUE";
        timeDateFunctions = "DATE, DAY, DAYNAME, DAYOFWEEK, DAYOFYEAR, DAYS, HOUR, JULIAN_DAY, MICROSECOND, " +
            "MIDNIGHT_SECONDS, MINUTE, MONTH, " + "MONTHNAME, QUARTER, SECOND, TIME, " +
            "TIMESTAMP, TIMESTAMP_ISO, TIMESTAMPDIFF, WEEK, YEAR,";
        // The escape string is a single backslash.
        searchStringEscape = "\\";
        extraNameCharacters = "$, #, @";

        supportsAlterTableWithAddColumn = affirmative;
        supportsAlterTableWithDropColumn = negative;
        supportsColumnAliasing = affirmative;
        nullPlusNonNullIsNull = affirmative;
        supportsConvert = affirmative;
        supportsTableCorrelationNames = affirmative;
        supportsDifferentTableCorrelationNames = negative;
        supportsExpressionsInOrderBy = affirmative;
        supportsOrderByUnrelated = negative;
        supportsGroupBy = affirmative;
        supportsGroupByUnrelated = negative;
        supportsGroupByBeyondSelect = supportsLikeEscapeClause = affirmative;
        supportsMultipleResultSets = supportsMultipleTransactions =
            supportsNonNullableColumns = affirmative;
        supportsMinimumSQLGrammar = supportsCoreSQLGrammar =
            supportsExtendedSQLGrammar = supportsANSI92EntryLevelSQL = affirmative;
        supportsANSI92IntermediateSQL = supportsANSI92FullSQL = negative;
        supportsIntegrityEnhancementFacility = supportsOuterJoins = affirmative;
        supportsFullOuterJoins = negative;
        supportsLimitedOuterJoins = affirmative;
        schemaTerm = "schema";
        procedureTerm = "STORED PROCEDURE";
        catalogTerm = "LOCATION";
        isCatalogAtStart = negative;
        catalogSeparator = ".";
        supportsSchemasInDataManipulation = supportsSchemasInTableDefinitions =
            supportsSchemasInIndexDefinitions = supportsSchemasInPrivilegeDefinitions =
            affirmative;
        supportsSchemasInProcedureCalls =
            supportsCatalogsInDataManipulation = supportsCatalogsInProcedureCalls =
            supportsCatalogsInTableDefinitions = supportsCatalogsInIndexDefinitions =
            supportsCatalogsInPrivilegeDefinitions = negative;
        supportsPositionedDelete = supportsPositionedUpdate =
            supportsSelectForUpdate = negative;
        supportsStoredProcedures = supportsSubqueriesInComparisons =
            supportsSubqueriesInExists = supportsSubqueriesInIns =
            supportsSubqueriesInQuantifieds = supportsCorrelatedSubqueries =
            supportsUnion = supportsUnionAll = affirmative;
        supportsOpenCursorsAcrossCommit = negative;
        supportsOpenCursorsAcrossRollback =
            supportsOpenStatementsAcrossCommit =
            supportsOpenStatementsAcrossRollback = affirmative;
        // A zero for these limits follows the JDBC convention of "no limit or unknown".
        maxBinaryLiteralLength = maxCharLiteralLength = new Integer(0);
        maxColumnNameLength = new java.lang.Integer(30);
        maxColumnsInGroupBy = new java.lang.Integer(500);
        maxColumnsInIndex = new java.lang.Integer(16);
        maxColumnsInOrderBy = new java.lang.Integer(500);
        maxColumnsInSelect = new java.lang.Integer(500);
        maxColumnsInTable = new java.lang.Integer(500);
        maxConnections = new java.lang.Integer(0);
        maxCursorNameLength = new java.lang.Integer(18);
        maxIndexLength = new java.lang.Integer(255);
        maxSchemaNameLength = new java.lang.Integer(30);
        maxProcedureNameLength = new java.lang.Integer(256);
        maxCatalogNameLength = new java.lang.Integer(0);
        maxRowSize = new java.lang.Integer(0);
        doesMaxRowSizeIncludeBlobs = affirmative;
        maxStatementLength = new java.lang.Integer(32765);

        // A positive package section count sets the statement limit. For example, 64 sections give
        // maxStatements 64. Otherwise the limit defaults to 32.
        if (cursors > 0) {
            maxStatements = new Integer(cursors);
        } else {
            maxStatements = new java.lang.Integer(32);
        }

        maxTableNameLength = new java.lang.Integer(0);
        maxTablesInSelect = new java.lang.Integer(0);
        maxUserNameLength = new java.lang.Integer(8);
        // Isolation 2 matches java.sql.Connection.TRANSACTION_READ_COMMITTED.
        defaultTransactionIsolation = new Integer(2);
        supportsTransactions = supportsTransactionIsolationLevel = affirmative;
        // All isolation levels start unsupported. Only the package isolation code from the
        // connection switches individual levels back on.
        supportsTransactionIsolationLevelReadUncommited =
            supportsTransactionIsolationLevelReadCommited =
            supportsTransactionIsolationLevelRepeatableRead =
            supportsTransactionIsolationLevelSerializable = negative;

        if (isoLevel != null) {
            // The package isolation as the catalog gives it (UR, CS, RS, RR) or as DDM names it
            // (CHG, NC, CS, ALL, RR); comparison ignores case.
            if (isoLevel.equalsIgnoreCase("CHG") || isoLevel.equalsIgnoreCase("NC") || isoLevel.equalsIgnoreCase("UR")) {
                supportsTransactionIsolationLevelReadUncommited = affirmative;
            }

            if (isoLevel.equalsIgnoreCase("CS")) {
                supportsTransactionIsolationLevelReadCommited = affirmative;
            }

            if (isoLevel.equalsIgnoreCase("ALL") || isoLevel.equalsIgnoreCase("RS")) {
                supportsTransactionIsolationLevelRepeatableRead = affirmative;
            }

            if (isoLevel.equalsIgnoreCase("RR")) {
                supportsTransactionIsolationLevelSerializable = affirmative;
            }
        }

        supportsDataDefinitionAndDataManipulationTransactions = affirmative;
        supportsDataManipulationTransactionsOnly =
            dataDefinitionCausesTransactionCommit =
            dataDefinitionIgnoredInTransactions =
            supportsResultSetTypeScrollInsensitive =
            supportsResultSetTypeScrollSensitive =
            ownUpdatesAreVisibleForwardOnly =
            ownUpdatesAreVisibleScrollInsensitive =
            ownUpdatesAreVisibleScrollSensitive =
            ownDeletesAreVisibleForwardOnly =
            ownDeletesAreVisibleScrollInsensitive =
            ownDeletesAreVisibleScrollSensitive =
            ownInsertsAreVisibleForwardOnly =
            ownInsertsAreVisibleScrollInsensitive =
            ownInsertsAreVisibleScrollSensitive =
            othersUpdatesAreVisibleForwardOnly =
            othersUpdatesAreVisibleScrollInsensitive =
            othersUpdatesAreVisibleScrollSensitive =
            othersDeletesAreVisibleForwardOnly =
            othersDeletesAreVisibleScrollInsensitive =
            othersDeletesAreVisibleScrollSensitive =
            othersInsertsAreVisibleForwardOnly =
            othersInsertsAreVisibleScrollInsensitive =
            othersInsertsAreVisibleScrollSensitive =
            updatesAreDetectedForwardOnly =
            updatesAreDetectedScrollInsensitive =
            updatesAreDetectedScrollSensitive =
            deletesAreDetectedForwardOnly =
            deletesAreDetectedScrollInsensitive =
            deletesAreDetectedScrollSensitive =
            insertsAreDetectedForwardOnly =
            insertsAreDetectedScrollInsensitive =
            insertsAreDetectedScrollSensitive =
            supportsBatchUpdates = negative;
    }

    /**
     * Nothing is loaded here, because setup already fills every non-result-set value.
     */
    public void initializeNonResultSetMetaData(int which) throws SQLException {
    }

    /**
     * Joins parameter entries with columns and a comparison.
     *
     * @param fd
     *            A filter descriptor for a columns values
     * @param parameters
     *            An array of column names
     * @param arguments
     *            An array of values corresponding to the columns
     * @param filterOrdinals
     *            An array of indices into the filter descriptor for columns to be processed.
     *
     * @return A string containing a parameter list
     */
    public static String joinParameterSet(cydarex.jrun.db.jdbc.base.BaseResultSetFilterDescriptor fd,
            String[] parameters, String[] arguments, int[] filterOrdinals) {
        int i;
        int count;
        boolean likeClause;

        String[] param;
        String replaceStr;
        StringBuffer sb;

        sb = new StringBuffer();
        count = filterOrdinals.length;

        // parameters, arguments and filterOrdinals are indexed in step. Entry i pairs a column
        // prefix with a value and with the descriptor ordinal whose pattern flag picks LIKE or
        // '='. All three arrays must be at least filterOrdinals.length long.
        for (i = 0; i < count; i++) {
            // An ordinal of zero or less marks a placeholder entry that produces no condition.
            // getCrossReferenceString uses -1 for its catalog positions.
            if (filterOrdinals[i] > 0) {
                // The pattern flag is read from fd here, so every caller must join its parameters
                // before calling fd.removeAllRestrictions().
                likeClause = fd.isPattern(filterOrdinals[i]);
                // A null argument adds no condition, so an omitted or blank filter widens the
                // query instead of matching nothing.
                if (arguments[i] != null) {
                    param = new String[2];
                    param[0] = "?";
                    param[1] = arguments[i];
                    replaceStr = null;

                    if (likeClause) {
                        replaceStr = parameters[i] + " LIKE ? ";
                    } else {
                        replaceStr = parameters[i] + " = ? ";
                    }

                    // The comparison text and the argument are handed over together with the "?"
                    // marker, and the result is appended to sb. The output of consecutive entries
                    // is concatenated, which is why each column prefix carries its own leading "
                    // AND".
                    cydarex.jrun.db.util.UtilStringFunctions.replaceStringDelimiters(replaceStr, param, sb, true);
                }
            }
        }

        // An empty string comes back when no condition applies. Callers can then append the result
        // to their WHERE text unconditionally.
        return sb.toString();
    }

    public void setup(cydarex.jrun.db.jdbc.base.BaseConnection implConnection) throws SQLException {
        // super.setup must come first, since it supplies the connection that getImplConnection
        // returns. That connection is cast to DB2ImplConnection, so any other connection type
        // fails here.
        super.setup(implConnection);
        initMetaData((DB2ImplConnection) getImplConnection());
    }

    /**
     * Retrieves whether this database supports the JDBC scalar function CONVERT for the conversion
     * of one JDBC type to another. The JDBC types are the generic SQL data types defined in
     * java.sql.Types.
     *
     * @param fromType
     *            the type to convert from
     * @param toType
     *            the type to convert to
     * @return always <code>true</code>
     * @exception SQLException
     *                if a database access error occurs
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException {
        return true;
    }
}
