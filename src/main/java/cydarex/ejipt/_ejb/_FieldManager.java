package cydarex.ejipt._ejb;

import cydarex.ejipt._util.RB;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *  Reflective lookup of bean fields, with a per-class cache of the
 *  persistent fields of each bean class.
 */
public final class _FieldManager {

    /*
     *  Private fields.
     */
    private static final Map _fields = new HashMap();

    /**
     * Loaded lazily by classForName. The first is used for RB messages; the second filters
     * EJBContext fields out.
     */
    static Class _fieldManagerClass;
    static Class _ejbContextClass;

    /**
     *  Returns the array of persistent fields for the given class.  This
     *  includes all declared fields that are not static or finals; it does
     *  NOT include transient fields or EJBContexts.
     *
     *  @param  cls  Class that is to be introspected for its fields.
     *
     *  @return  The array of persistent fields for the given class; the
     *  result is cached per class.
     */
    public static synchronized Field[] _getPersistentFields(Class cls) {
        // The same cached array is returned on every call, so callers must not modify it. It is
        // computed once per class.
        Field[] fields = (Field[])_fields.get(cls);
        if (fields == null)
            _fields.put(cls, fields = _getFields(cls, false));
        return fields;
    }

    /**
     *  Associates a set of fields with a bean class.
     *
     *  @param  cls    The class with which to associate the fields.
     *  @param  fields The fields to associate with the class.
     *
     *  @exception IllegalStateException If different fields have already
     *  been registered for the class.
     */
    public static synchronized void _setPersistentFields(Class cls,
      Field[] fields) {
        // Re-registering an identical array, compared element by element in order, is a no-op. A
        // different length or any differing field throws.
        Field[] existing = (Field[])_fields.get(cls);
        if (existing != null) {

            // If the fields are exactly the same then don't complain
            // (but otherwise issue error).
            if (fields.length == existing.length) {
                for (int i = fields.length; i-- > 0; ) {
                    if (!fields[i].equals(existing[i]))
                        throw new IllegalStateException(RB.
                            getString((_fieldManagerClass == null) ?
                            (_fieldManagerClass =
                            classForName("cydarex.ejipt._ejb._FieldManager")) :
                            _fieldManagerClass, "_FieldManager.fieldsAlreadySet",
                            cls.getName()));
                }
                return;
            }
            throw new IllegalStateException(RB.getString((_fieldManagerClass == null) ?
                (_fieldManagerClass =
                classForName("cydarex.ejipt._ejb._FieldManager")) :
                _fieldManagerClass,
                "_FieldManager.fieldsAlreadySet", cls.getName()));
        }

        // Made accessible before caching, so private fields can be read and set reflectively.
        AccessibleObject.setAccessible(fields, true);
        _fields.put(cls, fields);
    }

    /**
     *  This method looks up a declared field in the given class or its
     *  superclasses; interfaces are not searched.
     *
     *  @param cls The class in which to lookup the field.
     *  @param name The field name.
     *  @return The field object from the given class with the given name, null
     *  if none was found.
     */
    public static Field _getField(Class cls, String name) {

        // Search the current class and all its superclasses.
        while (cls != null) {
            try {
                // getDeclaredField also finds private fields. A subclass field hides a superclass
                // field of the same name because the subclass is searched first.
                return cls.getDeclaredField(name);
            }
            catch (NoSuchFieldException tex) {}
            cls = cls.getSuperclass();
        }

        // Nothing was found.
        return null;
    }

