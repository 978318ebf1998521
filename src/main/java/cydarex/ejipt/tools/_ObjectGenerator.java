package cydarex.ejipt.tools;

import java.io.PrintWriter;
import java.util.Properties;

import javax.ejb.EJBObject;

/**
 * Writes &lt;Remote&gt;Object.java, the container's EJB object of an entity or session bean. Every
 * method of its table is invoked (code 2): the EJBObject methods on the object itself, the others
 * on the bean.
 */
final class _ObjectGenerator extends _Generator
{
    _ObjectGenerator(Class remote, Properties properties, long hash)
    {
        super(remote, properties, hash, "Object", EJBObject.class);
    }

    void
    _write(PrintWriter out, String className)
    {
        // This uses the same test as the home: no state management type means an entity bean.
        boolean isEntity = _properties.getProperty("ejb.stateManagementType") == null;
        String home = isEntity? "cydarex.ejipt._EntityHomeObject": "cydarex.ejipt._SessionHomeObject";
        // Only entity objects take a primary key k, which is passed on to the super constructor.
        // Session objects are built from the home alone.
        String key = isEntity? ", Object k": "";
        String keyArg = isEntity? ", k": "";
        out.println("public final class " + className + " extends "
                    + (isEntity? "cydarex.ejipt._EntityObject": "cydarex.ejipt._SessionObject")
                    + " implements " + _getTypeName(_class));
        out.println("{");
        out.println("    public static final long _base = " + _hash + "L;");
        out.println();
        out.println("    public " + className + "(" + home + " h" + key + ") throws java.rmi.RemoteException");
        out.println("    {");
        out.println("        super(h" + keyArg + ");");
        out.println("    }");
        out.println();
        out.println("    public " + className + "(" + home + " h" + key + ", Object[] f) throws java.rmi.RemoteException");
        out.println("    {");
        out.println("        super(h" + keyArg + ", f);");
        out.println("    }");
        out.println();
        out.println("    public static cydarex.ejipt._BeanMethod[] _createMethods(java.util.Properties p)");
        out.println("    {");
        out.println("        return new cydarex.ejipt._BeanMethod[] {");
        for (int i=0; i < _methods.length; i++) {
            // Names are kept as they are, and every entry gets code 2. There is no renaming here,
            // unlike the home's create and find entries.
            out.println(_getMethodCall(className, _methods[i].getName(), _methods[i], 2)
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
