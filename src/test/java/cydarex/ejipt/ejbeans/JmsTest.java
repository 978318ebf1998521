package cydarex.ejipt.ejbeans;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.ejipt._util.RB;
import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.InvalidDestinationException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * JMS through the standard beans of a standalone server (started as the README says, on a copy of target/ejipt).
 * The clients are connections of this JVM that have not logged in. It calls the server from three threads at most
 * (the licence's limit): the test's, the listeners' and one helper, which plays a second client waiting in receive.
 */
class JmsTest {

  @TempDir static Path home;
  static Process server;
  static ClassLoader loader;
  static Context context;
  static QueueConnectionFactory queueFactory;
  static TopicConnectionFactory topicFactory;
  static QueueConnection producer, consumer;
  static TopicConnection publisher, subscriber;
  static int multicastPort;
  static final ExecutorService helper = Executors.newSingleThreadExecutor();

  @BeforeAll
  static void startServer() throws Exception {
    Path install = Path.of("target/ejipt");
    for (String dir : List.of("lib", "servers/default/deploy")) {
      Files.createDirectories(home.resolve(dir));
      try (var files = Files.list(install.resolve(dir))) {
        for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, home.resolve(dir).resolve(f.getFileName()));
      }
    }
    Files.createDirectories(home.resolve("servers/default/runtime"));
    int port;
    try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0)) {
      port = s.getLocalPort();
      multicastPort = d.getLocalPort();
    }
    Files.writeString(home.resolve("servers/default/deploy/runtime.properties"), String.join("\n",
        "ejipt.classServer.host=127.0.0.1", "ejipt.classServer.port=" + port, "ejipt.multicastPort=" + multicastPort, ""));
    server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Djava.security.manager=allow", "-Djava.security.policy=" + home.resolve("lib/jrun.policy"), "-Dejipt.home=" + home,
        "-cp", Path.of("target/cydarex-3.0.jar").toAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"),
        "cydarex.ejipt.Ejipt")
        .redirectErrorStream(true).redirectOutput(home.resolve("server.log").toFile()).start();
    for (int i = 0; i < 300 && server.isAlive() && !log().contains(RB.getString(null, "_Standalone.run")); i++) Thread.sleep(100);
    assertTrue(log().contains(RB.getString(null, "_Standalone.run")), log());

    // The server calls back the receivers of this JVM on this host.
    if (System.getProperty("java.rmi.server.hostname") == null) System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    loader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(new URLClassLoader(
        new URL[] {home.resolve("servers/default/deploy/ejipt_exports.jar").toUri().toURL()}, loader));
    Hashtable<String, String> env = new Hashtable<>();
    env.put(Context.INITIAL_CONTEXT_FACTORY, "cydarex.ejipt.ContextFactory");
    env.put(Context.PROVIDER_URL, "ejipt://127.0.0.1:" + port);
    context = new InitialContext(env);
    queueFactory = (QueueConnectionFactory) context.lookup("QueueConnectionFactory");
    topicFactory = (TopicConnectionFactory) context.lookup("TopicConnectionFactory");
  }

  // Each test has connections of its own, closed after it: the sessions and consumers it leaves open then
  // call the server no more when the collector finalizes them (from a fourth thread).
  @BeforeEach
  void connect() throws Exception {
    producer = queueFactory.createQueueConnection();
    consumer = queueFactory.createQueueConnection();
    publisher = topicFactory.createTopicConnection();
    subscriber = topicFactory.createTopicConnection();
    for (javax.jms.Connection c : List.of(producer, consumer, publisher, subscriber)) c.start();
  }

  @AfterEach
  void disconnect() throws Exception {
    for (javax.jms.Connection c : List.of(producer, consumer, publisher, subscriber)) c.close();
  }

  @AfterAll
  static void stopServer() throws Exception {
    helper.shutdownNow();
    for (javax.jms.Connection c : new javax.jms.Connection[] {producer, consumer, publisher, subscriber}) if (c != null) c.close();
    if (context != null) context.close();
    Thread.currentThread().setContextClassLoader(loader);
    if (server != null) {
      server.getOutputStream().write("q\n".getBytes());
      server.getOutputStream().flush();
      if (!server.waitFor(20, SECONDS)) server.destroyForcibly();
    }
  }

  static String log() throws Exception {
    return Files.readString(home.resolve("server.log"));
  }

  static String text(Message m) throws Exception {
    return m == null ? null : ((TextMessage) m).getText();
  }

  static List<String> browse(QueueSession session, Queue queue, String selector) throws Exception {
    List<String> texts = new ArrayList<>();
    for (Object m : Collections.list(session.createBrowser(queue, selector).getEnumeration())) texts.add(text((Message) m));
    return texts;
  }

  @Test
  void aQueueCarriesMessagesFromOneConnectionToAnother() throws Exception {
    QueueSession out = producer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    QueueSession in = consumer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = out.createQueue("orders");
    QueueSender sender = out.createSender(queue);
    QueueReceiver receiver = in.createReceiver(queue);
    assertNull(receiver.receiveNoWait());
    // An empty queue answers a receive with a timeout by null after about that time.
    long start = System.currentTimeMillis();
    assertNull(helper.submit(() -> receiver.receive(2000)).get(20, SECONDS));
    long waited = System.currentTimeMillis() - start;
    assertTrue(waited >= 1900 && waited < 6000, waited + " ms");

    sender.send(out.createTextMessage("one"));
    BytesMessage bytes = out.createBytesMessage();
    bytes.writeUTF("two");
    sender.send(bytes);
    StreamMessage stream = out.createStreamMessage();
    stream.writeInt(3);
    sender.send(stream);
    Message one = receiver.receive(5000);
    assertEquals("one", text(one));
    assertEquals(Message.DEFAULT_PRIORITY, one.getJMSPriority());
    assertEquals(DeliveryMode.PERSISTENT, one.getJMSDeliveryMode());
    assertEquals("two", ((BytesMessage) receiver.receive(5000)).readUTF());
    assertEquals(3, ((StreamMessage) receiver.receiveNoWait()).readInt());

    // A receiver that waits gets a message sent meanwhile.
    Future<Message> waiting = helper.submit(() -> receiver.receive(10000));
    Thread.sleep(500);
    sender.send(out.createTextMessage("late"));
    assertEquals("late", text(waiting.get(20, SECONDS)));
    assertNull(receiver.receiveNoWait());
    assertEquals(List.of(), browse(out, queue, null));
  }

  /** Counts its instances read from a stream. */
  static final class Read implements java.io.Serializable {
    static int count;
    private void readObject(java.io.ObjectInputStream in) throws Exception {
      in.defaultReadObject();
      count++;
    }
  }

  @Test
  void aListenerGetsTheMessagesAndAcknowledgesThem() throws Exception {
    QueueSession out = producer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    QueueSession in = consumer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = out.createQueue("events");
    QueueSender sender = out.createSender(queue);
    BlockingQueue<Message> heard = new LinkedBlockingQueue<>();
    QueueReceiver receiver = in.createReceiver(queue);
    // It gets what waited for it too, whether its connection starts after it is set or runs already.
    sender.send(out.createTextMessage("early"));
    consumer.stop();
    receiver.setMessageListener(heard::add);
    consumer.start();
    assertEquals("early", text(heard.poll(20, SECONDS)));
    receiver.setMessageListener(null);
    sender.send(out.createTextMessage("waiting"));
    receiver.setMessageListener(heard::add);
    assertEquals("waiting", text(heard.poll(20, SECONDS)));
    sender.send(out.createTextMessage("event"));
    assertEquals("event", text(heard.poll(20, SECONDS)));
    // What another sender puts on the group is read only if it is a message.
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    new java.io.ObjectOutputStream(bytes).writeObject(new Read());
    try (java.net.MulticastSocket socket = new java.net.MulticastSocket()) {
      socket.setNetworkInterface(java.net.NetworkInterface.getByInetAddress(java.net.InetAddress.getLoopbackAddress()));
      java.util.Properties settings = new java.util.Properties();
      settings.load(Files.newBufferedReader(home.resolve("lib/ejipt.properties")));
      java.net.InetAddress group = java.net.InetAddress.getByName(settings.getProperty("ejipt.multicastGroup"));
      for (int p = multicastPort; p < multicastPort + 20; p++) socket.send(new java.net.DatagramPacket(bytes.toByteArray(), bytes.size(), group, p));
    }
    sender.send(out.createTextMessage("after"));
    assertEquals("after", text(heard.poll(20, SECONDS)));
    assertEquals(0, Read.count);
    List<String> left = browse(out, queue, null);
    for (int i = 0; i < 100 && !left.isEmpty(); i++, Thread.sleep(100)) left = browse(out, queue, null);
    assertEquals(List.of(), left);
    receiver.close();
  }

  @Test
  void aMessageStaysUntilItsReceiverAcknowledgesIt() throws Exception {
    QueueSession out = producer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = out.createQueue("acks");
    out.createSender(queue).send(out.createTextMessage("auto"));
    out.createSender(queue).send(out.createTextMessage("client"));
    assertEquals(List.of("auto", "client"), browse(out, queue, null));

    QueueSession auto = consumer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    assertEquals("auto", text(auto.createReceiver(queue).receiveNoWait()));
    assertEquals(List.of("client"), browse(out, queue, null));

    QueueSession client = consumer.createQueueSession(false, Session.CLIENT_ACKNOWLEDGE);
    Message m = client.createReceiver(queue).receiveNoWait();
    assertEquals("client", text(m));
    assertNull(auto.createReceiver(queue).receiveNoWait());
    assertEquals(List.of("client"), browse(out, queue, null));
    m.acknowledge();
    assertEquals(List.of(), browse(out, queue, null));
  }

  @Test
  void aTransactedSendIsSeenOnlyAfterCommit() throws Exception {
    QueueSession tx = producer.createQueueSession(true, 0);
    QueueSession in = consumer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = tx.createQueue("payments");
    QueueSender sender = tx.createSender(queue);
    QueueReceiver receiver = in.createReceiver(queue);
    sender.send(tx.createTextMessage("never"));
    tx.rollback();
    sender.send(tx.createTextMessage("paid"));
    // The other connection waits for the queue while the transaction holds it.
    Future<Message> received = helper.submit(() -> receiver.receive(10000));
    Thread.sleep(1000);
    assertFalse(received.isDone());
    tx.commit();
    assertEquals("paid", text(received.get(20, SECONDS)));
    assertNull(receiver.receiveNoWait());
  }

  @Test
  void aTemporaryQueueCarriesTheReply() throws Exception {
    QueueSession client = producer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    QueueSession service = consumer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue requests = service.createQueue("requests");
    QueueReceiver receiver = service.createReceiver(requests);
    Future<?> replier = helper.submit(() -> {
      Message request = receiver.receive(10000);
      // a sender without a queue of its own
      service.createSender(null).send((Queue) request.getJMSReplyTo(), service.createTextMessage("re: " + text(request)));
      return null;
    });
    TemporaryQueue replies = client.createTemporaryQueue();
    TextMessage request = client.createTextMessage("ping");
    request.setJMSReplyTo(replies);
    client.createSender(requests).send(request);
    replier.get(20, SECONDS);
    assertEquals("re: ping", text(client.createReceiver(replies).receive(10000)));
  }

  @Test
  void aPublishReachesEverySubscriber() throws Exception {
    TopicSession out = publisher.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    Topic topic = out.createTopic("news");
    out.createPublisher(topic).publish(out.createTextMessage("before"));
    BlockingQueue<Message> heard = new LinkedBlockingQueue<>();
    TopicSubscriber listener = subscriber.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createSubscriber(topic);
    listener.setMessageListener(heard::add);
    TopicSubscriber reader = subscriber.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createSubscriber(topic);
    out.createPublisher(topic).publish(out.createTextMessage("extra"));
    assertEquals("extra", text(reader.receive(10000)));
    assertEquals("extra", text(heard.poll(20, SECONDS)));
    assertNull(reader.receiveNoWait());
    listener.close();
  }

  @Test
  void aDurableSubscriptionKeepsWhatIsPublishedFromItsSubscriberOnUntilUnsubscribe() throws Exception {
    TopicSession out = publisher.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
    Topic topic = out.createTopic("alerts");
    TopicPublisher alerts = out.createPublisher(topic);
    TopicConnection away = topicFactory.createTopicConnection();
    away.start();
    TopicSubscriber first = away.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createDurableSubscriber(topic, "watcher");
    alerts.publish(out.createTextMessage("smoke"));
    assertEquals("smoke", text(first.receive(5000)));
    away.close();
    alerts.publish(out.createTextMessage("fire"));
    alerts.publish(out.createTextMessage("flood"));
    TopicConnection back = topicFactory.createTopicConnection();
    back.start();
    TopicSubscriber watcher = back.createTopicSession(false, Session.AUTO_ACKNOWLEDGE).createDurableSubscriber(topic, "watcher");
    assertEquals("fire", text(watcher.receive(5000)));
    assertEquals("flood", text(watcher.receive(5000)));
    assertNull(watcher.receiveNoWait());
    back.close();

    // Unsubscribing deletes the subscription with what waits in it; a name without one is refused.
    alerts.publish(out.createTextMessage("ash"));
    out.unsubscribe("watcher");
    assertThrows(InvalidDestinationException.class, () -> out.unsubscribe("watcher"));
    alerts.publish(out.createTextMessage("dust"));
    assertNull(out.createDurableSubscriber(topic, "watcher").receiveNoWait());
  }

  @Test
  void headersAreKeptExpiredMessagesGoAndSelectorsFilter() throws Exception {
    QueueSession out = producer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    QueueSession in = consumer.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    Queue queue = out.createQueue("mixed");
    QueueSender sender = out.createSender(queue);
    String[] texts = {"low", "high", "brief"};
    int[][] headers = {{DeliveryMode.PERSISTENT, 1, 0}, {DeliveryMode.NON_PERSISTENT, 8, 60000}, {DeliveryMode.PERSISTENT, 4, 300}};
    for (int i = 0; i < texts.length; i++) {
      TextMessage m = out.createTextMessage(texts[i]);
      m.setIntProperty("n", i);
      sender.send(m, headers[i][0], headers[i][1], headers[i][2]);
    }
    Thread.sleep(600);
    assertEquals(List.of("high", "low"), browse(out, queue, null));
    assertEquals(List.of("low"), browse(out, queue, "n = 0"));

    QueueReceiver selective = in.createReceiver(queue, "n > 0");
    Message high = selective.receiveNoWait();
    assertEquals("high", text(high));
    assertEquals(8, high.getJMSPriority());
    assertEquals(DeliveryMode.NON_PERSISTENT, high.getJMSDeliveryMode());
    assertTrue(high.getJMSExpiration() > System.currentTimeMillis());
    assertNull(selective.receiveNoWait());
    Message low = in.createReceiver(queue).receiveNoWait();
    assertEquals("low", text(low));
    assertEquals(1, low.getJMSPriority());
    assertEquals(DeliveryMode.PERSISTENT, low.getJMSDeliveryMode());
  }
}
