package cydarex.ejipt._jms;

import javax.jms.JMSException;
import javax.jms.MessageNotWriteableException;
import javax.jms.TextMessage;

//
// _TextMessage implementation
//

final class _TextMessage extends _Message implements TextMessage {

    /*
     * Fields
     */
    private String _text;

    /*
     * Constructors
     */
    _TextMessage(String text) {
        _text = text;
    }

    /*
     * TextMessage
     */
    public String getText() throws JMSException {
        return _text;
    }

    /**
     * A delivered message is read-only, so setting its text throws.
     */
    public void setText(String text) throws JMSException {
        if (_delivered) {
            throw new MessageNotWriteableException("");
        }
        _text = text;
    }

    public void clearBody() throws JMSException {
        // The base class clears its own state first, then the text goes back to null.
        super.clearBody();
        _text = null;
    }
}
