/*
 * Minimal HTTP/1.0 server on a plain ServerSocket (port from ejipt.classServer.port, default 2323)
 * that answers GET requests with the exports jar or with a serialized RMI stub. The accept loop in
 * run hands each socket to a _ServerThread, taken from a pool sized by
 * ejipt.classServer.threadCount when that is positive, or newly created. After its request the
 * thread returns through _recycle. _count tracks requests in flight so _stop can wait for them.
 * When the remote server fails a ping, it is reactivated from the ActivationID stored in
 * runtime/ejipt.id.
 */
package cydarex.ejipt;

import cydarex.ejipt._util.RB;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import compat.java.rmi.activation.ActivationID;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.LinkedList;

public class _ClassServer extends _AbstractServer implements Runnable, _Constants
{
    public final Thread _thread = new Thread(this);

    public _RemoteServer _server;

    private final File _exportsJar = new File(_Runtime._getEjbDir(), "runtime/ejipt_exports.jar");
    
    /**
     * Zero or less disables pooling, so each request gets a new thread that exits afterwards.
     */
    private final int _threadCount = _Runtime._getParameter(_Runtime._getProperties(), null, "ejipt.classServer.threadCount");

    private final LinkedList _freeThreads = (_threadCount > 0) ? new LinkedList() : null;

    /**
     * Opened at construction; failure is rethrown through _Runtime._createException.
     */
    private final ServerSocket _socket = _getServerSocket();

    private ActivationID _serverId;

    /**
     * Serialized stubs are built once and cached; _getReferenceBytes clears both after any
     * failure.
     */
    private byte[] _referenceBytes;

    private byte[] _compatibleBytes;

    /**
     * Null when the jar could not be read, which makes requests for it get 404.
     */
    private byte[] _exportsBytes;

    private boolean _isClosed;

    /**
     * Volatile so the polling loop in _stop sees updates, which happen under the lock on this.
     */
    private volatile int _count;

    protected _ClassServer(_RemoteServer server)
    {
	super("server");
	
	_server = server;
    }

    /**
     * The count is raised before the socket is handed over so _stop cannot see zero while a
     * request is pending. An accept failure ends the loop only after _stop set _isClosed; other
     * failures are logged and accepting continues.
     */
    public void run()
    {
	while (true)
	{
	    try
	    {
		Socket socket = _socket.accept();
		
		_ServerThread thread;
		
		if (_freeThreads == null)
		{
		    thread = new _ServerThread(this);
		}
		else
		{
		    synchronized (_freeThreads)
		    {
			if (_freeThreads.isEmpty())
			{
			    thread = new _ServerThread(this);
			}
			else
			{
			    thread = (_ServerThread) _freeThreads.removeFirst();
			}
		    }
		}
		
		synchronized (this)
		{
		    _count += 1;
		}
		
		thread._setSocket(socket);
	    }
	    catch (Exception e)
	    {
		if (_isClosed)
		{
		    break;
		}
		else
		{
		    _Runtime._logException(e);
		}
	    }
	}
    }

    /**
     * Pooled threads start at once and block waiting for a socket; the jar is read only here, so
     * later changes to it are not served.
     */
    public void _start()
    {
	if (_freeThreads != null)
	{
	    for (int i = 0; i < _threadCount; i += 1)
	    {
		_freeThreads.addFirst(new _ServerThread(this));
	    }
	}

	_exportsBytes = _readBytes(_exportsJar);

	_isClosed = false;
	
	_thread.setDaemon(true);
	_thread.start();
    }

    public void _export(int port) throws RemoteException
    {
        ref = _Runtime._getRef(UnicastRemoteObject.exportObject(this, port));
	super._monitor.start();
    }

    public void _unexport()
    {
	try
	{
	    UnicastRemoteObject.unexportObject(this, true);
	    ref = null;
	}
	catch (Exception e) { }
    }

    /**
     * Closing the socket makes the pending accept throw, which ends run; it then polls once a
     * second until every handed-out request has called _recycle.
     */
    public void _stop()
    {
	_isClosed = true;
	
	try
	{
	    _thread.interrupt();
	    _socket.close();
	}
	catch (Exception e) { }

	while (_count > 0)
	{
	    try
	    {
		Thread.sleep(1000);
	    }
	    catch (Exception e) { }
	}
    }

    final byte[] _getBytes(String name)
    {
	// Strips the protocol suffix: "GET /proxy HTTP/1.1" arrives as "proxy HTTP/1.1" and becomes
	// "proxy". Unknown names are logged and give null, answered as 404.
	if (name.endsWith(" HTTP/1.0") || name.endsWith(" HTTP/1.1"))
	{
	    name = name.substring(0, name.length() - 9);
	}

	if ("reference".equals(name))
	{
	    // "reference" always serializes the server's stub, while "proxy" does so only when the
	    // server is an _AbstractServer and otherwise serializes this object's stub.
	    return _getReferenceBytes(true);
	}
	else if ("runtime/ejipt_exports.jar".equals(name))
	{
	    return _exportsBytes;
	}
	else if ("proxy".equals(name))
	{
	    return _getReferenceBytes(false);
	}
	else
	{
	    _Runtime._logWarning(RB.getString(this, "_ClassServer.notFound", name));
	    return null;
	}
    }

