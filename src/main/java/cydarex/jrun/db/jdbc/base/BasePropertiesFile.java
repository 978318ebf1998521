/*
 * Looks up a key in the connectjdbc.properties resource found relative to this class's package,
 * reloading it on each call. It returns null when the resource is missing or unreadable, when
 * loading throws, or when the key is absent.
 */
package cydarex.jrun.db.jdbc.base;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BasePropertiesFile
{
    private static String footprint = "$Revision:   1.0  $";

    public BasePropertiesFile()
    {
	super();
    }

    public String getProperty(String key)
    {
	String value = null;

	try
	{
	    try
	    {
		InputStream in = getClass().getResourceAsStream("connectjdbc.properties");
		Properties p = new Properties();
		p.load(in);
		value = p.getProperty(key);
	    }
	    catch (IOException e) {}
	    catch (NullPointerException e) {}
	}

	catch (Throwable e) {}
	
	return value;
    }
}
