/*
 * Reads mail through a JavaMail store using an SQL-like select in the tag body, and publishes the
 * matching messages as an EMailTable page attribute. doStartTag gets a Session (built from
 * properties, looked up by JNDI name, or passed in directly), connects the store and takes the
 * default folder. doEndTag parses the body into columns, folder name and search term, then opens
 * that folder and collects the messages. release closes the folder and store and resets state; it
 * runs after doEndTag and on every failure.
 */
package cydarex.taglib;

import java.io.StringReader;
import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Service;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.search.SearchTerm;
import javax.naming.InitialContext;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class GetMailTag extends GenericBodyTag
{
private String
	host;
/**
 * -1 means no port was given, so the store connects on its protocol default.
 */
private int
	port = -1;
private String
	username,
	password;
private int
	timeout = 30000;
/**
 * Holds either a Session object or a JNDI name String, as sorted by setSession.
 */
private Object
	session;
private String
	protocol;
private SqlSelectParser
	parser;
private javax.mail.Store
	store;
private Folder
	folder;
private SearchTerm
	search_term;
private String[]
	fields;
private String
	folder_name;
	
public void setProtocol (Object o)
{
	protocol = o.toString ();
}	

public void setSession (Object o)
{
	if (o instanceof Session)
		session = o;
	else
		session = o.toString ();
}	

public void setHost (Object o)
{
	host = o.toString ();
}	

public void setPort (Object o)
{
	if (o instanceof Integer)
		port = ((Integer) o).intValue ();
	else
		port = parseInt (o.toString (), port);
}

public void setPort (int p)
{
	port = p;
}

public void setTimeout (Object o)
{
	if (o instanceof Integer)
		timeout = ((Integer) o).intValue ();
	else
		timeout = parseInt (o.toString (), timeout);
}

public void setTimeout (int p)
{
	timeout = p;
}

public void setUsername (String u)
{
	username = u.toString (); 
}

public void setPassword (String pa)
{
	password = pa.toString (); 
}

/**
 * The folder and store are closed separately, and any failure is ignored (including on null
 * fields), so a half-opened connection is still torn down. The parser is kept but reset to empty
 * input for reuse.
 */
public void release ()
{
	host = null;
	port = -1;
	timeout = 30000;
	session = null;

	try
	{
		folder.close (false);
	} catch (Exception e) {}
	
	try
	{
		store.close ();
	} catch (Exception e) {}
	
	folder = null;
	store = null;
	
	search_term = null;
	fields = null;
	folder_name = null;
	
	if (parser != null)
		parser.ReInit (new StringReader (""));		
}

public int doStartTag () throws JspTagException
{
	try
	{
		Session
			session_object = null;
		
		// With no session given, a session is built from the system properties and the timeout.
		if (session == null)
		{
			// System properties serve as defaults, so the timeout keys override them locally;
			// protocol "imap" gives mail.imap.timeout and mail.imap.connectiontimeout of 30000.
			Properties
				props = new Properties (System.getProperties ());
			props.put ("mail." + protocol + ".timeout", String.valueOf (timeout));
			props.put ("mail." + protocol + ".connectiontimeout", String.valueOf (timeout));
	    	session_object = Session.getInstance (props, null);
		}
		else
			if (session instanceof String)
			{
				InitialContext
					ctx = null;
				
				try
				{
					ctx = new InitialContext ();
					// A name such as "inbox" is looked up as java:comp/env/mail/inbox.
					session_object = (Session) ctx.lookup ("java:comp/env/mail/" + (String) session); 
				}
				 catch (Exception e)
				{
					release ();
					throw new JspTagException (e.getMessage ());
				}
				finally
				{
					// If creating the context failed, ctx is null and the resulting exception is
					// swallowed here.
					try
					{
						ctx.close ();
					} catch (Exception e) {}				
				}
			}
			else
				if (session instanceof Session)
					session_object = (Session) session;
				else
				{
					release ();
					throw new JspTagException ("Session is neither a name nor a mail session object.");				
				}
		
		store = session_object.getStore (protocol);
		
		// The host falls back to mail.<protocol>.host, then to mail.host from the session.
		if (host == null)
			host = session_object.getProperty ("mail." + protocol + ".host");
		
		if (host == null)
			host = session_object.getProperty ("mail.host");
			
		if (port == -1)
			store.connect (host, username, password);
		else
			store.connect (host, port, username, password);
					
		// This is only the root; doEndTag selects the real folder from the body, so doStartTag
		// must run first.
		folder = store.getDefaultFolder ();
		
		if (folder == null)
			throw new Exception ("No default folder");
	} catch (Exception e)
	{
		e.printStackTrace ();
		release ();
		throw new JspTagException (e.getMessage ());
	}

	return EVAL_BODY_TAG;
}	

public int doEndTag () throws JspTagException
{
	try
	{
		// The body must be parsed first, since it supplies the folder name, search term and
		// columns.
		processSelectStatement ();
		
		folder = folder.getFolder (folder_name);
		
		if (folder == null)
			throw new Exception ("Invalid folder");
		
		folder.open (folder.READ_WRITE);
		
		Message[]
			m = null;
		
		// Without a where clause, every message in the folder is taken.
		if (search_term != null)
			m = folder.search (search_term);
		else
			m = folder.getMessages ();
		
		EMailTable
			t = new EMailTable ();
		
		// Population errors are printed and ignored, so the table is still published, possibly
		// incomplete.
		try
		{
			t.populate (fields, m);
		} catch (Exception e) { e.printStackTrace (); }
		
		pageContext.setAttribute (getId (), t, getScope ());
	} catch (Exception e)
	{
		release ();
		throw new JspTagException (e.getMessage ());
	}
	
	// The success path also closes the folder and store once the table has been stored.
	release ();
	
	return EVAL_PAGE;
}	

private void processSelectStatement () throws ParseException
{
	// The parser is created once and then reinitialised on each new body reader.
	if (parser == null)
		parser = new SqlSelectParser (getBodyContent ().getReader ());
	else
		parser.ReInit (getBodyContent ().getReader ());

	SelectStmt
		stmt = parser.SQLMailSelect ();
	
	fields = stmt.columns;
	folder_name = stmt.table;
	// The parsed where clause is cast directly to a SearchTerm.
	search_term = (SearchTerm) stmt.where;
}
}
