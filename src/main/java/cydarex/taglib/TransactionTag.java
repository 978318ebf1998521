package cydarex.taglib;

import cydarex.taglib.ejb.Txn;
import cydarex.taglib.ejb.TxnHome;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.Tag;
import javax.transaction.UserTransaction;

/**
 * A tagext.Tag implementation running nested SQL statements inside
 * a <code>UserTransaction</code> via a session bean.
 * <p>
 * The transaction is committed when the tag ends, and rolled back
 * if a statement fails.
 *
 * @see Transaction
 *
 */

public class TransactionTag extends GenericBodyTag implements Transaction {

  private Context context;

  private Txn bean;

  private UserTransaction txn;

  private String ctxFactory;

  private String providerUrl;

  public void setProvider(Object provider) {
      ctxFactory = provider.toString();
  }

  public void setUrl(Object url) {
      providerUrl = url.toString();
  }

  /** Release all resources allocated by this tag */
  public void release() {
      ctxFactory = null;
      providerUrl = null;
      freeResources();
  }

  /** Release the resources of one use, keeping the attributes set on the tag */
  private void freeResources() {
      try {
	  // Throws a NullPointerException when no context was created; the empty catch absorbs it and
	  // finally clears the field either way.
	  context.close();
      }
      catch (Exception e) {}
      finally { context = null; }
      try { bean.remove(); } catch (Exception e) {}
      bean = null;
      txn = null;
      super.release();
  }
 
  public int doStartTag() throws JspTagException {
      // Get Session bean

      try {
	  // A custom JNDI environment is used only when both provider and url are set; otherwise the
	  // default InitialContext is used.
	  if (ctxFactory != null && providerUrl != null) {
	      Properties props = new Properties();
	      props.put(Context.INITIAL_CONTEXT_FACTORY, ctxFactory);
	      props.put(Context.PROVIDER_URL, providerUrl);
	      context = new InitialContext(props);

	      // Provider URLs starting with "ejipt" look up the transaction under a different JNDI
	      // name than the java:comp one.
	      if (providerUrl != null && providerUrl.startsWith("ejipt")) {
		  txn = (UserTransaction)
		      context.lookup("javax.transaction.UserTransaction");
	      }
	      else {
		  txn = (UserTransaction)
		      context.lookup("java:comp/UserTransaction");
	      }
	  }
	  else {
	      context = new InitialContext();
	      txn = (UserTransaction)
		  context.lookup("java:comp/UserTransaction");
	  }
	  if ( txn == null ) {
	      release();
	      throw new JspTagException( "user transaction object not found" );
	  }

	  TxnHome home = (TxnHome) context.lookup("java:comp/env/ejb/TxnHome");
	  // The tag's own hashCode is passed to the bean's create method.
	  bean = home.create(hashCode());

	  // The transaction starts only after the bean exists, so a lookup or create failure never
	  // leaves a begun transaction behind.
	  txn.begin();
      }
      catch ( Exception e ) {
	  release();
	  throw new JspTagException( e.getMessage() );
      }

      return BodyTag.EVAL_BODY_TAG;
  }

  /** Finalize (commit) all database transactions
  */
  public int doEndTag() throws JspTagException {
      if (txn == null) {
	  // The transaction was already rolled back by a nested tag
	  freeResources();
	  return Tag.EVAL_PAGE;
      }
      try {
	  // Commit happens here, so every setSql call made by nested tags in the body belongs to the
	  // one transaction.
	  txn.commit();
      }
      catch ( Exception e ) {
	  // Attempt to roll back transaction
	  try {
	      txn.rollback();
	  }
	  catch ( Exception e1 ) {
	      // Nothing more can be done here
	  }
	  release();
	  throw new JspTagException( e.getMessage() );
      }
      freeResources();
      return Tag.EVAL_PAGE;
  }

  public void setSql( String select, String parameters )
    throws JspTagException {
      try {
	  // A failed statement rolls back the whole transaction and releases the tag, so later calls
	  // in the same body find bean and txn null.
	  bean.setSql(select, parameters);
      }
      catch ( Exception e ) {
	  // Attempt to roll back transaction
	  try {
	      txn.rollback();
	  }
	  catch ( Exception e1 ) {
	      // Nothing more can be done here
	  }
	  release();
	  throw new JspTagException( e.getMessage() );
      }
  }

  public void rollback() {
      try {
	  txn.rollback();
      }
      catch ( Exception e ) {
	  // Nothing more can be done here
      }
      freeResources();
  }

}
