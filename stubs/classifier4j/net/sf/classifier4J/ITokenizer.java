// Stands in for the Classifier4J library, which no reachable registry serves: only what TelriLin calls.
package net.sf.classifier4J;

/**
 * Splits a line of text into the words that the classifier counts.
 */
public interface ITokenizer {

    String[] tokenize(String input);
}
