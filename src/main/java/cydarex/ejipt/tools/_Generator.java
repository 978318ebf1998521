package cydarex.ejipt.tools;

import cydarex.ejipt._Constants;
import cydarex.ejipt._Runtime;
import cydarex.ejipt._util.RB;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Writes the source of one class generated for a bean interface: the home or object class, its
 * stub or its skeleton. The method table of an interface (all its public methods, inherited ones
 * included, in the order of their signatures) is the same for the class and its stub, and method
 * i has the id hash + i.
 */
abstract class _Generator implements _Constants
{
    final Class _class;
    final Properties _properties;
    final long _hash;
    final Method[] _methods;
    private final String _suffix;

    /**
     * Throws _InternalException (logged) when the class is no interface extending the given type,
     * or one of its methods does not declare RemoteException; Deploy then skips it.
     */
    _Generator(Class c, Properties properties, long hash, String suffix, Class type)
    {
        _class = c;
        _properties = properties;
        _hash = hash;
        _suffix = suffix;
        if (!c.isInterface() || !type.isAssignableFrom(c)) {
            throw _Runtime._createException(
                RB.getString(this, "_Generator.invalidInterface", c.getName(), type.getName()));
        }
        // Sorted by name and signature because getMethods returns no fixed order; the class and
        // its stub then number the methods alike.
        TreeMap methods = new TreeMap();
        Method[] all = c.getMethods();
        for (int i=0; i < all.length; i++) {
            // Every method, inherited ones included, must declare RemoteException or a supertype
            // of it.
            if (!_isRemote(all[i])) {
                throw _Runtime._createException(
                    RB.getString(this, "_Generator.noRemoteException",
                                 all[i].getName(), c.getName()));
            }
            // A key reads "create(java.lang.String,java.lang.String)". Overloads differ by
            // signature, and a method inherited through two interfaces is kept once.
            methods.put(all[i].getName() + _getSignature(all[i]), all[i]);
        }
        _methods = (Method[]) methods.values().toArray(new Method[methods.size()]);
    }

    File
    _generate(File srcDir)
        throws IOException
    {
        String name = _class.getName();
        int dot = name.lastIndexOf('.');
        String className = name.substring(dot + 1) + _suffix;
        // a.b.Foo with suffix Stub goes to srcDir/a/b/FooStub.java. A class with no package goes
        // into srcDir itself, with no package line.
        File dir = dot < 0? srcDir: new File(srcDir, name.substring(0, dot).replace('.', File.separatorChar));
        dir.mkdirs();
        File file = new File(dir, className + ".java");
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        try {
            if (dot >= 0) {
                out.println("package " + name.substring(0, dot) + ";");
                out.println();
            }
            _write(out, className);
        } finally {
            // Closed even when _write throws; the partial file is left in place.
            out.close();
        }
        return file;
    }

    abstract void _write(PrintWriter out, String className);

    /**
     * The interface methods with a body of their own: all but those of EJBHome and EJBObject,
     * which the base classes implement. The call never reaches them, since every call goes through
     * the stub to the container.
     */
    static void
    _writeUnreachable(PrintWriter out, Method method)
    {
        String owner = method.getDeclaringClass().getName();
        if (!"javax.ejb.EJBHome".equals(owner) && !"javax.ejb.EJBObject".equals(owner)) {
            out.println();
            out.println("    public " + _getDeclaration(method));
            out.println("    {");
            out.println("        throw new IllegalStateException();");
            out.println("    }");
        }
    }

    /**
     * A call of _getMethod(class, name, new String[] {parameter class names}, p, code).
     */
    static String
    _getMethodCall(String className, String name, Method method, int code)
    {
        Class[] types = method.getParameterTypes();
        String s = "            _getMethod(" + className + ".class, \"" + name + "\", new String[] {";
        for (int i=0; i < types.length; i++) {
            // Uses the Class.getName form, so an int array reads "[I" and a nested class uses '$'.
            s += (i == 0? "\"": ", \"") + types[i].getName() + "\"";
        }
        return s + "}, p, " + code + ")";
    }

    /**
     * "Type name(T0 a0, T1 a1) throws E0, E1", without modifiers.
     */
    static String
    _getDeclaration(Method method)
    {
        Class[] types = method.getParameterTypes();
        String s = _getTypeName(method.getReturnType()) + " " + method.getName() + "(";
        for (int i=0; i < types.length; i++) {
            s += (i == 0? "": ", ") + _getTypeName(types[i]) + " a" + i;
        }
        s += ")";
        Class[] exceptions = method.getExceptionTypes();
        for (int i=0; i < exceptions.length; i++) {
            s += (i == 0? " throws ": ", ") + _getTypeName(exceptions[i]);
        }
        return s;
    }

    static String
    _getTypeName(Class c)
    {
        // Canonical names give source syntax, such as "java.lang.String[]" or "a.Outer.Inner".
        // Local and anonymous classes have none and fall back to getName.
        String name = c.getCanonicalName();
        return name == null? c.getName(): name;
    }

    /**
     * The expression that boxes the value of a parameter of the given type.
     */
    static String
    _box(Class c, String value)
    {
        // An int a0 gives "java.lang.Integer.valueOf(a0)"; objects pass unchanged.
        return c.isPrimitive()? _getWrapper(c) + ".valueOf(" + value + ")": value;
    }

    /**
     * The expression that casts the result to the given type, unboxing primitives.
     */
    static String
    _unbox(Class c, String value)
    {
        if (c.isPrimitive()) {
            // An int gives "((java.lang.Integer) r).intValue()".
            return "((" + _getWrapper(c) + ") " + value + ")." + c.getName() + "Value()";
        }
        return "(" + _getTypeName(c) + ") " + value;
    }

    private static String
    _getWrapper(Class c)
    {
        if (c == Integer.TYPE)
            return "java.lang.Integer";
        if (c == Character.TYPE)
            return "java.lang.Character";
        String name = c.getName();
        // Capitalizes the primitive's name, so boolean becomes java.lang.Boolean. The names of int
        // and char differ, so they are handled above.
        return "java.lang." + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static String
    _getSignature(Method method)
    {
        Class[] types = method.getParameterTypes();
        String s = "(";
        for (int i=0; i < types.length; i++) {
            // Uses getName, the same form the method call writes for parameter types.
            s += (i == 0? "": ",") + types[i].getName();
        }
        return s + ")";
    }

    private static boolean
    _isRemote(Method method)
    {
        Class[] exceptions = method.getExceptionTypes();
        for (int i=0; i < exceptions.length; i++) {
            // True for RemoteException and any supertype of it, so a method that throws
            // IOException or Exception also passes.
            if (exceptions[i].isAssignableFrom(RemoteException.class))
                return true;
        }
        return false;
    }
}
