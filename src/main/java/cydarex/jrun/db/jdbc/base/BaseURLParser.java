package cydarex.jrun.db.jdbc.base;

import java.sql.SQLException;

public 
class BaseURLParser 
{
    private static String footprint = "$Revision:   1.3  $";

    protected String driverName;
    protected String url;
    protected BaseConnectionProperties connectProps;

    /**
     * Returns false rather than throwing on a malformed URL. Stages run in order and stop at the
     * first failure, and values stored before it stay in connectProps. With a null connectProps
     * only the syntax is checked.
     */
    public final boolean parse( String driverName, String url, BaseConnectionProperties connectProps ) throws SQLException
    {
        boolean result = false;

        // ----------------------------------------------------------
        this.driverName = driverName;
        this.url = url;
        this.connectProps = connectProps;

        // ---------------------------------------------------------------
        // make sure that the url begins with the subprotocol prefix
        if ( "jdbc:".regionMatches( true, 0, this.url, 0, 5 ) )
        {
            // and take prefix off the url
            this.url = this.url.substring( 5 );

            // parse the 3 parts of the connection url
            if ( parseURLDriverName() )
                if ( parseURLSubname() )
                    if ( parseURLProperties() )
                    {
                        // all parsing succeeded
                        result = true;
                    }
        }

        return result;
    }

    protected final boolean parseURLDriverName()
    {
        boolean result = false;

        // ---------------------------------------------------------------
        // check if driver name matches next part of url
        if ( url.regionMatches( true, 0, driverName, 0, driverName.length() ) )
        {
            // and take prefix off the url
            url = url.substring( driverName.length() );

            if ( url.regionMatches( true, 0, "://", 0, 3 ) )
            {
                // and take the "://" separator off the url
                result = true;
                url = url.substring( 3 );
            }
        }

        return result;
    }

    /**
     * An empty remainder succeeds. A pair needs a non-empty name and a non-empty value. "a=" at
     * the end, "a=;b=1" and text with no '=' all fail.
     */
    protected boolean parseURLProperties()
    {
        // ---------------------------------------------------------------
        // start optimistic assuming there will be name value pairs, but
        // if there is trailing garbage or unrecognized format of url then
        // return failure
        boolean result = true;
        
        int index1 = 0;

        // Stops at the first bad pair; pairs parsed before it have already been put.
        while ( url.length() > 0 && result )
        {
            // assume false unless end of string or ';' is found
            result = false;

            // check if name part if first
            int index = url.indexOf( "=" );

            // if there is some chars before '=' then
            // we will accept it as straight name
            if ( index > 0 )
            {
                // get the name part
                String name = url.substring( 0, index );

                // take name off the url
                url = url.substring( index + 1 );

                // if end of string or ';' at end then return back,
                // else get the value and set the value in the url
                if ( url.length() > 0 )
                {
                    String value = null;

                    // check if value part is next
                    index = url.indexOf( ";" );

                    // if end of string then set result to true
                    if ( index == -1 )
                    {
                        // end of url is value part
                        value = url;
                        url = "";

                        // value was found
                        result = true;
                    }
                    else if ( index > 0 )
                    {
                        // ';' was found, so skip it
                        value = url.substring( 0, index );
                        url = url.substring( index + 1 );

                        result = true;
                    }
                    else
                    {
                        // unrecognized format of url, leave result
                        // false to return with failure of parsing
                    }

                    // if a value part was retrieved, then set
                    // the name value pair in the connection
                    if ( value != null && connectProps != null )
                        connectProps.put( name, value );
                }
            }
        }

        return result;
    }

    /**
     * Needs a non-empty server before the first ':' and a port that Integer.parseInt accepts.
     * serverName is stored even when the port is rejected. On success url holds only the text
     * after the first ';', or is empty.
     */
    protected final boolean parseURLSubname()
    {
        boolean result = false;

        int index1 = 0;

        // ---------------------------------------------------------------
        // check if there is a server name part before ':'
        int index = url.indexOf( ":" );

        // if there are some chars before ':' then
        if ( index > 0 )
        {
            // port number part of the url
            String stringVal = null;

            // get serverName and set it in props
            if ( connectProps != null )
                connectProps.put( "serverName", url.substring( 0, index ) );

            // skip server name
            url = url.substring( index + 1 );

            // get value, either look for ';' or end of string
            index = url.indexOf( ";" );

            // if end of string then the rest is the value
            if ( index == -1 )
            {
                // end of url is value part
                stringVal = url;
            }
            else if ( index > 0 )
            {
                // ';' was found, so get value 
                stringVal = url.substring( 0, index );
            }
            else
            {
                // unrecognized format of url, ret
                // to return with failure of parsing
            }

            // if a value part was retrieved, then validate it
            // and if valid, set the port number in connProps
            if ( stringVal != null )
            {
                // try to make sure we have a number
                boolean isNumber = true;
                try
                {
                    // Parsed only to validate; the port is stored as the original string. Values
                    // beyond int range, such as "99999999999", are rejected.
                    Integer.parseInt( stringVal );
                }
                catch ( NumberFormatException e )
                {
                    isNumber = false;
                }

                // if the port number portion was successfully
                // validated then set the values in connectProps
                if ( isNumber )
                {
                    // everything ok, so return with success result,
                    // and set the portNumberPart in connectProps
                    result = true;
                    if ( connectProps != null )
                        connectProps.put( "portNumber", stringVal );

                    // strip off the portNUmber from the url
                    if ( index != -1 )
                        url = url.substring( index + 1 );
                    else
                        url = "";
                }
                else
                {
                    // unrecognized format of url, ret
                    // to return with failure of parsing
                }
            }
        }

        return result;
    }
}
