package cydarex.taglib;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.servlet.jsp.JspTagException;
import javax.sql.DataSource;

/**
 * Runs a SQL statement.
 *
 * <dl><dt>Tag name
 * <dd>sql
 * <dt>Description
 * <dd>The body is the statement; nested sqlparam tags stand for its
 *     "?" parameters.  A query is stored as a QueryTable under
 *     <code>id</code>, an update as its update count (Integer).
 *     Within a transaction tag the statement is handed to the
 *     transaction instead.
 *
 * <dt>Attributes
 * <dd>id, scope, datasrc, driver, url, username, password
 *     <dt>datasrc
 *     <dd>a DataSource, or its name under java:comp/env/jdbc/
 *     <dt>driver, url, username, password
 *     <dd>a JDBC driver class and URL, used when datasrc is not given
 * </dl>
 *
 * @see SqlParamTag
 */
public class SqlTag extends GenericBodyTag implements Sql
{
	private Object datasrc = null;
	private String driver = null;
	private String url = null;
	private String username = null;
	private String password = null;
	private ParameterList params = new ParameterList();

	public void setDatasrc(Object value)
	{
		datasrc = value;
	}

	public void setDriver(Object value)
	{
		driver = value.toString();
	}

	public void setUrl(Object value)
	{
		url = value.toString();
	}

	public void setUsername(Object value)
	{
		username = value.toString();
	}

	public void setPassword(Object value)
	{
		password = value.toString();
	}

	public void setSqlParam(Object value, int sqltype, int scale)
	{
		params.setInParam(value, sqltype, scale);
	}

	public void release()
	{
		datasrc = null;
		driver = null;
		url = null;
		username = null;
		password = null;
		params.clear();
		super.release();
	}

	private Connection getConnection() throws Exception
	{
		if (datasrc instanceof DataSource)
			return ((DataSource)datasrc).getConnection();
		if (datasrc != null) {
			InitialContext ctx = new InitialContext();
			try {
				// A plain name such as "pool" is looked up as java:comp/env/jdbc/pool; the context
				// is closed whether or not the lookup succeeds.
				return ((DataSource)ctx.lookup("java:comp/env/jdbc/" + datasrc)).getConnection();
			} finally {
				ctx.close();
			}
		}
		if (url == null)
			throw new Exception("datasrc or url is required.");
		// The driver class is loaded only so it registers itself with DriverManager.
		if (driver != null)
			Class.forName(driver);
		// Without a username the connection is opened from the URL alone, and password is ignored.
		if (username == null)
			return DriverManager.getConnection(url);
		return DriverManager.getConnection(url, username, password);
	}

	/**
	 * Runs the statement of the body.
	 *
	 * @return Constant: EVAL_PAGE.
	 * @exception 	JspTagException	if the statement fails.
	 */

	public int doEndTag() throws JspTagException
	{
		Connection con = null;
		PreparedStatement stmt = null;
		try {
			if (bodyContent == null)
				throw new Exception("sql tag has no statement.");
			String sql = bodyContent.getString().trim();

			Transaction t = (Transaction)findAncestorWithClass(this, "cydarex.taglib.Transaction");
			// Inside a transaction no connection is opened here and nothing is stored under id.
			if (t != null) {
				// The transaction takes the parameter values as text, one a line.
				StringBuffer values = new StringBuffer();
				for (int i = 0; i < params.length(); i++) {
					InParameter p = (InParameter)params.params.elementAt(i);
					// Values are joined with no trailing newline: "a" and 2 give "a\n2". A null
					// value is written as the text "null".
					values.append(i == 0 ? "" : "\n").append(p.getObject());
				}
				t.setSql(sql, values.toString());
			} else {
				con = getConnection();
				// A statement starting with "{" is a JDBC escape call such as {call p(?)} and
				// needs a CallableStatement.
				stmt = sql.startsWith("{") ? con.prepareCall(sql) : con.prepareStatement(sql);
				params.setStatement(stmt);
				Object result;
				// True when the first result is a result set. The table is filled before rs is
				// closed.
				if (stmt.execute()) {
					ResultSet rs = stmt.getResultSet();
					QueryTable table = new QueryTable();
					table.populate(rs);
					rs.close();
					result = table;
				} else
					result = new Integer(stmt.getUpdateCount());
				// Without an id the statement still runs and its result is dropped.
				if (getId() != null)
					pageContext.setAttribute(getId(), result, getScope());
			}
		} catch (Exception e) {
			// State is reset here because the release below is skipped when an exception is
			// thrown.
			release();
			throw new JspTagException(e.getMessage());
		} finally {
			// stmt and con may still be null; that exception, like any close failure, is ignored.
			try { stmt.close(); } catch (Exception e) {}
			try { con.close(); } catch (Exception e) {}
		}
		release();
		return EVAL_PAGE;
	}
}
