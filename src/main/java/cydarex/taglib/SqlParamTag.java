package cydarex.taglib;

import java.sql.Types;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * Sets SQL parameters.
 *
 * <dl><dt>Tag name
 * <dd>sqlparam
 * <dt>Description
 * <dd>Implements an action for setting SQL statement parameters ("?"
 *     in the statement body).  Allows returning a value from a JDBC
 *     CallableStatement to bubble up to the body of the current sql
 *     tag.
 *
 * <dt>Attributes
 * <dd>value, sqltype, scale
 *     <dt>value
 *     <dd>the value
 *     <dl><dd>Type: Object
 *     <dd>Default: no default value
 *     <dd>Required: yes
 *     <dd>Run-time: yes
 *     <dd>Two-step
 *     </dl>
 *
 *     <dt>sqltype
 *     <dd>the sql type
 *     <dl><dd>Type: int/string
 *     <dd>Default: no default value
 *     <dd>Required: no
 *     <dd>Run-time: yes
 *     <dd>Two-step
 *     </dl>
 *
 *     <dt>scale
 *     <dd>JDBC parameter scale
 *     <dl><dd>Type: int/string
 *     <dd>Default: no default value (-1)
 *     <dd>Required: no
 *     <dd>Run-time: yes
 *     <dd>Two-step
 *     </dl>
 * </dl>
 *
 * @see SqlTag
 */
public class SqlParamTag extends GenericTag
{
	private Object value = null;
	/**
	 * -1 marks sqltype or scale as unset, and it is passed to setSqlParam unchanged.
	 */
	private int sqltype = -1;
	private int scale = -1;
	private Sql parent = null;

	/**
	 * The sql value.
	 *
	 * @param 	value	object which can be any scalar value.
	 */

	public void setValue(Object value)
	{
		this.value = value;
	}

	/**
	 * The sql type. Constants defined in java.sql.Types.
	 *
	 * @param 	sqltype
	 */

	public void setSqltype(int sqltype)
	{
		this.sqltype = sqltype;
	}

	/**
	 * The sql type, -1 if unset. Typed Object, so the container sets a
	 * literal sqltype such as "VARCHAR" through setSqltype(Object).
	 */

	public Object getSqltype()
	{
		return new Integer(sqltype);
	}

	/**
	 * The sql type.
	 *
	 * @param	value	string
	 */

	public void setSqltype(Object value)
	{
		// Names match java.sql.Types constants and ignore case. An unrecognised name leaves
		// sqltype as it was, so "integer" gives Types.INTEGER but "int" changes nothing.
		String s = value.toString();
		if ("ARRAY".equalsIgnoreCase(s))
			sqltype = Types.ARRAY;
		else if ("BIGINT".equalsIgnoreCase(s))
			sqltype = Types.BIGINT;
		else if ("BINARY".equalsIgnoreCase(s))
			sqltype = Types.BINARY;
		else if ("BIT".equalsIgnoreCase(s))
			sqltype = Types.BIT;
		else if ("BLOB".equalsIgnoreCase(s))
			sqltype = Types.BLOB;
		else if ("CHAR".equalsIgnoreCase(s))
			sqltype = Types.CHAR;
		else if ("CLOB".equalsIgnoreCase(s))
			sqltype = Types.CLOB;
		else if ("DATE".equalsIgnoreCase(s))
			sqltype = Types.DATE;
		else if ("DECIMAL".equalsIgnoreCase(s))
			sqltype = Types.DECIMAL;
		else if ("DISTINCT".equalsIgnoreCase(s))
			sqltype = Types.DISTINCT;
		else if ("DOUBLE".equalsIgnoreCase(s))
			sqltype = Types.DOUBLE;
		else if ("FLOAT".equalsIgnoreCase(s))
			sqltype = Types.FLOAT;
		else if ("INTEGER".equalsIgnoreCase(s))
			sqltype = Types.INTEGER;
		else if ("JAVA_OBJECT".equalsIgnoreCase(s))
			sqltype = Types.JAVA_OBJECT;
		else if ("LONGVARBINARY".equalsIgnoreCase(s))
			sqltype = Types.LONGVARBINARY;
		else if ("LONGVARCHAR".equalsIgnoreCase(s))
			sqltype = Types.LONGVARCHAR;
		else if ("NULL".equalsIgnoreCase(s))
			sqltype = Types.NULL;
		else if ("NUMERIC".equalsIgnoreCase(s))
			sqltype = Types.NUMERIC;
		else if ("OTHER".equalsIgnoreCase(s))
			sqltype = Types.OTHER;
		else if ("REAL".equalsIgnoreCase(s))
			sqltype = Types.REAL;
		else if ("REF".equalsIgnoreCase(s))
			sqltype = Types.REF;
		else if ("SMALLINT".equalsIgnoreCase(s))
			sqltype = Types.SMALLINT;
		else if ("STRUCT".equalsIgnoreCase(s))
			sqltype = Types.STRUCT;
		else if ("TIME".equalsIgnoreCase(s))
			sqltype = Types.TIME;
		else if ("TIMESTAMP".equalsIgnoreCase(s))
			sqltype = Types.TIMESTAMP;
		else if ("TINYINT".equalsIgnoreCase(s))
			sqltype = Types.TINYINT;
		else if ("VARBINARY".equalsIgnoreCase(s))
			sqltype = Types.VARBINARY;
		else if ("VARCHAR".equalsIgnoreCase(s))
			sqltype = Types.VARCHAR;
	}

