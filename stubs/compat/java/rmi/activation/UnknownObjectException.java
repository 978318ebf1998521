/*
 * Stand-in for java.rmi.activation (removed in JDK 17): an activation id the system does not know.
 */
package compat.java.rmi.activation;

public class UnknownObjectException extends ActivationException {

    public UnknownObjectException(String message) {
        super(message);
    }
}
