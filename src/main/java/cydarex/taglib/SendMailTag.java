/*
 * Builds and sends one email per tag use through JavaMail. The setters collect either a session or
 * an SMTP host, port and timeout, plus the sender, subject and TO, CC and BCC lists. doStartTag
 * picks or creates a mail Session and creates the MimeMessage and an empty MimeMultipart.
 * doAfterBody adds the evaluated body as a text part, and doEndTag appends the parts queued by
 * setAttachment before sending with Transport.send. setBody and setHeader work on msg and mp, so
 * they only take effect between doStartTag and doEndTag. release runs after sending and before
 * each exception thrown from doStartTag or doEndTag, restoring the defaults.
 */
package cydarex.taglib;

import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.URLDataSource;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.InitialContext;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * The <CODE>SendMailTag</CODE> class emulate CF SendMail
 * tag.
 * 
 * It makes use of the JavaMail API.
 */
public class SendMailTag extends GenericBodyTag implements SendMail {

    /**
     * False when java.util.Iterator cannot be loaded. The address setters then never take their
     * Iterator branch, and an Iterator falls to the comma-splitting branch.
     */
    private static boolean jdk12 = true;
    static {
        try {
            Class.forName("java.util.Iterator");
        } catch (Exception e) {
            jdk12 = false;
        }
    }

    private String host;
    /**
     * Defaults of port 25 and a 30000 timeout are restored by release(); both are passed to the
     * mail session made for host.
     */
    private int port = 25;
    private int timeout = 30000;
    /**
     * A javax.mail Session, a String naming one under java:comp/env/mail/, or null, in which case
     * doStartTag builds a session from host, port and timeout.
     */
    private Object session;
    /**
     * Null when the sender text could not be parsed; doStartTag passes it to setFrom either way.
     */
    private InternetAddress sender;
    /**
     * A null list leaves that header unset. An empty array, which results when every address is
     * rejected, is still passed to setRecipients.
     */
    private InternetAddress recipient[];
    private InternetAddress cc[];
    private InternetAddress bcc[];
    private String subject;
    
    public void setSession(Object session) {
        if (session instanceof Session) {
            this.session = session;
        } else {
            this.session = session.toString();
        }
    }
    
    public void setHost(Object host) {
        this.host = host.toString();
    }
    
    public void setSender(Object sender) {
        if (sender instanceof InternetAddress) {
            this.sender = (InternetAddress)sender;
        } else {
            try {
                this.sender = new InternetAddress(sender.toString());
            } catch (Exception e) {
                this.sender = null;
            }
        }
    }
    
    public void setSubject(Object subject) {
        this.subject = subject.toString();
    }
    
    public void setPort(Object port) {
        if (port instanceof Integer) {
            this.port = ((Integer) port).intValue();
        } else {
            this.port = parseInt(port.toString(), this.port);
        }
    }
    
    public void setPort(int port) {
        this.port = port;
    }
    
    public void setTimeout(Object timeout) {
        if (timeout instanceof Integer) {
            this.timeout = ((Integer) timeout).intValue();
        } else {
            this.timeout = parseInt(timeout.toString(), this.timeout);
        }
    }
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    /**
     * Every input is reduced to InternetAddress[]. An Enumeration or Iterator is copied into a
     * String array, and other objects are split on commas; both then recurse into the String array
     * branch. That branch drops each address that InternetAddress rejects, so "a@x, b@x" gives two
     * addresses.
     */
    public void setRecipient(Object recipient) {
        if (recipient instanceof InternetAddress) {
            this.recipient = new InternetAddress[1];
            this.recipient[0]=(InternetAddress)recipient;
        } else if (recipient instanceof InternetAddress[]) {
            this.recipient = (InternetAddress[])recipient;
        } else if (recipient instanceof String[]) {
            String list[] = (String[])recipient;
            Vector valid = new Vector();
            for(int i=0; i<list.length; i++) {
                try {
                    valid.addElement(new InternetAddress(list[i]));
                } catch (Exception e) {
                    // A bad address is skipped; the other addresses are kept.
                }
            }
            this.recipient = new InternetAddress[valid.size()];
            valid.copyInto(this.recipient);
        } else if (recipient instanceof Enumeration) {
            Enumeration e = (Enumeration)recipient;
            Vector v = new Vector();
            while (e.hasMoreElements()) {
                v.addElement(e.nextElement());
            }
            String s[] = new String[v.size()];
            v.copyInto(s);
            setRecipient(s);
        } else if (jdk12 && recipient instanceof Iterator) {
            Iterator i = (Iterator)recipient;
            Vector v = new Vector();
            while (i.hasNext()) {
                v.addElement(i.next());
            }
            String s[] = new String[v.size()];
            v.copyInto(s);
            setRecipient(s);
        } else {
            StringTokenizer st = new StringTokenizer(recipient.toString(), ",");
            // The tokenizer skips empty pieces, so "a@x, ,b@x" gives three tokens, the middle
            // one blank after trimming; the string array branch skips it.
            String s[] = new String[st.countTokens()];
            for (int i = 0; i < s.length; i++) {
                s[i] = st.nextToken().trim();
            }
            setRecipient(s);
        }
    }
    
