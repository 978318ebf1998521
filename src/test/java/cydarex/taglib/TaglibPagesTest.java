package cydarex.taglib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each job of the page-local and database tags, on a page of src/test/resources/webapp. */
class TaglibPagesTest {
    /**
     * Shared by all tests. Port 0 lets the system pick a free port, which port() reads back.
     */
    static TaglibServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new TaglibServer(0, "src/test/resources/webapp");
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static String get(String page, int status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + page).openConnection();
        assertEquals(status, c.getResponseCode());
        // A status of 400 or more has its body on the error stream. ISO-8859-1 maps each byte to
        // one char.
        return new String((status < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), StandardCharsets.ISO_8859_1);
    }

    @Test
    void paramKeepsValueInScopeElseTakesDefault() throws Exception {
        assertTrue(get("param.jsp", 200).contains("p1=world given=kept n+1=8"));
    }

    @Test
    void switchWritesFirstTrueCaseOnly() throws Exception {
        String page = get("switch.jsp", 200);
        assertTrue(page.contains("[B]") && page.contains("[default]"), page);
    }

    @Test
    void foreachWalksTableAndCollection() throws Exception {
        String page = get("foreach.jsp", 200);
        assertTrue(page.contains("table:[n1][n2][n3]") && page.contains("item:[1][2][3]") && page.contains("list:[X][Y]"), page);
    }

    @Test
    void servletOutputIsIncludedWhereTheTagStands() throws Exception {
        // matches needs the whole body, and (?s) lets \\s* span line breaks, so only whitespace
        // may surround the output.
        assertTrue(get("servlet.jsp", 200).matches("(?s)\\s*before hello tags\\s+after\\s*"));
    }

    @Test
    void sqlStoresQueryAndUpdateCountAndFailsOnBadStatement() throws Exception {
        String page = get("sql.jsp", 200);
        assertTrue(page.contains("inserted=2") && page.contains("row=1:pen row=2:ink"), page);
        assertTrue(get("sql.jsp?bad=1", 500).contains("Syntax error in SQL statement"));
    }

    @Test
    void query2xmlAndXsltRenderTheQuery() throws Exception {
        String page = get("xml.jsp", 200);
        assertTrue(page.contains("text=<table><row>") && page.contains("dom=n2"), page);
        assertTrue(page.matches("(?s).*<li>n1</li>\\s*<li>n2</li>.*<li>from a file</li>.*"), page);
        assertTrue(page.contains("<li>pen &amp; ink</li>"), page);
    }

    @Test
    void formWritesFieldsAndAScriptThatChecksThem() throws Exception {
        String page = get("form.jsp", 200);
        assertTrue(page.contains("<input type=\"text\" CLASS=\"wide\" NAME=\"when\">"), page);
        assertTrue(page.contains("<option value=\"\">none</option><option value=\"1\">c1</option>"), page);
        assertTrue(page.contains("<option value=\"2\" selected>c2</option>"), page);
        assertTrue(page.contains("<option value=\"3\"></option>") && page.contains("<option value=\"4\">d4</option>"), page);
        // The script sits inside <!-- ... //-->; the 4 skips the opening marker.
        String script = page.substring(page.indexOf("<!--") + 4, page.indexOf("//-->"));
        Path js = Files.createTempFile("form", ".js");
        Files.writeString(js, script
            + "var alerts = []; function alert(m) { alerts.push(m); }\n"
            + "function check(age, when, checked) {\n"
            + "  alerts = [];\n"
            + "  var ok = _allr_validate_f({age: {value: age}, when: {value: when}, color: [{checked: checked}, {checked: false}],\n"
            + "                             size: {selectedIndex: 0, options: [{value: 'S'}]}});\n"
            + "  console.log(ok + ' ' + alerts.join('|'));\n"
            + "}\n"
            + "check('', '', true); check('x', '', true); check('12', '02/30/2024', true); check('12', '', false);\n"
            + "check('12', '12/31/2024', true);\n");
        // Needs node on the path. Its errors go to the same stream, so a failing script breaks the
        // comparison below.
        Process node = new ProcessBuilder("node", js.toString()).redirectErrorStream(true).start();
        String out = new String(node.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        node.waitFor();
        Files.delete(js);
        // One line per check: an empty age and a non-integer age fail alike, 02/30/2024 is no
        // date, an unchecked color fails, and all valid passes.
        assertEquals("false Error in age. Invalid integer format.\n"
            + "false Error in age. Invalid integer format.\n"
            + "false Error in when. The US date entry is in the form mm/dd/yyyy.\n"
            + "false Error in color. \n"
            + "true \n", out);
    }
}
