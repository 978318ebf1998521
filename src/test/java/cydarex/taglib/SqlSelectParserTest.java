package cydarex.taglib;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Calendar;

import javax.mail.search.AndTerm;
import javax.mail.search.SentDateTerm;
import javax.mail.search.SubjectTerm;

import org.junit.jupiter.api.Test;

/** The mail and JMS select statements, read through the token manager. */
class SqlSelectParserTest {

    @Test
    void parsesMailAndJmsSelects() throws Exception {
        // The doubled quote in 'it''s' reads as one quote. AND gives an AndTerm whose first term
        // is the Subject condition.
        SelectStmt mail = new SqlSelectParser(new StringReader(
            "SELECT Subject, Sender from INBOX where Subject contains 'it''s' AND not Flag = SEEN")).SQLMailSelect();
        assertArrayEquals(new String[] {"Subject", "Sender"}, mail.columns);
        assertEquals("INBOX", mail.table);
        assertEquals("it's", ((SubjectTerm) ((AndTerm) mail.where).getTerms()[0]).getPattern());

        SelectStmt jms = new SqlSelectParser(new StringReader("select * from q where JMSPriority > 4")).SQLJmsSelect();
        // A select of * leaves columns null, not an empty array.
        assertEquals(null, jms.columns);
        // The JMS where clause stays a string; trim lets any surrounding spaces pass.
        assertTrue(((String) jms.where).trim().equals("JMSPriority > 4"));

        // Field names are case-sensitive.
        assertThrows(ParseException.class, () -> new SqlSelectParser(new StringReader("select subject from INBOX")).SQLMailSelect());
    }

    @Test
    void readsDatesInTwentyFourHourTimeAndRefusesOtherDates() throws Exception {
        SelectStmt noon = new SqlSelectParser(new StringReader(
            "select * from INBOX where SentDate > '12/31/2024 12:30:00'")).SQLMailSelect();
        // Calendar.getInstance uses the default time zone, so hour 12 holds only if the date was
        // read in that zone too.
        Calendar c = Calendar.getInstance();
        c.setTime(((SentDateTerm) noon.where).getDate());
        assertEquals(12, c.get(Calendar.HOUR_OF_DAY));
        assertThrows(ParseException.class, () -> new SqlSelectParser(new StringReader(
            "select * from INBOX where SentDate > '2024-12-31'")).SQLMailSelect());
    }
}
