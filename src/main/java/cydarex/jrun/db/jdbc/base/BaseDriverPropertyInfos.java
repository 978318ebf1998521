package cydarex.jrun.db.jdbc.base;

import java.sql.DriverPropertyInfo;
import java.util.Vector;

/**
 * The connection properties a driver knows, as DriverPropertyInfo entries in
 * the order they were put.
 */
public class BaseDriverPropertyInfos {
	private static String footprint =
		"$Revision:   1.0  $";
	Vector infos;

    public BaseDriverPropertyInfos() {
        infos = new Vector();
    }

    /**
     * Entries are only appended. Putting the same name twice keeps both.
     */
    public void put(String name, String description, String value,
                    String[] choices, boolean required) {
        DriverPropertyInfo info = new DriverPropertyInfo(name, value);
        info.description = description;
        info.choices = choices;
        info.required = required;
        infos.addElement(info);
    }

    public int size() {
        return infos.size();
    }

    /**
     * i is zero-based. An index out of range throws ArrayIndexOutOfBoundsException.
     */
    public DriverPropertyInfo get(int i) {
        return (DriverPropertyInfo) infos.elementAt(i);
    }

    /**
     * Each call returns a new array, but the DriverPropertyInfo objects in it are the ones held
     * here.
     */
    public DriverPropertyInfo[] get() {
        DriverPropertyInfo[] result = new DriverPropertyInfo[infos.size()];
        infos.copyInto(result);
        return result;
    }
}
