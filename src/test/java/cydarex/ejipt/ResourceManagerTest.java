package cydarex.ejipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.ejipt._util._Id;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

/** Auto callers: a bean's method called every interval until the caller is removed or the manager stops. */
class ResourceManagerTest {

  public static final AtomicInteger calls = new AtomicInteger();

  public static void tick() {
    calls.incrementAndGet();
  }

  @Test
  void aCallerRemovedAtOnceIsNeverCalledAgain() throws Exception {
    ResourceManager._start();
    _LocalCaller caller = _LocalCaller._create(new _Id(), null, null);
    try {
      for (int i = 0; i < 50; i++) {
        Integer id = ResourceManager.createAutoCaller(null, getClass().getMethod("tick"), new Object[0], 1);
        assertTrue(ResourceManager.removeAutoCaller(id));
      }
      Thread.sleep(200);
      int after = calls.get();
      Thread.sleep(200);
      assertEquals(after, calls.get());
    } finally {
      ResourceManager._stop();
      caller._recycle();
    }
  }
}
