/*
 * Scans a source tree on a background thread and flags lines that a Bayesian classifier, backed by
 * an on-disk word store, judges to match what it was taught. run looks up the file extension for
 * the chosen language, sizes the progress bar, opens the shared classifier and then walks the
 * directories through checkCode. Each flagged line is appended to the caller's lists, and each
 * file with at least one flagged line becomes a tree node showing its flagged-line percentage.
 * Lines matching an optional pattern are never flagged, and the word store is closed once the walk
 * ends or fails.
 */
package telrilin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.sf.classifier4J.ClassifierException;
import net.sf.classifier4J.DefaultTokenizer;
import net.sf.classifier4J.IClassifier;
import net.sf.classifier4J.ITokenizer;
import net.sf.classifier4J.bayesian.BayesianClassifier;
import net.sf.classifier4J.bayesian.JDBMWordsDataSource;

public class AnalysisCenter extends Thread {

    /**
     * Caller-owned widgets and lists: this thread fills ScannedFiles, LinesWithBugs and
     * outputFile, and updates the tree, progress bar and label as it scans.
     */
    JTree FileStructure;
    JButton StartAnalysing;
    JButton SourceRootDirectory;
    JProgressBar JPB;
    String language;
    String regexp;
    ArrayList ScannedFiles = new ArrayList();
    ArrayList LinesWithBugs = new ArrayList();
    JLabel info;
    ArrayList outputFile;
    /**
     * When true, any line in which regexp finds a match is never reported, whatever the classifier
     * says.
     */
    boolean IgnoreSomething;
    /**
     * Static, so the tokenizer and classifier are shared across instances; run replaces both each
     * time it starts.
     */
    static ITokenizer tokenizer;
    static IClassifier classifier;

    AnalysisCenter(JTree FileStructure, JButton StartAnalysing, JButton SourceRootDirectory, JProgressBar JPB, String language, ArrayList ScannedFiles, ArrayList LinesWithBugs, JLabel info, ArrayList outputFile, String regexp, boolean IgnoreSomething) {
        this.FileStructure = FileStructure;
        this.StartAnalysing = StartAnalysing;
        this.SourceRootDirectory = SourceRootDirectory;
        this.JPB = JPB;
        this.language = language;
        this.ScannedFiles = ScannedFiles;
        this.LinesWithBugs = LinesWithBugs;
        this.info = info;
        this.outputFile = outputFile;
        this.regexp = regexp;
        this.IgnoreSomething = IgnoreSomething;

    }

    @Override
    public void run() {
        this.LinesWithBugs.clear();
        this.ScannedFiles.clear();
        String exte = "";
        // Entries take the form "language=extension", e.g. "C = c" gives "c" for language "C"; a
        // later matching entry overrides an earlier one, and exte stays "" if none matches.
        ArrayList LanguageItems = ParseConfig.extractLanguageAndExtension();

        for (int i = 0; i < LanguageItems.size(); i++) {
            String[] itemsToAdd = LanguageItems.get(i).toString().split("=");
            if (itemsToAdd.length == 2 && this.language.equals(itemsToAdd[0].trim())) {
                exte = itemsToAdd[1].trim();
            }

        }

        // The root directory is carried in the button's tool tip text.
        String SourceRootDir = SourceRootDirectory.getToolTipText();
        Helper.countedFiles = 0;

        // The maximum is the count of matching files, which checkCode then steps through one file
        // at a time.
        int ProgressFileCounter = Helper.getFileCount(SourceRootDir, exte);
        JPB.setMaximum(ProgressFileCounter);

        tokenizer = new DefaultTokenizer();
        try {

            // classifier and wds are static, so every AnalysisCenter shares the data source opened
            // here. It is closed once the tree has been built, or when the scan fails.
            this.classifier = setupClassifier(tokenizer, this.connectionString, this.username, this.password);

            DefaultMutableTreeNode root = new DefaultMutableTreeNode(SourceRootDir);
            FileStructure.updateUI();

            checkCode(SourceRootDir, exte, root, this.IgnoreSomething, this.regexp);

            JPB.setString("100%");
            // The tree only gets its new model after the whole walk, so nothing appears until the
            // scan is done.
            FileStructure.setModel(new DefaultTreeModel(root));
            expandAll(FileStructure);
            FileStructure.updateUI();

            wds.close();

        } catch (Exception ex) {
            Logger.getLogger(AnalysisCenter.class.getName()).log(Level.SEVERE, null, ex);
            try {
                wds.close();
            } catch (Exception closing) {
            }
        }
        // Runs after both success and failure, so the start button always comes back.
        StartAnalysing.setEnabled(true);
    }
    public static String connectionString = "jdbc:hsqldb:./database/";
    public static String username = "sa";
    public static String password = "";
    static JDBMWordsDataSource wds;

    /**
     * Setup Classifier
     */
    private static IClassifier setupClassifier(final ITokenizer tokenizer, final String connString, final String user, final String pw) throws SQLException, IOException {
        // Opens the word store under ./database/ and keeps it in the static wds, which run closes;
        // the connection arguments are not read here.
        wds = new JDBMWordsDataSource("./database/");
        wds.open();

        return new BayesianClassifier(wds, tokenizer);
    }

