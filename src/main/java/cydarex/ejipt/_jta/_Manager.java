package cydarex.ejipt._jta;

import cydarex.ejipt._util._Map;
import cydarex.ejipt._util._Service;

/**
 * The base of the transaction and resource managers: it keeps their
 * abortables (transaction coordinators or branches) by id, and a reaper
 * aborts each one once its expiration time has passed.
 */
abstract class _Manager {
	//------------------------------------------------------------------------	  
  /**
   * Creates a manager.
   *
   * @param _defaultTimeout the default timeout in seconds, or -1 when none
   * was set, which gives 30 seconds.
   */
  _Manager(int _defaultTimeout) {
    // Any negative value gives 30 seconds; 0 is kept as given.
    this._defaultTimeout=_defaultTimeout<0?30:_defaultTimeout;
  }

	//------------------------------------------------------------------------	  
  /**
   * Registers an abortable, and hands it to the reaper.
   *
   * @param _id the id of the abortable.
   * @param _abortable the abortable.
   */
  void _register(Object _id, _Abortable _abortable) {
    // Subclasses read the map under this same lock, so every access to it goes through the lock.
    synchronized (_abortables){
      _abortables._put(_id,_abortable);
    }
    // The reaper is static, so one reaper thread reviews the abortables of every manager.
    _reaper._enlist(_abortable);
  }

	//------------------------------------------------------------------------	  
  /**
   * Unregisters an abortable.
   *
   * @param _id the id of the abortable.
   */
  void _unregister(Object _id) {
    synchronized (_abortables){
      _abortables._remove(_id);
    }
  }

	//------------------------------------------------------------------------	  
  // The abortables by id; the map is also their lock.
  final _Map _abortables=new _Map(101);

  // The default timeout in seconds.
  final int _defaultTimeout;

  // Reviews the abortables every second and aborts the expired ones; a finished coordinator has
  // expired at once, so it is removed too.
  private static final _Service _reaper=new _Service(1000){
    public boolean _isDelistable(Object _object) {
      _Abortable _abortable=(_Abortable)_object;
      // Not expired yet: it is kept and reviewed again a second later.
      if (_abortable._getExpiration()>System.currentTimeMillis()) return false;
      // It is aborted first; returning true then drops it from the reaper.
      _abortable._abort();
      return true;
    }
  };

}
