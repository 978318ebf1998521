/*
 * Builds a chain of SQLWarning objects whose texts come from a BaseMessages instance made for the
 * given instance name. Each add overload formats a message from a code and optional parameters,
 * wraps it in a new SQLWarning with any SQL state or vendor code, and hands it to addToList, which
 * links it after the previous one. get returns the head of the chain and clear forgets it. Only
 * the overloads that take a vendor code pass true as the third getMessage argument.
 */
package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;
import java.sql.SQLWarning;

public final 
class BaseWarnings
{
    private static String footprint = "$Revision:   1.3  $";

    private BaseMessages baseMessages;
    /**
     * Head of the chain, returned by get; null while nothing has been added since construction or
     * clear.
     */
    private SQLWarning firstWarning;
    /**
     * Tail of the chain, kept so appending needs no walk along the nextWarning links.
     */
    private SQLWarning lastWarning;

    public BaseWarnings( String instanceName ) throws SQLException
    {
        baseMessages = new BaseMessages( instanceName );
        firstWarning = null;
        lastWarning = null;
    }

    public void add( int code )
    {
        addToList( new SQLWarning( baseMessages.getMessage( code, null, false ) ) );
    }

    public void add( int code, String sqlState )
    {
        addToList( new SQLWarning( baseMessages.getMessage( code, null, false ), sqlState ) );
    }

    public void add( int code, String sqlState, int vendorCode )
    {
        addToList( new SQLWarning( baseMessages.getMessage( code, null, true ), sqlState, vendorCode ) );
    }

    public void add( int code, String[] params )
    {
        addToList( new SQLWarning( baseMessages.getMessage( code, params, false ) ) );
    }

    public void add( int code, String[] params, String sqlState )
    {
        addToList( new SQLWarning( baseMessages.getMessage( code, params, false ), sqlState ) );
    }

    public void add( int code, String[] params, String sqlState, int vendorCode )
    {
        addToList( new SQLWarning( baseMessages.getMessage( code, params, true ), sqlState, vendorCode ) );
    }

    /**
     * On an empty list both ends are null, so the first warning becomes head and tail at once;
     * after that, each new warning is linked behind the old tail.
     */
    private void addToList( SQLWarning sqlWarning )
    {
        if ( firstWarning == null )
            firstWarning = sqlWarning;

        if ( lastWarning != null )
            lastWarning.setNextWarning( sqlWarning );

        lastWarning = sqlWarning;
    }

    /**
     * Only the references are dropped; a chain already returned by get keeps its links.
     */
    public void clear()
    {
        firstWarning = null;
        lastWarning = null;
    }

    public SQLWarning get()
    {
        return( firstWarning );
    }
}
