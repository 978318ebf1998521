package cydarex.ejipt._ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A bean jar described by META-INF/ejb-jar.xml is read through the XML parser with the DTD of the installation
 * (ejipt.dtd-mapping), not the one on the network that the DOCTYPE names.
 */
class BeanJarXmlTest {

  static final String XML = "<?xml version=\"1.0\"?>\n"
      + "<!DOCTYPE ejb-jar PUBLIC \"-//Sun Microsystems, Inc.//DTD Enterprise JavaBeans 1.1//EN\""
      + " \"http://java.sun.com/j2ee/dtds/ejb-jar_1_1.dtd\">\n"
      + "<ejb-jar><enterprise-beans>\n"
      + "<session><ejb-name>Hello</ejb-name><home>t.HelloHome</home><remote>t.Hello</remote>"
      + "<ejb-class>t.HelloBean</ejb-class><session-type>Stateless</session-type>"
      + "<transaction-type>Container</transaction-type>"
      + "<env-entry><env-entry-name>greeting</env-entry-name><env-entry-type>java.lang.String</env-entry-type>"
      + "<env-entry-value>hi</env-entry-value></env-entry></session>\n"
      + "<entity><ejb-name>Counter</ejb-name><home>t.CounterHome</home><remote>t.Counter</remote>"
      + "<ejb-class>t.CounterBean</ejb-class><persistence-type>Bean</persistence-type>"
      + "<prim-key-class>java.lang.String</prim-key-class><reentrant>False</reentrant></entity>\n"
      + "<session><ejb-name>Broken</ejb-name><home>t.BrokenHome</home><remote>t.Broken</remote>"
      + "<ejb-class>t.BrokenBean</ejb-class><session-type>Other</session-type>"
      + "<transaction-type>Bean</transaction-type></session>\n"
      + "</enterprise-beans><assembly-descriptor><container-transaction>"
      + "<method><ejb-name>Hello</ejb-name><method-name>*</method-name></method>"
      + "<trans-attribute>Required</trans-attribute></container-transaction></assembly-descriptor></ejb-jar>\n";

  @TempDir Path dir;

  @Test
  void beansOfTheDescriptorAreRead() throws Exception {
    // The jar holds only the descriptor. The classes it names (t.HelloBean and so on) are not in
    // it, so every value checked below comes from the XML.
    Path file = dir.resolve("beans.jar");
    try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(file))) {
      jar.putNextEntry(new JarEntry("META-INF/ejb-jar.xml"));
      // The XML declaration names no encoding, which means UTF-8, so the bytes have to be written
      // in UTF-8.
      jar.write(XML.getBytes("UTF-8"));
    }

    Map<String, Properties> beans = new HashMap<>();
    try (_BeanJar jar = new _BeanJar(file.toFile(), new Properties())) {
      // Beans are keyed by ejb.beanHomeName, which takes the ejb-name, so "Hello" finds the
      // session bean. A repeated name would overwrite an entry, and the size check counts distinct
      // names only.
      for (Object p : jar._getBeanProperties())
        beans.put(((Properties) p).getProperty("ejb.beanHomeName"), (Properties) p);
    }

    // The session type that is neither Stateless nor Stateful leaves the third bean out.
    assertEquals(2, beans.size(), beans.toString());
    Properties hello = beans.get("Hello");
    assertEquals("t.HelloHome", hello.getProperty("ejb.homeInterfaceClassName"));
    // The session-type Stateless becomes the value stateless_session.
    assertEquals("stateless_session", hello.getProperty("ejb.stateManagementType"));
    // The env-entry-name is used directly as the property key, with the env-entry-value as its
    // value.
    assertEquals("hi", hello.getProperty("greeting"));
    // This comes from the assembly descriptor, where method-name "*" on Hello applies Required to
    // all its methods.
    assertEquals("Required", hello.getProperty("ejb.transactionAttribute"));
    Properties counter = beans.get("Counter");
    assertEquals("java.lang.String", counter.getProperty("ejb.primaryKeyClassName"));
    // An entity bean gets no state management type at all.
    assertEquals(null, counter.getProperty("ejb.stateManagementType"));
  }
}
