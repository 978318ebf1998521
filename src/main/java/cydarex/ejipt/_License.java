/*
 * Reads the serial-number properties file from the runtime home's lib directory and turns it into
 * a caller limit. The constructor checks the key's layout and fixed fields and, for a term key,
 * the stored install time. Any failure leaves edition null, and _getMaxCallers then returns the
 * restricted limit of three, as it does when the file cannot be read.
 */
package cydarex.ejipt;

import cydarex.ejipt._util.RB;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

/**
 * <code>_License</code> reads and validates the installed serial number.
 */
final class _License implements _Constants {

    public static final String SERIAL = "serial.serial_number";
    public static final String INSTALLDATE = "serial.installtime";

    private static final int _RESTRICTED$CALLERS = 3;


    /**
     * Gets the maximum number of concurrent callers granted by the
     * installed license.
     *
     * @return the maximum number of callers.
     **/
    static int _getMaxCallers() {
	FileInputStream input = null;
	Properties props = new Properties();

	try {
	    input = new FileInputStream(_Runtime._getHomeDir() + File.separator +
                                        "lib" + File.separator +
                                        "serial_number.properties");
	    props.load(input);
	} catch (Exception ex) {
	    return _RESTRICTED$CALLERS;
	} finally {
	    if (input != null) {
		try {
		    input.close();
		} catch (Exception ex) {
		}
	    }
	}

	_License license = new _License(props);
	if (!license.isValid()) {
	    return _RESTRICTED$CALLERS;
	}

	return license.getMaxConcurrency();
    }


    // Mask used to encode the stored install time.
    private static final long MAGIC = 0xffffffffcafebabeL;

    private static final String JR30P = "JR300P";
    private static final String JR30E = "JR300E";

    private String edition = null;
    private Date expDate = null;
    private int connections = 0;


    private _License(Properties props) {
	String ckey = props.getProperty(SERIAL);

	// A key must be 22 characters with dashes at indexes 7, 12 and 17, or edition stays null.
	if (ckey == null ||
	    ckey.length() != 22 ||
	    ckey.charAt(7) != '-' ||
	    ckey.charAt(12) != '-' ||
	    ckey.charAt(17) != '-') {
	    return;
	}

	if (ckey.substring(0, 6).equalsIgnoreCase(JR30E)) {
	    edition = JR30E;
	} else {
	    _Runtime._logWarning(RB.getString(licenseClass == null ? (licenseClass = classForName("cydarex.ejipt._License")) : licenseClass, "_License.NotEnterpriseKey"));
	}

	// Character 6 must be one of the listed letters, in either case, or digits; anything else
	// invalidates the key.
	switch (ckey.charAt(6)) {
	case 'L':
	case 'l':
	case 'N':
	case 'n':
	case 'E':
	case 'e':
	case '1':
	case '2':
	case '4':
	    break;

	default:
	    edition = null;
	    return;
	}

	try {
	    // Indexes 8 and 9 need only parse as a number, while the digit at index 10 must be 0.
	    Integer.parseInt(ckey.substring(8, 10));

	    switch (Integer.parseInt(ckey.substring(10, 11))) {
	    case 0:
		break;

	    default:
		edition = null;
		return;
	    }

	    // The digit at index 11 times ten gives the term in days, so 3 gives 30; only 0, 30, 60
	    // and 90 pass, and 0 skips the expiry check.
	    int term = 10 * Integer.parseInt(ckey.substring(11, 12));
	    switch (term) {
	    case 0:
	    case 30:
	    case 60:
	    case 90:
		break;

	    default:
		edition = null;
		return;
	    }

	    // The four-digit group at indexes 13 to 16 must be one of the listed values, each
	    // demanding a given edition and, for some, a term; a mismatch throws and the catch below
	    // clears edition.
	    int email = Integer.parseInt(ckey.substring(13, 17));
	    switch (email) {
	    case 413:
		if (edition != JR30P) {
		    throw new IllegalArgumentException();
		}
		break;

	    case 6270:
		if (edition != JR30E) {
		    throw new IllegalArgumentException();
		}
		break;

	    case 2343:
		if (edition != JR30P || term != 30) {
		    throw new IllegalArgumentException();
		}
		break;

	    case 8734:
		if (edition != JR30P || term != 60) {
		    throw new IllegalArgumentException();
		}
		break;

	    case 9872:
		if (edition != JR30P || term != 90) {
		    throw new IllegalArgumentException();
		}
		break;

	    case 9823:
		if (edition != JR30E || term != 30) {
		    throw new IllegalArgumentException();
		}
		break;

	    case 3787:
		if (edition != JR30E || term != 60) {
		    throw new IllegalArgumentException();
		}
		break;

	    case 2873:
		if (edition != JR30E || term != 90) {
		    throw new IllegalArgumentException();
		}
		break;

	    default:
		throw new IllegalArgumentException();
	    }

	    Integer.parseInt(ckey.substring(18, 22));

	    // The expiry is the install time plus the term in days; once the current time is past it,
	    // connections becomes the restricted limit.
	    if (term != 0) {
		Calendar cal = Calendar.getInstance();
		Date date = getInstallDate(props);

		if (date == null) {
		    throw new IllegalArgumentException();
		}

		cal.setTime(date);
		cal.add(Calendar.DATE, term);
		expDate = cal.getTime();
		if (new Date().after(expDate)) {
		    connections = _RESTRICTED$CALLERS;
		}
	    }
	} catch (Exception ex) {
	    // Parse errors from the numeric fields and the thrown mismatches all end here.
	    edition = null;
	}
    }


    private boolean isValid() {
	return edition != null;
    }


    private int getMaxConcurrency() {
	checkValid();

	return connections;
    }


    private static final Date getInstallDate(Properties props) {
	String tval = props.getProperty(INSTALLDATE);

	if (tval != null) {
	    try {
		long tlong = MAGIC^Long.parseLong(tval);
		// Undoes the stored form by XOR with MAGIC, then swaps the high and low 32-bit halves to
		// get epoch milliseconds; a parse error gives null.
		return new Date((tlong<<32) | (tlong>>>32));
	    } catch (Exception ex) {
	    }
	}

	return null;
    }


    private void checkValid() {
	if (!isValid()) {
	    throw new IllegalStateException();
	}
    }


    static Class licenseClass;


    /**
     * Turns ClassNotFoundException into NoClassDefFoundError; used to cache licenseClass for the
     * message lookup.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException ex) {
	    throw new NoClassDefFoundError(ex.getMessage());
	}
    }
}
