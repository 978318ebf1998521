package cydarex.ejipt.tools;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;

import javax.ejb.EJBHome;

/**
 * Writes &lt;Home&gt;Object.java, the container's home object of an entity or session bean. Its
 * method table maps create to ejbCreate (code 1) and find&lt;X&gt; to ejbFind&lt;X&gt; (code 0,
 * or 3 for a Collection and 4 for an Enumeration); the EJBHome methods keep their names and are
 * bound to the home object itself (code 2).
 */
final class _HomeGenerator extends _Generator
{
    _HomeGenerator(Class home, Properties properties, long hash)
    {
        super(home, properties, hash, "Object", EJBHome.class);
    }

    void
    _write(PrintWriter out, String className)
    {
        // A bean with no state management type is an entity bean (as _BeanJar reads it).
        String base =
            _properties.getProperty("ejb.stateManagementType") == null?
            "cydarex.ejipt._EntityHomeObject":
            "cydarex.ejipt._SessionHomeObject";
        out.println("public final class " + className + " extends " + base
                    + " implements " + _getTypeName(_class));
        out.println("{");
        // _base is the hash given to the constructor, written as a long literal, for example 123L.
        out.println("    public static final long _base = " + _hash + "L;");
        out.println();
        out.println("    public " + className + "(java.util.Properties p) throws Exception");
        out.println("    {");
        out.println("        super(p);");
        out.println("    }");
        out.println();
        out.println("    public " + className + "(java.util.Properties p, Object[] f) throws Exception");
        out.println("    {");
        out.println("        super(p, f);");
        out.println("    }");
        out.println();
        out.println("    public static cydarex.ejipt._BeanMethod[] _createMethods(java.util.Properties p)");
        out.println("    {");
        out.println("        return new cydarex.ejipt._BeanMethod[] {");
        for (int i=0; i < _methods.length; i++) {
            Method method = _methods[i];
            String name = method.getName();
            int code = 2;
            // The empty branch keeps EJBHome methods out of the create and find checks below, so
            // they keep their names and code 2.
            if ("javax.ejb.EJBHome".equals(method.getDeclaringClass().getName())) {
            } else if ("create".equals(name)) {
                name = "ejbCreate";
                code = 1;
            } else if (name.startsWith("find")) {
                // For example, findByPrimaryKey becomes ejbFindByPrimaryKey: "ejbF" plus the name
                // from its second character.
                name = "ejbF" + name.substring(1);
                Class type = method.getReturnType();
                // Only the exact types Collection and Enumeration get 3 and 4. A subtype such as
                // List gets 0.
                code = type == Collection.class? 3: type == Enumeration.class? 4: 0;
            }
            // Entries are separated by commas, and the last one has none.
            out.println(_getMethodCall(className, name, method, code)
                        + (i + 1 < _methods.length? ",": ""));
        }
        out.println("        };");
        out.println("    }");
        for (int i=0; i < _methods.length; i++) {
            _writeUnreachable(out, _methods[i]);
        }
        out.println("}");
    }
}
