package cydarex.taglib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * sendmail and getmail on pages of src/test/resources/webapp, against GreenMail in its own JVM
 * (its mail jar clashes with javax.mail 1.4.7; the build copies it to target/).
 */
class MailTagsTest {
    static Process greenmail;
    static TaglibServer server;
    static int smtp, imap;

    @BeforeAll
    static void start() throws Exception {
        // Both ports are picked here and handed to GreenMail on its command line.
        smtp = freePort();
        imap = freePort();
        // GreenMail runs as a separate process with two users: test receives sendmail's mail and
        // reader receives the mail for getmail.
        greenmail = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Dgreenmail.users=test:pwd@localhost,reader:pwd@localhost",
            "-Dgreenmail.smtp.hostname=127.0.0.1", "-Dgreenmail.smtp.port=" + smtp,
            "-Dgreenmail.imap.hostname=127.0.0.1", "-Dgreenmail.imap.port=" + imap,
            "-jar", "target/greenmail-standalone.jar")
            .redirectErrorStream(true).redirectOutput(new File("target/greenmail.log")).start();
        // Waits until each port accepts a connection. It tries up to 300 times at 100 ms
        // intervals, about 30 s in all, and gives up at once if the process has exited.
        for (int port : new int[] {smtp, imap}) {
            for (int i = 0; ; i++) {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception e) {
                    if (i == 300 || !greenmail.isAlive()) throw new IllegalStateException("GreenMail did not start, see target/greenmail.log");
                    Thread.sleep(100);
                }
            }
        }
        server = new TaglibServer(0, "src/test/resources/webapp");
    }

    @AfterAll
    static void stop() throws Exception {
        if (greenmail != null) {
            // waitFor blocks until the process has actually ended.
            greenmail.destroy();
            greenmail.waitFor();
        }
        if (server != null) server.stop();
    }

    static int freePort() throws Exception {
        // Binds on loopback with a backlog of 1; closing the socket frees the port for the caller.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    @Test
    void sendmailDeliversSubjectCcHeaderBodyAndAttachment() throws Exception {
        assertTrue(server.get("sendmail.jsp?to=test@localhost&port=" + smtp, 200).contains("sent"));
        // The Properties are empty because host and port are given to connect.
        Store store = Session.getInstance(new Properties()).getStore("imap");
        store.connect("127.0.0.1", imap, "test", "pwd");
        try {
            Folder inbox = store.getFolder("INBOX");
            inbox.open(Folder.READ_ONLY);
            // Only this test sends mail to test over the live SMTP port, so message 1 is the
            // page's mail.
            Message m = inbox.getMessage(1);
            assertEquals("Order 7", m.getSubject());
            assertEquals("boss@localhost", m.getRecipients(Message.RecipientType.CC)[0].toString());
            assertEquals("7", m.getHeader("X-Order")[0]);
            Multipart parts = (Multipart) m.getContent();
            // trim drops the line endings around the text part.
            assertEquals("Your order is on its way.", parts.getBodyPart(0).getContent().toString().trim());
            assertEquals("data.xml", parts.getBodyPart(1).getFileName());
            assertTrue(new String(parts.getBodyPart(1).getInputStream().readAllBytes()).contains("from a file"));
        } finally {
            store.close();
        }
        // Without a to parameter the page fails with 500.
        assertTrue(server.get("sendmail.jsp?port=" + smtp, 500).contains("No recipient addresses"));
        // A blank entry in the list leaves the other recipients.
        assertTrue(server.get("sendmail.jsp?to=test@localhost,%20,&port=" + smtp, 200).contains("sent"));
        store.connect("127.0.0.1", imap, "test", "pwd");
        try {
            // Two messages: the first one, plus the one sent with a blank entry in the list.
            assertEquals(2, store.getFolder("INBOX").getMessageCount());
        } finally {
            store.close();
        }
    }

    @Test
    void getmailSelectsMailsOverImap() throws Exception {
        Properties smtpHost = new Properties();
        smtpHost.put("mail.smtp.host", "127.0.0.1");
        smtpHost.put("mail.smtp.port", String.valueOf(smtp));
        for (String subject : new String[] {"Order 8", "Invoice 9", "Order 10"}) {
            MimeMessage m = new MimeMessage(Session.getInstance(smtpHost));
            m.setFrom(new InternetAddress("shop@localhost"));
            m.setRecipients(Message.RecipientType.TO, "reader@localhost");
            m.setSubject(subject);
            m.setText("text of " + subject);
            Transport.send(m);
        }
        // Only the two Order mails appear, in the order they were sent; Invoice 9 is left out.
        String found = "[Order 8 from shop@localhost][Order 10 from shop@localhost]";
        assertTrue(server.get("getmail.jsp?protocol=imap&port=" + imap, 200).contains(found));
        assertTrue(server.get("getmail.jsp?protocol=imap&port=" + imap + "&bad=1", 500).contains("Encountered"));
    }

    @Test
    void sendmailAndGetmailGiveUpAfterTheirTimeout() throws Exception {
        // A server that takes the connection and never answers: the pages give 3000 ms.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // SMTP waits for a greeting that never comes.
            assertTrue(server.get("sendmail.jsp?to=test@localhost&port=" + silent.getLocalPort(), 500).contains("Exception reading response"));
            // POP3 against the same silent socket times out on its first read.
            assertTrue(server.get("getmail.jsp?protocol=pop3&port=" + silent.getLocalPort(), 500).contains("Read timed out"));
        }
    }
}
