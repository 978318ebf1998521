/*
 * Client-side RMI stub that sends every bean invocation through one generic call operation, which
 * carries a call id, a caller identity or aliased key, the caller's transaction and the argument
 * array. _call reads the current _Caller to pick those values. It then calls a local
 * _RemoteCallable directly when readObject could resolve one from _callableSets, or else goes over
 * the RemoteRef. Over RMI, call uses the reflective RemoteRef.invoke(Remote, Method, Object[],
 * long) path when _getMethod found it, and the newCall/invoke/done sequence otherwise. Caller ids
 * live in a shared map, locked by synchronizing on it, keyed per thread, per thread group or once
 * per VM as the ejipt.sessionScope property chooses; _UserSession pins a fixed id to the current
 * thread.
 */
package cydarex.ejipt;

import cydarex.ejipt._jta._Caller;
import cydarex.ejipt._util.RB;
import cydarex.ejipt._util._Id;
import cydarex.ejipt._util._Map;
import cydarex.ejipt._util._WeakMap;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;

import javax.ejb.NoSuchEntityException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

public abstract class _CallableStub extends RemoteStub implements _RemoteCallable, _Constants, Cloneable
{
    public static final Object[] _noParams = new Object[0];
    
    /**
     * The newCall path passes index 0, so this single entry describes every call.
     */
    static final Operation[] _operations = 
    { 
	new Operation("Object call(Long, Object, Object, Object, Object[])")
    };

    /**
     * Null when RemoteRef lacks the four-argument invoke; this picks the path in call and whether
     * _callerIds is a _WeakMap. It is initialized before _callerIds because static fields
     * initialize in text order.
     */
    static final Method _method = _getMethod();

    /**
     * Holds an ArrayList of _CallableSet; while it is null, deserialized stubs never get a local
     * _callable and all calls go over RMI.
     */
    static Object _callableSets;
    
    /**
     * These three values are serialized; _getCallable matches _serverId against this VM's server
     * and uses _objectId and _hashCode to find the target.
     */
    int _serverId;
    long _objectId;
    int _hashCode;

    /**
     * Not serialized; readObject rebuilds it, and while it is null _call sends through call()
     * instead.
     */
    transient _RemoteCallable _callable;

    private static final _Map _callerIds = (_method == null) ? new _Map(101) : new _WeakMap(101);

    /**
     * The one id handed out for every caller when the scope is vm.
     */
    private static final _Id _vmId = new _Id();

    private static final long serialVersionUID = 2L;

    /**
     * Read once at class load, so changing the property later has no effect.
     */
    private static final int _scope = _getScope();

    private static final int _THREAD$GROUP = 0;
    private static final int _THREAD = 1;
    private static final int _VM = 2;

    // lazily loaded classes used for the reflective method lookup
    static Class remoteClass;
    static Class methodClass;
    static Class objectArrayClass;
    static Class remoteRefClass;
    static Class longClass;
    static Class objectClass;
    static Class remoteCallableClass;
    static Class callableStubClass;

    /**
     * Result and exceptions come from the server; checked RMI and invocation exceptions and
     * runtime exceptions pass through unchanged, and any other exception is wrapped in
     * UnexpectedException.
     */
    public final Object call(Long callId,
			     Object callerId,
			     Object aliasedKey,
			     Object transaction,
			     Object[] params) throws InvocationTargetException, RemoteException
    {
	try
	{
	    if (_method == null)
	    {
		RemoteCall call = ref.newCall(this, _operations, 0, -3897284981832096866L);
		try
		{
		    // The server must read these five values in this same order.
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(callId);
		    out.writeObject(callerId);
		    out.writeObject(aliasedKey);
		    out.writeObject(transaction);
		    out.writeObject(params);
		}
		catch (IOException e)
		{
		    throw new MarshalException(RB.getString(this, "_CallableStub.unmarshallingArgumentsError"), e);
		}
		
		ref.invoke(call);
		try 
                {
                    // ref.done in the finally block runs whether or not reading the result
                    // succeeds.
                    return call.getInputStream().readObject();
                }
		catch (IOException e)
		{
		    throw new UnmarshalException(RB.getString(this, "_CallableStub.marshallingReturnError"), e);
		}
		catch (ClassNotFoundException e)
		{
		    throw new UnmarshalException(RB.getString(this, "_CallableStub.marshallingReturnError"), e);
		}
		finally 
		{
		    ref.done(call);
		}
	    }
	    else
	    {
		// The argument order matches the parameter list of the _RemoteCallable.call Method found
		// by _getMethod.
		return ref.invoke(this, _method, new Object[] { callId,
									 callerId,
									 aliasedKey,
									 transaction,
									 params }, -902553518940878149L);
	    }
	}
	catch (InvocationTargetException e)
	{
	    // These clauses rethrow as-is so that the generic Exception clause below only wraps other
	    // checked exceptions.
	    throw e;
	}
	catch (RemoteException e)
	{
	    throw e;
	}
	catch (RuntimeException e)
	{
	    throw e;
	}
	catch (Exception e)
	{
	    throw new UnexpectedException(RB.getString(this, "_CallableStub.unexpectedException"), e);
	}
    }

