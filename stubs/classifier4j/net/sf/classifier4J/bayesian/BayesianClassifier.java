// Stands in for the Classifier4J library, which no reachable registry serves: only what TelriLin calls.
package net.sf.classifier4J.bayesian;

import java.io.IOException;

import net.sf.classifier4J.ClassifierException;
import net.sf.classifier4J.IClassifier;
import net.sf.classifier4J.ITokenizer;

/**
 * Naive Bayes over the words of a text: each word taught before gives the share of its
 * occurrences that were matches, and a word never taught is neutral (0.5).
 */
public class BayesianClassifier implements IClassifier {

    private static final double CUTOFF = 0.9;
    // Keeps a word seen on one side only from deciding the whole text by itself.
    private static final double LOWEST = 0.01;
    private final JDBMWordsDataSource wordsDataSource;
    private final ITokenizer tokenizer;

    public BayesianClassifier(JDBMWordsDataSource wordsDataSource, ITokenizer tokenizer) {
        this.wordsDataSource = wordsDataSource;
        this.tokenizer = tokenizer;
    }

    public double classify(String input) throws ClassifierException {
        // Sum of log odds, so that long lines do not underflow the products.
        double logOdds = 0.0;
        try {
            for (String word : tokenizer.tokenize(input)) {
                int[] counts = wordsDataSource.getCounts(word);
                if (counts[0] + counts[1] > 0) {
                    double probability = (double) counts[0] / (counts[0] + counts[1]);
                    probability = Math.max(LOWEST, Math.min(1.0 - LOWEST, probability));
                    logOdds += Math.log(probability) - Math.log(1.0 - probability);
                }
            }
        } catch (IOException e) {
            throw new ClassifierException(e);
        }
        return 1.0 / (1.0 + Math.exp(-logOdds));
    }

    public boolean isMatch(double matchProbability) {
        return matchProbability >= CUTOFF;
    }

    public void teachMatch(String input) throws ClassifierException {
        teach(input, true);
    }

    public void teachNonMatch(String input) throws ClassifierException {
        teach(input, false);
    }

    private void teach(String input, boolean match) throws ClassifierException {
        try {
            for (String word : tokenizer.tokenize(input)) {
                wordsDataSource.addWord(word, match);
            }
        } catch (IOException e) {
            throw new ClassifierException(e);
        }
    }
}
