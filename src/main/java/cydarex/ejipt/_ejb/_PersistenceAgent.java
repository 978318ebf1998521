/*
 * Runs one configured SQL statement for a bean and moves values between the bean's fields and
 * JDBC. The constructor reads the statement text, data source name, parameter and result field
 * paths, JDBC types and usages from a Properties object under one key. _execute borrows a
 * connection and prepares the statement. For each parameter set it binds values from the bean
 * through setParameters, runs the statement, and copies result columns into bean fields through
 * setField. For callable statements it reads OUT values back through getParameters. Array-valued
 * fields let one call bind several parameter sets or fill several rows, and a static table of
 * _Setter objects picks the typed JDBC getter for each Java field type.
 */
package cydarex.ejipt._ejb;

import cydarex.ejipt._Constants;
import cydarex.ejipt._Runtime;
import cydarex.ejipt._util.RB;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/*****************************************************************************
* Represents an agent that executes the application-defined persistence logic
* (that is, the SQL)
*
*****************************************************************************/

public final class _PersistenceAgent implements _Constants {

    // usages
    private static final int
        _IN     = 1,
        _OUT    = 2;

    // cached class lookups
    static Class classSqlTypes;
    /**
     * Like classSqlTypes above, each of these Class references starts null and is filled on first
     * use through the ternary-with-loadClass pattern; classByteArray is compared against
     * array-typed fields so that byte[] can be kept as a single value rather than split per
     * element.
     */
    static Class classByteArray;
    static Class classBoolean;
    static Class classByte;
    static Class classDouble;
    static Class classFloat;
    static Class classInteger;
    static Class classLong;
    static Class classShort;
    static Class classString;
    static Class classSqlDate;
    static Class classSqlTime;
    static Class classSqlTimestamp;
    
