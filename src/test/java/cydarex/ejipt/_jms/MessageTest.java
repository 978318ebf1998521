package cydarex.ejipt._jms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.*;
import javax.jms.*;
import org.junit.jupiter.api.*;

/** The six message types as a client makes them from a session, copies them and receives them. */
class MessageTest {
  /**
   * This holds every message the connector's _produce keeps, in the order they were sent.
   */
  final List<Message> store = new ArrayList<>();
  QueueConnection connection;
  QueueSession session;

  @BeforeEach
  void session() throws Exception {
    connection = new _Factory(StandInConnector.home(store, new ArrayList<>()), null).createQueueConnection();
    session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
  }

  @AfterEach
  void close() throws Exception {
    connection.close();
  }

  /**
   * The copy is a new object graph, as a message has after crossing a process boundary through
   * Java serialization.
   */
  static Message roundTrip(Message m) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new ObjectOutputStream(out).writeObject(m);
    return (Message) new ObjectInputStream(new ByteArrayInputStream(out.toByteArray())).readObject();
  }

  /**
   * The order is fixed: plain, text, object, bytes, map, stream. The send test reaches the object
   * and bytes messages by the indexes 2 and 3.
   */
  List<Message> sixFilled() throws Exception {
    BytesMessage bytes = session.createBytesMessage();
    bytes.writeInt(42);
    bytes.writeUTF("h\u00e9");
    MapMessage map = session.createMapMessage();
    map.setInt("n", 3);
    map.setBytes("b", new byte[] {9});
    StreamMessage stream = session.createStreamMessage();
    stream.writeInt(1);
    stream.writeString("two");
    List<Message> all = List.of(session.createMessage(), session.createTextMessage("hello"),
        session.createObjectMessage(new ArrayList<>(List.of("a"))), bytes, map, stream);
    for (Message m : all) {
      m.setIntProperty("size", 5);
      m.setStringProperty("color", "red");
    }
    return all;
  }

  /**
   * This reads the bodies from their start. Reading advances the position, so it passes only once
   * on a given bytes or stream message.
   */
  static void assertFilled(Message m) throws Exception {
    assertEquals(5, m.getIntProperty("size"));
    // A property set as an int reads back as a long too.
    assertEquals(5L, m.getLongProperty("size"));
    assertEquals("red", m.getStringProperty("color"));
    if (m instanceof TextMessage) assertEquals("hello", ((TextMessage) m).getText());
    if (m instanceof ObjectMessage) assertEquals(List.of("a"), ((ObjectMessage) m).getObject());
    if (m instanceof BytesMessage b) {
      // The body is 9 bytes: writeInt gives 4, and writeUTF gives a 2-byte length plus 3 bytes for
      // "h" and "é".
      assertEquals(9, b.getBodyLength());
      assertEquals(42, b.readInt());
      assertEquals("h\u00e9", b.readUTF());
    }
    if (m instanceof MapMessage map) {
      // An int entry reads back as its string form, "3".
      assertEquals("3", map.getString("n"));
      assertArrayEquals(new byte[] {9}, map.getBytes("b"));
    }
    if (m instanceof StreamMessage s) {
      assertEquals(1, s.readInt());
      assertEquals("two", s.readString());
    }
  }

  @Test
  void eachTypeKeepsBodyAndPropertiesInACloneAndASerializedCopy() throws Exception {
    for (Message m : sixFilled()) {
      // The clone and the serialized copy read from the start, though the original was never
      // reset. A body in write mode would refuse getBodyLength.
      Message clone = (Message) ((_Message) m).clone();
      assertFilled(clone);
      assertFilled(roundTrip(m));
      // The clone has its own properties, so changing it leaves the original at 5.
      clone.setIntProperty("size", 6);
      assertEquals(5, m.getIntProperty("size"));
    }
  }

  @Test
  void aReceivedMessageIsReadOnlyAndTheSendersCopyStaysItsOwn() throws Exception {
    QueueSender sender = session.createSender(session.createQueue("q"));
    List<Message> sent = sixFilled();
    for (Message m : sent) sender.send(m);
    ((BytesMessage) sent.get(3)).writeInt(7);
    ((ObjectMessage) sent.get(2)).setObject("changed");
    // _produce marked each stored message received, so every copy of it is read-only in body and
    // properties.
    for (Message stored : store) {
      Message received = roundTrip(stored);
      assertFilled(received);
      assertThrows(MessageNotWriteableException.class, () -> received.setIntProperty("size", 6));
      if (received instanceof TextMessage t) assertThrows(MessageNotWriteableException.class, () -> t.setText("x"));
      if (received instanceof ObjectMessage o) assertThrows(MessageNotWriteableException.class, () -> o.setObject("x"));
      if (received instanceof MapMessage map) assertThrows(MessageNotWriteableException.class, () -> map.setInt("n", 4));
      if (received instanceof BytesMessage b) assertThrows(MessageNotWriteableException.class, () -> b.writeInt(1));
      if (received instanceof StreamMessage s) assertThrows(MessageNotWriteableException.class, () -> s.writeInt(1));
    }
    // per-delivery copies of one received message read independently
    BytesMessage one = (BytesMessage) ((_Message) store.get(3)).clone(), two = (BytesMessage) ((_Message) one).clone();
    // Reading one copy to its end leaves the other still at its start.
    assertFilled(one);
    assertFilled(two);
  }

  @Test
  void bodiesRefuseTheWrongModeAndUnserializableObjects() throws Exception {
    BytesMessage bytes = session.createBytesMessage();
    bytes.writeInt(1);
    // The body stays write-only until reset.
    assertThrows(MessageNotReadableException.class, bytes::getBodyLength);
    bytes.reset();
    // One int is 4 bytes.
    assertEquals(4, bytes.getBodyLength());
    // After reset the body is read-only until clearBody.
    assertThrows(MessageNotWriteableException.class, () -> bytes.writeInt(2));
    bytes.clearBody();
    bytes.writeInt(2);
    // The object is serialized as soon as it is set, so a field that cannot be serialized fails
    // setObject itself.
    assertThrows(MessageFormatException.class, () -> session.createObjectMessage().setObject(new Serializable() {
      Object field = new Object();
    }));
  }

  @Test
  void aNullPropertyOrMapValueReadsBackAsNull() throws Exception {
    MapMessage map = session.createMapMessage();
    // Null is accepted for properties and for map entries alike.
    map.setStringProperty("color", null);
    map.setObjectProperty("size", null);
    map.setString("s", null);
    map.setObject("o", null);
    map.setBytes("b", null);
    assertNull(map.getStringProperty("color"));
    assertNull(map.getObjectProperty("size"));
    assertNull(map.getString("s"));
    assertNull(map.getObject("o"));
    assertNull(map.getBytes("b"));
  }

  @Test
  void readingPastTheBodyThrowsMessageEOFExceptionAndEachWrittenArrayKeepsItsBytes() throws Exception {
    BytesMessage bytes = session.createBytesMessage();
    bytes.writeShort((short) 1);
    bytes.reset();
    // Two bytes were written, but readInt needs four.
    assertThrows(MessageEOFException.class, bytes::readInt);
    StreamMessage stream = session.createStreamMessage();
    byte[] array = {1};
    stream.writeBytes(array);
    // The first write keeps its own bytes, so changing the array afterwards reaches only the
    // second write.
    array[0] = 2;
    stream.writeBytes(array);
    stream.reset();
    assertArrayEquals(new byte[] {1}, (byte[]) stream.readObject());
    assertArrayEquals(new byte[] {2}, (byte[]) stream.readObject());
    // The stream holds two entries, so a third read has nothing left.
    assertThrows(MessageEOFException.class, stream::readObject);
  }

  @Test
  void theSessionsListenerGetsWhatNoConsumerOfTheSessionTakes() throws Exception {
    List<Message> heard = Collections.synchronizedList(new ArrayList<>());
    session.setMessageListener(heard::add);
    javax.jms.Queue queue = session.createQueue("q");
    // The receiver's selector wants blue, but the message is red. Only the session's listener may
    // take it, so exactly one message is heard.
    session.createReceiver(queue, "color = 'blue'").setMessageListener(heard::add);
    session.createSender(queue).send(sixFilled().get(0));
    ((_Connection) connection)._dispatch(store.get(0));
    // The listener runs asynchronously, so this waits up to 5 s (50 × 100 ms) for it.
    for (int i = 0; i < 50 && heard.isEmpty(); i++) Thread.sleep(100);
    assertEquals(1, heard.size());
  }
}
