package cydarex.taglib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.naming.Context;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** The jndi tag's directory actions on a page of src/test/resources/webapp, against UnboundID's in-memory LDAP server. */
class JndiTagTest {
    static InMemoryDirectoryServer ldap;
    static TaglibServer server;

    @BeforeAll
    static void start() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        ldap = new InMemoryDirectoryServer(config);
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=ann,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: ann", "cn: Ann", "sn: Lee",
            "mail: ann@localhost", "departmentNumber: 7");
        ldap.add("dn: uid=bob,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob", "cn: Bob", "sn: Ray",
            "departmentNumber: 8");
        ldap.startListening();
        server = new TaglibServer(0, "src/test/resources/webapp");
    }

    @AfterAll
    static void stop() throws Exception {
        if (server != null) server.stop();
        ldap.shutDown(true);
    }

    @Test
    void searchAndAttributeReadTheDirectoryAndAFailedLookupRemovesTheAttribute() throws Exception {
        String factory = System.getProperty(Context.INITIAL_CONTEXT_FACTORY);
        String page = server.get("ldap.jsp?port=" + ldap.getListenPort(), 200);
        assertTrue(page.contains("found=uid=ann mail=ann@localhost ") && !page.contains("bob"), page);
        assertTrue(page.contains(" cn=Ann ") && page.contains(" departmentNumber=7 "), page);
        assertTrue(page.contains("who=null"), page);
        // The provider named on the page is not left behind for the JVM's other naming.
        assertEquals(factory, System.getProperty(Context.INITIAL_CONTEXT_FACTORY));
    }

    @Test
    void theTagsThatCallNamingLoadInAJvmWithoutASecurityManagerAndInstallNone(@TempDir Path dir) throws Exception {
        Path load = Files.writeString(dir.resolve("Load.java"), "class Load { public static void main(String[] a) throws Exception {"
            + " for (String c : a) Class.forName(c); System.out.print(System.getSecurityManager()); } }");
        Process java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), load.toString(),
            "cydarex.taglib.JndiTag", "cydarex.taglib.SendMsgTag", "cydarex.taglib.TransactionTag").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals("null", new String(java.getInputStream().readAllBytes()));
    }
}