    /**
     * Use the classifier
     */
    public static boolean useClassifier(final ITokenizer tokenizer, final IClassifier classifier, final String line) throws IOException, ClassifierException {
        // classify yields a match probability, and isMatch turns it into a yes or no using the
        // classifier's own cutoff.
        final double matchProb = classifier.classify(line);
        return classifier.isMatch(matchProb);
    }
    /**
     * Pads brackets and commas with spaces, so that the tokenizer counts each as a word of its
     * own. PatchCleaner teaches lines padded the same way.
     */
    static String padLine(String line) {
        // For example "f(a,b)" becomes "f ( a , b ) ".
        line = line.replaceAll("\\(", " \\( ");
        line = line.replaceAll("\\)", " \\) ");
        line = line.replaceAll("\\,", " \\, ");
        return line;
    }

    /**
     * Kept on the instance, so the running file count and progress value carry across the
     * recursive checkCode calls.
     */
    int noFiles = 0;
    int currentCount = 0;
    int countBugged = 0;

    /////////////////////// CHECKING CODE AND LOOKING FOR BUGS
    public void checkCode(String SourceCodeDir, String Extension, DefaultMutableTreeNode root, boolean ignoreMatches, String matching) {

        String[] dir = Helper.dirlist(SourceCodeDir);

        // Compiled per directory, only when the ignore option is on; otherwise the pattern is
        // never used.
        Pattern pattern = ignoreMatches ? Pattern.compile(matching) : null;

        int eliminator = 0;

        double divideLine = 0.0;
        for (int i = 0; i < dir.length; i++) {
            String linesToInclude = "";
            int foundBug = 0;
            // Directory entries come from Helper.dirlist and are joined onto the current path.
            File file = new File(SourceCodeDir + "/" + dir[i]);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(Helper.removeOtherDirectories(SourceCodeDir, file.toString()));
            if (file.isDirectory()) {
                // The subdirectory node is attached before recursing; the recursive call detaches
                // it if nothing in it counts, so the check below tells whether it stayed.
                root.add(node);
                this.checkCode(SourceCodeDir + "/" + dir[i], Extension, node, ignoreMatches, matching);
                if (node.getParent() != null) {
                    eliminator++;
                }
            } else if (Helper.getExtension(file).equals(Extension) && !file.isDirectory()) {
                this.JPB.setString(file.toString());
                noFiles++;
                info.setText("Scanned Files:" + noFiles);

                FileInputStream fis = null;
                BufferedInputStream bis = null;
                DataInputStream dis = null;

                JPB.setValue(currentCount + 1);
                currentCount++;
                eliminator++;

                try {
                    fis = new FileInputStream(file);
                    bis = new BufferedInputStream(fis);
                    dis = new DataInputStream(bis);
                    int lineno = 0;
                    // Reads until the buffered stream reports no more bytes available, counting
                    // lines from 1.
                    while (dis.available() != 0) {
                        lineno++;
                        // Ends as the line count and is the divisor for the percentage below.
                        divideLine = lineno;
                        // read the next line and pad brackets and commas with spaces
                        String line = padLine(dis.readLine());
                        boolean isItAbug = false;
                        try {
                            // check if the line matches the trained classifier
                            isItAbug = this.useClassifier(this.tokenizer, this.classifier, line);
                        } catch (Exception e) {
                        }
                        if (ignoreMatches) {
                            Matcher matcher = pattern.matcher(line);
                            if (matcher.find()) {
                                isItAbug = false;
                            }

                        }
                        if (isItAbug) {
                            try {
                                // Builds a list such as ",3,7"; the trailing comma added below
                                // gives ",3,7,", so every number sits between commas.
                                linesToInclude += "," + lineno;
                                // outputFile gets one entry per flagged line with the path, the
                                // line number and the padded line text.
                                outputFile.add("\n" + file.toString() + "\n" + lineno + ":" + line + "\n\n");
                                foundBug++;
                            } catch (Exception e) {
                            }
                        }

                    }
                    // dispose all the resources after using them.
                    fis.close();
                    bis.close();
                    dis.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (foundBug > 0) {
                    // ScannedFiles and LinesWithBugs are added to together, so the same index
                    // refers to the same file in both.
                    this.ScannedFiles.add(file.toString());
                    this.LinesWithBugs.add(linesToInclude + ",");
                    // With 2 flagged lines in a 10-line file, this is 2 / 10 * 100 = 20, shown as
                    // "20".
                    divideLine = foundBug / divideLine * 100.0;
                    // The pattern "0" rounds to a whole number, e.g. 1 of 3 lines gives 33.33,
                    // shown as "33".
                    NumberFormat numberFormat = new DecimalFormat("0");
                    String addDivision = numberFormat.format(divideLine);
                    root.add(new DefaultMutableTreeNode(Helper.removeOtherDirectories(SourceCodeDir, file.toString()) + " (" + addDivision + "%)"));
                    countBugged++;
                }
            }
        }

        // eliminator counts the matching files directly in this directory and the subdirectories
        // that stayed. A directory holding neither is detached.
        if (eliminator == 0) {
            root.removeFromParent();
        }

    }

    public void expandAll(JTree tree) {

        // getRowCount grows as rows expand, so the loop also reaches rows revealed by earlier
        // expansions and opens the whole tree.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
        }

    }

}
