/*
 * Builds and caches one entity object per primary key, and runs create and finder calls on a
 * pooled bean context inside a transaction that the caller pushes and processes. Construction
 * reads deployment properties: the primary key class, an optional persistence manager, the key
 * field and the batch settings. _create and _invoke follow the same steps: adjust the alias, push
 * the transaction, set the context and invoke the bean method. Where a persistence manager exists,
 * it then supplies the key or the finder results. _createObject looks up or adds objects under the
 * _objects lock, so every path that turns a key into a stub gets the same object for equal keys.
 * When a finder result is larger than the batch size, the first batch goes back as stubs and
 * _Results holds the rest.
 */
package cydarex.ejipt;

import cydarex.ejipt._ejb._Collection;
import cydarex.ejipt._ejb._Enumeration;
import cydarex.ejipt._ejb._FieldManager;
import cydarex.ejipt._ejb._MetaData;
import cydarex.ejipt._util.RB;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

/**
 * @hidden
 */

public abstract class _EntityHomeObject extends _AbstractHomeObject
{
	protected _EntityHomeObject(Properties props)
		throws Exception
	{
		super(props);

		// The key class is loaded and initialized through the stub loader, so keys handed in later
		// must be assignable to this class for _createObject to accept them.
		_keyClass = Class.forName(
			props.getProperty("ejb.primaryKeyClassName"),
			true, _MetaData._stubLoader);

		// Only the presence of the containerManagedFields property matters here, not its value;
		// without it there is no manager, and finders return whatever the bean method returns.
		_manager = (props.getProperty("ejb.containerManagedFields") == null) ?
			null : new _PersistenceManager(this);

		_fields = _FieldManager._getPersistentFields(_beanClass);
		_keyField = null;

		// The key field is matched by name among the persistent fields. If nothing matches, it
		// stays null, and cmpFindByPrimaryKey then copies a compound key field by field.
		if (props.containsKey("ejb.primaryKeyFieldName"))
		{
			String propValue = props.getProperty("ejb.primaryKeyFieldName");

			for (int i = 0; i < _fields.length; i++)
				if (_fields[i].getName().equals(propValue))
				{
					_keyField = _fields[i];

					break;
				}
		}

		if (_manager != null)
			_manager.setPrimaryKeyField(_keyField);

		_resultsPort = _getPort(props, "ejipt.resultsPort");
		_isDataShared = "true".equalsIgnoreCase(props.getProperty("ejipt.isDataShared"));
		_isDataCached = "true".equalsIgnoreCase(props.getProperty("ejipt.isDataCached"));
		_isCreateSilent = "true".equalsIgnoreCase(props.getProperty("ejipt.isCreateSilent"));
		// This two-argument (home, key) constructor must match the newInstance call in
		// _createObject that is used when _factories is null.
		_constructor = _objectClass.getConstructor(new Class[] {_EntityHomeObject.class, Object.class});
		_metaData = new _MetaData((EJBHome) _getStub(), props);
		_batchSize = _getBatchSize(props);
	}

	/**
	 * Like the other constructor, this one resolves _keyField from the configured primary key
	 * field name.
	 */
	protected _EntityHomeObject(Properties props, Object[] args)
		throws Exception
	{
		super(props, args);

		_keyClass = Class.forName(
			props.getProperty("ejb.primaryKeyClassName"),
			true, _MetaData._stubLoader);

		_manager = (props.getProperty("ejb.containerManagedFields") == null) ?
			null : new _PersistenceManager(this);

		_fields = _FieldManager._getPersistentFields(_beanClass);
		_keyField = null;

		if (props.containsKey("ejb.primaryKeyFieldName"))
		{
			String propValue = props.getProperty("ejb.primaryKeyFieldName");

			for (int i = 0; i < _fields.length; i++)
				if (_fields[i].getName().equals(propValue))
				{
					_keyField = _fields[i];

					break;
				}
		}

		if (_manager != null)
			_manager.setPrimaryKeyField(_keyField);

		_resultsPort = _getPort(props, "ejipt.resultsPort");
		_isDataShared = "true".equalsIgnoreCase(props.getProperty("ejipt.isDataShared"));
		_isDataCached = "true".equalsIgnoreCase(props.getProperty("ejipt.isDataCached"));
		_isCreateSilent = "true".equalsIgnoreCase(props.getProperty("ejipt.isCreateSilent"));
		// This constructor takes a third Object[] argument, matching the call in _createObject
		// that passes _factories when it is non-null.
		_constructor = _objectClass.getConstructor(new Class[] {_EntityHomeObject.class, Object.class, Object[].class});
		_metaData = new _MetaData((EJBHome) _getStub(), props);
		_batchSize = _getBatchSize(props);
	}