    // setters
    private static final Map _setters = new HashMap();
    static {
        // Keys are exact Java field types. Primitive entries write through the typed Field and
        // Array setters, so an SQL NULL arrives as the JDBC getter's default (0 or false). Wrapper
        // and object entries call wasNull after the read and store null instead.
        _setters.put(boolean.class, new _Setter() {
            // The four overloads cover field from result column, field from OUT parameter, array
            // element from result column and array element from OUT parameter.
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                _member._field.setBoolean(_member._object, _rs.getBoolean(_index));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                _member._field.setBoolean(_member._object, _stmt.getBoolean(_index));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                Array.setBoolean(_array, _elemIndex, _rs.getBoolean(_index));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                Array.setBoolean(_array, _elemIndex, _stmt.getBoolean(_index));
            }
        });
        // wasNull reports on the last value read, so it must follow getBoolean; reading it first
        // would test the previous column or parameter.
        _setters.put(classBoolean == null ? classBoolean = loadClass("java.lang.Boolean")
                     : classBoolean,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                boolean _bool = _rs.getBoolean(_index);
                _member._field.set(_member._object,
                                   _rs.wasNull() ? null : (_bool ? Boolean.TRUE : Boolean.FALSE));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                boolean _bool = _stmt.getBoolean(_index);
                _member._field.set(_member._object,
                                   _stmt.wasNull() ? null : (_bool ? Boolean.TRUE : Boolean.FALSE));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                boolean _bool = _rs.getBoolean(_index);
                Array.set(_array, _elemIndex,
                          _rs.wasNull() ? null : (_bool ? Boolean.TRUE : Boolean.FALSE));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                boolean _bool = _stmt.getBoolean(_index);
                Array.set(_array, _elemIndex,
                          _stmt.wasNull() ? null : (_bool ? Boolean.TRUE : Boolean.FALSE));
            }
        });
        _setters.put(byte.class, new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                _member._field.setByte(_member._object, _rs.getByte(_index));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                _member._field.setByte(_member._object, _stmt.getByte(_index));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                Array.setByte(_array, _elemIndex, _rs.getByte(_index));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                Array.setByte(_array, _elemIndex, _stmt.getByte(_index));
            }
        });
        _setters.put(classByte == null ? classByte = loadClass("java.lang.Byte")
                     : classByte,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                byte _byte = _rs.getByte(_index);
                _member._field.set(_member._object,
                                   _rs.wasNull() ? null : new Byte(_byte));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                byte _byte = _stmt.getByte(_index);
                _member._field.set(_member._object,
                                   _stmt.wasNull() ? null : new Byte(_byte));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                byte _byte = _rs.getByte(_index);
                Array.set(_array, _elemIndex,
                          _rs.wasNull() ? null : new Byte(_byte));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                byte _byte = _stmt.getByte(_index);
                Array.set(_array, _elemIndex,
                          _stmt.wasNull() ? null : new Byte(_byte));
            }
        });
        _setters.put(double.class, new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                _member._field.setDouble(_member._object, _rs.getDouble(_index));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                _member._field.setDouble(_member._object, _stmt.getDouble(_index));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                Array.setDouble(_array, _elemIndex, _rs.getDouble(_index));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                Array.setDouble(_array, _elemIndex, _stmt.getDouble(_index));
            }
        });
        _setters.put(classDouble == null ? classDouble = loadClass("java.lang.Double")
                     : classDouble,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                double _dbl = _rs.getDouble(_index);
                _member._field.set(_member._object,
                                   _rs.wasNull() ? null : new Double(_dbl));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                double _dbl = _stmt.getDouble(_index);
                _member._field.set(_member._object,
                                   _stmt.wasNull() ? null : new Double(_dbl));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                double _dbl = _rs.getDouble(_index);
                Array.set(_array, _elemIndex,
                          _rs.wasNull() ? null : new Double(_dbl));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                double _dbl = _stmt.getDouble(_index);
                Array.set(_array, _elemIndex,
                          _stmt.wasNull() ? null : new Double(_dbl));
            }
        });
        _setters.put(float.class, new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                _member._field.setFloat(_member._object, _rs.getFloat(_index));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                _member._field.setFloat(_member._object, _stmt.getFloat(_index));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                Array.setFloat(_array, _elemIndex, _rs.getFloat(_index));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                Array.setFloat(_array, _elemIndex, _stmt.getFloat(_index));
            }
        });
        _setters.put(classFloat == null ? classFloat = loadClass("java.lang.Float")
                     : classFloat,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                float _flt = _rs.getFloat(_index);
                _member._field.set(_member._object,
                                   _rs.wasNull() ? null : new Float(_flt));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                float _flt = _stmt.getFloat(_index);
                _member._field.set(_member._object,
                                   _stmt.wasNull() ? null : new Float(_flt));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                float _flt = _rs.getFloat(_index);
                Array.set(_array, _elemIndex,
                          _rs.wasNull() ? null : new Float(_flt));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                float _flt = _stmt.getFloat(_index);
                Array.set(_array, _elemIndex,
                          _stmt.wasNull() ? null : new Float(_flt));
            }
        });
        _setters.put(int.class, new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                _member._field.setInt(_member._object, _rs.getInt(_index));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                _member._field.setInt(_member._object, _stmt.getInt(_index));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                Array.setInt(_array, _elemIndex, _rs.getInt(_index));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                Array.setInt(_array, _elemIndex, _stmt.getInt(_index));
            }
        });
        _setters.put(classInteger == null ? classInteger = loadClass("java.lang.Integer")
                     : classInteger,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                int _int = _rs.getInt(_index);
                _member._field.set(_member._object,
                                   _rs.wasNull() ? null : new Integer(_int));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                int _int = _stmt.getInt(_index);
                _member._field.set(_member._object,
                                   _stmt.wasNull() ? null : new Integer(_int));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                int _int = _rs.getInt(_index);
                Array.set(_array, _elemIndex,
                          _rs.wasNull() ? null : new Integer(_int));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                int _int = _stmt.getInt(_index);
                Array.set(_array, _elemIndex,
                          _stmt.wasNull() ? null : new Integer(_int));
            }
        });
        _setters.put(long.class, new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                _member._field.setLong(_member._object, _rs.getLong(_index));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                _member._field.setLong(_member._object, _stmt.getLong(_index));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                Array.setLong(_array, _elemIndex, _rs.getLong(_index));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                Array.setLong(_array, _elemIndex, _stmt.getLong(_index));
            }
        });
        _setters.put(classLong == null ? classLong = loadClass("java.lang.Long")
                     : classLong,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                long _lng = _rs.getLong(_index);
                _member._field.set(_member._object,
                                   _rs.wasNull() ? null : new Long(_lng));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                long _lng = _stmt.getLong(_index);
                _member._field.set(_member._object,
                                   _stmt.wasNull() ? null : new Long(_lng));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                long _lng = _rs.getLong(_index);
                Array.set(_array, _elemIndex,
                          _rs.wasNull() ? null : new Long(_lng));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                long _lng = _stmt.getLong(_index);
                Array.set(_array, _elemIndex,
                          _stmt.wasNull() ? null : new Long(_lng));
            }
        });
        _setters.put(short.class, new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                _member._field.setShort(_member._object, _rs.getShort(_index));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                _member._field.setShort(_member._object, _stmt.getShort(_index));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                Array.setShort(_array, _elemIndex, _rs.getShort(_index));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                Array.setShort(_array, _elemIndex, _stmt.getShort(_index));
            }
        });
        _setters.put(classShort == null ? classShort = loadClass("java.lang.Short")
                     : classShort,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                short _shrt = _rs.getShort(_index);
                _member._field.set(_member._object,
                                   _rs.wasNull() ? null : new Short(_shrt));
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                short _shrt = _stmt.getShort(_index);
                _member._field.set(_member._object,
                                   _stmt.wasNull() ? null : new Short(_shrt));
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                short _shrt = _rs.getShort(_index);
                Array.set(_array, _elemIndex,
                          _rs.wasNull() ? null : new Short(_shrt));
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                short _shrt = _stmt.getShort(_index);
                Array.set(_array, _elemIndex,
                          _stmt.wasNull() ? null : new Short(_shrt));
            }
        });
        _setters.put(classString == null ? classString = loadClass("java.lang.String")
                     : classString,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                String _str = _rs.getString(_index);
                _member._field.set(_member._object, _rs.wasNull() ? null : _str);
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                String _str = _stmt.getString(_index);
                _member._field.set(_member._object, _stmt.wasNull() ? null : _str);
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                String _str = _rs.getString(_index);
                Array.set(_array, _elemIndex, _rs.wasNull() ? null : _str);
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                String _str = _stmt.getString(_index);
                Array.set(_array, _elemIndex, _stmt.wasNull() ? null : _str);
            }
        });
        // byte[] is read whole with getBytes; this entry is used when a byte[] target is not split
        // per element, that is, when its column or declared parameter type is not TINYINT.
        _setters.put(classByteArray == null ? classByteArray = loadClass("[B")
                     : classByteArray,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index) throws Exception {
                byte[] _arr = _rs.getBytes(_index);
                _member._field.set(_member._object, _rs.wasNull() ? null : _arr);
            }
            void _set(_Member _member, CallableStatement _stmt, int _index) throws Exception {
                byte[] _arr = _stmt.getBytes(_index);
                _member._field.set(_member._object, _stmt.wasNull() ? null : _arr);
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                byte[] _arr = _rs.getBytes(_index);
                Array.set(_array, _elemIndex, _rs.wasNull() ? null : _arr);
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                byte[] _arr = _stmt.getBytes(_index);
                Array.set(_array, _elemIndex, _stmt.wasNull() ? null : _arr);
            }
        });
        _setters.put(classSqlDate == null ? classSqlDate = loadClass("java.sql.Date")
                     : classSqlDate,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                Date _date = _rs.getDate(_index);
                _member._field.set(_member._object, _rs.wasNull() ? null : _date);
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                Date _date = _stmt.getDate(_index);
                _member._field.set(_member._object, _stmt.wasNull() ? null : _date);
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                Date _date = _rs.getDate(_index);
                Array.set(_array, _elemIndex, _rs.wasNull() ? null : _date);
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                Date _date = _stmt.getDate(_index);
                Array.set(_array, _elemIndex, _stmt.wasNull() ? null : _date);
            }
        });
        _setters.put(classSqlTime == null ? classSqlTime = loadClass("java.sql.Time")
                     : classSqlTime,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                Time _time = _rs.getTime(_index);
                _member._field.set(_member._object, _rs.wasNull() ? null : _time);
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                Time _time = _stmt.getTime(_index);
                _member._field.set(_member._object, _stmt.wasNull() ? null : _time);
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                Time _time = _rs.getTime(_index);
                Array.set(_array, _elemIndex, _rs.wasNull() ? null : _time);
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                Time _time = _stmt.getTime(_index);
                Array.set(_array, _elemIndex, _stmt.wasNull() ? null : _time);
            }
        });
        _setters.put(classSqlTimestamp == null ? classSqlTimestamp = loadClass("java.sql.Timestamp")
                     : classSqlTimestamp,
                     new _Setter() {
            void _set(_Member _member, ResultSet _rs, int _index)
                throws Exception {
                Timestamp _ts = _rs.getTimestamp(_index);
                _member._field.set(_member._object, _rs.wasNull() ? null : _ts);
            }
            void _set(_Member _member, CallableStatement _stmt, int _index)
                throws Exception {
                Timestamp _ts = _stmt.getTimestamp(_index);
                _member._field.set(_member._object, _stmt.wasNull() ? null : _ts);
            }
            void _set(Object _array, int _elemIndex, ResultSet _rs, int _index)
                throws Exception {
                Timestamp _ts = _rs.getTimestamp(_index);
                Array.set(_array, _elemIndex, _rs.wasNull() ? null : _ts);
            }
            void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index)
                throws Exception {
                Timestamp _ts = _stmt.getTimestamp(_index);
                Array.set(_array, _elemIndex, _stmt.wasNull() ? null : _ts);
            }
        });
    }

    private final Object    _name;              // execution context (for debugging), or null
    private final String    _sql;               // SQL statement to execute
    private final String    _source;            // data source to use (e.g., "default")
    private final Field[]   _params;            // fields from which to obtain parameter values
    private final String[]  _subParams;         // optional names of subfields of the above
    /**
     * Integer.MIN_VALUE in a slot means no type was declared, and the driver then infers the SQL
     * type from the value.
     */
    private final int[]     _paramTypes;        // optional JDBC types to use with each parameter
    /**
     * Bit flags: INOUT is stored as _IN | _OUT (3), so one parameter can be both bound and
     * registered.
     */
    private final int[]     _paramUsages;       // usage of each parameter (_IN, _OUT, etc.)
    private final boolean   _multiParams;       // whether to execute multiple times with different parameter sets
    private final Field[]   _fields;            // fields to set from the query results
    private final String[]  _subFields;         // optional names of subfields of the above
    private final boolean   _multiFields;       // whether to set multiple instances of the fields

    /**
     * _ctx is kept only for log messages, _type is the bean class whose fields the .params and
     * .fields paths name, and _key is the property holding the SQL; every other setting is read
     * from a property named _key plus a suffix.
     */
    public _PersistenceAgent(Object _ctx, Properties _props, Class _type,
                             String _key) {
        // Logging is on only when ejipt.logSQLRequests is true, in any case; a non-null _name is
        // then the switch that the log calls below test.
        _name = "true".equalsIgnoreCase(_props.getProperty("ejipt.logSQLRequests")) ?
            _ctx : null;

        // The SQL must be present under _key itself: a missing key makes getProperty return null
        // and intern throw NullPointerException. This interned string is later the key passed to
        // the connection's prepare, release and close calls.
        _sql = _props.getProperty(_key).intern();

        _source = _props.getProperty(_key + ".source");
        // Without a data source name no connection can be obtained, so construction fails with a
        // localized message naming the missing property.
        if (_source == null) throw new IllegalStateException(RB.getString(this,
            "_PersistenceAgent.noPropertySpecified", _key + ".source"));

        String _params = _props.getProperty(_key + ".params");
        // Without a .params property all parameter arrays are empty, so setParameters and
        // getParameters bind nothing and the statement runs exactly once per _execute.
        if (_params == null) {
            this._params = new Field[0];
            _subParams = new String[0];
            _paramTypes = new int[0];
            _paramUsages = new int[0];
            _multiParams = false;
        }
        else {
            ArrayList _subParams = new ArrayList();
            ArrayList _paramUsages = new ArrayList();
            // _getFields resolves the listed names against _type and fills both lists; later code
            // reads them by the same index as the returned Field array, so all three must line up.
            this._params = _FieldManager._getFields(_type, _params, _subParams, _paramUsages);
            this._subParams =
                (String[])_subParams.toArray(new String[_subParams.size()]);
            // The type array is sized to the resolved parameter count, not to the number of
            // tokens, so every parameter has a slot even when .paramTypes is short or absent.
            this._paramTypes = _getTypes(this._params.length, _props, _key + ".paramTypes");
            this._paramUsages = _getUsages(_paramUsages);
            // Allowing multiple sets is not enough on its own; a later set also needs an
            // array-valued parameter with an element for it, as setParameters and getParameters
            // decide.
            _multiParams = "true".equalsIgnoreCase(_props.getProperty(_key + ".multipleParamSets"));
        }

        String _fields = _props.getProperty(_key + ".fields");
        if (_fields == null) {
            this._fields = new Field[0];
            _subFields = new String[0];
            _multiFields = false;
        }
        else {
            ArrayList _subFields = new ArrayList();
            // Result fields carry no usages, so null is passed where parameter parsing collects
            // them.
            this._fields = _FieldManager._getFields(_type, _fields, _subFields, null);
            this._subFields = (String[])_subFields.toArray(new String[_subFields.size()]);
            // With multipleFieldSets each result row is written into array-valued fields by row
            // index; without it the bean gets the first row, or each row in turn when a key
            // collection is supplied.
            _multiFields = "true".equalsIgnoreCase(_props.getProperty(_key + ".multipleFieldSets"));
        }
    }
    
    /**
     * _fields, when non-null and multipleFieldSets is off, receives one key from _factory per
     * result row, each built right after that row was copied into _bean. The statement is released
     * on success and dropped on failure, and the connection is closed either way.
     */
    public void _execute(Object _bean, Object[] _params, Collection _fields,
                         _KeyFactory _factory) throws Exception {

        boolean _log = _name != null;
        if (_log) _Runtime._logMessage(RB.getString(this,
            "_PersistenceAgent.executing", _name, _sql));
        _Connection _conn = _DataSource._getConnection(_source);
        // This data source setting tells execute to drain further result sets with getMoreResults
        // instead of just closing the first one.
        boolean _multi = _conn._source._multiResultSets;
        try {
            PreparedStatement _stmt = _conn._prepareStatement(_sql);
            try {
                // _success gates the loop: it starts at 1, a callable statement's getParameters
                // result can set it to 0, and the update step forces 0 when multipleParamSets is
                // off, so only set 0 runs then. Example with multiple sets and an int[] input of
                // length 2: sets 0 and 1 execute, and setParameters for set 2 finds the array
                // exhausted and returns false.
                for (int _paramSet = 0, _success = 1; _success == 1 &&
                         setParameters(_stmt, _bean, _paramSet); _success =
                         _multiParams ? _success : 0, _paramSet++) {
                    execute(_stmt, _multi, _bean, _fields, _factory);
                    // OUT values are read back after each execution; a false result, meaning no
                    // array slot for this set, ends the loop after this pass.
                    if (_stmt instanceof CallableStatement) _success =
                        getParameters(
                            (CallableStatement)_stmt, _bean, _paramSet) ? 1 : 0;
                    // Clearing keeps this set's values from lingering into the next set or into a
                    // later user of a reused statement.
                    _stmt.clearParameters();
                }
                // On success the prepared statement is handed back to the connection for reuse. On
                // any failure below it is closed instead, so a statement in an unknown state is
                // never reused. A statement the pool does not hold (ejipt.disableStmtPool) is closed.
                if (!_conn._releaseStatement(_sql)) _stmt.close();
            }
            catch (Exception _e) {
                // The failed statement is dropped from the connection and closed here only if the
                // connection reports it does not hold it; the original exception is then rethrown
                // unchanged.
                if (!_conn._closeStatement(_sql)) _stmt.close();
                throw _e;
            }
        }
        finally {
            // Runs on both paths, after the statement has already been released or closed.
            _conn.close();
        }
    }

    /**
     * Performs one execution. When it yields a result set, column n+1 is copied into _fields[n].
     * Columns past the field count are ignored, and fields past the column count stay untouched.
     */
    private void execute(PreparedStatement _stmt, boolean _multi, Object _bean,
                         Collection _fields, _KeyFactory _factory)
        throws Exception {

        if (_stmt.execute()) {
            ResultSet _rs = _stmt.getResultSet();
            try {
                ResultSetMetaData _rsmd = _rs.getMetaData();
                // Example: three configured fields and a two-column result give _columns = 2, so
                // the third field is never set and, when logging, a warning reports 3 expected and
                // 2 found.
                int _columns = Math.min(this._fields.length, _rsmd.getColumnCount());
                if (_name != null && _columns < this._fields.length) {
                    _Runtime._logWarning(RB.getString(this,
                        "_PersistenceAgent.expected", new Integer(this._fields.length),
                        new Integer(_columns)));
                }
                // The body runs at most once because it ends in return; this next() only checks
                // that a first row exists, and an empty result leaves every field and the key
                // collection unchanged.
                for (int _rs_row = 0; _rs.next(); ) {
                    for (int _col = 0; _col < _columns; _col++) {
                        setField(_bean, _col, _rs, _col + 1, _rs_row);
                    }
                    // Each further row gets the next row index, so array-valued targets must
                    // already be long enough; writing past the end makes Array.set or the typed
                    // setter throw.
                    if (_multiFields) {
                        while (_rs.next()) {
                            _rs_row++;
                            for (int _col = 0; _col < _columns; _col++) {
                                setField(_bean, _col, _rs, _col + 1, _rs_row);
                            }
                        }
                    }
                    else if (_fields != null) {
                        // Each row overwrites the same bean fields at index 0 and a key is taken
                        // right after, so the collection ends with one key per row in result
                        // order, while the bean keeps the last row's values.
                        Object _key = _factory._createKey(_bean);
                        _fields.add(_key);
                        for (; _rs.next(); ) {
                            for (int _col = 0; _col < _columns; _col++) {
                                setField(_bean, _col, _rs, _col + 1, _rs_row);
                            }
                            _key = _factory._createKey(_bean);
                            _fields.add(_key);
                        }
                    }
                    return;
                }    
            }
            finally {
                // For a data source flagged for multiple result sets, getMoreResults closes the
                // current result set by JDBC rule and each later one is closed explicitly;
                // otherwise only the first result set is closed.
                if (_multi) {
                    while (_stmt.getMoreResults()) {
                        _stmt.getResultSet().close();
                    }
                }
                else _rs.close();
            }
        }
        else if (_name != null && this._fields.length > 0) {
            // An update count instead of a result set while result fields are configured means
            // nothing was copied; this is reported only when logging is on.
            _Runtime._logWarning(RB.getString(this, "_PersistenceAgent.noResults"));
        }
    }

    /**
     * Reads a comma-separated list of java.sql.Types constant names, matched by exact field name
     * through reflection, one per parameter in order. Missing tokens and the word default give
     * Integer.MIN_VALUE. Example: "VARCHAR, default" for three parameters gives {Types.VARCHAR,
     * MIN_VALUE, MIN_VALUE}; an unknown name throws IllegalStateException, and tokens beyond the
     * count are ignored.
     */
    private int[] _getTypes(int _count, Properties _props, String _key) {
        int[] _types = new int[_count];
        String _paramTypes = _props.getProperty(_key);
        StringTokenizer _tokens = _paramTypes == null ? null :
            new StringTokenizer(_paramTypes, ",");
        for (int _param = 0; _param < _count; _param++) {
            if (_tokens != null && _tokens.hasMoreTokens()) {
                String _type = _tokens.nextToken().trim();
                if (!"default".equalsIgnoreCase(_type)) {
                    try {
                        _types[_param] = (classSqlTypes == null ?
                                          classSqlTypes = loadClass("java.sql.Types")
                                          : classSqlTypes).getField(_type).getInt(null);
                        continue;
                    }
                    catch (NoSuchFieldException e) { throw new IllegalStateException(
                        RB.getString(this, "_PersistenceAgent.invalidJDBCType", _type, _key)); }
                    catch (IllegalAccessException e) { }
                }
            }
            // Reached for absent or default tokens and also after an IllegalAccessException, so
            // such a type falls back to the driver-inferred marker.
            _types[_param] = Integer.MIN_VALUE;
        }
        return _types;
    }

    /**
     * Maps each usage word, in any case, to flags: OUT gives _OUT, INOUT gives _IN | _OUT, and
     * anything else, including a null entry, gives _IN.
     */
    private int[] _getUsages(ArrayList _paramUsages) {
        int[] _usages = new int[_paramUsages.size()];
        for (int _param = 0, _size = _usages.length; _param < _size; _param++) {
            String _usage = (String)_paramUsages.get(_param);
            if ("OUT".equalsIgnoreCase(_usage)) _usages[_param] = _OUT;
            else if ("INOUT".equalsIgnoreCase(_usage))
                _usages[_param] = _IN | _OUT;
            else _usages[_param] = _IN;
        }
        return _usages;
    }

    /**
     * Walks a dotted subfield path, rewriting _member in place so it ends on the final object and
     * field; a null path leaves it unchanged. A null intermediate is an error unless _create is
     * set and its type is not an array, in which case a new instance is stored. An array on the
     * path is indexed with _index, which then becomes 0, so only the first array consumes the set
     * or row number; the returned index is used for the final field.
     */
    private int _fetchSubField(_Member _member, String _subField, int _index,
                               boolean _create) throws Exception {
        Object _object = _member._object;
        Field _field = _member._field;
        if (_subField != null) {
            StringTokenizer _tokens = new StringTokenizer(_subField, ".");
            while (_tokens.hasMoreTokens())  {
                Object _what = _member._field.get(_member._object);
                if (_what == null) {
                    Class _type = _member._field.getType();
                    // Arrays are never created here, so a null array on the path always throws,
                    // naming the current field, the starting field, the path and the owning class.
                    if (!_create || _type.isArray()) throw new IllegalStateException(
                        RB.getString(this, "_PersistenceAgent.fieldNull",
                        new Object[] { _member._field.getName(), _field.getName(),
                                       _subField, _object.getClass().getName() }));
                    // newInstance needs an accessible no-argument constructor; otherwise it throws
                    // and the whole call fails.
                    _what = _type.newInstance();
                    _member._field.set(_member._object, _what);
                }
                // Example: path price on a field holding an Item[] with _index 2 continues from
                // element 2 and returns 0.
                if (_what.getClass().isArray()) {
                    _what = Array.get(_what, _index);
                    _index = 0;
                }
                String _token = _tokens.nextToken().trim();
                _member._object = _what;
                // The next field is looked up on the runtime class of the current value rather
                // than on the declared field type.
                _member._field = _FieldManager._getField(_what.getClass(), _token);
                if (_member._field == null) throw new IllegalStateException(
                    RB.getString(this, "_PersistenceAgent.fieldNotFound",
                    new Object[] { _token, _field.getName(), _subField,
                                   _object.getClass().getName() }));
                // Makes non-public nested fields readable and writable by the get and set calls
                // that follow.
                _member._field.setAccessible(true);
            }
        }
        return _index;
    }

    /**
     * Binds parameter set _set from the bean and registers OUT parameters, returning whether this
     * set should execute. Set 0 counts as present unless an array input is too short; a later set
     * counts only if some array input supplied an element for it, so scalars alone never cause a
     * second execution. JDBC positions are 1-based, hence _param + 1.
     */
    private boolean setParameters(PreparedStatement _stmt, Object _bean,
                                  int _set) throws Exception {
        // unless explicitly asked to execute the statement repeatedly, perform a
        // single execution (which means more than one set of values would produce
        // unrecognized behavior)
        int _success = _set == 0 ? 1 : 0;
        for (int _param = 0; _param < _params.length; _param++) {
            // handle input parameters
            if ((_paramUsages[_param] & _IN) == _IN) {
                // support JavaBeans-style nested property names
                _Member _member = new _Member(_bean, _params[_param]);
                // Inputs pass false, so a null intermediate on the path throws rather than being
                // created.
                _set = _fetchSubField(_member, _subParams[_param], _set, false);
                Object _prop = _member._field.get(_member._object);
                // array handling
                Class _type = _member._field.getType();
                // Arrays are split one element per set, except byte[], which binds as one value
                // unless its declared type is TINYINT, in which case each set binds one byte.
                if (_type.isArray() && (!_type.equals(classByteArray == null
                    ? classByteArray = loadClass("[B")
                    : classByteArray) || _paramTypes[_param] == Types.TINYINT)) {
                    // split parameters into multiple parameter sets if the property
                    // is an array of scalars
                    if (_set >= Array.getLength(_prop)) {
                        // Clearing before returning false leaves no partial values bound from the
                        // incomplete set.
                        _stmt.clearParameters();
                        return false;
                    }
                    _prop = Array.get(_prop, _set);
                    _success++;
                }
                // let the JDBC driver use reflection to determine the correct native
                // type to use with the database, or use the JDBC type explicitly
                // specified through metadata
                if (_paramTypes[_param] == Integer.MIN_VALUE) {
                    // With no declared type the driver infers the SQL type from the value, which a
                    // null cannot give, so null is an error here; with a declared type setNull is
                    // used instead.
                    if (_prop == null) throw new IllegalStateException(
                        RB.getString(this, "_PersistenceAgent.nullWithoutType",
                        _params[_param].getName(), _subParams[_param]));
                    _stmt.setObject(_param + 1, _prop);
                }
                else if (_prop == null) _stmt.setNull(_param + 1,
                                                      _paramTypes[_param]);
                else _stmt.setObject(_param + 1, _prop, _paramTypes[_param]);
            }
            // register output parameters
            if ((_paramUsages[_param] & _OUT) == _OUT) {
                // Registration needs a CallableStatement and a declared type; otherwise a warning
                // is logged and the parameter stays unregistered.
                if (!(_stmt instanceof CallableStatement))
                    _Runtime._logWarning(RB.getString(this,
                        "_PersistenceAgent.outParametersNotAllowed",
                        _params[_param].getName()));
                else if (_paramTypes[_param] == Integer.MIN_VALUE)
                    _Runtime._logWarning(RB.getString(this,
                        "_PersistenceAgent.explicitTypeRequired",
                        _params[_param].getName()));
                else ((CallableStatement)_stmt).registerOutParameter(
                    _param + 1, _paramTypes[_param]);
            }
        }
        return _success > 0;
    }

    /**
     * After a callable statement runs, copies each OUT or INOUT parameter of set _set back into
     * the bean, creating missing non-array intermediates. The result follows setParameters: true
     * for set 0 unless an array target is too short, and for later sets only when some array
     * target had a slot, so it can end the loop in _execute.
     */
    private boolean getParameters(CallableStatement _stmt, Object _bean,
                                  int _set) throws Exception {
        // unless explicitly asked to execute the statement repeatedly, perform a
        // single execution (which means more than one set of values would produce
        // unrecognized behavior)
        int _success = _set == 0 ? 1 : 0;
        for (int _param = 0; _param < _params.length; _param++) {
            if ((_paramUsages[_param] & _OUT) == _OUT) {
                // support JavaBeans-style nested property names
                _Member _member = new _Member(_bean, _params[_param]);
                _set = _fetchSubField(_member, _subParams[_param], _set, true);
                // array handling
                Class _type = _member._field.getType();
                if (_type.isArray() && (!_type.equals(classByteArray == null
                    ? classByteArray = loadClass("[B")
                    : classByteArray) || _paramTypes[_param] == Types.TINYINT)) {
                    Object _prop = _member._field.get(_member._object);
                    // The target array must already exist; a null array throws, and an array too
                    // short for this set ends the loop by returning false.
                    if (_prop == null) throw new IllegalStateException(
                        RB.getString(this, "_PersistenceAgent.fieldNull", new Object[]
                        { _member._field.getName(), _params[_param].getName(),
                          _subParams[_param], _member._object.getClass().getName() }));
                    // stop once the array has no element for this parameter set
                    if (_set >= Array.getLength(_prop)) return false;
                    // assign through the type-specific setter, if any
                    _Setter _setter = (_Setter)_setters.get(_type.getComponentType());
                    // The setter is chosen by component type, for example int for an int[] target;
                    // a component type with no entry is read with getObject, storing null on SQL
                    // NULL.
                    if (_setter == null) {
                        Object _obj = _stmt.getObject(_param + 1);
                        Array.set(_prop, _set, _stmt.wasNull() ? null : _obj);
                    }
                    else _setter._set(_prop, _set, _stmt, _param + 1);
                    _success++;
                }
                // assign through the type-specific setter, if any
                else {
                    // A scalar target is matched by its exact field type; a field declared as
                    // Object or any unlisted type falls back to getObject.
                    _Setter _setter = (_Setter)_setters.get(_type);
                    if (_setter == null) {
                        Object _obj = _stmt.getObject(_param + 1);
                        _member._field.set(_member._object, _stmt.wasNull() ? null : _obj);
                    }
                    else _setter._set(_member, _stmt, _param + 1);
                }
            }
        }
        return _success > 0;
    }

    /**
     * Copies result column _set (1-based) into field number _field, writing element _row when the
     * target is an array. The column's JDBC type decides byte[] handling: TINYINT fills one byte
     * per row, any other type stores the whole value through getBytes.
     */
    private void setField(Object _bean, int _field, ResultSet _rs, int _set,
                          int _row) throws Exception {
        // support JavaBeans-style nested property names
        _Member _member = new _Member(_bean, _fields[_field]);
        // Result paths may create missing intermediate objects, but never arrays.
        _row = _fetchSubField(_member, _subFields[_field], _row, true);
        // array handling
        Class _type = _member._field.getType();
        if (_type.isArray() && (!_type.equals(classByteArray == null
            ? classByteArray = loadClass("[B") : classByteArray) ||
            _rs.getMetaData().getColumnType(_set) == Types.TINYINT)) {
            Object _prop = _member._field.get(_member._object);
            // The bean must allocate the target array beforehand; a null array throws, and a row
            // beyond its length makes the element write throw.
            if (_prop == null) throw new IllegalStateException(
                RB.getString(this, "_PersistenceAgent.fieldNull", new Object[] { 
                _member._field.getName(), _fields[_field].getName(),
                _subFields[_field], _member._object.getClass().getName() }));
            // quick assignment
            _Setter _setter = (_Setter)_setters.get(_type.getComponentType());
            if (_setter == null) {
                Object _obj = _rs.getObject(_set);
                Array.set(_prop, _row, _rs.wasNull() ? null : _obj);
            }
            else _setter._set(_prop, _row, _rs, _set);
        }
        // quick assignment
        else {
            // Same exact-type lookup as for OUT parameters; unlisted types use getObject and store
            // null on SQL NULL.
            _Setter _setter = (_Setter)_setters.get(_type);
            if (_setter == null) {
                Object _obj = _rs.getObject(_set);
                _member._field.set(_member._object, _rs.wasNull() ? null : _obj);
            }
            else _setter._set(_member, _rs, _set);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so lookups can sit inside
     * static initializer expressions and ternaries without a throws clause.
     */
    static Class loadClass(String _name) {
        try { return Class.forName(_name); } catch (ClassNotFoundException _cnfe)
        { throw new NoClassDefFoundError(_cnfe.getMessage()); }
    }

    /**
     * One anonymous subclass per entry in _setters, each reading with the matching typed JDBC
     * getter. The _Member forms write a field of _member._object, the array forms write element
     * _elemIndex, and _index is always the 1-based column or parameter position.
     */
    static abstract class _Setter {
        abstract void _set(_Member _member, ResultSet _rs, int _index) throws Exception;
        abstract void _set(_Member _member, CallableStatement _stmt, int _index) throws Exception;
        abstract void _set(Object _array, int _elemIndex, ResultSet _rs, int _index) throws Exception;
        abstract void _set(Object _array, int _elemIndex, CallableStatement _stmt, int _index) throws Exception;
    }

    /**
     * A mutable object-and-field pair that _fetchSubField rewrites step by step; callers build a
     * fresh one per parameter or column, so one path walk never affects another.
     */
    static final class _Member {
        Object _object;
        Field _field;
        _Member(Object _object, Field _field) {
            this._object = _object;
            this._field = _field;
        }
    }

}
