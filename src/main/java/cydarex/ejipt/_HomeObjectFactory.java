package cydarex.ejipt;

import cydarex.ejipt._util.RB;

import java.io.BufferedInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * <code>_HomeObjectFactory</code> for naming service to dynamically create
 * home object.
 */
public final class _HomeObjectFactory implements ObjectFactory, _Constants {

    // This is the INTERNAL semantics that shares a single JVM between
    // the caller and the callee.
    static final Map _homes = new HashMap();
    static String _codebase;

    // This is the EXTERNAL semantics that uses serialized objects
    // across JVMs.
    private static final Map _ejipts = Collections.synchronizedMap(new HashMap(11));


    /**
     * Creates a object instance using the naming services inteface
     * {@link javax.naming.spi.ObjectFactory}.
     *
     * Each call may turn up with a new codebase being passed in from
     * provider URL contributed from potential different clients.
     *
     * If it turns out that the contexts of the client and the server are
     * in a single JVM, the returned object is the local stub of the actual home object.
     * Otherwise, a lightweight proxy object to the home is returned.
     *
     * @param object The possibly null object containing location or
     *      reference information that can be used to construct
     *      an object, or an instance of Reference; the naming
     *      system will do any translations necessary to get
     *      the right type.
     * @param name The name of this object relative to nameCtx.
     * @param nameCtx The context relative to which name is
     *      specified. This means, nameCtx.lookup(name) will return
     *      this object, if this object is bound. Can be null
     *      if the name is relative to the default initial context.
     * @param environment The possibly null environment to be used when
     *      creating the object.
     *
     * @return The new home object, or null.
     *
     * @exception Exception if the home object cannot be constructed.
     */
    public Object getObjectInstance(Object object, Name name, Context nameCtx, Hashtable environment)
	throws Exception {
	if (object instanceof Reference) {
	    Reference reference = (Reference)object;

	    String codebase = reference.getFactoryClassLocation();
	    if (_codebase != null && _codebase.equals(codebase)) {
		return ResourceManager.getLocalEJBHome((String)reference.get(0).getContent());
	    }

            _RemoteEjipt ejipt;

            for (int i = 0; i < 2; i++) {
            synchronized (_ejipts) {
		ejipt = (_RemoteEjipt)_ejipts.get(codebase);
		if (ejipt == null) {
		    StringBuffer buffer = new StringBuffer();
		    buffer.append(codebase.substring(0, codebase.indexOf("runtime")));
		    if (System.getProperty("java.version").startsWith("1.1")) {
			buffer.append("proxy");
		    } else {
			buffer.append("reference");
		    }
		    String address = buffer.toString();

		    try {
			HttpURLConnection huc = (HttpURLConnection)new URL(address).openConnection();
			try {
			    ObjectInputStream input = new ObjectInputStream(new BufferedInputStream(huc.getInputStream()));
			    // The codebase may name any host: only a stub of the container's server is read.
			    input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("cydarex.ejipt.**;java.rmi.**;java.lang.reflect.Proxy;jdk.proxy*;!*"));
			    try {
				ejipt = (_RemoteEjipt)input.readObject();
			    } finally {
				input.close();
			    }
			} finally {
			    huc.disconnect();
			}
		    } catch (Exception ex) {
			CommunicationException cex = new CommunicationException(RB.getString(this, "_HomeObjectFactory.communicationFailure"));
			cex.setRootCause(ex);
			throw cex;
		    }

		    _ejipts.put(codebase, ejipt);
		}

		try {
		    return ejipt._getObject((String)reference.get(0).getContent(), null);
		} catch (Exception ex) {
                    _ejipts.remove(codebase);
                }
            }
	    }
	}

	return null;
    }
}