    /**
     * Same conversion as setRecipient, applied to the CC list.
     */
    public void setCc(Object cc) {
        if (cc instanceof InternetAddress) {
            this.cc = new InternetAddress[1];
            this.cc[0] = (InternetAddress)cc;
        } else if (cc instanceof InternetAddress[]) {
            this.cc = (InternetAddress[])cc;
        } else if (cc instanceof String[]) {
            String list[] = (String[])cc;
            Vector valid = new Vector();
            for(int i=0; i<list.length; i++) {
                try {
                    valid.addElement(new InternetAddress(list[i]));
                } catch (Exception e) {
                }
            }
            this.cc = new InternetAddress[valid.size()];
            valid.copyInto(this.cc);
        } else if (cc instanceof Enumeration) {
            Enumeration e = (Enumeration)cc;
            Vector v = new Vector();
            while (e.hasMoreElements()) {
                v.addElement(e.nextElement());
            }
            String s[] = new String[v.size()];
            v.copyInto(s);
            setCc(s);
        } else if (jdk12 && cc instanceof Iterator) {
            Iterator i = (Iterator)cc;
            Vector v = new Vector();
            while (i.hasNext()) {
                v.addElement(i.next());
            }
            String s[] = new String[v.size()];
            v.copyInto(s);
            setCc(s);
        } else {
            StringTokenizer st = new StringTokenizer(cc.toString(), ",");
            String s[] = new String[st.countTokens()];
            for (int i = 0; i < s.length; i++) {
                s[i] = st.nextToken().trim();
            }
            setCc(s);
        }
    }
    
    /**
     * Same conversion as setRecipient, applied to the BCC list.
     */
    public void setBcc(Object bcc) {
        if (bcc instanceof InternetAddress) {
            this.bcc = new InternetAddress[1];
            this.bcc[0] = (InternetAddress)bcc;
        } else if (bcc instanceof InternetAddress[]) {
            this.bcc = (InternetAddress[])bcc;
        } else if (bcc instanceof String[]) {
            String list[] = (String[])bcc;
            Vector valid = new Vector();
            for(int i=0; i<list.length; i++) {
                try {
                    valid.addElement(new InternetAddress(list[i]));
                } catch (Exception e) {
                }
            }
            this.bcc = new InternetAddress[valid.size()];
            valid.copyInto(this.bcc);
        } else if (bcc instanceof Enumeration) {
            Enumeration e = (Enumeration)bcc;
            Vector v = new Vector();
            while (e.hasMoreElements()) {
                v.addElement(e.nextElement());
            }
            String s[] = new String[v.size()];
            v.copyInto(s);
            setBcc(s);
        } else if (jdk12 && bcc instanceof Iterator) {
            Iterator i = (Iterator)bcc;
            Vector v = new Vector();
            while (i.hasNext()) {
                v.addElement(i.next());
            }
            String s[] = new String[v.size()];
            v.copyInto(s);
            setBcc(s);
        } else {
            StringTokenizer st = new StringTokenizer(bcc.toString(), ",");
            String s[] = new String[st.countTokens()];
            for (int i = 0; i < s.length; i++) {
                s[i] = st.nextToken().trim();
            }
            setBcc(s);
        }
    }
    
    /**
     * Also drops msg and mp and empties the queued attachments, so a reused instance starts a new
     * message without parts from the last one.
     */
    public void release() {
        host = null;
        port = 25;
        timeout = 30000;
        session = null;
        sender = null;
        recipient = null;
        cc = null;
        bcc = null;
        subject = null;
        
        msg = null;
        mp = null;
        attachments.removeAllElements();
    }
     
