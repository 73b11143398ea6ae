// Stands in for the Classifier4J library, which no reachable registry serves: only what TelriLin calls.
package net.sf.classifier4J;

/**
 * What goes wrong while classifying or teaching.
 */
public class ClassifierException extends Exception {

    public ClassifierException(Throwable cause) {
        super(cause);
    }
}
