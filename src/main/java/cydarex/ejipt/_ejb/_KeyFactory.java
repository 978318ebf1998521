package cydarex.ejipt._ejb;

import cydarex.ejipt._util.RB;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 *  Creates primary keys from bean instances, and copies key fields back
 *  into bean instances, by reflection over the fields the key class and
 *  the bean have in common.
 */
public final class _KeyFactory {

    /*
     *  Private fields.
     */
    private final Class _class;
    private final Field[] _allFields;
    private final Field[] _fields;
    private final int[] _indeces;

    /**
     * When set, _createKey ignores the common fields. It builds the key through the key class's
     * public String constructor from the field value's toString(), and a null value there throws
     * NullPointerException.
     */
    public Field _pkfield;

    /**
     *  Creates a new key factory for the given key class and given bean
     *  fields.  Only those key class fields with the same name as one of
     *  the given fields are set by this factory.
     *
     *  @param cls    The key class.
     *  @param fields The bean fields.
     *
     *  @exception IllegalStateException If a bean field is not assignable
     *  to the key class field of the same name.
     */
    public _KeyFactory(Class cls, Field[] fields) {
        _class = cls;
        _allFields = fields;
        // Sized for every bean field, but only the first _fields.length entries are used. Entry k
        // is the bean field index of key field k. Example: bean [a, b, c] and key class with a and
        // c give _fields [a, c] and _indeces [0, 2, 0].
        _indeces = new int[fields.length];

        // Collect the key class fields matching the bean fields by name,
        // remembering the index of each matching bean field.
        ArrayList vec = new ArrayList();
        for (int i = 0; i < _indeces.length; ++i) {

            Field common = _FieldManager._getField(_class,
                fields[i].getName());
            if (common != null) {
                // The key field's type must accept the bean field's type. A bean field with no
                // matching key field is skipped.
                if (common.getType().isAssignableFrom(fields[i].getType()))
                    _indeces[vec.size()] = i;
                else {
                    throw new IllegalStateException(RB.
                        getString(this, "_KeyFactory.fieldNotAssignable",
                            cls.getName(), common.getName(),
                            fields[i].getDeclaringClass().getName()));
                }
                vec.add(common);
            }
        }

        // Construct the common field array.
        _fields = (Field[])vec.toArray(new Field[vec.size()]);
        AccessibleObject.setAccessible(_fields, true);
    }

    /**
     *  Creates and fills out a new primary key from the given instance.
     *  If a primary key field is set, the key is built from the string
     *  form of that field's value.
     *
     *  @param  obj  The object which has values which populate the newly
     *  created key.
     */
    public Object _createKey(Object obj) throws Exception {
        Object key = null;

        if (null != _pkfield) {
            Object pkVal = _pkfield.get(obj);
            Class[] constArg = {Class.forName("java.lang.String")};
            String[] params = {pkVal.toString()};
            return _class.getConstructor(constArg).newInstance(params);
        }

        // Create a new key of the key class.
        try {
            // Needs an accessible no-argument constructor. Any failure is swallowed and reported
            // as InstantiationException.
            key = _class.newInstance();
        }
        catch (Exception ex) {}
        if (null == key)
            throw new InstantiationException("Unable to create Primary Key");

        Field[] allFields = _allFields;
        Field[] fields = _fields;
        int[] indeces = _indeces;

        // Copy the common fields into the key.
        for (int i = fields.length; i-- > 0; )
            fields[i].set(key, allFields[indeces[i]].get(obj));

        return key;
    }

    /**
     *  Copies the common field values from the source key to the target
     *  instance; no other fields are affected.
     *
     *  @param  tar  The object to initialize.
     *  @param  src  The key whose field values are copied.
     *
     *  @exception Exception When one of the fields cannot be properly set.
     */
    public void _initFields(Object tar, Object src) throws Exception {
        // Copies key values into the bean's fields only; a key of a named key field is that field's value.
        if (null != _pkfield) {
            _pkfield.set(tar, src);
            return;
        }
        Field[] allFields = _allFields;
        Field[] fields = _fields;
        int[] indeces = _indeces;

        // Copy the common fields into the target.
        for (int i = fields.length; i-- > 0; )
            allFields[indeces[i]].set(tar, fields[i].get(src));
    }
}
