// Stands in for the Classifier4J library, which no reachable registry serves: only what TelriLin calls.
package net.sf.classifier4J.bayesian;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import jdbm.RecordManager;
import jdbm.RecordManagerFactory;
import jdbm.htree.HTree;

/**
 * Keeps, for each word, how often it was taught as a match and as a non-match, in a jdbm store
 * in the given directory, so that what one run teaches a later run reads.
 */
public class JDBMWordsDataSource {

    private static final String NAME = "words";
    private final String directory;
    private RecordManager recordManager;
    private HTree words;

    public JDBMWordsDataSource(String directory) {
        this.directory = directory;
    }

    public void open() throws IOException {
        new File(directory).mkdirs();
        recordManager = RecordManagerFactory.createRecordManager(new File(directory, NAME).getPath(), new Properties());
        long recid = recordManager.getNamedObject(NAME);
        if (recid == 0) {
            words = HTree.createInstance(recordManager);
            recordManager.setNamedObject(NAME, words.getRecid());
        } else {
            words = HTree.load(recordManager, recid);
        }
    }

    /**
     * @return the match count and the non-match count of the word
     */
    int[] getCounts(String word) throws IOException {
        int[] counts = (int[]) words.get(word);
        return counts == null ? new int[2] : counts;
    }

    void addWord(String word, boolean match) throws IOException {
        int[] counts = getCounts(word);
        counts[match ? 0 : 1]++;
        words.put(word, counts);
    }

    public void close() throws IOException {
        recordManager.commit();
        recordManager.close();
    }
}
