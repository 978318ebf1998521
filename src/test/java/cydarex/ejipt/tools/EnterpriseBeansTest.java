package cydarex.ejipt.tools;

import static cydarex.ejipt.tools.DeployTest.bean;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cydarex.ejipt._util.RB;
import cydarex.ejipt.tools.beans.Account;
import cydarex.ejipt.tools.beans.AccountHome;
import cydarex.ejipt.tools.beans.Cart;
import cydarex.ejipt.tools.beans.CartHome;
import cydarex.ejipt.tools.beans.CounterHome;
import cydarex.ejipt.tools.beans.Teller;
import cydarex.ejipt.tools.beans.TellerHome;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;
import javax.ejb.DuplicateKeyException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.Context;
import javax.transaction.RollbackException;
import javax.transaction.TransactionRequiredException;
import javax.transaction.UserTransaction;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The container's bean services as an application uses them: the beans of cydarex.ejipt.tools.beans deployed
 * by Deploy, served by the standalone server, a database served by H2 (its own process); this JVM is the
 * client. Callers that have not logged in are `unknown`. Without a licence the server takes 3 concurrent
 * callers (one per client thread group), and a finished one counts until the server's garbage collector ran.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EnterpriseBeansTest {

  @TempDir static Path dir;
  static Process h2, server;
  static String url;
  static int port;
  static ClassLoader loader;
  static Context context;

  /**
   * Builds the properties of one SQL statement; the fields line is left out when fields is null.
   * Example: sql("remove", "delete from account where id = ?", "id", null) gives
   * ejipt.removeSQL=..., ejipt.removeSQL.source=db and ejipt.removeSQL.params=id.
   */
  static String sql(String name, String sql, String params, String fields) {
    String k = "ejipt." + name + "SQL";
    return k + "=" + sql + "\n" + k + ".source=db\n" + k + ".params=" + params + "\n" + (fields == null ? "" : k + ".fields=" + fields + "\n");
  }

  @BeforeAll
  static void deployAndStart() throws Exception {
    int h2Port = DeployTest.freePort();
    // The H2 jar is taken from this JVM's class path; get() throws if no entry contains "h2-".
    String h2Jar = List.of(System.getProperty("java.class.path").split(File.pathSeparator)).stream().filter(e -> e.contains("h2-")).findFirst().get();
    h2 = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Dh2.bindAddress=127.0.0.1", "-cp", h2Jar,
        "org.h2.tools.Server", "-tcp", "-tcpPort", "" + h2Port, "-ifNotExists").redirectErrorStream(true).start();
    // Blocks until the H2 process prints its first byte, so the connection below does not race its
    // startup.
    h2.getInputStream().read();
    // DB_CLOSE_DELAY=-1 keeps the in-memory database for as long as the H2 process runs, so rows
    // outlive each connection and are shared with the server.
    url = "jdbc:h2:tcp://127.0.0.1:" + h2Port + "/mem:bank;DB_CLOSE_DELAY=-1";
    try (Connection c = DriverManager.getConnection(url, "sa", "")) {
      c.createStatement().execute("create table account (id varchar(20) primary key, owner varchar(20), balance int)");
    }

    String session = "ejb.stateManagementType=stateful_session\n";
    Path server = dir.resolve("server");
    // Cart is deployed twice: the second one has a 2 second session timeout under its own home
    // name, ShortCartHome.
    Path deploy = DeployTest.beanJar(server, List.of("Cart", "CartHome", "CartBean", "Account", "AccountHome", "AccountBean", "Teller",
        "TellerHome", "TellerBean", "Counter", "CounterHome", "CounterBean"), DeployTest.COUNTER_CLASS, DeployTest.COUNTER,
        bean("Cart", "Cart", session + "ejipt.maxContexts=2\n"),
        bean("Cart", "Cart", session + "ejb.sessionTimeout=2\nejb.beanHomeName=ShortCartHome\n"),
        bean("Account", "Account", "ejb.primaryKeyClassName=java.lang.String\nejb.primaryKeyFieldName=id\nejb.containerManagedFields=id,owner,balance\n"
            + "ejb.transactionAttribute=required\nejipt.maxContexts=2\nejipt.batchResults=true\nejipt.batchSize=2\n"
            + sql("create", "insert into account (id, owner, balance) values (?, ?, ?)", "id,owner,balance", null)
            + sql("load", "select owner, balance from account where id = ?", "id", "owner,balance")
            + sql("store", "update account set owner = ?, balance = ? where id = ?", "owner,balance,id", null)
            + sql("remove", "delete from account where id = ?", "id", null)
            + sql("findByPrimaryKey", "select id from account where id = ?", "id", "id")
            + sql("findByOwner", "select id from account where owner = ? order by id", "owner", "id")
            + sql("findRich", "select id from account where balance >= ? order by id", "balance", "id")),
        bean("Teller", "Teller", "ejb.stateManagementType=stateless_session\nejb.allowedIdentities=unknown,ann,bob,carl\n"
            + "audit.ejb.allowedIdentities=bob\nauditAs.ejb.runAsMode=specified_identity\nauditAs.ejb.runAsIdentity=bob\n"
            + "required.ejb.transactionAttribute=required\nrequiresNew.ejb.transactionAttribute=requiresNew\n"
            + "mandatory.ejb.transactionAttribute=mandatory\nnotSupported.ejb.transactionAttribute=notSupported\n"
            + "failing.ejb.transactionAttribute=required\nown.ejb.transactionAttribute=beanManaged\n"
            + "greeting=Hello from the environment\nsource=db\n"));
    // The container's statements are its own (no pool); H2 traces each prepare and close to the server's log.
    Files.writeString(deploy.resolve("deploy.properties"), String.join("\n", "ejipt.users=ann:secret;bob:pw;carl:c4", "ejipt.roles=staff:ann",
        "ejipt.jdbcSources=db", "db.ejipt.sourceURL=" + url + ";TRACE_LEVEL_SYSTEM_OUT=3", "db.ejipt.sourceUser=sa", "ejipt.disableStmtPool=true", ""));
    String out = DeployTest.deploy(server, false);
    // Deploy reports its status first; anything other than 0 fails, with the whole output as the
    // message.
    assertTrue(out.startsWith("0|"), out);
    port = DeployTest.freePort();
    // Qualified because the local Path named server hides the static field.
    EnterpriseBeansTest.server = DeployTest.start(server, port);
    loader = DeployTest.exports(server);
    context = DeployTest.context(port, null, null);
  }

  @AfterAll
  static void stop() throws Exception {
    Thread.currentThread().setContextClassLoader(loader);
    DeployTest.stop(server);
    // h2 is still null if the setup failed before starting it.
    if (h2 != null) h2.destroy();
  }

  static String log() throws Exception {
    return new String(Files.readAllBytes(dir.resolve("server/server.log")));
  }

  /** Runs the console's commands, then its garbage collector (g), so that finished callers no longer count. */
  static void console(String commands) throws Exception {
    // Only the start of the garbage collector's message is fixed, so it is quoted and the rest of
    // its line may be anything.
    Pattern done = Pattern.compile(Pattern.quote(RB.getString(null, "_Standalone.runningGC")) + ".*\n");
    // Counts the messages already logged, so that only a new one ends the wait.
    long before = done.matcher(log()).results().count();
    server.getOutputStream().write((commands + "g\n").getBytes());
    server.getOutputStream().flush();
    // Waits at most 100 × 50 ms = 5 s and returns without failing if no new message appears.
    for (int i = 0; i < 100 && done.matcher(log()).results().count() == before; i++) Thread.sleep(50);
  }

  interface Call {
    String run(Teller teller) throws Exception;
  }

  /** A client of its own (a thread group), logged in as user unless null, calls a teller of its own. */
  static CompletableFuture<String> client(String user, String password, Call call) {
    // Each task starts a new thread in a new ThreadGroup, so the server counts it as a caller of
    // its own.
    return CompletableFuture.supplyAsync(() -> {
      try {
        Context c = DeployTest.context(port, user, password);
        try {
          Teller teller = ((TellerHome) c.lookup("TellerHome")).create();
          try {
            return call.run(teller);
          } finally {
            // The teller is removed and the context closed even when the call throws.
            teller.remove();
          }
        } finally {
          c.close();
        }
      } catch (Exception e) {
        // A failure reaches get() as an ExecutionException; failure() walks its causes.
        throw new RuntimeException(e);
      }
    }, r -> new Thread(new ThreadGroup("client"), r).start());
  }

  /** The cause of a client's failure whose message is given. */
  static Throwable failure(CompletableFuture<String> client, String message) {
    Throwable e = assertThrows(ExecutionException.class, client::get);
    while (e.getCause() != null && !message.equals(e.getMessage())) e = e.getCause();
    assertEquals(message, e.getMessage());
    return e;
  }

  @Test
  @Order(1)
  void aFourthCallerIsRefused() throws Exception {
    List<CompletableFuture<String>> clients = new ArrayList<>();
    // The three clients count down from inside their call, so all three are admitted before the
    // fourth one tries.
    CountDownLatch calling = new CountDownLatch(3);
    for (int i = 0; i < 3; i++) clients.add(client(null, null, t -> {
      calling.countDown();
      return t.who(3000);
    }));
    calling.await();
    failure(client(null, null, t -> t.who(0)), RB.getString(null, "_LocalCaller.connectionLimitExceeded"));
    for (CompletableFuture<String> c : clients) assertEquals("unknown:false", c.get());
    // Runs the garbage collector so these three finished callers no longer take up the 3 places in
    // later tests.
    console("");
  }

  @Test
  void sessionBeansKeepTheirStatePassivatedAndExpire() throws Exception {
    CartHome carts = (CartHome) context.lookup("CartHome");
    Cart ann = carts.create("ann");
    assertEquals("ann[apple] p0 a0", ann.add("apple"));
    assertEquals("ann[apple, pear] p0 a0", ann.add("pear"));
    // ejipt.maxContexts=2: a third cart passivates the least used one to the store, a call activates it again.
    Cart bob = carts.create("bob"), carl = carts.create("carl");
    assertEquals("ann[apple, pear, plum] p1 a1", ann.add("plum"));
    assertEquals("bob[fig] p1 a1", bob.add("fig"));
    assertEquals("carl[kiwi] p1 a1", carl.add("kiwi"));
    for (Cart c : List.of(ann, bob, carl)) c.remove();
    assertThrows(NoSuchObjectException.class, () -> ann.add("x"));

    Cart dora = ((CartHome) context.lookup("ShortCartHome")).create("dora");
    assertEquals("dora[x] p0 a0", dora.add("x"));
    // Sleeps past ShortCartHome's ejb.sessionTimeout=2.
    Thread.sleep(2500);
    assertThrows(NoSuchObjectException.class, () -> dora.add("y"));
  }

  static List<Object> keys(Iterable<?> accounts) throws RemoteException {
    List<Object> keys = new ArrayList<>();
    for (Object a : accounts) keys.add(((Account) a).getPrimaryKey());
    return keys;
  }

  /** The accounts whose id is like the pattern, in the order of their ids. */
  static String rows(String id) throws Exception {
    StringBuilder rows = new StringBuilder();
    try (Connection c = DriverManager.getConnection(url, "sa", "");
        PreparedStatement s = c.prepareStatement("select * from account where id like ? order by id")) {
      s.setString(1, id);
      ResultSet r = s.executeQuery();
      while (r.next()) rows.append(r.getString(1)).append(' ').append(r.getString(2)).append(' ').append(r.getInt(3)).append(';');
    }
    return rows.toString();
  }

  @Test
  void entityBeansPersistThroughSqlAndTheStore() throws Exception {
    AccountHome accounts = (AccountHome) context.lookup("AccountHome");
    // Odd ids are ann's, even ids bob's, and balance = 10 × i: a1 ann 10, a2 bob 20, … a5 ann 50.
    for (int i = 1; i <= 5; i++) accounts.create("a" + i, i % 2 == 0 ? "bob" : "ann", 10 * i);
    assertEquals("ann", accounts.findByPrimaryKey("a1").getOwner());
    assertEquals(15, accounts.findByPrimaryKey("a1").deposit(5));
    assertEquals(List.of("a1", "a3", "a5"), keys(accounts.findByOwner("ann")));
    assertEquals(3, accounts.findByOwner("ann").size());
    // More rows than ejipt.batchSize (2): the enumeration fetches the rest in batches.
    assertEquals(List.of("a2", "a3", "a4", "a5"), keys(Collections.list(accounts.findRich(20))));
    assertTrue(accounts.findAll().isEmpty() && !accounts.findAll().iterator().hasNext(), "a finder without SQL finds none");
    accounts.findByPrimaryKey("a2").setOwner("carl");
    accounts.findByPrimaryKey("a3").remove();
    assertThrows(FinderException.class, () -> accounts.findByPrimaryKey("a3"));
    assertEquals("a1 ann 15;a2 carl 20;a4 bob 40;a5 ann 50;", rows("a%"));
    // Two contexts (ejipt.maxContexts) serve three accounts in turn: each activation takes its own row.
    Account a1 = accounts.findByPrimaryKey("a1"), a4 = accounts.findByPrimaryKey("a4"), a5 = accounts.findByPrimaryKey("a5");
    // Two rounds of +1: a1 15→16→17, a4 40→41→42, a5 50→51→52.
    for (int i = 0; i < 2; i++) assertEquals(List.of(16 + i, 41 + i, 51 + i), List.of(a1.deposit(1), a4.deposit(1), a5.deposit(1)));
    assertEquals("a1 ann 17;a2 carl 20;a4 bob 42;a5 ann 52;", rows("a%"));
    String log = log();
    // Every statement the container prepared was closed again, as counted in H2's trace within the
    // server's log.
    assertEquals(Pattern.compile("prepareStatement\\(").matcher(log).results().count(), Pattern.compile("prep\\d+\\.close\\(\\)").matcher(log).results().count());

    // The bean classes loaded again (console command l): keys are still made of ejb.primaryKeyFieldName.
    console("l\n");
    assertEquals(List.of("r1", "r2"), List.of(accounts.create("r1", "ann", 1).getPrimaryKey(), accounts.create("r2", "bob", 2).getPrimaryKey()));
    // r2 was created with balance 2, so a deposit of 1 gives 3.
    assertEquals(3, accounts.findByPrimaryKey("r2").deposit(1));

    // Bean-managed persistence on the object store (StoreManager).
    CounterHome counters = (CounterHome) context.lookup("CounterHome");
    counters.create("c").add(3);
    // 3 + 4 = 7.
    assertEquals(7, counters.findByPrimaryKey("c").add(4));
    assertThrows(DuplicateKeyException.class, () -> counters.create("c"));
    counters.remove("c");
    assertThrows(ObjectNotFoundException.class, () -> counters.findByPrimaryKey("c"));
  }

  @Test
  void transactionsOfClientsAndContainer() throws Exception {
    AccountHome accounts = (AccountHome) context.lookup("AccountHome");
    Account t1 = accounts.create("t1", "ann", 100), t2 = accounts.create("t2", "bob", 100);
    UserTransaction tx = (UserTransaction) context.lookup("UserTransaction");
    tx.begin();
    t1.deposit(-10);
    t2.deposit(10);
    tx.commit();
    tx.begin();
    t1.deposit(-10);
    t2.deposit(10);
    tx.rollback();
    // Only the committed transfer stays: 100 − 10 = 90 and 100 + 10 = 110.
    assertEquals("t1 ann 90;t2 bob 110;", rows("t%"));

    // A session object stays in its caller's transaction: a new teller for each attribute.
    TellerHome tellers = (TellerHome) context.lookup("TellerHome");
    assertThrows(TransactionRequiredException.class, () -> tellers.create().mandatory("t1", 1));
    // Outside any transaction, this deposit stays: t1 90 → 91.
    assertEquals("none", tellers.create().notSupported("t1", 1));
    tx.begin();
    String required = tellers.create().required("t1", 1);
    // mandatory joins the client's transaction, so it reports what required did; requiresNew runs
    // in its own.
    assertEquals(required, tellers.create().mandatory("t1", 1));
    String requiresNew = tellers.create().requiresNew("t2", 1);
    assertNotEquals(required, requiresNew);
    assertEquals("none", tellers.create().notSupported("t2", 1));
    tx.rollback();
    // The rollback undoes only t1's two deposits. t2 keeps +1 from requiresNew and +1 from
    // notSupported: 110 + 2 = 112.
    assertEquals("t1 ann 91;t2 bob 112;", rows("t%"));

    tx.begin();
    tellers.create().failing("t1", 5);
    assertThrows(RollbackException.class, tx::commit);
    // failing leaves the client's transaction unable to commit, so t1 stays at 91.
    assertEquals("t1 ann 91;", rows("t1"));
  }

  @Test
  void callersAndTheirIdentities() throws Exception {
    // Only ann holds the staff role (ejipt.roles=staff:ann), and only she gets true.
    assertEquals("ann:true", client("ann", "secret", t -> t.who(0)).get());
    // After each client the garbage collector runs, so finished callers do not reach the limit of
    // 3.
    console("");
    assertEquals("carl:false", client("carl", "c4", t -> t.who(0)).get());
    console("");
    // audit is bob's; auditAs runs as bob, the principal stays the caller.
    failure(client("ann", "secret", Teller::audit), RB.getString(null, "_Constants.accessDisallowed"));
    console("");
    assertEquals("ann:true", client("ann", "secret", Teller::auditAs).get());
    console("");
  }

  @Test
  void aBeanUsesItsEnvironment() throws Exception {
    AccountHome accounts = (AccountHome) context.lookup("AccountHome");
    accounts.create("e1", "ann", 10);
    Teller teller = ((TellerHome) context.lookup("TellerHome")).create();
    // java:comp/UserTransaction of a bean-managed method; java:comp/env/ejb/AccountHome.
    teller.own("e1", 5, true);
    teller.own("e1", 7, false);
    // Only the first call's 5 stays: 10 + 5 = 15.
    assertEquals("e1 ann 15;", rows("e1"));
    // java:comp/env entries, java:comp/env/jdbc/db and ResourceManager.getConnection, InstanceManager.isExpired.
    try (Connection c = DriverManager.getConnection(url, "sa", "");
        ResultSet r = c.createStatement().executeQuery("select count(*), sum(balance) from account")) {
      r.next();
      // Count and sum are read at this moment because other tests' accounts are in the same table.
      assertEquals("Hello from the environment db " + r.getInt(1) + " " + r.getInt(2) + " false", teller.env());
    }
  }
}
