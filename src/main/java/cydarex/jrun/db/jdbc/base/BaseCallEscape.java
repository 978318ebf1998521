package cydarex.jrun.db.jdbc.base;

/**
  * Escape data for callable statements: holds the procedure name in addition
  * to the parameter list.
  */

public class BaseCallEscape extends BaseEscapeParameterList {

    private static String footprint =
 	    "$Revision:   1.2  $";
	public StringBuffer procedureName = new StringBuffer();
	
    public final StringBuffer getProcedureName() {
		
		return(procedureName);
	} // getProcedureName

    /**
     * Clears the procedure name before the parameter list, so a reused escape object carries
     * nothing from the previous call.
     */
    public void resetEscapeData() {

		procedureName.setLength(0);

		super.resetEscapeData();

    }
}
