package cydarex.jrun.db.jdbc.db2;

import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilException;
import cydarex.jrun.db.util.UtilSocketDataConsumer;
import cydarex.jrun.db.util.UtilSocketDataProvider;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

/**
 * The DRDA conversation with one server: the socket, a big-endian reader for the DSS stream,
 * the request correlation counter, and the byte order and data encoding that the server's
 * type definition gives. The byte order and encoding are static, so the last logon sets them
 * for every connection in the JVM.
 */
public class DB2Com
{
    private static String footprint = "$Revision:   1.0  $";

    public static boolean isInBigEndian = true;
    public static String dataEncoding = "Cp500";

    protected DB2ImplConnection con;
    protected Socket socket;
    protected UtilSocketDataConsumer writer;
    protected UtilByteOrderedDataReader reader;
    protected int correlationId;
    protected String addressToken;

    public DB2Com(DB2ImplConnection con, String serverName, String portNumber)
    throws SQLException
    {
        this.con = con;
        try {
            // trim lets a port with surrounding spaces parse. A port that is not a number throws
            // NumberFormatException, which is caught below.
            socket = new Socket(serverName, Integer.parseInt(portNumber.trim()));
            // Nagle's algorithm is off, so each small request goes out at once.
            socket.setTcpNoDelay(true);
        } catch (Exception e) {
            // An unknown host, a refused connection and a bad port number all end here.
            throw new SQLException(DB2Constants.DRIVER_ERR + "Cannot connect to " + serverName
                                   + ":" + portNumber + ": " + e.getMessage(), "08001");
        }
        writer = new UtilSocketDataConsumer(socket);
        reader = new UtilByteOrderedDataReader(new UtilSocketDataProvider(socket));

        // CRRTKN: the local IP address and port in hex, '.', and a time stamp, 19 characters.
        byte[] ip = socket.getLocalAddress().getAddress();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 4 && i < ip.length; i++) {
            sb.append(Integer.toHexString((ip[i] & 0xff) | 0x100).substring(1).toUpperCase());
        }
        sb.append('.');
        // The port becomes four hex digits, so port 1433 gives "0599".
        sb.append(Integer.toHexString((socket.getLocalPort() & 0xffff) | 0x10000).substring(1).toUpperCase());
        // The low 24 bits of the clock give six hex digits, making 8 + 1 + 4 + 6 = 19 characters.
        sb.append(Long.toHexString((System.currentTimeMillis() & 0xffffff) | 0x1000000).substring(1).toUpperCase());
        addressToken = sb.toString();
    }

    /**
     * Creates an empty request whose DSSs carry the next correlation id.
     */
    public DB2JdbcPacket createRequest()
    {
        // The id cycles from 1 to 32767 and is never 0: after 32767 it wraps to 32767 % 32767 + 1
        // = 1.
        correlationId = (correlationId % 0x7fff) + 1;
        return new DB2JdbcPacket(this, DB2Constants.DDMGDSID, DB2Constants.REQDSS,
                                 correlationId, dataEncoding);
    }

    /**
     * Closes the socket; a second call does nothing.
     */
    public void finalize() throws IOException
    {
        // The field is cleared first, so read and write throw "Connection closed" from then on.
        if (socket != null) {
            Socket s = socket;
            socket = null;
            s.close();
        }
    }

    public String getAddressToken()
    {
        return addressToken;
    }

    public DB2ImplConnection getConnection()
    {
        return con;
    }

    /**
     * Reads exactly b.length bytes of the reply stream.
     */
    public void read(byte[] b) throws UtilException, IOException
    {
        if (socket == null)
            throw new IOException("Connection closed");
        reader.readBytes(b, 0, b.length);
    }

    public void setDataEncoding(String javaEncoding, String productVersion)
    {
        // The encoding is static, so this changes it for requests of every DB2Com, including ones
        // created later.
        dataEncoding = javaEncoding;
    }

    public void setToBigEndian()
    {
        isInBigEndian = true;
    }

    public void setToLittleEndian()
    {
        isInBigEndian = false;
    }

    /**
     * Writes a whole request chain and flushes it.
     */
    public void write(byte[] b) throws UtilException, IOException
    {
        if (socket == null)
            throw new IOException("Connection closed");
        writer.putArrayOfBytes(b, 0, b.length);
        writer.send();
    }
}
