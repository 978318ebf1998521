/*
 * Holds one parse-table row entry: its token, entry value, action kind and sync flag. The two-int
 * constructor decodes a packed word from the table file; the four-int one takes the parts already
 * split.
 */
package cydarex.jrun.db.jdbc.vprt;

public class SSYaccTableRowEntry {
  public final int SSYaccActionShift = 0;
  public final int SSYaccActionError = 1;
  public final int SSYaccActionReduce = 2;
  public final int SSYaccActionAccept = 3;
  public final int SSYaccActionConflict = 4;

  public final int SSYaccTableEntryFlagSync = 0x80000000;
  public final int SSYaccTableEntryFlagShift = 0x40000000;
  public final int SSYaccTableEntryFlagReduce = 0x20000000;
  public final int SSYaccTableEntryFlagAccept = 0x10000000;
  public final int SSYaccTableEntryFlagConflict = 0x8000000;
  public final int SSYaccTableEntryFlagMask = 0xf8000000;

  public int m_token;
  public int m_entry;
  public int m_action;

  public boolean m_sync;

  public SSYaccTableRowEntry(int q_entry, int q_token) {
    m_token = q_token;
    // Keeps the low 27 bits; for example, 0x40000005 gives entry 5 with the shift flag set.
    m_entry = q_entry & 0x7ffffff;

    // Only the first set flag, checked in shift, reduce, accept, conflict order, counts; with none
    // set, m_action stays 0, the same value as SSYaccActionShift.
    if ((q_entry & SSYaccTableEntryFlagShift) != 0) {
      m_action = SSYaccActionShift;
    } else if ((q_entry & SSYaccTableEntryFlagReduce) != 0) {
      m_action = SSYaccActionReduce;
    } else if ((q_entry & SSYaccTableEntryFlagAccept) != 0) {
      m_action = SSYaccActionAccept;
    } else if ((q_entry & SSYaccTableEntryFlagConflict) != 0) {
      m_action = SSYaccActionConflict;
    }

    m_sync = (q_entry & SSYaccTableEntryFlagSync) != 0;
  }

  public int action() {
    return m_action;
  }

  /**
   * Token comes first here, unlike the packed constructor, and the values are stored unmasked.
   */
  public SSYaccTableRowEntry(int q_token, int q_entry, int q_action, int q_sync) {
    m_token = q_token;
    m_entry = q_entry;
    m_action = q_action;

    m_sync = (q_sync != 0);
  }

  public int entry() {
    return m_entry;
  }

  public boolean hasSync() {
    return m_sync;
  }

  public int token() {
    return m_token;
  }
}
