/*
 * Stand-in for a Sybase SQL Server (TDS 5.0 host) for the Sybase JDBC driver
 * (cydarex.jrun.db.jdbc.sybase). It listens on 127.0.0.1, takes the login record, language
 * requests with parameters, server cursors, remote procedure calls, options and logout, hands every
 * statement to an embedded H2 database (MODE=MSSQLServer) and builds each reply from what H2
 * returned. It is not Sybase: the SQL is H2's, and a stored procedure is an H2 function (see
 * Tds5Session.rpc).
 *
 * Settings (system properties of main): standin.tds5.port (5000), standin.tds5.database
 * (standin), standin.tds5.user (sa) and standin.tds5.password (empty); the user and password are
 * the H2 database's administrator, and a login must give an H2 user and its password.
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tds5Server implements Closeable {

    final String database;
    private final ServerSocket listener;
    private final Connection keepAlive;
    private final List<Tds5Session> sessions = new CopyOnWriteArrayList<>();

    /** Starts serving the H2 database of that name on 127.0.0.1 at port (0 takes a free one). */
    public Tds5Server(int port, String database, String user, String password) throws IOException, SQLException {
        this.database = database;
        keepAlive = DriverManager.getConnection(h2Url(), user, password);
        listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "tds5-accept-" + getPort());
        accept.setDaemon(true);
        accept.start();
    }

    String h2Url() {
        return "jdbc:h2:mem:" + database + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE";
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = listener.accept();
                Tds5Session session = new Tds5Session(this, socket);
                sessions.add(session);
                Thread t = new Thread(() -> {
                    session.run();
                    sessions.remove(session);
                }, "tds5-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    /** Stops listening, drops every client and the H2 database. */
    public void close() throws IOException {
        listener.close();
        for (Tds5Session s : sessions) {
            s.close();
        }
        try {
            keepAlive.close();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        Tds5Server server = new Tds5Server(Integer.getInteger("standin.tds5.port", 5000),
            System.getProperty("standin.tds5.database", "standin"), System.getProperty("standin.tds5.user", "sa"),
            System.getProperty("standin.tds5.password", ""));
        System.out.println("TDS 5.0 stand-in serving database " + server.database + " on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
