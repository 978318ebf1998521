package cydarex.jrun.db.jdbc.base;

/**
  * This class obtains objects in a manner similar to Java.Reflect.
  *
  */

public class BaseClassUtility {

    private static String footprint =
 	    "$Revision:   1.0  $";

	protected static BaseConnection getConnection(BaseDriver driver) {
		return(getConnection(getRootName(driver)));
	} // getConnection

	/**
	 * Builds the class name from the root name: the package is the lower-cased root and the class
	 * is the root plus "Connection". Example: a root of "Foo" loads
	 * cydarex.jrun.db.jdbc.foo.FooConnection. Returns null if the class cannot be found or
	 * created.
	 */
	protected static BaseConnection getConnection(String rootName) {
		String methodName;
		BaseConnection impl = null;
		
		try {
			methodName = "cydarex.jrun.db.jdbc." + rootName.toLowerCase() + "." + rootName + "Connection";
			impl=(BaseConnection)Class.forName(methodName).newInstance();
			
		} catch (ClassNotFoundException e) {
			impl=null;
		} catch (InstantiationException e) {
			impl=null;
		} catch (IllegalAccessException e) {
			impl=null;
		}
		
		return(impl);
	} // getConnection

	protected static String getRootName(BaseConnection connection) {
		return(getRootName(connection.toString(),"Connection"));
	} // getRootName

	protected static String getRootName(BaseDriver connection) {
		return(getRootName(connection.toString(),"Driver"));
	} // getRootName

	/**
	 * Takes the text between the dot after the fifth dot and the next extension. Example:
	 * "cydarex.jrun.db.jdbc.foo.FooDriver@1a" with "Driver" gives "FooDriver" cut at "Driver",
	 * which is "Foo". The name must have that shape, or substring throws.
	 */
	protected static String getRootName(String name,String extension) {
        int index0 = 0;
        int index1 = 0;
        int index2 = 0;
		
        for (int i = 0; i < 4; i++) {
            index0 = name.indexOf(".", index0+1);
        }
        index1 = name.indexOf(".", index0+1);
        index2 = index1+1;
        index1 = name.indexOf(extension, index2);
        return name.substring(index2,index1);
	} // getRootName
}
