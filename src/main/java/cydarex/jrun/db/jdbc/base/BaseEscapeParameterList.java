package cydarex.jrun.db.jdbc.base;

import java.util.Vector;

/**
 * An escape that carries a parameter list (functions and calls). Parameters are numbered from 1.
 */
public abstract class BaseEscapeParameterList extends BaseEscape {
	private static String footprint =
		"$Revision:   1.0  $";
    private Vector parameters = new Vector();

    /**
     * A null parameter (an empty parameter list) adds nothing.
     */
    final void addParameter(StringBuffer parameter) {
        if (parameter != null)
            parameters.addElement(parameter.toString());
    }

    public final String getParameter(int index) {
        // index is 1-based: getParameter(1) is the first. An index of 0, or one above the count,
        // throws ArrayIndexOutOfBoundsException.
        return (String) parameters.elementAt(index - 1);
    }

    public final int getParameterCount() {
        return parameters.size();
    }

    /**
     * Returns the parameters separated by commas, without parentheses.
     */
    public final String getAllParameters() {
        // For example, the parameters "x" and " y" give "x, y". Nothing is trimmed or added.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parameters.size(); i++) {
            if (i > 0)
                sb.append(',');
            sb.append(parameters.elementAt(i));
        }
        return sb.toString();
    }

    public void resetEscapeData() {
        // The list is emptied in place so the same object can be parsed into again.
        parameters.removeAllElements();
        super.resetEscapeData();
    }
}