    private MimeMessage msg = null;
    private MimeMultipart mp = null;
    /**
     * Parts queued by setAttachment; doEndTag appends them after every body part.
     */
    private Vector attachments = new Vector();

    public int doStartTag()
        throws JspTagException {
        try {
            Session s = null;
            
            // With no session given, a new session is made for host, port and timeout, over the
            // system properties.
            if (session == null) {
                // System properties act as defaults, and the four puts override them for this
                // session only. The connect and read timeouts take the same value, for example
                // 30000 ms.
                Properties props = new Properties(System.getProperties());
                props.put("mail.smtp.host", host);
                props.put("mail.smtp.port", String.valueOf(port));
                props.put("mail.smtp.timeout", String.valueOf(timeout));
                props.put("mail.smtp.connectiontimeout", String.valueOf(timeout));
                s = Session.getInstance(props, null);
            } else if (session instanceof String) {
                InitialContext ic = null;
                try {
                    ic = new InitialContext();
                    // A name such as Outbound is looked up as java:comp/env/mail/Outbound in the
                    // JNDI environment.
                    s = (Session)ic.lookup("java:comp/env/mail/"+(String)session);
                } catch (Exception e) {
                    release();
                    throw new JspTagException(e.getMessage());
                } finally {
                    try {
                         ic.close();
                    } catch (Exception e) {
                    }
                }
                
            } else if (session instanceof Session) {
                s = (Session) session;
            } else {
                release();
                throw new JspTagException("Session is neither a name nor a mail session object.");
            }
            // create a message
            msg = new MimeMessage(s);
            msg.setFrom(sender);
            
            if (recipient != null) {
                msg.setRecipients(Message.RecipientType.TO, recipient);
            }
            if (cc != null) {
                msg.setRecipients(Message.RecipientType.CC, cc);
            }
            if (bcc != null) {
                msg.setRecipients(Message.RecipientType.BCC, bcc);
            }
            msg.setSubject(subject);
            // Now for the body.
            mp = new MimeMultipart();
        } catch (Exception e) {
            release();
            throw new JspTagException(e.getMessage());
        }
        // Buffered evaluation captures the body so doAfterBody can turn it into a text part.
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody()
        throws JspTagException {
        BodyContent bc = getBodyContent();
        // Returning SKIP_BODY means the body is evaluated and added only once.
        setBody(bc.getString());
        return SKIP_BODY;
    }

    public int doEndTag()
        throws JspTagException {
        try {
            // Attachments are appended after the body parts, so the text stays first in the
            // multipart.
            for (int i=0; i < attachments.size(); i++) {
                ((Multipart)mp).addBodyPart((MimeBodyPart)attachments.elementAt(i));
            }
            msg.setSentDate(new Date());
            // A single text/plain part is sent as plain message text instead of a one-part
            // multipart; anything else keeps the multipart.
            if (mp.getCount() == 1 && 
                mp.getBodyPart(0).getContentType().equals("text/plain")) {
                msg.setText(mp.getBodyPart(0).getContent().toString());
            } else {
                msg.setContent(mp);
            }
            // saveChanges updates headers such as Content-Type from the content before
            // Transport.send opens the connection.
            msg.saveChanges();
            Transport.send(msg);
        } catch (Exception e) {
            release();
            throw new JspTagException(e.getMessage());
        }
        // Runs on success too, so the next use starts with the default port and timeout.
        release();
        return EVAL_PAGE;
    }
    
    public void setBody(String body) {
        MimeBodyPart mbp = new MimeBodyPart();
        try {
            // Needs the mp that doStartTag creates. A failure is printed and the part is dropped,
            // and the mail is still sent without it.
            mbp.setText(body);
            ((Multipart) mp).addBodyPart(mbp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAttachment(URL file) {
        MimeBodyPart mbp = new MimeBodyPart();
        try {
            URLDataSource uds = new URLDataSource(file);
            mbp.setDataHandler(new DataHandler(uds));
            String filename = file.toString();
            mbp.setFileName(filename.substring(filename.lastIndexOf("/")+1));
            // Queued rather than added to mp, so this works whether or not doStartTag has run.
            attachments.addElement(mbp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHeader(String name, String value) {
        try {
            // Writes straight into msg, so it only has an effect after doStartTag; a failure is
            // printed and ignored.
            msg.setHeader(name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
