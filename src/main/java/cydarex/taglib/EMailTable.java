package cydarex.taglib;

import java.util.Date;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * The messages a mail select found, one row per message. The values are copied when the table is
 * populated, so the table stays readable after the folder is closed.
 */
public class EMailTable extends Table {
    public String  Subject;
    public String  Body;
    public String  Flag;
    public String  MessageID;
    public int     MessageNumber;
    public Date    ReceivedDate;
    public String  Sender;
    public String  Recipient;
    public String  Cc;
    public String  Bcc;
    public Date    SentDate;
    public int     Size;

    private static final String ALL[] = {"Subject", "Body", "Flag", "MessageID", "MessageNumber",
        "ReceivedDate", "Sender", "Recipient", "Cc", "Bcc", "SentDate", "Size"};

    public EMailTable () {
        super();
    }

    /**
     * Fills the table with the given fields of each message; null fields means all of them.
     */
    public void populate(String[] fields, Message[] m) throws Exception {
        if (fields == null) {
            fields = ALL;
        }
        // Columns follow the order of fields, so each row's values line up with the names given.
        for (int c = 0; c < fields.length; c++) {
            addColumn(fields[c]);
        }
        for (int i = 0; i < m.length; i++) {
            addRows(1);
            for (int c = 0; c < fields.length; c++) {
                setField(i, c, value(m[i], fields[c]));
            }
        }
    }

    /**
     * An unknown field name gives a null value rather than an error.
     */
    private static Object value(Message m, String field) throws Exception {
        if (field.equals("Subject")) return m.getSubject();
        if (field.equals("Body")) return text(m);
        if (field.equals("Flag")) return flags(m.getFlags());
        if (field.equals("MessageID")) {
            // Only a MimeMessage has a message id here; any other message gets null.
            return (m instanceof MimeMessage) ? ((MimeMessage)m).getMessageID() : null;
        }
        // Stored as an Integer because next() reads this column back as an Integer.
        if (field.equals("MessageNumber")) return new Integer(m.getMessageNumber());
        if (field.equals("ReceivedDate")) return m.getReceivedDate();
        if (field.equals("Sender")) return addresses(m.getFrom());
        if (field.equals("Recipient")) return addresses(m.getRecipients(Message.RecipientType.TO));
        if (field.equals("Cc")) return addresses(m.getRecipients(Message.RecipientType.CC));
        if (field.equals("Bcc")) return addresses(m.getRecipients(Message.RecipientType.BCC));
        if (field.equals("SentDate")) return m.getSentDate();
        if (field.equals("Size")) return new Integer(m.getSize());
        return null;
    }

    private static String addresses(Address a[]) {
        return a == null ? null : InternetAddress.toString(a);
    }

    /**
     * The names of the system flags set, such as "SEEN ANSWERED".
     */
    private static String flags(Flags f) {
        // names[i] is the name of flags[i]. Names come out in this array's order, so SEEN and
        // ANSWERED set give "ANSWERED SEEN". No flag set gives "".
        String names[] = {"ANSWERED", "DELETED", "DRAFT", "FLAGGED", "RECENT", "SEEN", "USER"};
        Flags.Flag flags[] = {Flags.Flag.ANSWERED, Flags.Flag.DELETED, Flags.Flag.DRAFT,
            Flags.Flag.FLAGGED, Flags.Flag.RECENT, Flags.Flag.SEEN, Flags.Flag.USER};
        String s = "";
        for (int i = 0; i < flags.length; i++) {
            if (f.contains(flags[i])) {
                s += (s.length() == 0 ? "" : " ") + names[i];
            }
        }
        return s;
    }

    /**
     * The text of a part: its own text, or that of its first text part.
     */
    private static String text(Part p) throws Exception {
        // The search is depth first: a nested multipart is searched before the parts after it.
        // Content that is neither a String nor a Multipart gives null.
        Object o = p.getContent();
        if (o instanceof String) {
            return (String)o;
        }
        if (o instanceof Multipart) {
            Multipart mp = (Multipart)o;
            for (int i = 0; i < mp.getCount(); i++) {
                String s = text(mp.getBodyPart(i));
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    /**
     * next() asks for all twelve fields, whatever populate selected; any exception from getObject
     * is taken as a null value.
     */
    private Object field(String name) {
        try {
            return getObject(name);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean next () {
        boolean retval = super.next();
        Subject = retval ? (String)field("Subject") : null;
        Body = retval ? (String)field("Body") : null;
        Flag = retval ? (String)field("Flag") : null;
        MessageID = retval ? (String)field("MessageID") : null;
        Object n = retval ? field("MessageNumber") : null;
        // A missing number reads as 0, as does every int field once next() returns false.
        MessageNumber = n == null ? 0 : ((Integer)n).intValue();
        ReceivedDate = retval ? (Date)field("ReceivedDate") : null;
        Sender = retval ? (String)field("Sender") : null;
        Recipient = retval ? (String)field("Recipient") : null;
        Cc = retval ? (String)field("Cc") : null;
        Bcc = retval ? (String)field("Bcc") : null;
        SentDate = retval ? (Date)field("SentDate") : null;
        n = retval ? field("Size") : null;
        Size = n == null ? 0 : ((Integer)n).intValue();
        return retval;
    }
}
