package cydarex.jrun.db.jdbc.base;

/**
 * Holds a parsed LIKE escape clause ({escape '\'}).
 */
public class BaseEscapeEscape extends BaseEscape {
	private static String footprint =
		"$Revision:   1.0  $";
    private String escapeCharacter;

    public BaseEscapeEscape() {
    }

    final void setEscapeCharacter(String text) {
        escapeCharacter = text;
    }

    /**
     * The character is cleared before the common fields, so the object can hold the next escape.
     */
    public void resetEscapeData() {
        escapeCharacter = null;
        super.resetEscapeData();
    }
}
