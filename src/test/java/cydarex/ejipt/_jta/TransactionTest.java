package cydarex.ejipt._jta;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Set;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.sql.XAConnection;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Transactions through the managers as Ejipt wires them, with two H2 databases as XA resources. */
class TransactionTest {

  static Host other, host;
  static XAConnection a, b;
  static Connection ha, hb;
  /**
   * JUnit makes a new test instance per method, so every test gets a fresh manager and an empty
   * calls list.
   */
  final _TransactionManager tm = new _TransactionManager();
  final List<String> calls = new ArrayList<>();

  @BeforeAll
  static void wire() throws Exception {
    other = new Host(1); // the managers of another process
    host = new Host(2); // this process: created last, its managers serve _Transaction
    a = xa("jta_a");
    b = xa("jta_b");
    // Statements on these connections run in whichever branch the matching XAResource was started
    // on.
    ha = a.getConnection();
    hb = b.getConnection();
  }

  @BeforeEach
  void empty() throws SQLException {
    // The counts below are absolute, so both tables start empty in every test.
    ha.createStatement().execute("delete from t");
    hb.createStatement().execute("delete from t");
  }

  @AfterEach
  void detach() throws Exception {
    // This leaves the thread with no transaction, whatever a test left behind. It also sets the
    // timeout back to 0, so the 1-second timeout of the reaper test does not carry over.
    tm.suspend();
    tm.setTransactionTimeout(0);
  }

