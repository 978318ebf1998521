package cydarex.taglib;

import javax.servlet.jsp.JspTagException;

/**
* A common interface for tags that establish
* a UserTransaction context.
*
* @see TransactionTag
*
*/
public interface Transaction {

  /** Roll back the current transation */
  public void rollback();

  /**
  * Evaluate a parameterized SQL statement
  *
  * @param select A SQL statement, format determined
  * by the tag implementation
  * @param parameters The parameters of the statement
  */
  public void setSql( String select, String parameters ) 
     throws JspTagException;

}
