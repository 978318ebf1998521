/*
 * Input bind parameter for a PreparedStatement, holding a value with an optional SQL type and
 * scale, where -1 means not specified.
 */
package cydarex.taglib;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class InParameter implements Parameter
{
public InParameter (Object o, int i, int j)
{
	value = o;
	sqltype = i;
	scale = j;
}

private Object
	value = null;
private int
	sqltype = -1;
private int
	scale = -1;

public void setStatement (Statement s, int i) throws SQLException
{
	PreparedStatement
		prepared_statement = (PreparedStatement) s;
		
	// With type -1 the driver infers the type; with only scale -1 the type is passed; otherwise
	// both are passed, for example DECIMAL with scale 2. The statement must be a
	// PreparedStatement, or the cast fails.
	if (sqltype == -1)
	{
		prepared_statement.setObject (i, value);
	}
	else if (scale == -1)
		prepared_statement.setObject (i, value, sqltype);
	else
		prepared_statement.setObject (i, value, sqltype, scale);
}

public Object getObject ()
{
	return value;
}

public int getSqltype ()
{
	return sqltype;
}

public int getScale ()
{
	return scale;
}
}
