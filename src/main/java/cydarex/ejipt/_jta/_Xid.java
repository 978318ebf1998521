package cydarex.ejipt._jta;

import cydarex.ejipt._util._Id;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * A transaction id: the global id of a transaction, or the id of one of
 * its branches, which carries the global id and the branch number.
 */
public final class _Xid implements Xid, Serializable {
	//------------------------------------------------------------------------	  
  /**
   * Creates a new global transaction id, unique among the processes.
   */
  _Xid() {
    long _serial;
    synchronized (_Xid.class){
      // The serial is shared by all ids of the process, and the lock keeps each one unique across
      // threads.
      _serial=++_serials;
    }
    // Layout: bytes 0 to 7 hold the process part and bytes 8 to 15 the serial, both big-endian.
    _global=new byte[16];
    _put(_global,0,_process);
    _put(_global,8,_serial);
    _id=0;
  }

  /**
   * Creates the id of a branch of a transaction.
   *
   * @param _global the global transaction id.
   * @param _id the branch number.
   */
  _Xid(_Xid _global, int _id) {
    // The branch shares the global bytes, which are never changed and are only handed out as a
    // copy.
    this._global=_global._global;
    this._id=_id;
  }

	//------------------------------------------------------------------------	  
  public int getFormatId() {
    return _FORMAT;
  }

	//------------------------------------------------------------------------	  
  public byte[] getGlobalTransactionId() {
    return _global.clone();
  }

	//------------------------------------------------------------------------	  
  public byte[] getBranchQualifier() {
    byte[] _qualifier=new byte[4];
    // Big-endian: branch 258 gives the bytes 00 00 01 02.
    for (int _i=4; _i-->0;) _qualifier[_i]=(byte)(_id>>>(24-_i*8));
    return _qualifier;
  }

	//------------------------------------------------------------------------	  
  // Ids travel between processes and serve as map keys, so they compare by value.
  public boolean equals(Object _object) {
    if (this==_object) return true;
    if (!(_object instanceof _Xid)) return false;
    _Xid _xid=(_Xid)_object;
    return _id==_xid._id && Arrays.equals(_global,_xid._global);
  }

	//------------------------------------------------------------------------	  
  public int hashCode() {
    // This agrees with equals: the global bytes are compared by value, then the branch number.
    return Arrays.hashCode(_global)*31+_id;
  }

	//------------------------------------------------------------------------	  
  public String toString() {
    StringBuffer _buffer=new StringBuffer(40);
    for (int _i=0; _i<_global.length; ++_i)
      _buffer.append(Character.forDigit((_global[_i]>>4)&15,16)).append(Character.forDigit(_global[_i]&15,16));
    // Example: 32 hex digits, followed by ":3" for branch 3. The global id has no suffix.
    return _id==0?_buffer.toString():_buffer.append(':').append(_id).toString();
  }

	//------------------------------------------------------------------------	  
  private static void _put(byte[] _bytes, int _offset, long _value) {
    // Big-endian: the value 1 puts 01 in the last of the 8 bytes.
    for (int _i=8; _i-->0;) _bytes[_offset+_i]=(byte)(_value>>>(56-_i*8));
  }

	//------------------------------------------------------------------------	  
  // The format id of the ids of this transaction manager.
  private static final int _FORMAT=0x456a6970;

  // The process part of the global ids, and the last serial number given in this process.
  private static final long _process=new _Id()._processId;
  private static long _serials;

  // The global transaction id.
  private final byte[] _global;

  // The branch number (0 for the global id).
  final int _id;

}
