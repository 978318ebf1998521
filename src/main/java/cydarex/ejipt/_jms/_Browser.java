/*
 * Implements a JMS QueueBrowser over a session and a filter: the queue and the selector are read
 * from the filter. Each getEnumeration call asks the session for the messages currently matching
 * the filter and wraps that array, so nothing is kept between calls.
 */
package cydarex.ejipt._jms;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

/*
    _Browser
*/
final class _Browser
    implements QueueBrowser
{

//////////////////////////////////////////////////////////////////////////////
//
//  Member
//
//////////////////////////////////////////////////////////////////////////////

    /*
        _Browser Constructor
    */
    _Browser(_Session session, _Filter filter)
    {
        _session = session;
        _filter = filter;
    }
    
    /*
        getQueue
    */
    public Queue getQueue()
    throws JMSException
        { return (Queue)(Object)_filter._destination; }

    /*
        getMessageSelector
    */
    public String getMessageSelector()
    throws JMSException
        { return _filter._selector; }

    /*
        getEnumeration: the messages waiting when it is called
    */
    public Enumeration getEnumeration()
    throws JMSException
        { return Collections.enumeration(Arrays.asList(_session._browse(_filter))); }
    
    /*
        close
    */
    public void close()
    throws JMSException
        { _session = null; }


//////////////////////////////////////////////////////////////////////////////
//
//  Private Member
//
//////////////////////////////////////////////////////////////////////////////


    private _Session _session;
    /**
     * Its destination and selector are what getQueue and getMessageSelector report.
     */
    private final _Filter _filter;
}
