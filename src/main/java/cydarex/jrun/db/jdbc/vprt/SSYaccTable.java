package cydarex.jrun.db.jdbc.vprt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

//* Load the state table
//*
public class SSYaccTable {
  public SSYaccTableRow[] m_rows;
  public SSYaccTableProd[] m_prods;
  public SSLexSubtable[] m_lexSubtables;

  public int SSYaccTableHeaderSize = 20;
  public int SSYaccTableEntrySize = 8;
  public int SSYaccTableRowSize = 12;

  public SSYaccTable() {
  }

  //* Load state tables
  //*
  //* @throws FileNotFoundException e  The named file could not be found
  //* @throws IOException e            Something went wrong reading the file
  //*
  public SSYaccTable(String q_file) throws FileNotFoundException,
                                           IOException
  {
    int z_len, z_numProds;
    int z_prodSize, z_prodLeftside;

    // Open a file and get its length
    File z_file = new File(q_file);
    // The whole table file is read into memory at once; a file longer than an int can hold does
    // not fit this cast.
    z_len = (int)z_file.length();
    byte[] z_b = new byte[z_len];
    FileInputStream z_llr = new FileInputStream(q_file);
    try {
      // A single read call is used, and z_len then holds the number of bytes it returned.
      z_len = z_llr.read(z_b, 0, z_len);
    } finally {
      z_llr.close();
    }

    SSYaccTableHeader z_yaccHeader = new SSYaccTableHeader();

    int z_index = 0;

    // Get yacc header info
    z_yaccHeader.type = convertInt(z_b, z_index); z_index += 4;
    // Only the low 16 bits are kept, so numLars() on this header always gives zero and only the
    // production count survives.
    z_yaccHeader.prodOrLar = convertInt(z_b, z_index) & 0xffff; z_index += 4;
    z_yaccHeader.numRows = convertInt(z_b, z_index); z_index += 4;
    // rowOffset is read to keep the header layout but is not used; rows are found through the
    // offset array that starts right after the header.
    z_yaccHeader.rowOffset = convertInt(z_b, z_index); z_index += 4;
    z_yaccHeader.prodOffset = convertInt(z_b, z_index); z_index += 4;

    // First the header is read in, then the productions, then the rows
    // through the row offset array that follows the header.
    z_numProds = z_yaccHeader.numProds();

    m_prods = new SSYaccTableProd[z_numProds];

    // Each production is two little-endian ints, size then left side, for 8 bytes per production.
    z_index = z_yaccHeader.prodOffset;

    for (int i = 0; i < z_numProds; i++) {
      z_prodSize = convertInt(z_b, z_index); z_index += 4;
      z_prodLeftside = convertInt(z_b, z_index); z_index += 4;

      m_prods[i] = new SSYaccTableProd(z_prodSize, z_prodLeftside);

    }

    // The row offset array begins right after the 20-byte header, with one 4-byte absolute offset
    // per row.
    int z_offsetArray = SSYaccTableHeaderSize;

    m_rows = new SSYaccTableRow[z_yaccHeader.numRows];

    for (int i = 0; i < z_yaccHeader.numRows; i++) {
      int z_rowIndex = convertInt(z_b, z_offsetArray); z_offsetArray += 4;

      // Each row starts with three ints, flags, goto count and action count, and its entries
      // follow at z_rowIndex.
      int z_flags = convertInt(z_b, z_rowIndex); z_rowIndex += 4;
      int z_goto = convertInt(z_b, z_rowIndex); z_rowIndex += 4;
      int z_action = convertInt(z_b, z_rowIndex); z_rowIndex += 4;

      m_rows[i] = new SSYaccTableRow(z_flags, z_goto, z_action, z_b, z_rowIndex);
    }
  }

  /**
   * Reads a little-endian 32-bit int, so the bytes 01 00 00 00 give 1; each byte is masked to undo
   * sign extension.
   */
  public int convertInt(byte[] b, int offset) {
    return ((b[offset+3] << 24) & 0xff000000) |
           ((b[offset+2] << 16) & 0x00ff0000) |
           ((b[offset+1] << 8 ) & 0x0000ff00) |
           (b[offset]        & 0x000000ff);
  }

  //* LALR subordinate table
  //*
  //* @param q_entry / row
  //*
  public SSLexSubtable larTable(int q_entry) {
    // m_lexSubtables is never filled by the file constructor, so this needs it set elsewhere
    // first.
    return m_lexSubtables[q_entry];
  }

  //* Get production by index
  //*
  //* @param q_index  Production index
  //*
  public SSYaccTableProd lookupProd(int q_index) {
    return m_prods[q_index];
  }

  //* Get row by index
  //*
  //* @param q_state  row index or row state
  //*
  public SSYaccTableRow lookupRow(int q_state) {
    return m_rows[q_state];
  }
}
