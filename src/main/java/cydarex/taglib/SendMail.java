package cydarex.taglib;

import java.net.URL;

/**
 * The <CODE>SendMail</CODE> interface simulates CF SendMail tags.
 *
 * It acts as an interface for cydarex.taglib.SendMailTag
 * used for Body and Attachment context object.
 */
public interface SendMail {

    /**
     * Set attachment file for mail.
     */
    public void setAttachment(URL file);

    /**
     * Set header.
     */
    public void setHeader(String name, String value);
    /**
     * Set body of mail.
     */
    public void setBody(String body);
}
