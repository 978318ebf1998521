package cydarex.jrun.db.jdbc.vprt;

//* Element of parse stack
//*
//* This is an element of the parser stack. It either contains a lexeme
//* or a subtree of other parse stack elements.
//*
public class SSYaccStackElement {
  /**
   * The parse state this element was pushed with, as handed out by state(); zero until setState is
   * called.
   */
  public int m_state = 0;
  /**
   * Count of children set by createSubTree; addSubTree and getSubTree check indexes against this,
   * not against the array length.
   */
  public int m_subTreeSize;

  public SSLexLexeme m_lexeme = null;
  public SSYaccStackElement[] m_subTree = null;

  //* Add a subtree element
  //*
  //* @param q_index  Which child to add this item at
  //* @param q_ele    What tree element to add as a child
  //* @return        True if the subtree added.
  public boolean addSubTree(int q_index, SSYaccStackElement q_ele) {
    // An index outside 0 to m_subTreeSize-1 is refused, so a leaf with no subtree never reaches
    // the null array.
    if (q_index < 0 || q_index >= m_subTreeSize) {
      return false;
    }

    m_subTree[q_index] = q_ele;

    return true;
  }

  //* Allocate the sub-tree
  //*
  //* @param q_size  How many children in this subtree
  //*
  public void createSubTree(int q_size) {
    // The size is kept even for zero or a negative value, so every index is then out of range and
    // the array stays as it was.
    m_subTreeSize = q_size;

    // No array is made for zero children, which leaves m_subTree null for a leaf.
    if (q_size > 0) {
      m_subTree = new SSYaccStackElement[q_size];
    }
  }

  //* Return a subtree
  //*
  //* @param q_index Index of the subtree to return; null if out of range.
  //*
  public SSYaccStackElement getSubTree(int q_index) {
    if (q_index < 0 || q_index >= m_subTreeSize) {
      return null;
    }

    return m_subTree[q_index];
  }

  //* Number of children in this subtree
  //*
  public int getSubTreeSize() {
    return m_subTreeSize;
  }

  //* Return the lexeme
  //*
  public SSLexLexeme lexeme() {
    return m_lexeme;
  }

  //* Set the lexeme
  //*
  //* @param q_lexeme  The lexeme that will be held here
  //*
  public void setLexeme(SSLexLexeme q_lexeme) {
    m_lexeme = q_lexeme;
  }

  //* Set the state that this terminal is in
  //*
  //* @param q_state  The state to set this terminal to.
  //*
  public void setState(int q_state) {
    m_state = q_state;
  }

  //* Return the state that this terminal is in
  //*
  public int state() {
    return m_state;
  }
}