    /**
     * Shallow copy that shares ref and _callable with the original; CloneNotSupportedException
     * cannot occur because the class implements Cloneable.
     */
    public final Object clone()
    {
	try
	{
	    return (super.clone());
	}
	catch (CloneNotSupportedException e)
	{
	    throw new InternalError();
	}
    }

    protected _CallableStub()
    {
    }

    protected _CallableStub(RemoteRef ref)
    {
	super(ref);
    }

    /**
     * Six cases: local or remote target, each with no caller (no transaction), a caller without
     * aliased key (caller id plus transaction), or a caller with aliased key (key replaces the
     * caller id). _InternalException is then translated: four transaction or missing-object types
     * are rethrown as-is, NoSuchEntityException becomes NoSuchObjectException with its message,
     * and anything else is wrapped in RemoteException.
     */
    protected final Object _call(Long callId, Object[] params) throws Exception
    {
	try
	{
	    _Caller caller = _Caller._getCaller();
	    
	    if (_callable == null)
	    {
		if (caller == null)
		{
		    return (call(callId, _getCallerId(), null, null, params));
		}
		else
		{
		    Object aliasedKey = caller._getAliasedKey();

		    if (aliasedKey == null)
		    {
			return (call(callId, _getCallerId(), null, caller._transaction, params));
		    }
		    else
		    {
			return (call(callId, null, aliasedKey, caller._transaction, params));
		    }
		}
	    }
	    else
	    {
		if (caller == null)
		{
		    return (_callable.call(callId, _getCallerId(), null, null, params));
		}
		else
		{
		    Object aliasedKey = caller._getAliasedKey();

		    if (aliasedKey == null)
		    {
			return (_callable.call(callId, _getCallerId(), null, caller._transaction, params));
		    }
		    else
		    {
			return (_callable.call(callId, null, aliasedKey, caller._transaction, params));
		    }
		}
	    }
	}
	catch (_InternalException e)
	{
	    Throwable detail = e._detail;

	    if (detail instanceof NoSuchObjectException ||
		detail instanceof TransactionRolledbackException ||
		detail instanceof InvalidTransactionException ||
		detail instanceof TransactionRequiredException)
	    {
		throw (Exception) detail;
	    }
	    else if (detail instanceof NoSuchEntityException)
	    {
		throw new NoSuchObjectException(detail.getMessage());
	    }
	    else
	    {
		throw new RemoteException(RB.getString(this, "_CallableStub.remoteException"), detail);
	    }
	}
    }

    /**
     * Returns null for stubs exported by another server. For this server the callable sets must
     * already exist, for example objectId 0x12345 selects set 0x345.
     */
    static _RemoteCallable _getCallable(int serverId, long objectId, int hashCode)
    {
	if (serverId == _CallableObject._serverId)
	{
	    // the low 12 bits of the object id select the callable set
	    return ((_RemoteCallable) ((_CallableSet) ((ArrayList) _callableSets).get((int) (objectId & 0xFFF)))._get(objectId, hashCode));
	}
	else
	{
	    return null;
	}
    }

    /**
     * Creates an id on first use for each key and reuses it afterwards. Under threadGroup scope,
     * all threads of one group share an id.
     */
    static _Id _getCallerId()
    {
	if (_scope == _VM)
	{
	    return _vmId;
	}
	else
	{
	    Object key = (_scope == _THREAD$GROUP) ? (Object) Thread.currentThread().getThreadGroup() : (Object) Thread.currentThread();

	    synchronized (_callerIds)
	    {
		_Id callerId = (_Id) _callerIds._get(key);

		if (callerId == null)
		{
		    callerId = new _Id();
		    _callerIds._put(key, callerId);
		}

		return callerId;
	    }
	}
    }

    /**
     * Always keyed by the current Thread; returns false only when that exact instance is already
     * bound, compared by identity, and true after binding it.
     */
    static boolean _putCallerId(_Id callerId)
    {
	Thread key = Thread.currentThread();
	synchronized (_callerIds)
	{
	    if (_callerIds._get(key) == callerId)
	    {
		return false;
	    }
	    else
	    {
		_callerIds._put(key, callerId);
		return true;
	    }
	}
    }

