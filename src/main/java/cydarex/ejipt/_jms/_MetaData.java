/*
 * Reports a fixed JMS version 1.0 with no JMSX property names. It takes the provider name and
 * version from the implementation attributes of this class's package. Those attributes come from
 * the jar manifest when present, and may be null otherwise.
 */
package cydarex.ejipt._jms;

import java.util.Collections;
import java.util.Enumeration;

import javax.jms.ConnectionMetaData;
import javax.jms.JMSException;

//
// _MetaData implementation
//

final class _MetaData implements ConnectionMetaData {

    /*
     * ConnectionMetaData
     */
    public String getJMSVersion() throws JMSException {
        return "1.0";
    }

    public int getJMSMajorVersion() throws JMSException {
        return 1;
    }

    public int getJMSMinorVersion() throws JMSException {
        return 0;
    }

    public Enumeration getJMSXPropertyNames() throws JMSException {
        return Collections.enumeration(Collections.EMPTY_LIST);
    }

    public String getJMSProviderName() throws JMSException {
        return getClass().getPackage().getImplementationVendor();
    }

    public String getProviderVersion() throws JMSException {
        return getClass().getPackage().getImplementationVersion();
    }

    public int getProviderMajorVersion() throws JMSException {
        // The major number is the first character of the implementation version and the minor
        // number the third; for example, "2.5" gives 2 and 5. A missing attribute makes substring
        // throw NullPointerException.
        return Integer.parseInt(getClass().getPackage().getImplementationVersion().substring(0, 1));
    }

    public int getProviderMinorVersion() throws JMSException {
        // Assumes single-digit parts; for "2.10", the third character gives 1.
        return Integer.parseInt(getClass().getPackage().getImplementationVersion().substring(2, 3));
    }
}