    /**
     * Returning true keeps the thread alive in the pool; false tells it to exit, which happens
     * when pooling is off or the pool is full.
     */
    final boolean _recycle(_ServerThread thread)
    {
	synchronized (this)
	{
	    _count -= 1;
	}
	
	if (_freeThreads == null)
	{
	    return false;
	}
	else
	{
	    synchronized (_freeThreads)
	    {
		if (_freeThreads.size() < _threadCount)
		{
		    _freeThreads.addFirst(thread);
		    return true;
		}
		else
		{
		    return false;
		}
	    }
	}
    }

    private ServerSocket _getServerSocket()
    {
	try
	{
	    return (new ServerSocket(Integer.parseInt(_Runtime._getProperties().getProperty("ejipt.classServer.port", "2323"))));
	}
	catch (Exception e)
	{
	    throw _Runtime._createException(e);
	}
    }

    private byte[] _getReferenceBytes(boolean reference)
    {
	try
	{
	    try
	    {
		_server._ping();
	    }
	    catch (Exception e)
	    {
		// The activation id is read from disk only once and then kept until a failure clears it.
		if (_serverId == null)
		{
		    ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(new File(_Runtime._getEjbDir(), "runtime" + File.separator + "ejipt.id"))));
		    try
		    {
			_serverId = (ActivationID) in.readObject();
		    }
		    finally
		    {
			in.close();
		    }
		}
		
		_server = (_RemoteServer) _serverId.activate(true);
	    }
	    
	    if (reference || _server instanceof _AbstractServer)
	    {
		if (_referenceBytes == null)
		{
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    new ObjectOutputStream(bytes).writeObject(RemoteObject.toStub(_server));
		    _referenceBytes = bytes.toByteArray();
		}
		
		return _referenceBytes;
	    }
	    else
	    {
		if (_compatibleBytes == null)
		{
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    new ObjectOutputStream(bytes).writeObject(RemoteObject.toStub(this));
		    _compatibleBytes = bytes.toByteArray();
		}
		
		return _compatibleBytes;
	    }
	}
	catch (Exception e)
	{
	    // Any failure drops all cached state so the next request retries from scratch; null leads
	    // to a 404.
	    _serverId = null;
	    _referenceBytes = null;
	    _compatibleBytes = null;
	    return null;
	}
    }

    private byte[] _readBytes(File file)
    {
	try
	{
	    DataInputStream in = new DataInputStream(new FileInputStream(file));
	    // Sized from the file length; any error, including a missing file, returns null.
	    byte[] bytes = new byte[(int) file.length()];
	    try
	    {
		in.readFully(bytes);
	    }
	    finally
	    {
		in.close();
	    }
	    
	    return bytes;
	}
	catch (Exception e)
	{
	    return null;
	}
    }

    /**
     * Worker thread that answers one HTTP request per assigned socket.
     */
    private static final class _ServerThread extends Thread
    {
	/**
	 * Non-null only while a request is assigned.
	 */
	private Socket _socket;

	private final _ClassServer classServer;

	_ServerThread(_ClassServer classServer)
	{
	    this.classServer = classServer;
	    
	    setDaemon(true);
	    start();
	}

	/**
	 * Holds its own monitor the whole time; wait releases it so _setSocket can store the socket
	 * and notify. The loop ends when _recycle returns false, and interrupts are only logged.
	 */
	public synchronized void run()
	{
	    while (true)
	    {
		try
		{
		    if (_socket == null)
		    {
			wait();
		    }
		    
		    _handleRequest();
		    if (!classServer._recycle(this)) { break; }
		}
		catch (InterruptedException e)
		{
		    _Runtime._logException(e);
		}
	    }
	}
	   
	synchronized void _setSocket(Socket socket)
	{
	    _socket = socket;
	    notify();
	}

	private void _handleRequest()
	{
	    try
	    {
		// Only the request line is read; headers and body are ignored.
		BufferedReader in = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
		DataOutputStream out = new DataOutputStream(_socket.getOutputStream());
	    
		try
		{
		    String name = in.readLine();
		    if (name != null)
		    {
			// substring(5) drops "GET /" so the rest starts at the resource name.
			if (name.startsWith("GET /"))
			{
			    byte[] bytes = classServer._getBytes(name.substring(5));
			    if (bytes == null)
			    {
				out.writeBytes("HTTP/1.0 404 Not found \r\n");
				out.writeBytes("Content-Type: text/html\r\n\r\n");
				out.writeBytes("File not found\r\n\r\n");
			    }
			    else
			    {
				out.writeBytes("HTTP/1.0 200 OK\r\n");
				out.writeBytes("Content-Length: " + bytes.length + "\r\n");
				out.writeBytes("Content-Type: application/java\r\n\r\n");
				out.write(bytes);
			    }
			}
			else
			{
			    out.writeBytes("HTTP/1.0 400 Bad Request \r\n");
			    out.writeBytes("Content-Type: text/html\r\n\r\n");
			    out.writeBytes("Bad request\r\n\r\n");
			}
			    
			out.flush();
		    }
		}
		finally
		{
		    out.close();
		    in.close();
		}
	    }
	    catch (Exception e)
	    {
		_Runtime._logException(e);
	    }
	    finally
	    {
		try
		{
		    // The socket is closed and cleared even on failure so the thread's next loop waits for
		    // a new assignment.
		    _socket.close();
		}
		catch (IOException e) { }
		_socket = null;
	    }
	}
    }
}
