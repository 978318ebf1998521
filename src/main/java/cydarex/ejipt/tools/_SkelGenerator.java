package cydarex.ejipt.tools;

import java.io.PrintWriter;
import java.rmi.Remote;

/**
 * Writes &lt;Interface&gt;Object_Skel.java, the skeleton that older RMI clients need
 * (ejipt.isCompatible=true). _CallableSkel dispatches the one remote method that every stub
 * calls.
 */
final class _SkelGenerator extends _Generator
{
    _SkelGenerator(Class c, long hash)
    {
        // No properties are passed, unlike the home and object generators.
        super(c, null, hash, "Object_Skel", Remote.class);
    }

    void
    _write(PrintWriter out, String className)
    {
        // The body stays empty because all dispatch is inherited from _CallableSkel. The skeleton
        // does not depend on the interface's methods.
        out.println("public final class " + className + " extends cydarex.ejipt._CallableSkel");
        out.println("{");
        out.println("}");
    }
}
