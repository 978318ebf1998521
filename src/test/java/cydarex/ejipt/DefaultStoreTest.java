package cydarex.ejipt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The store of homes (ejipt.cache, instance.store): one file in the runtime directory, read again when opened. */
class DefaultStoreTest {

  @Test
  void storedObjectsOutliveTheirStore() throws Exception {
    String name = "DefaultStoreTest.store";
    File file = new File(_Runtime._getEjbDir(), "runtime/" + name);
    // The file is deleted first so the test does not read a store left by an earlier run.
    file.delete();
    try {
      Store store = DefaultStore.getStore(name);
      // getStore returns the same instance for the same name.
      assertSame(store, DefaultStore.getStore(name));
      store.store("a", "first");
      store.store("b", "zzzz");
      store.store("c", List.of(3));
      store.remove("c");                                    // freed after the block of b, which stays
      store.store("a", "first, now longer than it was");   // moves to a new block, the old one is freed

      // A second store on the same file reads the file again. The checks therefore see what was
      // written to disk, not what the first store holds in memory.
      DefaultStore reopened = new DefaultStore(name);
      try {
        assertEquals("first, now longer than it was", reopened.retrieve("a"));
        assertEquals("zzzz", reopened.retrieve("b"));
        assertFalse(reopened.isStored("c"));
      } finally {
        reopened.close();
      }
    } finally {
      ((DefaultStore) DefaultStore.getStore(name)).close();
      file.delete();
    }
  }
}