	/**
	 * Copies the key in args[0] into the bean before the manager's find. With no key field, each
	 * public field of the key class is set on the bean's public field of the same name; a key with
	 * public fields id and region sets bean.id and bean.region. Any failure, such as a missing
	 * bean field or a null args[0], gives false instead of an exception, and _invoke ignores the
	 * result.
	 */
	public boolean cmpFindByPrimaryKey(Object bean, Object[] args)
		throws FinderException, RemoteException
	{
		try
		{
			Class beanClass = bean.getClass();
			Class keyClass = args[0].getClass();

			if (_keyField == null)
			{
				Field[] fields = keyClass.getFields();

				for (int i = 0; i < fields.length; i++)
				{
					Field key = fields[i];
					Field field = beanClass.getField(key.getName());

					field.set(bean, key.get(args[0]));
				}
			}
			else
				_keyField.set(bean, args[0]);
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	public final EJBMetaData getEJBMetaData()
		throws RemoteException
	{
		return _metaData;
	}

	final void _reload()
	{
		super._reload();

		// Properties are not read again here, so a manager is rebuilt only if one existed before
		// the reload.
		_manager = (_manager == null) ? null : new _PersistenceManager(this);
		_fields = _FieldManager._getPersistentFields(_beanClass);

		// The key field is found again on the reloaded class and handed to the new manager.
		for (int i = 0; _keyField != null && i < _fields.length; i++)
			if (_fields[i].getName().equals(_keyField.getName())) _keyField = _fields[i];

		if (_manager != null)
			_manager.setPrimaryKeyField(_keyField);
	}

	/**
	 * Runs the bean's create method on a pooled context. When a manager exists, its key replaces
	 * the one the bean returned. The duplicate check and the new object's creation share one lock
	 * on _objects, so two creates with the same key cannot both add an object.
	 */
	final Object _create(_LocalCaller caller, _BeanMethod method, Object[] args)
		throws InvocationTargetException, RemoteException
	{
		_EntityObject object = null;

		boolean recycle = true;

		try
		{
			caller._adjustAlias(method);
			caller._pushTransaction(method._txMode, null);

			_EntityContext context = (_EntityContext) _contexts._getContext();

			caller._setContext(context, method._isolation);

			Object key = method._invoke(((_BeanContext) context)._bean, args);

			// With a manager, the key comes from _manager._create after the bean's create method
			// has run with the same arguments.
			if (_manager != null) key = _manager._create(context, args);

			if (key == null)
				throw new IllegalArgumentException(_Constants._NULL$PRIMARY$KEY);

			synchronized (_objects)
			{
				_EntityObject existing = (_EntityObject) _objects._get(key);

				if (existing != null)
				{
					// With silent create on, a duplicate key returns the existing object's stub.
					// Otherwise the caller gets a DuplicateKeyException wrapped so that it passes
					// through as a bean exception.
					if (_isCreateSilent)
						return (EJBObject) ((_CallableObject) existing)._getStub();
					else
						throw new InvocationTargetException(new DuplicateKeyException());
				}

				// From here on the context is not recycled when the call ends, as the object made
				// below holds it; the silent-duplicate and duplicate paths above leave recycle true.
				recycle = false;

				object = _createObject(key);
				object._grab(caller, 8, false, true);
			}

			object._postCreate(context, method, args);

			return (EJBObject) ((_CallableObject) object)._getStub();
		}
		catch (InvocationTargetException e)
		{
			caller._setException(e);

			throw e;
		}
		catch (Throwable e)
		{
			// On an unexpected failure, the new object is detached from the context it was handed.
			if (object != null) object._proxy._context = null;

			_InternalException bizExc = _Runtime._createException(e);
			caller._setException(bizExc);

			throw bizExc;
		}
		finally
		{
			try
			{
				caller._processTransaction(recycle);
			}
			finally
			{
				// Once an object exists, its _release runs in place of _popTransaction.
				if (object == null) caller._popTransaction();
				else object._release();
			}
		}
	}

	/**
	 * Takes one of three paths. A direct method runs on the home itself with no bean context.
	 * Without a manager, or with a direct one, the bean method's own result is returned. Otherwise
	 * the bean method runs only for its effect on the bean, with the hidden findByPrimaryKey
	 * filling in the key fields, and the manager's _find produces the result.
	 */
	final Object _invoke(_LocalCaller caller, _BeanMethod method, Object[] args)
		throws InvocationTargetException, RemoteException
	{
		try
		{
			caller._adjustAlias(method);
			caller._pushTransaction(method._txMode, null);

			if (method._isDirect)
			{
				Object result = method._invoke(this, args);

				return result;
			}

			_EntityContext context = (_EntityContext) _contexts._getContext();

			caller._setContext(context, method._isolation);

			if ((_manager == null) || _manager._isDirect)
			{
				Object result = method._invoke(((_BeanContext) context)._bean, args);

				return result;
			}

			if (method._isHiddenMethod && method._name.equals("findByPrimaryKey"))
				cmpFindByPrimaryKey(((_BeanContext) context)._bean, args);
			else
				method._invoke(((_BeanContext) context)._bean, args);

			return _manager._find(method._name, context, args);
		}
		catch (InvocationTargetException e)
		{
			caller._setException(e);

			throw e;
		}
		catch (Throwable e)
		{
			_InternalException bizExc = _Runtime._createException(e);
			caller._setException(bizExc);

			throw bizExc;
		}
		finally
		{
			try
			{
				// Finder contexts are always passed as recyclable, unlike in _create.
				caller._processTransaction(true);
			}
			finally
			{
				caller._popTransaction();
			}
		}
	}

	/**
	 * Single-object finder. An _EnumerableList is cut down to its first element, so [k1, k2] gives
	 * the stub for k1, while an empty list gives null and so a FinderException.
	 */
	final Object _find(_LocalCaller caller, _BeanMethod method, Object[] args)
		throws InvocationTargetException, RemoteException
	{
		Object result = _invoke(caller, method, args);

		if (result instanceof _PersistenceManager._EnumerableList)
		{
			ArrayList list = (ArrayList) result;

			result = (list.size() > 0) ? list.get(0) : null;
		}

		if (result != null)
			return ((_CallableObject) _createObject(result))._getStub();

		throw new InvocationTargetException(new FinderException());
	}

	final Object _findEnumeration(_LocalCaller caller, _BeanMethod method, Object[] args)
		throws InvocationTargetException, RemoteException
	{
		Enumeration result = (Enumeration) _invoke(caller, method, args);

		if (result == null)
			return new _Enumeration(null, null);

		// With batching off, enumerations still convert 100 at a time. With 250 results, 100 stubs
		// are returned and _Results keeps the enumeration for the remaining 150.
		int batchSize = (_batchSize == null) ? 100 : _batchSize.intValue();
		ArrayList list = new ArrayList(batchSize);

		for (int i = 0; (i < batchSize) && result.hasMoreElements(); i++)
			list.add(((_CallableObject) _createObject(result.nextElement()))._getStub());

		if (! result.hasMoreElements())
			return new _Enumeration(list.toArray(), null);

		return new _Enumeration(
			list.toArray(),
			new _Results(this, result, batchSize));
	}

	final Object _findCollection(_LocalCaller caller, _BeanMethod method, Object[] args)
		throws InvocationTargetException, RemoteException
	{
		Collection result = (Collection) _invoke(caller, method, args);

		if (result == null)
			return new _Collection(0, new ArrayList(0), null);

		// With batching off, the batch is the whole collection, so the loop converts every element
		// and no _Results is made; the full size is passed on either way.
		int batchSize = (_batchSize == null) ? result.size() : _batchSize.intValue();
		ArrayList list = new ArrayList(batchSize);
		Iterator iterator = result.iterator();

		for (int i = 0; (i < batchSize) && iterator.hasNext(); i++)
			list.add(((_CallableObject) _createObject(iterator.next()))._getStub());

		if (! iterator.hasNext())
			return new _Collection(result.size(), list, null);

		return new _Collection(
			result.size(), list,
			new _Results(this, result, iterator, batchSize));
	}

	final _BeanContext _createContext(boolean runtimeCluster)
	{
		try
		{
			return new _EntityContext(
				this,
				(EntityBean) _beanClass.newInstance(),
				runtimeCluster);
		}
		catch (Throwable e)
		{
			throw _Runtime._createException(e);
		}
	}

	final _EntityObject _createObject(Object key)
	{
		// Keys are checked against the configured key class before the lookup, so a wrong type
		// fails with a message naming both classes.
		if (key == null)
			throw new IllegalArgumentException(_Constants._NULL$PRIMARY$KEY);

		if (! _keyClass.isAssignableFrom(key.getClass()))
		{
			throw new IllegalArgumentException(RB.getString(this,
				"_EntityHomeObject.invalidPKClass",
				key.getClass().getName(), _keyClass.getName()));
		}

		try
		{
			synchronized (_objects)
			{
				_EntityObject object = (_EntityObject) _objects._get(key);

				if (object == null)
				{
					// When _factories is set, the three-argument constructor found by the second
					// home constructor is used.
					if (_factories == null)
					{
						object = (_EntityObject) _constructor.
							newInstance(new Object[] {this, key});
					}
					else
					{
						object = (_EntityObject) _constructor.
							newInstance(new Object[] {this, key, _factories});
					}

					_objects._add(object);
				}

				return object;
			}
		}
		catch (Throwable e)
		{
			throw _Runtime._createException(e);
		}
	}

	final _CallableStub _getStub(Object key)
	{
		return ((_CallableObject) _createObject(key))._getStub();
	}


	/**
	 * Returns null when batchResults is not "true", which callers treat as batching off. A missing
	 * batchSize gives "100", and an unparsable value such as "abc" logs a warning and also gives
	 * 100.
	 */
	private Integer _getBatchSize(Properties props)
	{
		if ("true".equalsIgnoreCase(props.getProperty("ejipt.batchResults")))
		{
			String propValue = props.getProperty("ejipt.batchSize", "100");

			try
			{
				return Integer.valueOf(propValue);
			}
			catch (NumberFormatException e) {}

			// Not a number: warn and fall back to the default size
			_Runtime._logWarning(RB.getString(this, "_EntityHomeObject.invalidBatchSize",
				"ejipt.batchSize", propValue));

			return new Integer(100);
		}

		return null;
	}


	public final Class _keyClass;

	/**
	 * Public and not final: _reload swaps it for the same-named field of the reloaded bean class.
	 */
	public Field _keyField;
	final int _resultsPort;
	final boolean _isDataShared;
	final boolean _isDataCached;
	private final boolean _isCreateSilent;
	private final EJBMetaData _metaData;
	private final Constructor _constructor;
	private final Integer _batchSize;
	/**
	 * Either null or rebuilt by _reload; when present, it is always given the current key field.
	 */
	_PersistenceManager _manager;
	Field[] _fields;
}
