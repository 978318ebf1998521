package cydarex.ejipt._util;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Random;

/**
 * A unique identifier.
 *
 */
public final class _Id implements Serializable
{
    /**
     * The random number generator.
     */
    private static Random generator = new Random();
    
    /**
     * The static process id.
     */
    private static long _theProcessId;
    
    /**
     * The object identifier component.
     */
    private final long _objectId;
    
    /**
     * The process identifier component.
     */
    public final long _processId;
    
    /**
     * Constructs an _Id.
     */
    public _Id() {
        // Locks on the class object so the one-time process id setup and the shared Random are
        // used by one constructor at a time; the class is loaded lazily the first time.
        synchronized ((_idClass!=null) ?
                      _idClass :
                      (_idClass=loadClass("cydarex.ejipt._util._Id"))) {
            // Zero marks the process id as not yet computed, so it is built only once per class
            // load.
            if (_theProcessId==0) {
                long id = 0;
                try
                {
                    // If the local host cannot be resolved, id stays 0 and the process id rests on
                    // the clock alone.
                    id=InetAddress.getLocalHost().hashCode();
                }
                catch( Exception e) {}
                // The host hash fills the high 32 bits. The int hash is sign-extended before the
                // shift, but shifting by 32 drops the extension bits. The low 32 bits come from
                // the start time.
                _theProcessId=((id << 32) | (System.currentTimeMillis() & 0xffffffff));
            }
            // Mixing the clock with a random long makes a repeat within one process unlikely, but
            // it is not ruled out.
            _objectId=System.currentTimeMillis() ^ generator.nextLong();
        }
        // Copies the shared process id into each instance, so the value survives serialization to
        // another process.
        _processId=_theProcessId;
    }
    
    /**
     * Compares this identifier with another for equality.
     *
     * @param      object   the object to compare with.
     *
     * @return     <code>true</code> if the objects are the same;
     *             <code>false</code> otherwise.
     */
    public boolean equals( Object object) {
        if (this == object) return true;
        if (object instanceof _Id) {
            _Id id = (_Id)object;
            // Two ids are equal only if both their object part and their process part match.
            return _objectId == id._objectId && _processId == id._processId;
        } else return false;
    }
    
    /**
     * Gets a hash code value for this identifier.
     * 
     * @return  a hash code value for this object.
     */
    public int hashCode() {
        // The cast keeps only the low 32 bits of the xor of the two parts.
        return (int)(_objectId ^ _processId);
    }
    
    /**
     * The id Class.
     */
    static Class _idClass;
    
    /**
     * A Class wrapper for the specified className.
     *
     * @param className     The name of the Class to extract.
     *
     * @return              The id Class.
     *
     * @throws NoClassDefFoundError         If the Class cannot be found for the
     *                                      specified className.
     */
    static Class loadClass( String className) {
        try {
            return Class.forName(className);
        } catch( ClassNotFoundException e) {
            // Turns the checked exception into an Error, so the synchronized expression in the
            // constructor needs no try block.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
