/*
 * Stand-in for java.rmi.activation (removed in JDK 17): the failure of an activation request.
 */
package compat.java.rmi.activation;

public class ActivationException extends Exception {

    public ActivationException() {
    }

    public ActivationException(String message) {
        super(message);
    }

    public ActivationException(String message, Throwable cause) {
        super(message, cause);
    }
}
