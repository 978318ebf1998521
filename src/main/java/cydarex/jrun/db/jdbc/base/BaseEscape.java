package cydarex.jrun.db.jdbc.base;

/**
 * The common part of every parsed escape: its type code and the keyword text it was written
 * with.
 */
public abstract class BaseEscape {
	private static String footprint =
		"$Revision:   1.0  $";

    // escape types: 1 = time, 2 = date, 3 = timestamp, 4 = function, 5 = outer join,
    // 6 = call, 7 = call with "?=", 8 = escape
    private int escapeType;
    private String escapeTypeText;

    public final int getEscapeType() {
        return escapeType;
    }

    public final String getEscapeTypeText() {
        return escapeTypeText;
    }

    /**
     * The setters are package-private, so only code in this package sets the type.
     */
    final void setEscapeType(int type) {
        escapeType = type;
    }

    final void setEscapeTypeText(String typeText) {
        escapeTypeText = typeText;
    }

    /**
     * Type 0 is outside the range 1 to 8, so a reset escape matches no type. Subclasses clear
     * their own fields and then call this.
     */
    public void resetEscapeData() {
        escapeType = 0;
        escapeTypeText = null;
    }
}
