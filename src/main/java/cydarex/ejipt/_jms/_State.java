/*
 * Per-session delivery state: the transaction and acknowledge flags, a counter for consumer ids, a
 * one-slot _message handed to a waiting receiver, and a _Log of delivered message ids for each
 * destination. Each _Log keeps a small cursor table and an ordered list of ids. Other code reads a
 * prefix of that list with _getIds(destination, id) and trims it with _updateIds.
 */
package cydarex.ejipt._jms;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.Session;

final class _State {
	
	final boolean _transacted;
	final int _acknowledge;
	
	int _nextConsumerId = 1;

	Message _message;
	
	/**
	 * _getCursor and _updateCursor also lock this map, so that finding or creating a destination's
	 * log is one step and two threads never make separate logs for the same destination.
	 */
	private final Map _logs = Collections.synchronizedMap(new HashMap(19));	
	
	_State(boolean transacted, int acknowledge) {
		_transacted = transacted;
		_acknowledge = acknowledge;
	}
	
	/**
	 * A timeout of 0 waits until notified, as Object.wait does. _message is not cleared here, so
	 * the same message is returned again until someone resets it.
	 */
	synchronized Message _waitForMessage(long timeout) {
		try {
			// Returns whatever is in _message after a notify, the timeout or an interrupt; a
			// message dispatched before the wait began is returned at once.
			if (_message == null) wait(timeout);
		} catch (Exception e) {
			// do nothing
		}
		return _message;
	}
	
	int[] _getCursor(Destination destination) {
		_Log log = null;
		synchronized (_logs) {
			log = (_Log)_logs.get(destination);
			if (log == null) {
				log = new _Log();
				_logs.put(destination, log); 
			}
		}
		return log._getCursor();
	}

	void _updateCursor(Destination destination, int messageId) {
		_Log log = null;
		synchronized (_logs) {
			log = (_Log)_logs.get(destination);
			if (log == null) {
				log = new _Log();
				_logs.put(destination, log); 
			}
		}		
		log._updateCursor(messageId);
	}
	
	int[] _getIds(Destination destination) {
		// The full id list is offered only in DUPS_OK_ACKNOWLEDGE mode; every other mode, or a
		// destination with no log, gets null.
		if (_acknowledge == Session.DUPS_OK_ACKNOWLEDGE) {
			final _Log log = (_Log)_logs.get(destination);
			return log == null ? null : log._getIds();
		}
		return null;
	}
	
	int[] _getIds(Destination destination, int id) {
		final _Log log = (_Log)_logs.get(destination);
		return log == null ? null : log._getIds(id);
	}
	
	void _updateIds(Destination destination, int[] messageIds) {
		if (messageIds != null) {
			final _Log log = (_Log)_logs.get(destination);
			if (log != null) log._updateIds(messageIds);
		}
	}
	
	void _clear() {
		_logs.clear();
	}
	
	private static final class _Log {
		
		private final int[] _cursor = new int[10];
		private int[] _ids = new int[10];
		private int _size;
		
		synchronized int[] _getCursor() {
			final int[] cursor = new int[10];
			System.arraycopy(_cursor, 0, cursor, 0, 10);
			return cursor;
		}
		
		synchronized void _updateCursor(int id) {
			// The slot comes from the id's low four bits, so id 35 lands in slot 3. Every id is
			// also appended to _ids, which grows ten slots at a time.
			_cursor[id&0xF] = id;
			if (_size == _ids.length) {
				final int[] ids = new int[_size + 10];
				System.arraycopy(_ids, 0, ids, 0, _size);
				_ids = ids;
			}
			_ids[_size++] = id;
		}
		
		synchronized int[] _getIds() {
			final int[] ids = new int[_size];
			System.arraycopy(_ids, 0, ids, 0, _size);
			return ids;
		}
		
		// returns the logged ids up to and including the given id
		synchronized int[] _getIds(int id) {
			// Returns null when the id was never logged. With ids [5,6,7], id 6 gives [5,6].
			final int[] ids = _ids;
			final int size = _size;
			for (int i = 0; i < size; i++) {
				if (id == ids[i]) {
					final int[] copy = new int[i+1];
					System.arraycopy(_ids, 0, copy, 0, i+1);
					return copy;
				}
			}
			return null;
		}
		
		synchronized void _updateIds(int[] ids) {
			// Drops the oldest entries only when the log's first id appears in the given array,
			// removing as many as the array holds from that position on. With _ids [5,6,7,8] and
			// ids [5,6], i is 0, so two entries go and [7,8] remains; if 5 is absent, nothing
			// changes.
			if (_size > 0) { 
				int firstId = _ids[0];
				final int length = ids.length;
				for (int i = 0; i < length; i++) {
					if (firstId == ids[i]) {
						final int displacement = length - i;
						System.arraycopy(_ids, displacement, _ids, 0, _size - displacement);
						_size -= displacement;
						break;
					}
				}
			}
		}
	}
}