    static void _removeCallerId()
    {
	synchronized (_callerIds)
	{
	    _callerIds._remove(Thread.currentThread());
	}
    }

    Object _getSerialStub()
    {
	return ((_callable == null) ? (Object) null : (Object) ((_CallableObject) _callable)._getSerialStub());
    }

    /**
     * The first lookup only probes for the newer RemoteRef.invoke and discards its result; its
     * absence returns null. The loaded Class objects are cached in the static fields.
     */
    private static Method _getMethod()
    {
	try
	{
	    (remoteRefClass == null ? remoteRefClass = loadClass("java.rmi.server.RemoteRef") : remoteRefClass).getMethod("invoke", 
												   new Class[]
	    {
		remoteClass == null ? remoteClass = loadClass("java.rmi.Remote") : remoteClass,
		methodClass == null ? methodClass = loadClass("java.lang.reflect.Method") : methodClass,
		objectArrayClass == null ? objectArrayClass = loadClass("[Ljava.lang.Object;") : objectArrayClass,
		long.class });

	    return (remoteCallableClass == null ? remoteCallableClass = loadClass("cydarex.ejipt._RemoteCallable") : remoteCallableClass).
		getMethod("call", new Class[]
	    {
		longClass == null ? longClass = loadClass("java.lang.Long") : longClass,
		objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass,
		objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass,
		objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass,
		objectArrayClass == null ? objectArrayClass = loadClass("[Ljava.lang.Object;") : objectArrayClass });
	}
	catch (NoSuchMethodException e)
	{
	    return null;
	}
    }

    private static int _getScope()
    {
	// Trimmed and compared ignoring case, so " VM " selects _VM; unknown values print a warning to
	// System.err and fall back to thread scope.
	String sessionScope = System.getProperty("ejipt.sessionScope", "thread").trim();

	if ("threadGroup".equalsIgnoreCase(sessionScope))
	{
	    return (_THREAD$GROUP);
	}
	else if ("thread".equalsIgnoreCase(sessionScope))
	{
	    return (_THREAD);
	}
	else if ("vm".equalsIgnoreCase(sessionScope))
	{
	    return (_VM);
	}
	else
	{
	    System.err.println(RB.getString(callableStubClass == null ? callableStubClass = loadClass("cydarex.ejipt._CallableStub") : callableStubClass, 
					    "_CallableStub.invalidSessionScope", "ejipt.sessionScope", sessionScope));
	    return (_THREAD);
	}
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
	// Fields must be restored first because _getCallable needs the three ids.
	in.defaultReadObject();
	if (_callableSets != null)
	{
	    _callable = _getCallable(_serverId, _objectId, _hashCode);
	}
    }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
	// A stub that was never given a RemoteRef cannot be sent.
	if (ref == null)
	{
	    throw new NotSerializableException();
	}
	else
	{
	    out.defaultWriteObject();
	}
    }

    /**
     * Turns the checked exception into an Error so static initializers and field expressions can
     * call this.
     */
    static Class loadClass(String className)
    {
	try
	{
	    return (Class.forName(className));
	}
	catch (ClassNotFoundException e)
	{
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    /**
     * Pins one caller id to the current thread between begin and end, so calls in that span share
     * a session.
     */
    static final class _UserSession implements UserSession, Serializable
    {
	private final _Id _id;

	_UserSession(_Id id)
	{
	    _id = id;
	}

	public void begin()
	{
	    // Only thread scope keys _callerIds by Thread, which begin relies on.
	    if (_scope != _THREAD)
	    {
		throw new IllegalStateException(RB.getString(this, "_CallableStub.invalidSessionScopeException"));
	    }
	    else
	    {
		Thread key = Thread.currentThread();
		synchronized (_CallableStub._callerIds)
		{
		    _Id callerId = (_Id) _callerIds._get(key);
		    
		    if (callerId == null)
		    {
			// Calling begin again on a thread already bound to this same id does nothing.
			_callerIds._put(key, _id);
		    }
		    else if (!callerId.equals(_id))
		    {
			throw new IllegalStateException(RB.getString(this, "_CallableStub.wrongThread"));
		    }
		}
	    }
	}

	/**
	 * Succeeds only on a thread bound to this id; unlike begin, it does not check the scope.
	 */
	public void end()
	{
	    Thread key = Thread.currentThread();
	    synchronized (_CallableStub._callerIds)
	    {
		_Id callerId = (_Id) _callerIds._get(key);

		if (callerId == null || !callerId.equals(_id))
		{
		    throw new IllegalStateException(RB.getString(this, "_CallableStub.wrongThread"));
		}
		else
		{
		    _callerIds._remove(key);
		}
	    }
	}
    }
}
