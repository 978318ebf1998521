/*
 * Opens one TCP socket to the server and builds two stream chains over it. Outgoing bytes go from
 * a byte-ordered writer through a packetizer and a buffering consumer to the socket, and incoming
 * bytes are read from the socket, depacketized and decoded by a byte-ordered reader. Requests take
 * the writer and reader from this object and set the packet message type before they write.
 */
package cydarex.jrun.db.jdbc.sybase.tds;

import cydarex.jrun.db.jdbc.base.BaseExceptions;
import cydarex.jrun.db.jdbc.base.BaseWarnings;
import cydarex.jrun.db.jdbc.sybase.SybaseDepacketizingDataProvider;
import cydarex.jrun.db.jdbc.sybase.SybasePacketizingDataConsumer;
import cydarex.jrun.db.util.UtilBufferedDataConsumer;
import cydarex.jrun.db.util.UtilByteArrayDataProvider;
import cydarex.jrun.db.util.UtilByteOrderedDataReader;
import cydarex.jrun.db.util.UtilByteOrderedDataWriter;
import cydarex.jrun.db.util.UtilDebug;
import cydarex.jrun.db.util.UtilSocketDataConsumer;
import cydarex.jrun.db.util.UtilSocketDataProvider;

import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;

public class SybaseTDSCommunication
{
  private static String  footprint = "$Revision:   1.6  $";

/**
 * Both the output chain and the input chain are built over this one socket in the constructor.
 */
Socket			socket;
// streams to write out the data
UtilSocketDataConsumer 		socketConsumer;
UtilBufferedDataConsumer 	bufferedConsumer;
SybasePacketizingDataConsumer		packetizer;
UtilByteOrderedDataWriter 		writer;
// streams to read in the results
UtilSocketDataProvider 			socketProvider;
SybaseDepacketizingDataProvider	depacketizer;
UtilByteOrderedDataReader 		reader;

BaseExceptions	exceptions;
BaseWarnings		warnings;

/**
 * Chooses what getReader returns: a new reader over a byte-array provider when true, the shared
 * reader when false.
 */
boolean		readBuffered;
	
	UtilDebug debug;

public SybaseTDSCommunication( String serverName, String portNumber, boolean readBuffered, UtilDebug debugArg,
    BaseExceptions exceptionsArg, BaseWarnings warningsArg ) throws SQLException 
{
	this.readBuffered = readBuffered;
	this.debug = debugArg;

	exceptions = exceptionsArg;
	warnings = warningsArg;

	try {
		// A port string that does not parse and a failed connection are both caught here and
		// reported as error 11002 with SQLState 08001; the underlying exception is not passed on.
		socket = new Socket( serverName, Integer.parseInt( portNumber ) );
	}
    catch ( Exception e ) {
		throw exceptions.getException( 11002, "08001" );
    }

	socketConsumer = new UtilSocketDataConsumer( socket );
	bufferedConsumer = new UtilBufferedDataConsumer( socketConsumer );
	packetizer = new SybasePacketizingDataConsumer( bufferedConsumer );
	writer = new UtilByteOrderedDataWriter( packetizer );

	socketProvider = new UtilSocketDataProvider( socket );
	socketProvider.setTimeoutValue( 30000 );
	depacketizer = new SybaseDepacketizingDataProvider( socketProvider );
	reader = new UtilByteOrderedDataReader( depacketizer );
}

public void disableDebugInfo()
{
	bufferedConsumer.disableDebugInfo();
}

public void enableDebugInfo() throws IOException
{
	bufferedConsumer.enableDebugInfo();
}

public UtilByteOrderedDataReader getReader()
{
	if ( readBuffered == true ) {
		// Each call builds a new reader over a new byte-array provider on the shared depacketizer,
		// so callers in this mode never get the shared reader.
		return  ( new UtilByteOrderedDataReader( new UtilByteArrayDataProvider( depacketizer ) ) );
	} else {

		return( reader );
	} 
}

public Socket getSocket()
{
	return socket;
}

public UtilByteOrderedDataWriter getWriter()
{
	return writer;
}

public void setMessageType( int messageType )
{
	// The packetizer keeps this type for the packets it writes, so requests call this before
	// putting any bytes in the writer.
	packetizer.setMessageType( messageType );
}
}