  @Test
  void twoResourcesCommitInTwoPhasesAndOneInOnePhase() throws Exception {
    tm.begin();
    tm.getTransaction().enlistResource(rec("A", a.getXAResource()));
    tm.getTransaction().enlistResource(rec("B", b.getXAResource()));
    ha.createStatement().execute("insert into t values(1)");
    hb.createStatement().execute("insert into t values(2)");
    tm.commit();
    // The order between A and B is left open. The check is only that both prepare before either
    // commits. The value after "commit" is the one-phase flag.
    assertEquals(Set.of("A.prepare", "B.prepare"), Set.copyOf(calls.subList(0, 2)));
    assertEquals(Set.of("A.commit false", "B.commit false"), Set.copyOf(calls.subList(2, 4)));
    assertEquals(1, count("jta_a"));
    assertEquals(1, count("jta_b"));

    calls.clear();
    tm.begin();
    tm.getTransaction().enlistResource(rec("A", a.getXAResource()));
    ha.createStatement().execute("insert into t values(3)");
    tm.commit();
    assertEquals(List.of("A.prepare", "A.commit false"), calls);
    assertEquals(2, count("jta_a"));
    assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());
  }

  @Test
  void rollbackAndRollbackOnly() throws Exception {
    tm.begin();
    tm.getTransaction().enlistResource(a.getXAResource());
    ha.createStatement().execute("insert into t values(1)");
    tm.rollback();
    assertEquals(0, count("jta_a"));

    tm.begin();
    tm.getTransaction().enlistResource(a.getXAResource());
    ha.createStatement().execute("insert into t values(2)");
    tm.setRollbackOnly();
    assertEquals(Status.STATUS_MARKED_ROLLBACK, tm.getStatus());
    // Commit of a transaction marked rollback-only rolls it back and throws.
    assertThrows(RollbackException.class, tm::commit);
    assertEquals(0, count("jta_a"));
    // The failed commit has still removed the transaction from the thread.
    assertNull(tm.getTransaction());
  }

  @Test
  void theReaperRollsBackATimedOutTransaction() throws Exception {
    // The timeout is 1 second, and the loop below waits up to 5 s for the reaper to roll back on
    // its own thread.
    tm.setTransactionTimeout(1);
    tm.begin();
    Transaction t = tm.getTransaction();
    t.enlistResource(a.getXAResource());
    ha.createStatement().execute("insert into t values(1)");
    for (int i = 0; i < 50 && t.getStatus() != Status.STATUS_NO_TRANSACTION; i++) Thread.sleep(100);
    assertEquals(Status.STATUS_NO_TRANSACTION, t.getStatus());
    assertEquals(0, count("jta_a"));
    // The thread's transaction is already gone, so commit can only report the rollback.
    assertThrows(RollbackException.class, tm::commit);
  }

  @Test
  void synchronizationsRunAroundTheCommit() throws Exception {
    tm.begin();
    Transaction t = tm.getTransaction();
    t.registerSynchronization(new Synchronization() {
      public void beforeCompletion() { calls.add("before"); }
      public void afterCompletion(int status) { calls.add("after " + status); }
    });
    t.enlistResource(a.getXAResource());
    ha.createStatement().execute("insert into t values(1)");
    // No synchronization is called before completion.
    assertEquals(List.of(), calls);
    tm.commit();

    assertEquals(List.of("before", "after " + Status.STATUS_COMMITTED), calls);
    assertEquals(1, count("jta_a"));
  }

  @Test
  void twoResourceManagersCommitInTwoPhasesAndAFailedPrepareRollsBackThePrepared() throws Exception {
    // The global transaction belongs to the host's manager, with one branch on each resource
    // manager.
    Xid g = host._begin(0, false);
    host._start(host._beginBranch(g, host._getResource()), rec("A", a.getXAResource()));
    other._start(host._beginBranch(g, other._getResource()), rec("B", b.getXAResource()));
    ha.createStatement().execute("insert into t values(1)");
    hb.createStatement().execute("insert into t values(2)");
    host._commit(g);
    // Prepare goes to the host's branch (hash 2) before the other's (hash 1), and commit goes the
    // other way round.
    assertEquals(List.of("A.prepare", "B.prepare", "B.commit false", "A.commit false"), calls);
    assertEquals(1, count("jta_a"));
    assertEquals(1, count("jta_b"));

    // The resource of the other process votes to roll back after this process' one has prepared.
    XAResource xb = b.getXAResource();
    // A resource that votes XA_RBROLLBACK has already rolled back its branch, so this rolls back
    // itself before throwing.
    XAResource failing = (XAResource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {XAResource.class}, (p, m, args) -> {
      if (m.getName().equals("prepare")) {
        xb.rollback((Xid) args[0]);
        throw new XAException(XAException.XA_RBROLLBACK);
      }
      return m.invoke(xb, args);
    });
    Xid g2 = host._begin(0, false);
    host._start(host._beginBranch(g2, host._getResource()), a.getXAResource());
    other._start(host._beginBranch(g2, other._getResource()), failing);
    ha.createStatement().execute("insert into t values(3)");
    hb.createStatement().execute("insert into t values(4)");
    // A was already prepared, so the coordinator must roll it back.
    assertThrows(RollbackException.class, () -> host._commit(g2));
    assertEquals(1, count("jta_a"));
    assertEquals(1, count("jta_b"));
    // The in_doubt view of H2 lists prepared branches. Zero means A's branch was not left
    // prepared.
    try (Connection c = DriverManager.getConnection("jdbc:h2:mem:jta_a");
         ResultSet r = c.createStatement().executeQuery("select count(*) from information_schema.in_doubt")) {
      r.next();
      assertEquals(0, r.getInt(1));
    }
  }

  @Test
  void aCommitAfterRollbackOnlyWhilePreparingWaitsForTheFirstCommit() throws Exception {
    CountDownLatch preparing = new CountDownLatch(1), go = new CountDownLatch(1);
    XAResource xa = a.getXAResource();
    XAResource slow = (XAResource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {XAResource.class}, (p, m, args) -> {
      if (m.getName().equals("prepare")) {
        preparing.countDown();
        // The first commit is held here, in the prepare of the host's branch, until go is
        // released.
        go.await();
      }
      return m.invoke(xa, args);
    });
    Xid g = host._begin(0, false);
    host._start(host._beginBranch(g, host._getResource()), slow);
    other._start(host._beginBranch(g, other._getResource()), rec("B", b.getXAResource()));
    ha.createStatement().execute("insert into t values(1)");
    hb.createStatement().execute("insert into t values(2)");
    CompletableFuture<Void> first = CompletableFuture.runAsync(() -> assertThrows(RollbackException.class, () -> host._commit(g)));
    CompletableFuture<Void> second;
    try {
      preparing.await();
      // The transaction is marked rollback-only while the first commit is still preparing.
      host._setRollbackOnly(g);
      second = CompletableFuture.runAsync(() -> assertThrows(RollbackException.class, () -> host._commit(g)));
      Thread.sleep(300);
      // After 300 ms, B has not been prepared and the second commit has not finished, so it is
      // waiting for the first.
      assertEquals(List.of(), calls);
      assertFalse(second.isDone());
    } finally {
      // This runs in finally so that a failed assertion cannot leave the first commit blocked.
      go.countDown();
    }
    first.get(10, TimeUnit.SECONDS);
    second.get(10, TimeUnit.SECONDS);
    // Because of the rollback-only mark, both commits end in RollbackException and nothing is
    // stored.
    assertEquals(0, count("jta_a"));
    assertEquals(0, count("jta_b"));
  }

  @Test
  void aSerializedUserTransactionStillReachesItsManager() throws Exception {
    // Port 0 takes any free port, and the socket factories keep the connection on the loopback
    // address.
    UnicastRemoteObject.exportObject(host, 0, new Loopback(), new Loopback());
    try {
      // MarshalledObject serializes and deserializes, so ut is a copy that has to find its manager
      // with no local state.
      UserTransaction ut = (UserTransaction) new MarshalledObject<>(new _UserTransaction()).get();
      _Transaction._init((_TM) null); // as in a client process, which has no transaction manager
      ut.begin();
      assertEquals(Status.STATUS_ACTIVE, ut.getStatus());
      // The transaction begun through ut is the thread's, so tm sees it here.
      tm.getTransaction().enlistResource(a.getXAResource());
      ha.createStatement().execute("insert into t values(1)");
      ut.commit();
      assertEquals(1, count("jta_a"));
    } finally {
      // The host is put back as manager and unexported, so later tests run as before.
      _Transaction._init((_TM) host);
      UnicastRemoteObject.unexportObject(host, true);
    }
  }

  private static XAConnection xa(String db) throws SQLException {
    JdbcDataSource ds = new JdbcDataSource();
    // DB_CLOSE_DELAY=-1 keeps the in-memory database alive when count() closes its last
    // connection.
    ds.setURL("jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1");
    XAConnection c = ds.getXAConnection();
    try (Connection h = c.getConnection()) {
      h.createStatement().execute("create table t(v int)");
    }
    return c;
  }

  private static int count(String db) throws SQLException {
    // This plain connection sees committed rows only.
    try (Connection c = DriverManager.getConnection("jdbc:h2:mem:" + db);
         ResultSet r = c.createStatement().executeQuery("select count(*) from t")) {
      r.next();
      return r.getInt(1);
    }
  }

  /** The resource, with its prepare and commit calls recorded. */
  private XAResource rec(String name, XAResource r) {
    return (XAResource) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {XAResource.class}, (p, m, args) -> {
      if (m.getName().equals("prepare")) calls.add(name + ".prepare");
      // The second argument of commit, the one-phase flag, is recorded after the name.
      if (m.getName().equals("commit")) calls.add(name + ".commit " + args[1]);
      if (m.getName().equals("rollback")) calls.add(name + ".rollback");
      try {
        return m.invoke(r, args);
      } catch (InvocationTargetException e) {
        // The XAException itself reaches the coordinator, with its error code, rather than its
        // reflective wrapper.
        throw e.getTargetException();
      }
    });
  }

  /** Client and server sockets of the exported managers, on 127.0.0.1. */
  static final class Loopback implements RMIClientSocketFactory, RMIServerSocketFactory, Serializable {
    /**
     * The host name is ignored, and the connection always goes to the loopback address.
     */
    public Socket createSocket(String h, int port) throws IOException { return new Socket(InetAddress.getLoopbackAddress(), port); }
    public ServerSocket createServerSocket(int port) throws IOException { return new ServerSocket(port, 50, InetAddress.getLoopbackAddress()); }
  }

  /** Plays Ejipt's part: the _TM/_RM pair over a _TManager and an _RManager (Ejipt.java:285-286, 646-727). */
  static final class Host implements _TM, _RM {
    final _TManager tm;
    final _RManager rm;
    final int hash;

    /** @param hash fixes the order in which a coordinator asks the resource managers: higher first */
    Host(int hash) {
      this.hash = hash;
      tm = new _TManager(this, -1);
      rm = new _RManager(this, -1);
    }

    /**
     * The coordinator orders resource managers by this hash.
     */
    public int hashCode() { return hash; }
    public Xid _begin(int t, boolean f) throws RemoteException { return tm._begin(t, f); }
    public Xid _beginBranch(Xid x, XAResource r) throws RollbackException, RemoteException { return tm._beginBranch(x, r); }
    public int _getStatus(Xid x) throws RemoteException { return tm._getStatus(x); }
    public void _setRollbackOnly(Xid x) throws RemoteException { tm._setRollbackOnly(x); }
    public void _commit(Xid x) throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException, RemoteException { tm._commit(x); }
    public void _rollback(Xid x) throws RemoteException { tm._rollback(x); }
    public XAResource _getResource() throws RemoteException { return rm._getResource(); }
    public Xid[] _recover(int f) throws XAException, RemoteException { return rm._recover(f); }
    public boolean _start(Xid x, XAResource r) throws XAException, RemoteException { return rm._start(x, r); }
    public boolean _end(Xid x, XAResource r, int f) throws XAException, RemoteException { return rm._end(x, r, f); }
    public void _register(Xid x, _Transaction t, Synchronization s) throws XAException, RemoteException { rm._register(x, t, s); }
    public void _setBranchRollbackOnly(Xid x) throws RemoteException { rm._setBranchRollbackOnly(x); }
    public int _prepareBranch(Xid x) throws XAException, RemoteException { return rm._prepareBranch(x); }
    public void _commitBranch(Xid x, boolean o) throws XAException, RemoteException { rm._commitBranch(x, o); }
    public void _rollbackBranch(Xid x) throws XAException, RemoteException { rm._rollbackBranch(x); }
    public void _forgetBranch(Xid x) throws XAException, RemoteException { rm._forgetBranch(x); }
  }
}
