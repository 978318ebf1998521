package cydarex.ejipt._jms;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.*;
import javax.jms.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Message selectors, in the grammar of _Selector, applied to the filter that a listening receiver registers. */
class SelectorTest {
  static QueueConnection connection;
  static QueueSession session;
  static Queue queue;
  static Message message;
  static final List<_Filter> filters = new ArrayList<>();

  @BeforeAll
  static void message() throws Exception {
    connection = new _Factory(StandInConnector.home(new ArrayList<>(), filters), null).createQueueConnection();
    session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
    queue = session.createQueue("q");
    message = session.createTextMessage("body");
    message.setIntProperty("size", 5);
    message.setStringProperty("color", "red");
    message.setStringProperty("name", "it's");
    message.setBooleanProperty("flag", true);
    message.setJMSPriority(7);
    message.setJMSType("car");
    message.setJMSCorrelationID("abc");
  }

  @AfterAll
  static void close() throws Exception {
    connection.close();
  }

  @ParameterizedTest
  @CsvSource(delimiter = '|', quoteCharacter = '"', textBlock = """
      size > 7                                  | false
      size < 7                                  | true
      size = 5                                  | true
      "size = 5 "                               | true
      size <> 5                                 | false
      size >= 5                                 | true
      size <= 4                                 | false
      size + 2 * 3 = 11                         | true
      size / 2 = 2.5                            | true
      size - 2 - 1 = 2                          | true
      -size < 0                                 | true
      color = 'red'                             | true
      name = 'it''s'                            | true
      color LIKE 'r_d'                          | true
      color LIKE 'b%'                           | false
      color NOT LIKE 'b%'                       | true
      missing IS NULL                           | true
      color IS NULL                             | false
      flag = TRUE AND NOT (size = 4)            | true
      NOT flag                                  | false
      size = 4 OR size = 5 AND color = 'blue'   | false
      (size = 4 OR size = 5) AND color = 'red'  | true
      JMSPriority >= 7                          | true
      JMSType = 'car'                           | true
      JMSCorrelationID LIKE 'a%'                | true
      """)
  void selects(String selector, boolean selected) throws Exception {
    QueueReceiver receiver = session.createReceiver(queue, selector);
    receiver.setMessageListener(m -> {});
    assertEquals(selected, filters.get(filters.size() - 1)._isMatching(message), selector);
    receiver.close();
  }

  @ParameterizedTest
  @ValueSource(strings = {"size BETWEEN 1 AND 9", "color = 'red", "size = 5 AND", "size = 5 OR"})
  void refusesWhatTheGrammarLacks(String selector) {
    assertThrows(InvalidSelectorException.class, () -> session.createReceiver(queue, selector));
  }

  @Test
  void parsesNumbersOfConcurrentConstructions() throws Exception {
    ExecutorService pool = Executors.newFixedThreadPool(4);
    List<Future<Boolean>> results = new ArrayList<>();
    for (int i = 0; i < 4000; i++) {
      String selector = "size + " + i + ".25 = " + (i + 5) + ".25";
      results.add(pool.submit(() -> new _Selector(selector)._evaluate(message)));
    }
    pool.shutdown();
    for (Future<Boolean> result : results) {
      assertTrue(result.get());
    }
  }

  @Test
  void parsesDecimalLiteralsWithADotInAnyLocale() throws Exception {
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);
    try {
      assertTrue(new _Selector("size / 2 = 2.5")._evaluate(message));
    } finally {
      Locale.setDefault(locale);
    }
  }
}
