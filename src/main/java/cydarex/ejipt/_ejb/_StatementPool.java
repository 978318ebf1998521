/*
 * Caches the prepared statements of one JDBC connection, keyed by SQL text, so that preparing the
 * same text again reuses the statement. Each entry counts its current users. _prepareStatement
 * raises the count and marks the entry in use, and _releaseStatement lowers it and stamps the time
 * the entry became idle. When the pool is full, a new statement first evicts the entry with the
 * lowest stamp, and the request fails if that entry is still in use. A negative limit turns
 * caching off, and access is unsynchronized.
 */
package cydarex.ejipt._ejb;

import cydarex.ejipt._util.RB;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
    _StatementPool
*/
final class _StatementPool
{

//////////////////////////////////////////////////////////////////////////////
//
// Member
//
//////////////////////////////////////////////////////////////////////////////
    
    /*
        _StatementPool Constructor
    */
    _StatementPool(Connection cn, int maxStatements)
    {
        _connection = cn;
        _maxStatements = maxStatements;
    }
    
    /*
        Prepares a statement
    */
    PreparedStatement _prepareStatement(String sql)
    throws SQLException
    {
        // With a negative limit each call prepares a new statement and records nothing, so
        // _releaseStatement and _closeStatement return false for it.
        if (_maxStatements < 0) {
            // Text starting with '{' is a JDBC escape call such as {call p(?)} and is prepared as
            // a CallableStatement; empty text fails at charAt(0) with
            // StringIndexOutOfBoundsException.
            return sql.charAt(0) == '{' ? _connection.prepareCall(sql)
                : _connection.prepareStatement(sql);
        }
        _Entry entry = (_Entry)_entries.get(sql);
        if (entry == null) {
            // Example with limit 2, where A has been idle since stamp 100 and B is in use:
            // preparing C sorts A before B, closes and removes A, then adds C.
            if (_entries.size() >= _maxStatements) {
                _closeOldest();
            }
            entry = sql.charAt(0) == '{' 
                ? new _Entry(sql, _connection.prepareCall(sql))
                : new _Entry(sql, _connection.prepareStatement(sql));
            _entries.put(sql, entry);
        }
        // Integer.MAX_VALUE marks the entry as in use, so compareTo sorts it after entries holding
        // an idle time stamp.
        entry._stamp = Integer.MAX_VALUE;
        // Counts every caller holding the statement; each of them is handed the same
        // PreparedStatement object.
        entry._count += 1;
        return entry._statement;
    }

    /*
        Releases a statement back to the pool
    */
    boolean _releaseStatement(String sql)
    {
        _Entry entry = (_Entry)_entries.get(sql);
        if (entry != null) {
            entry._count -= 1;
            // The idle stamp is set only when the last user releases, and the count is clamped at
            // 0 so extra releases don't drive it negative.
            if (entry._count <= 0) {
                entry._stamp = (int)System.currentTimeMillis();
                entry._count = 0;
            }
            return true;
        }
        return false;
    }

    /*
        Closes (and removes) a statement from the pool
    */
    boolean _closeStatement(String sql)
    {
        _Entry entry = (_Entry)_entries.get(sql);
        if (entry != null) {
            // Close errors are ignored so that the entry is always removed.
            try {
                entry._statement.close();
            }
            catch (Exception e) {
            }
            _entries.remove(sql);
            return true;
        }
        return false;
    }
    
    /*
        Closes all statements in the pool
    */    
    void _close()
    {
        // Closes every statement, ignoring errors, and empties the map; the connection itself is
        // left open.
        for (Iterator i = _entries.values().iterator(); i.hasNext(); ) {
            try {
                ((_Entry)i.next())._statement.close();
            }
            catch (Exception e) {
            }
        }
        _entries.clear();    
    }

//////////////////////////////////////////////////////////////////////////////
//
//  Private Member
//
//////////////////////////////////////////////////////////////////////////////

    /*
        Removes the oldest statement in the pool
    */
    private void _closeOldest()
    {
        // Sorts a copy of the entries by stamp, so the first element has the smallest stamp.
        ArrayList list = new ArrayList(_entries.values());
        Collections.sort(list);
        if (list.size() > 0) {
            _Entry entry = (_Entry)list.get(0);
            // Eviction refuses an entry that is still counted as in use, so the request fails with
            // IllegalStateException instead.
            if (entry._count > 0) {
                throw new IllegalStateException(
                    RB.getString(this, "_StatementPool.limitReached") );
            }
            try {
                entry._statement.close();
            }
            catch (Exception e) {
            }       
            _entries.remove(entry._sql);
        }
    }
    
    /*
        Entry Class
    */
    private static final class _Entry
        implements Comparable
    {

        /*
            Entry Constructor
        */
        _Entry(String sql, PreparedStatement pstmt)
        {
            _sql = sql;
            _statement = pstmt;
        }
        
        /*
            Orders entries by stamp, oldest first; entries in use
            (stamp Integer.MAX_VALUE) sort last
        */
        public int compareTo(Object obj)
        {
            // Compares without subtracting, which avoids overflow when one stamp is
            // Integer.MAX_VALUE.
            int other = ((_Entry)obj)._stamp;
            return _stamp < other ? -1 : (_stamp == other ? 0 : 1);
        }
        
        final String _sql;
        final PreparedStatement _statement;
        int _stamp;
        int _count;    
    }

//////////////////////////////////////////////////////////////////////////////
//
//  Private Member
//
//////////////////////////////////////////////////////////////////////////////


    private final Map _entries = new HashMap(17);
    private final Connection _connection;
    private final int _maxStatements;
}
