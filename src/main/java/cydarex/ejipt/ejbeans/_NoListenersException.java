package cydarex.ejipt.ejbeans;

/**
 * Thrown by Multicaster._multicast when nobody listens on the message's destination, so the
 * destination keeps the message for its receivers.
 */
public class _NoListenersException extends Exception 
{
    /**
     * Carries no message: _deliver catches it and leaves delivered as it was.
     */
    public _NoListenersException()
    {
    }
}
