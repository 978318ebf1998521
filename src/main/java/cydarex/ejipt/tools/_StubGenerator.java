package cydarex.ejipt.tools;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.rmi.Remote;

import javax.ejb.EJBHome;

/**
 * Writes &lt;Interface&gt;Object_Stub.java, the client side of a home (a _ReferenceableStub, so
 * that it can be bound in naming) or of an EJB object (a _CallableStub). Each method sends its
 * id and arguments through _call; an exception the bean threw comes back wrapped in an
 * InvocationTargetException and is rethrown as the method declares it.
 */
final class _StubGenerator extends _Generator
{
    _StubGenerator(Class c, long hash)
    {
        super(c, null, hash, "Object_Stub", Remote.class);
    }

    void
    _write(PrintWriter out, String className)
    {
        out.println("public final class " + className + " extends "
                    + (EJBHome.class.isAssignableFrom(_class)?
                       "cydarex.ejipt._ReferenceableStub": "cydarex.ejipt._CallableStub")
                    + " implements " + _getTypeName(_class));
        out.println("{");
        out.println("    public " + className + "()");
        out.println("    {");
        out.println("    }");
        out.println();
        out.println("    public " + className + "(java.rmi.server.RemoteRef r)");
        out.println("    {");
        out.println("        super(r);");
        out.println("    }");
        for (int i=0; i < _methods.length; i++) {
            // Method ids are _hash + i, so the order of _methods fixes each id. Reordering the
            // methods changes the ids the stub sends.
            _writeMethod(out, _methods[i], _hash + i);
        }
        out.println("}");
    }

    private static void
    _writeMethod(PrintWriter out, Method method, long id)
    {
        Class[] types = method.getParameterTypes();
        // A method without parameters sends _noParams instead of a new empty array.
        String params = "_noParams";
        if (types.length > 0) {
            params = "new Object[] {";
            for (int i=0; i < types.length; i++) {
                // The arguments are referred to as a0, a1 and so on. These must be the names that
                // _getDeclaration declares.
                params += (i == 0? "": ", ") + _box(types[i], "a" + i);
            }
            params += "}";
        }
        // For example, with _hash 100 the third method gets id 102:
        // _call(java.lang.Long.valueOf(102L), _noParams).
        String call = "_call(java.lang.Long.valueOf(" + id + "L), " + params + ")";
        Class type = method.getReturnType();
        out.println();
        out.println("    public " + _getDeclaration(method));
        out.println("    {");
        out.println("        try {");
        // A void method drops the result of _call. Any other method unboxes it to its return type.
        out.println("            " + (type == Void.TYPE? call: "return " + _unbox(type, call)) + ";");
        out.println("        } catch (java.lang.reflect.InvocationTargetException e) {");
        out.println("            Throwable t = e.getTargetException();");
        Class[] exceptions = method.getExceptionTypes();
        // Declared exceptions are tested in declaration order, so the first matching type wins.
        for (int i=0; i < exceptions.length; i++) {
            String name = _getTypeName(exceptions[i]);
            out.println("            if (t instanceof " + name + ") throw (" + name + ") t;");
        }
        out.println("            if (t instanceof RuntimeException) throw (RuntimeException) t;");
        out.println("            if (t instanceof Error) throw (Error) t;");
        // A Throwable that is neither an Exception nor an Error has no Exception to give as the
        // cause, so null is passed.
        out.println("            throw new java.rmi.UnexpectedException(t.toString(), t instanceof Exception? (Exception) t: null);");
        // Exceptions thrown inside the handler above leave the method directly. The clauses below
        // catch only what _call itself throws, and they must stay in this order.
        out.println("        } catch (java.rmi.RemoteException e) {");
        out.println("            throw e;");
        out.println("        } catch (RuntimeException e) {");
        out.println("            throw e;");
        out.println("        } catch (Exception e) {");
        out.println("            throw new java.rmi.UnexpectedException(e.toString(), e);");
        out.println("        }");
        out.println("    }");
    }
}
