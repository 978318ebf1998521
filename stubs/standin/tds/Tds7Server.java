/*
 * Stand-in for a SQL Server 7.0 database server, so that the SQL Server JDBC driver (TDS 7.0) can be
 * run where no such server can be had. It listens on 127.0.0.1 (port from the setting
 * standin.tds7.port) and hands every statement to an embedded H2 database in MODE=MSSQLServer; each
 * reply is built from what H2 returned (Tds7Session). A database is an H2 schema, a login an H2 user,
 * and the T-SQL types tinyint, money, smallmoney, text and ntext are H2 domains in each database.
 *
 *   java -Dstandin.tds7.port=1433 -Dstandin.tds7.password=secret standin.tds.Tds7Server
 */
package standin.tds;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Tds7Server implements Closeable {
	private static final String[] DOMAINS = {"tinyint AS SMALLINT CHECK (VALUE BETWEEN 0 AND 255)",
		"money AS NUMERIC(19,4)", "smallmoney AS NUMERIC(10,4)", "text AS CLOB", "ntext AS CLOB"};

	final String url;
	/** Stored procedures by "DATABASE.NAME" in upper case. */
	final Map<String, Tds7Session.Procedure> procedures = new ConcurrentHashMap<>();
	private final Connection admin;
	private final ServerSocket listener;
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

	/**
	 * Listens on 127.0.0.1:port (0 takes a free port) over a new in-memory H2 database of that name,
	 * created with the login user and password.
	 */
	public Tds7Server(int port, String database, String user, String password) throws IOException, SQLException {
		url = "jdbc:h2:mem:" + database + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
		admin = DriverManager.getConnection(url, user, password);
		createDomains(admin, admin.getSchema());
		// Binds only the loopback address, unlike SQL Server, which listens on every network
		// interface by default.
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "tds7-listener");
		t.setDaemon(true);
		t.start();
	}

	public static void main(String[] args) throws Exception {
		Tds7Server server = new Tds7Server(Integer.getInteger("standin.tds7.port", 1433),
			System.getProperty("standin.tds7.database", "tds7"), System.getProperty("standin.tds7.user", "sa"),
			System.getProperty("standin.tds7.password", ""));
		System.out.println("TDS 7.0 stand-in on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	public void close() throws IOException {
		listener.close();
		for (Socket s : sockets)
			s.close();
		try {
			admin.close();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	void closed(Socket s) {
		sockets.remove(s);
	}

	private void accept() {
		try {
			while (true) {
				Socket s = listener.accept();
				sockets.add(s);
				Thread t = new Thread(new Tds7Session(this, s), "tds7-session");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	static void createDomains(Connection c, String schema) throws SQLException {
		try (Statement st = c.createStatement()) {
			for (String d : DOMAINS)
				st.execute("CREATE DOMAIN IF NOT EXISTS \"" + schema.replace("\"", "\"\"") + "\"." + d);
		}
	}
}
