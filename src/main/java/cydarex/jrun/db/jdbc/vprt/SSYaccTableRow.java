package cydarex.jrun.db.jdbc.vprt;

public class SSYaccTableRow {
  public int SSYaccTableEntrySize = 8;
  public int SSYaccTableRowFlagSync = 0x0001;
  public int SSYaccTableRowFlagError = 0x0002;
  public int SSYaccTableRowFlagSyncAll = 0x0004;

  public int m_goto;
  public int m_flags;
  public int m_action;

  public boolean m_sync;
  public boolean m_error;
  public boolean m_syncAll;

  public SSYaccTableRowEntry[] m_entries;

  public SSYaccTableRow(int q_flags, int q_goto, int q_action, byte[] q_b, int q_index) {
    m_action = q_action;
    m_goto = q_goto;

    // The flags word is a bit set: 1 for sync, 2 for error and 4 for sync all.
    m_error = (q_flags & SSYaccTableRowFlagError) != 0;
    m_syncAll = (q_flags & SSYaccTableRowFlagSyncAll) != 0;
    m_sync = (q_flags & SSYaccTableRowFlagSync) != 0;

    // numEntries relies on m_goto, m_action and m_error, which must all be set above before this
    // call.
    int z_numEntries = numEntries();

    m_entries = new SSYaccTableRowEntry[z_numEntries];

    // Entries are laid out as all action entries, then all goto entries, then one error entry if
    // the error flag is set.
    for (int i = 0; i < z_numEntries; i++) {
      // First grab all the entries in this row so that we can lookup action
      // and goto in order.
      int z_entry = convertInt(q_b, q_index);
      // Each entry is 8 bytes, the packed entry word first and then the token.
      int z_token = convertInt(q_b, q_index + 4);

      m_entries[i] = new SSYaccTableRowEntry(z_entry, z_token);
      
      q_index += SSYaccTableEntrySize;
    }
  }

  public int convertInt(byte[] b, int offset) {
    return ((b[offset+3] << 24) & 0xff000000) |
           ((b[offset+2] << 16) & 0x00ff0000) |
           ((b[offset+1] << 8 ) & 0x0000ff00) |
           (b[offset]        & 0x000000ff);
  }

  public int action() {
    return m_action;
  }

  /**
   * Builds a row from an int array: action count, goto count, then error, sync all and sync flags,
   * followed by four ints per entry.
   */
  public SSYaccTableRow(int[] q_data, int q_index) {
    m_action = q_data[q_index];
    m_goto   = q_data[q_index + 1];

    m_error   = (q_data[q_index + 2] != 0);
    m_syncAll = (q_data[q_index + 3] != 0);
    m_sync    = (q_data[q_index + 4] != 0);

    m_entries = new SSYaccTableRowEntry[numEntries()];

    q_index += 5;

    for (int i = 0; i < numEntries(); i++) {
      m_entries[i] = new SSYaccTableRowEntry(q_data[q_index],
                                             q_data[q_index + 1],
                                             q_data[q_index + 2],
                                             q_data[q_index + 3]);
      q_index += 4;
    }
  }

  //* True if contains error entry
  //*
  public boolean hasError() {
    return m_error;
  }

  //* True if contains synchronization information
  //*
  public boolean hasSync() {
    return m_sync;
  }

  //* True if synchronize whole stack
  //*
  public boolean hasSyncAll() {
    return m_syncAll;
  }

  //* Action for this token
  //*
  //* If action not found return null.
  //*
  //* @param q_index  Token to move on
  //*
  public SSYaccTableRowEntry lookupAction(int q_index) {
    // Action entries take indexes 0 up to m_action-1; the search is linear and the first token
    // match wins.
    for (int i = 0; i < m_action; i++) {
      if (m_entries[i].token() == q_index) {
        return m_entries[i];
      }
    }

    return null;
  }

  //* Lookup entry
  //*
  //* @param q_index  Index of entry to return.
  //*
  public SSYaccTableRowEntry lookupEntry(int q_index) {
    return m_entries[q_index];
  }

  //* Return the error entry
  //*
  public SSYaccTableRowEntry lookupError() {
    if (!hasError()) {
      return null;
    }

    // The error entry sits right after all action and goto entries.
    return m_entries[m_goto + m_action];
  }

  //* Goto on this token
  //*
  //* @param q_index  Token to move on
  //*
  public SSYaccTableRowEntry lookupGoto(int q_index) {
    // Goto entries sit right after the action entries.
    for (int i = m_action; i < m_action + m_goto; i++) {
      if (m_entries[i].token() == q_index) {
        return m_entries[i];
      }
    }

    return null;
  }

  //* Number of table entries
  //*
  public int numEntries() {
    int z_error = hasError() ? 1 : 0;

    // For example 3 actions, 2 gotos and the error flag give 6 entries.
    return (m_goto + m_action + z_error);
  }
}
