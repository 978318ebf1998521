package cydarex.jrun.db.jdbc.base;

import cydarex.jrun.db.util.UtilLocalMessages;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.MissingResourceException;

/**
 * This top level described by UtilLocalizedMessages.
 * It contains the driver specific message class load, and
 * also as a central point where pathalogical failures can be
 * caught and respond to cleanly.
 *
 * $Revision:   1.4  $
 */

class BaseMessages {
    private static final String footprint = "$Revision:   1.4  $";
    /**
     * Shared by all instances; it holds only the base texts.
     */
    private static BaseLocalMessages baseLocalMessages = new BaseLocalMessages();
    private UtilLocalMessages implLocalMessages;
    private String driverName;

    public BaseMessages(String driverName) throws SQLException {
        this.driverName = driverName;
        loadImplLocalMessages();
    }

    /**
     * Parameters are applied to the whole string including the prefix, so a '{' or quote in the
     * driver name is read as MessageFormat syntax.
     */
    protected String formatMessage(String text, String[] msgParams,
                                   boolean useDriverName) {
        String formattedInfo = "[Cydarex JRun][" + driverName + " JDBC Driver]";

        if (useDriverName) {
            // With useDriverName the driver name appears twice, e.g. "[Cydarex JRun][Foo JDBC
            // Driver][Foo]".
            formattedInfo += "[" + driverName + "]";
        }

        String formattedMessage = formattedInfo + text;

        if (msgParams != null) {
            formattedMessage = MessageFormat.format(formattedMessage, msgParams);
        }

        return formattedMessage;
    }

    /**
     * This method gets the text of a message indicated by an integer ID.
     */
    public String getMessage(int packedID, String[] params,
                             boolean useDriverName) {

        String text = null;

        // first try with our driver specific localized messages
        if (implLocalMessages != null) {
            try {
                text = implLocalMessages.getString(packedID);
            } catch (MissingResourceException e) {
                text = null;
            }
        }

        // If we couldn't find the requested message in our extended
        // message class, try to get it from the base class messages
        if (text == null) {
            try {
                text = baseLocalMessages.getString(packedID);
            } catch (MissingResourceException e) {
                text = "(Internal Error) Message not found.";
                // The fallback text has no placeholders, so the parameters are dropped.
                params = null;
            }
        }

        return formatMessage(text, params, useDriverName);
    }

    /**
     * Look for the resource bundle for the implementation messages.
     */
    private void loadImplLocalMessages() throws SQLException {
        // Class name from the driver name, e.g. "Foo" gives
        // cydarex.jrun.db.jdbc.foo.FooLocalMessages; any load or cast failure becomes an
        // SQLException and the constructor fails.
        String fullClassName = "cydarex.jrun.db.jdbc." +
                driverName.toLowerCase() + "." + driverName +
                "LocalMessages";

        try {
            Class messagesClass = Class.forName(fullClassName);
            implLocalMessages =
                    (UtilLocalMessages) messagesClass.newInstance();
        } catch (Exception e) {
            throw new SQLException(e.getMessage());
        }
        return;
    }
}
