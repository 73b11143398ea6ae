// Stands in for the Classifier4J library, which no reachable registry serves: only what TelriLin calls.
package net.sf.classifier4J;

/**
 * Splits on white space, so that a bracket or comma padded with spaces is a word of its own.
 */
public class DefaultTokenizer implements ITokenizer {

    public String[] tokenize(String input) {
        String trimmed = input.trim();
        // Unlike Classifier4J's default tokenizer, which breaks on non-word characters.
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }
}
