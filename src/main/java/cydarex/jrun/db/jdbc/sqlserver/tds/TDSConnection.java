package cydarex.jrun.db.jdbc.sqlserver.tds;

import cydarex.jrun.db.jdbc.base.BaseExceptions;
import cydarex.jrun.db.jdbc.sqlserver.SQLServerDepacketizingDataProvider;
import cydarex.jrun.db.jdbc.sqlserver.SQLServerPacketizingDataConsumer;
import cydarex.jrun.db.util.UtilBufferedDataConsumer;
import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilByteOrderedDataWriter;
import cydarex.jrun.db.util.UtilSocketDataConsumer;
import cydarex.jrun.db.util.UtilSocketDataProvider;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

/**
 * Owns the socket and the two stacks of layers over it. Requests write through writer and read
 * through reader, and both end at this one socket.
 */
public class
TDSConnection
{
	private static String footprint = "$Revision:   1.5  $";
	
	/* The socket used for the connection */
	private Socket socket;

	/* The data consumer used to write to the socket */
	private UtilSocketDataConsumer socketConsumer;

	/* The buffered consumer used to batch up smaller writes */
	private UtilBufferedDataConsumer bufferedConsumer;

	/* These objects are used for sending TDS packets across the wire, and
	 * for writing TDS data elements and TDS packet headers into the packets.
	 */
	private SQLServerPacketizingDataConsumer packetizer;
	public UtilByteOrderedDataWriter writer;

	/* The data provider used to read from the socket */
	private UtilSocketDataProvider socketProvider;

	/* These objects are used for reading TDS packets from the wire, and
	 * for reading TDS data elements and TDS packet headers from incoming
	 * packet data.
	 */
	private SQLServerDepacketizingDataProvider depacketizer;
	public UtilByteOrderedDataReader reader;

	/* The object used to return exceptions */
	BaseExceptions exceptions;

	/* Establish a connection to the SQL Server database. Throws an
	 * SQLException if the socket cannot be opened.
	 */
	public
	TDSConnection (String serverName, String portNumber, BaseExceptions exceptionsArg) throws SQLException
	{
		/* Save off the exception creation object for future use */
		exceptions = exceptionsArg;

		// Any failure here is reported as the same SQLException with SQLState 08001. That includes
		// a port string that is not a number.
		try
		{
			/* Open up a socket connection to the database */
			socket = new Socket (serverName, Integer.parseInt (portNumber));
		}
		catch (Exception e)
		{
			throw exceptions.getException (11002, "08001");
		}

		/* Create the layers of output objects */
		socketConsumer = new UtilSocketDataConsumer (socket);
		bufferedConsumer = new UtilBufferedDataConsumer (socketConsumer);
		packetizer = new SQLServerPacketizingDataConsumer (bufferedConsumer);
		writer = new UtilByteOrderedDataWriter (packetizer);
		// The packetizer and the writer refer to each other, so the writer can only be registered
		// once both exist. The packetizer writes packet headers through it.
		packetizer.setByteOrderedDataWriter (writer);

		/* Create the layers of input objects */
		socketProvider = new UtilSocketDataProvider (socket);
		depacketizer = new SQLServerDepacketizingDataProvider (socketProvider);
		reader = new UtilByteOrderedDataReader (depacketizer);
		// Same two-way link as on the output side, so the depacketizer reads packet headers
		// through the reader.
		depacketizer.setByteOrderedDataReader (reader);
	}

	/* Disconnect from a SQL Server database. */
	public void
	close ()
	{
		try
		{
			// Only the socket is closed. An IOException is ignored, so close never throws.
			socket.close();
		}
		catch (IOException e)
		{
		}
	}

	/* Set the TDS message type. The packetizing data consumer
	 * will incorporate this information into the packet header.
	 */
	public void
	setMessageType (int messagetype)
	{
		packetizer.setMessageType (messagetype);
	}

	/* Pass the new TDS packet size on to the packetizing data consumer. */
	public void
	setPacketSize (int packetSize)
	{
		packetizer.setPacketSize (packetSize);
	}
}