    /**
     *  This method will fill and return the array of fields from the
     *  given class which match the specified comma separated name list.
     *  Each entry has the form name[.qualifier][:usage], where usage is
     *  IN, OUT or INOUT and defaults to IN.
     *
     *  @param cls The class which contains the field(s).
     *  @param names The comma separated field names.  An empty string
     *  means no fields.
     *  @param qualifiers Outbound list of the qualifiers (null where none
     *  is given), or null if not requested.
     *  @param usages Outbound list of the usages, or null if not requested.
     *
     *  @exception IllegalStateException If a field is not found, is static,
     *  or has an invalid usage.
     */
    public static Field[] _getFields(Class cls, String names, ArrayList qualifiers,
      ArrayList usages) {
        // Example: "amount.total:OUT" gives field amount, qualifier "total" and usage "OUT". "id"
        // gives qualifier null and usage IN. A trailing ':' or '.' leaves the default. Duplicates
        // are kept.
        ArrayList vec = new ArrayList();

        // Tokenize the inbound comma separated list.
        StringTokenizer st = new StringTokenizer(names, ",");

        // Extract the field for each member of the list.
        while (st.hasMoreTokens()) {
            names = st.nextToken().trim();

            // Lookup the usage.
            String usage = "IN";
            // The usage is split off at the first ':' before the qualifier is split at the first
            // '.'.
            int index = names.indexOf(':');

            // Pull off the usage if any.
            if (index >= 0) {

                // Snatch the usage.
                if (index + 1 < names.length())
                    usage = names.substring(index + 1);

                // Continue processing on the member.
                names = names.substring(0, index);
            }

            // Pull off the mapped qualifier if any.
            String mined = null;
            index = names.indexOf('.');

            if (index >= 0) {

                // Snatch the qualifier.
                if (index + 1 < names.length())
                    mined = names.substring(index + 1);

                // Continue processing on the member.
                names = names.substring(0, index);
            }

            // Locate the given field.
            Field field = _getField(cls, names);
            // A missing or static field throws even when no qualifiers or usages are requested. A
            // blank entry such as " " is looked up as "" and not found.
            if (field == null) {
                throw new IllegalStateException(RB.
                    getString((_fieldManagerClass == null) ?
                    (_fieldManagerClass =
                    classForName("cydarex.ejipt._ejb._FieldManager")) :
                    _fieldManagerClass, "_FieldManager.fieldNotFound", names,
                    cls.getName()));
            }
            else if (Modifier.isStatic(field.getModifiers())) {
                throw new IllegalStateException(RB.
                    getString((_fieldManagerClass == null) ?
                    (_fieldManagerClass =
                    classForName("cydarex.ejipt._ejb._FieldManager")) :
                    _fieldManagerClass, "_FieldManager.cannotPersist", names,
                    cls.getName()));
            }

            // Tack it all together.
            vec.add(field);
            if (qualifiers != null)
                qualifiers.add(mined);
            // The usage is validated only when usages are requested. It is compared ignoring case
            // but stored as written.
            if (usages != null) {

                // Verify that the usage is set properly.
                if (!"IN".equalsIgnoreCase(usage) &&
                  !"OUT".equalsIgnoreCase(usage) &&
                  !"INOUT".equalsIgnoreCase(usage)) {
                    throw new IllegalStateException(RB.
                        getString((_fieldManagerClass == null) ?
                        (_fieldManagerClass =
                        classForName("cydarex.ejipt._ejb._FieldManager")) :
                        _fieldManagerClass, "_FieldManager.usage", names));
                }

                usages.add(usage);
            }
        }

        Field[] fields = (Field[])vec.toArray(new Field[vec.size()]);
        AccessibleObject.setAccessible(fields, true);

        return fields;
    }

    /**
     *  This method will fill and return the array of instance fields
     *  declared by the given class and its superclasses, excluding static,
     *  final and EJBContext fields.
     *
     *  @param cls The class for which to return the field set.
     *  @param includeNonPersistents If true then the array returned will
     *  include transient fields.
     *
     *  @return Returns the array of fields from the given class.
     */
    private static Field[] _getFields(Class cls, boolean includeNonPersistents) {
        // Subclass fields come first, then each superclass in turn. Within a class the order is
        // that of getDeclaredFields, which the JDK leaves unspecified.
        ArrayList vec = new ArrayList();

        // For the current class and all superclasses.
        for (; cls != null; cls = cls.getSuperclass()) {

            // Traverse all the fields of each class.
            Field[] fields = cls.getDeclaredFields();
            for (int j = 0; j < fields.length; ++j) {

                // Only instance fields which can be persisted are retained.
                Field field = fields[j];
                final int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) &&
                  !Modifier.isFinal(modifiers) &&
                  (includeNonPersistents || !Modifier.isTransient(modifiers))) {
                    // Excludes any field whose type is EJBContext or a subtype of it.
                    if (!((_ejbContextClass == null) ?
                      (_ejbContextClass = classForName("javax.ejb.EJBContext")) :
                      _ejbContextClass).isAssignableFrom(field.getType()))
                        vec.add(field);
                }
            }
        }

        Field[] fields = (Field[])vec.toArray(new Field[vec.size()]);
        AccessibleObject.setAccessible(fields, true);

        return fields;
    }

    /**
     * Static utility; never instantiated.
     */
    private _FieldManager() {
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