	/**
	 * Sets scale by which to encode BigDecimal values.
	 *
	 * @param 	scale
	 */

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	/**
	 * Sets scale by which to encode BigDecimal values.
	 *
	 * @param 	value	object is scale in decimal.
	 */

	public void setScale(Object value)
	{
		// An Integer is used directly. Other values are parsed as strings, with the current scale
		// passed as the fallback.
		if (value instanceof Integer)
			scale = ((Integer)value).intValue();
		else
			scale = parseInt(value.toString(), scale);
	}

	/**
	 * Releases state
	 */

	public void release()
	{
		value = null;
		sqltype = -1;
		scale = -1;
		parent = null;
		super.release();
	}

	/**
	 * Overrides Tag.doStartTag.
	 *
	 * @return Constant: Tag.EVAL_BODY_INCLUDE.
	 * @exception 	JspException	is thrown if "value" is null, or if
	 *				sqlparam is not under sql.
	 */

	public int doStartTag() throws JspException
	{
		// The ancestor is found by the name of the Sql interface. Every failure path here resets
		// state before throwing.
		Tag t = findAncestorWithClass(this, "cydarex.taglib.Sql");
		if (t == null)  {
			release();
			throw new JspException("sqlparam tag must be in sql tag.");
		}

		// Only value is required. sqltype and scale may stay -1.
		if (value == null) {
			release();
			throw new JspException("value is null.");
		}

		// Kept so that doEndTag can hand the value to the enclosing tag.
		parent = (Sql)t;
		return EVAL_BODY_INCLUDE;

	}

	/**
	 * Overrides Tag.doEndTag.
	 *
	 * @return Constant: Tag.EVAL_PAGE.
	 * @exception 	JspException	is thrown if writing the placeholder
	 *				or setting the parameter fails.
	 */

	public int doEndTag()	throws JspException
	{
		JspWriter out = pageContext.getOut();
		try {
			// The "?" is printed where this tag stands, and the value goes to the parent in the
			// same step. Placeholders and setSqlParam calls therefore occur in the same document
			// order.
			out.print('?');
			parent.setSqlParam(value, sqltype, scale);
		} catch (Exception se) {
			release();
			throw new JspException(se.getMessage());
		}
		// Resets value, sqltype and scale so a reused instance starts from the defaults.
		release();
		return EVAL_PAGE;

	}
}
