package cydarex.taglib;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class InOutParameter extends OutParameter
{
public InOutParameter (Object o, int sqltype, int scale)
{
	super (sqltype, scale);
	value = o;
}

private Object
	value = null;

/**
 * Binds the input value at index i, then defers to the superclass for the output side of the same
 * index.
 */
public void setStatement (Statement s, int i) throws SQLException
{
	PreparedStatement
		prepared_statement = (PreparedStatement) s;
		
	// If we get a type or scale which the user did not specify
	// let's just use what we receive at runtime.
	if (getSqltype () == -1)
	{
		prepared_statement.setObject (i, value);
	}
	else if (getScale () == -1)
		prepared_statement.setObject (i, value, getSqltype ());
	else
		prepared_statement.setObject (i, value, getSqltype (), getScale ());
		
	// Must come after the input binding, which uses the same parameter index.
	super.setStatement (s, i);
}

public Object getObject ()
{
	return value;
}
}
