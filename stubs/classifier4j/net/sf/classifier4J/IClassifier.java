// Stands in for the Classifier4J library, which no reachable registry serves: only what TelriLin calls.
package net.sf.classifier4J;

public interface IClassifier {

    /**
     * @return the probability, from 0 to 1, that the input is a match
     */
    double classify(String input) throws ClassifierException;

    /**
     * @return whether a probability given by classify reaches the cut-off
     */
    boolean isMatch(double matchProbability);
}
