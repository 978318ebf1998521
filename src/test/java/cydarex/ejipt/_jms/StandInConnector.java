package cydarex.ejipt._jms;

import java.lang.reflect.Proxy;
import java.util.List;
import javax.jms.Message;
import javax.jms.Queue;

/**
 * Test stand-in for the connector beans (ejbeans) behind a _ConnectorHome: _produce keeps the
 * message after marking it received, as the bean's _receiveMessage does; _register keeps the
 * filter of a listening consumer; _createQueue names a queue.
 */
final class StandInConnector {
  static final class TestQueue extends _Destination implements Queue {
    TestQueue(String name) { super(name); }
    public String getQueueName() { return name; }
  }

  static _ConnectorHome home(List<Message> store, List<_Filter> filters) {
    // The proxy answers by method name alone and returns null for everything else. Called through
    // it, a method with a primitive return type other than the ones listed would throw
    // NullPointerException.
    _Connector connector = (_Connector) Proxy.newProxyInstance(StandInConnector.class.getClassLoader(),
        new Class<?>[] {_Connector.class}, (proxy, method, args) -> {
          switch (method.getName()) {
            case "_validate": return true;
            case "_createQueue": return new TestQueue((String) args[0]);
            // The message is marked received before it is kept, so the stored copies are the
            // read-only received form.
            case "_produce": _Connection._received((Message) args[0]); store.add((Message) args[0]); return null;
            case "_register": filters.add((_Filter) args[0]); return null;
            default: return null;
          }
        });
    // Every method of the home, whatever its name, returns the same connector.
    return (_ConnectorHome) Proxy.newProxyInstance(StandInConnector.class.getClassLoader(),
        new Class<?>[] {_ConnectorHome.class}, (proxy, method, args) -> connector);
  }
}
