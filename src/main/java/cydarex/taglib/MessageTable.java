/*
 * Fills a table with the messages currently waiting on a JMS consumer and exposes each row's
 * columns as public fields while iterating. populate adds three columns and then one row per text
 * or object message. next advances the inherited cursor and copies the row into Props, Values and
 * Message.
 */
package cydarex.taglib;

import java.util.Enumeration;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.StreamMessage;
import javax.jms.TextMessage;

/**
 * A data set populated from the messages of a JMS MessageConsumer.
 * 
 */
public class MessageTable extends Table {
	
	public MessageTable() {
		super();
	}
	
	public MessageTable(int ncols) {
		super(ncols);
	}
	
	public MessageTable(int ncols, String[] colnames) {
		super(ncols, colnames);
	}
	
	/**
	 * Loops on receiveNoWait, so it returns as soon as no message is immediately available. Props
	 * holds property names and Values the matching values. With colnames {"a","b"} and a message
	 * carrying only b=5, they get {"a","b"} and {null,5}; without colnames, all of the message's
	 * properties are listed.
	 */
	public void populate(String[] colnames, MessageConsumer consumer) 
			throws JMSException {
		int rows = 0;
		addColumn("Props");
		addColumn("Values");
		addColumn("Message");
		Message msg = null;		
		while((msg=consumer.receiveNoWait()) != null) {
		       try {
				Enumeration names = msg.getPropertyNames();
				Vector propsv = new Vector();
				Vector valsv = new Vector();
				String[] keys;
				Object[] vals;
				String props[] = null;
				Object values[] = null;
				while(names.hasMoreElements()) {					
					String name = (String)names.nextElement();
					Object value = msg.getObjectProperty(name);
					propsv.addElement(name);
					valsv.addElement(value);
				}
				if(colnames != null){
					keys = colnames;
					vals = new Object[colnames.length];
					for(int i = 0; i < keys.length; ++i) {
						if(propsv.contains(keys[i])) {
							int index = propsv.indexOf(keys[i]);
							vals[i] = valsv.elementAt(index);
						} else {
							vals[i] = null;
						}
					}
				} else {
					keys = new String[propsv.size()];
					vals = new Object[valsv.size()];
					propsv.copyInto(keys);
					valsv.copyInto(vals);
				}
				// Bytes, map and stream messages add no row and leave the row counter unchanged.
				if(msg instanceof BytesMessage 
				|| msg instanceof MapMessage
				|| msg instanceof StreamMessage) {
					// these message types are skipped
				} else if(msg instanceof TextMessage) {
					TextMessage tmsg = (TextMessage)msg;
					addRows(1);
					setField(rows, 0, keys);
					setField(rows, 1, vals);
					setField(rows++, 2, tmsg.getText());
				} else if(msg instanceof ObjectMessage) {
					ObjectMessage omsg = (ObjectMessage)msg;
					addRows(1);
					setField(rows, 0, keys);
					setField(rows, 1, vals);
					setField(rows++, 2, omsg.getObject());
				}
		       } catch(Exception e) {
		       	// A failing message is printed and skipped, and draining continues with the next
		       	// one.
		       	e.printStackTrace();
		       }
		}
	}
	
	/**
	 * Each field is filled from its column, or set to null if reading or casting fails. Past the
	 * last row, all three fields are null.
	 */
	public boolean next() {
		boolean avail = super.next();
		if(avail) {
			try {
				Props = (String[])getObject("Props");
			} catch(Exception e) {
				Props = null;
			}
			try {
				Values = (Object[])getObject("Values");
			} catch(Exception e) {
				Values = null;
			}
			try {
				Message = getObject("Message");
			} catch(Exception e) {
				Message = null;
			}
		} else {
			Props = null;
			Values = null;
			Message = null;
		}
		return avail;
	}
	
	public String Props[];
	public Object Values[];
	public Object Message;
}
