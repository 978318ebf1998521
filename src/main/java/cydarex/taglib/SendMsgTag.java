package cydarex.taglib;

import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.servlet.jsp.JspTagException;

/**
 * Send JMS TextMessage.
 *
 * <dl><dt>Tag name
 * <dd>sendmsg
 * <dt>Description
 * <dd>Implements an action for sending JMS messages.  Given a JMS 
 *     queue connection factory and JMS queue, the sendmsg tag uses
 *     point-to-point messaging to send a message synchronously.<br>
 *
 *     The sendmsg tag also provides elements to set message attributes.  
 *     It does not support sending messages to topics.
 * 
 **/
public class SendMsgTag
	extends GenericBodyTag
	implements SendMsg
{
	protected QueueConnectionFactory qfactory;
	protected String qfac;
	protected Queue qobj;
	protected String queue;
	protected String username;
	protected String	password;

	/**
	 * -1 marks an unset value. Unset delivery and priority fall back to the sender's defaults.
	 */
	protected int delivery = -1;
	protected int priority = -1;
	protected int expire = -1;

	protected Transaction t;				//Transaction tag.

	/**
	 * Sets msgsrc attribute.
	 *
	 * @param 	value	object of JMS connection factory type.
	 */

	public void setMsgsrc(Object value)
	{
		// Accepts either a factory object or a name that doStartTag looks up under
		// java:comp/env/jms/. Each form clears the other, so the last call wins.
		if (value instanceof QueueConnectionFactory) {
			qfactory = (QueueConnectionFactory)value;
			qfac = null;
		} else {
			qfac = value.toString();
			qfactory = null;
		}
	}

	/**
	 * Sets queue attribute.
	 *
	 * @param 	value	object of JMS queue type.
	 */

	public void setQueue(Object value)
	{
		if (value instanceof Queue) {
			qobj = (Queue)value;
			queue = null;
		}  else {
			queue = value.toString();
			qobj = null;
		}
	}

	/**
	 * Sets username attribute.
	 *
	 * @param 	value	string value.
	 */

	public void setUsername(Object value)
	{
		username = value.toString();
	}

	/**
	 * Sets password attribute.
	 *
	 * @param 	value	string value.
	 */

	public void setPassword(Object value)
	{
		password = value.toString();
	}

	/**
	 * Sets delivery attribute.
	 * Corresponds to:<br>
	 * QueueSender.send(Message msg, int deliveryMode, int priority, long ms)
	 *
	 * @param 	value	delivery mode, PERSISTENT and NON_PERSISTENT.
	 */

	public void setDelivery(Object value)
	{
		String s = value.toString();
		// Matching ignores case. Any other string leaves delivery as it was.
		if ("PERSISTENT".equalsIgnoreCase(s))
			delivery = DeliveryMode.PERSISTENT;
		else if ("NON_PERSISTENT".equalsIgnoreCase(s))
			delivery = DeliveryMode.NON_PERSISTENT;
	}

	/**
	 * Sets priority attribute.
	 * Corresponds to:<br>
	 * QueueSender.send(Message msg, int deliveryMode, int priority, long ms)
	 *
	 * @param 	priority	message priority.
	 */

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	/**
	 * Sets priority attribute.
	 * Corresponds to:<br>
	 * QueueSender.send(Message msg, int deliveryMode, int priority, long ms)
	 *
	 * @param 	value	message priority.
	 */

	public void setPriority(Object value)
	{
		// An Integer is used directly. Other values are parsed as strings, with the current
		// priority passed as the fallback.
		if (value instanceof Integer)
			priority = ((Integer)value).intValue();
		else
			priority = parseInt(value.toString(), priority);
	}

	/**
	 * Sets expire attribute.
	 * Corresponds to:<br>
	 * QueueSender.send(Message msg, int deliveryMode, int priority, long ms)
	 *
	 * @param 	value	expiration in milliseconds.
	 */

	public void setExpire(Object value)
	{
		if (value instanceof Integer)
			expire = ((Integer)value).intValue();
		else
			expire = parseInt(value.toString(), expire);
	}

	/**
	 * Sets expire attribute.
	 * Corresponds to:<br>
	 * QueueSender.send(Message msg, int deliveryMode, int priority, long ms)
	 *
	 * @param 	expire	expiration in milliseconds.
	 */

	public void setExpire(int expire)
	{
		this.expire = expire;
	}

	/**
	 * Releases state and closes JMS resources.
	 *
	 */

	public void release()
	{
		//Attributes.
		qfactory = null;
		qfac = null;
		qobj = null;
		queue = null;
		username = null;
		password = null;
		delivery = -1;
		priority = -1;
		expire = -1;
		//Close JMS resources.
		try { ((MessageProducer)sender).close(); }
			catch (Exception y) {};
		// Closed in order producer, session, connection. Each close swallows its own failure so
		// the later ones still run. This runs on every error path and after a send.
		try { ((Session)session).close(); }
			catch (Exception z) {};
		try { ((Connection)con).close(); }
			catch (Exception x) {};
		sender = null;
		session = null;
		con = null;
		t = null;
	}

	/**
	 * JMS stuff.
	 *
	 */

	private QueueConnection con = null;
	private QueueSession	session = null;
	private TextMessage message = null;
	private QueueSender sender = null;

	/**
	 * Overrides Tag.doStartTag.
	 *
	 * @return Constant: BodyTag.EVAL_BODY_BUFFERED.
	 * @exception 	JspTagException	is thrown if required attributes
	 *				are not set, or a JMS error occurs.
	 */

	public int doStartTag()
		throws JspTagException
	{
		// Also sets t, which the rollback calls below rely on.
		boolean transact = isWithinTransaction();
		if (qfac != null) {
			InitialContext ctx = null;
			try {
				ctx = new InitialContext();
				qfactory = (QueueConnectionFactory)ctx.lookup("java:comp/env/jms/"+qfac);
			} catch (Exception rnf) {
				release();
				throw new JspTagException(rnf.getMessage());
			} finally {
				// ctx is null if the constructor threw. The resulting exception is swallowed here.
				try { ctx.close(); }
					catch (Exception care) {} 
			}
		}

		if (queue != null) {
			InitialContext ctx = null;
			try {
				ctx = new InitialContext();
				qobj = (Queue)ctx.lookup("java:comp/env/jms/"+queue);
			} catch (Exception rnf) {
				release();
				throw new JspTagException(rnf.getMessage());
			} finally {
				try { ctx.close(); }
					catch (Exception care) {} 
			}
		}

		// Checked only after both lookups, since either field may have come from a name.
		if (qfactory == null || qobj == null) {
			if (transact)
				t.rollback();
			release();
			throw new JspTagException("msgsrc and queue are required.");
		}

		try {
			// Credentials are used only when both username and password are set.
			if (username != null && password != null)
				con = qfactory.createQueueConnection(username, password);
			else
				con = qfactory.createQueueConnection();
			// The session is transacted only inside a Transaction tag. In that case JMS ignores
			// the acknowledge mode.
			if (transact)
				session = con.createQueueSession(true,Session.AUTO_ACKNOWLEDGE);
			else
				session = con.createQueueSession(false,Session.AUTO_ACKNOWLEDGE);
			sender = session.createSender(qobj);
			sender.setDisableMessageID(false);
			// setProperty writes to this message, so property-setting child tags must run inside
			// the body.
			message = session.createTextMessage();
		} catch (Exception q) {
			if (transact)
				t.rollback();
			release();
			throw new JspTagException(q.getMessage());
		}

		// Buffered so that doEndTag can use the body text as the message text.
		return EVAL_BODY_BUFFERED;

	}

	/**
	 * Overrides Tag.doEndTag.
	 *
	 * @return Constant: EVAL_PAGE.
	 * @exception 	JspTagException	is thrown if a JMS error occurs.
	 */

	public int doEndTag()
		throws JspTagException
	{
		try {
			// An empty body leaves the text unset.
			if (getBodyContent() != null)
				message.setText(getBodyContent().getString());
			sender.send(message, delivery == -1 ? sender.getDeliveryMode() : delivery,
				priority == -1 ? sender.getPriority() : priority, expire); 
		} catch (Exception c) {
			// Tests t itself, since t stays null outside a Transaction tag.
			if (t != null) 
				t.rollback();
			release();
			throw new JspTagException(c.getMessage());
		}

		// The connection is closed right after a successful send.
		release();
		return EVAL_PAGE;

	}

	/**
	 * Sets property for message.
	 *
	 * @param 	name	name of property.
	 * @param	value	value of property.
	 */

	public void setProperty(String name, Object value)
		throws JspTagException
	{
		try {
			message.setObjectProperty(name, value);
		} catch (Exception p) {
			throw new JspTagException(p.getMessage());
		}
	}

	/**
	 * Returns boolean to indicate whether tag is running within
	 * a Transaction tag.
	 *
	 * @return true if within Transaction tag.
	 */

	private boolean isWithinTransaction()
	{
		t = (Transaction)findAncestorWithClass(this, "cydarex.taglib.Transaction");
		return t != null;

	}
}
