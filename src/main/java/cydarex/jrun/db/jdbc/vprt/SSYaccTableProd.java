/*
 * Holds one grammar production's size and left-side value, built by SSYaccTable from the
 * production section.
 */
package cydarex.jrun.db.jdbc.vprt;

public class SSYaccTableProd {
  public int m_size;
  public int m_leftside;

  public SSYaccTableProd(int q_size, int q_leftside) {
    m_size = q_size;
    m_leftside = q_leftside;
  }

  public int leftside() {
    return m_leftside;
  }

  public int size() {
    return m_size;
  }
}
