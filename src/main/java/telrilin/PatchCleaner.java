/*
 * Runs on its own thread, so the dialog stays responsive while patch files are read. run checks
 * the patch directory label and resolves the language's extension from the config. clean then
 * lists the patch files, reads the Start, Add and Remove markers, and walks each diff. A Start
 * line selects the file being changed, and the removed or added lines under a matching file are
 * taught to the store in ./database/. The buttons stay disabled for the whole run and are
 * re-enabled at the end whatever the outcome.
 */
package telrilin;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;

import net.sf.classifier4J.DefaultTokenizer;
import net.sf.classifier4J.bayesian.BayesianClassifier;
import net.sf.classifier4J.bayesian.JDBMWordsDataSource;

/**
 * Background thread that reads the unified diffs of a patch directory and teaches the classifier
 * that AnalysisCenter reads: a line the fix removed as buggy, a line it added as clean. Only the
 * changes to files with the chosen language's extension count.
 */
public class PatchCleaner extends Thread {

    JLabel PatchDirectory;
    JLabel info;
    JProgressBar JPB;
    JButton CleanPatches;
    JButton ChoosePatchDirectory;
    JTextField PatchExtension;
    JTextField RemovePattern;
    String language;

    PatchCleaner(JLabel PatchDirectory, JLabel info, JProgressBar JPB, JButton CleanPatches, JButton ChoosePatchDirectory, JTextField PatchExtension, JTextField RemovePattern, String language) {
        this.PatchDirectory = PatchDirectory;
        this.info = info;
        this.JPB = JPB;
        this.CleanPatches = CleanPatches;
        this.ChoosePatchDirectory = ChoosePatchDirectory;
        this.PatchExtension = PatchExtension;
        this.RemovePattern = RemovePattern;
        this.language = language;
    }

    @Override
    public void run() {
        CleanPatches.setEnabled(false);
        ChoosePatchDirectory.setEnabled(false);
        File dir = new File(PatchDirectory.getText());
        // A null language matches no key, so exte stays null; the directory is checked before the
        // language.
        String exte = ParseConfig.valueOf(ParseConfig.extractLanguageAndExtension(), language);
        if (!dir.isDirectory()) {
            info.setText("No Patch directory is Set");
        } else if (exte == null) {
            info.setText("No language is chosen");
        } else {
            clean(dir, exte);
        }
        CleanPatches.setEnabled(true);
        ChoosePatchDirectory.setEnabled(true);
    }

    private void clean(File dir, String exte) {
        String extension = PatchExtension.getText().trim();
        ArrayList<File> patches = new ArrayList<File>();
        for (String name : Helper.dirlist(dir.getPath())) {
            File file = new File(dir, name);
            // An empty Patch Extension field accepts every regular file; otherwise the extension
            // is compared without its dot.
            if (file.isFile() && (extension.isEmpty() || Helper.getExtension(file).equals(extension))) {
                patches.add(file);
            }
        }
        // The bar counts whole patch files, one step per file read.
        JPB.setMaximum(patches.size());
        JPB.setValue(0);

        int read = 0, taught = 0;
        JDBMWordsDataSource wds = new JDBMWordsDataSource("./database/");
        try {
            ArrayList DiffItems = ParseConfig.extractDiffs();
            String start = ParseConfig.valueOf(DiffItems, "Start");
            String add = ParseConfig.valueOf(DiffItems, "Add");
            // If a Diffs key is missing, its marker is null and the replace below throws; the
            // catch then reports an error after 0 patch files.
            String remove = ParseConfig.valueOf(DiffItems, "Remove");
            // The old file's name line ("---" beside "+++") is no removed line.
            String oldStart = start.replace(add, remove);
            String regexp = RemovePattern.getText();
            // The pattern is compiled even when empty; an empty pattern matches every line, which
            // is why the check below tests regexp.isEmpty first. An invalid pattern throws here,
            // before the store opens.
            Pattern pattern = Pattern.compile(regexp);
            wds.open();
            BayesianClassifier classifier = new BayesianClassifier(wds, new DefaultTokenizer());
            for (int p = 0; p < patches.size(); p++) {
                File patch = patches.get(p);
                JPB.setString(patch.getName());
                boolean counts = false;
                for (String diffLine : FileUtils.readLines(patch)) {
                    // Tested before the Add marker, because a "+++" name line also starts with "+"
                    // and would otherwise be taught as an added line.
                    if (diffLine.startsWith(start)) {
                        // "+++ b/dir/file.c<TAB>date": the file the following lines change
                        String changed = diffLine.substring(start.length()).trim().split("\t")[0];
                        // counts keeps this value until the next Start line, so the next file's
                        // "---" line arrives while the previous file's choice still holds.
                        counts = Helper.getExtension(new File(changed)).equals(exte);
                    } else if (counts && !diffLine.startsWith(oldStart) && (diffLine.startsWith(remove) || diffLine.startsWith(add))) {
                        boolean buggy = diffLine.startsWith(remove);
                        String line = AnalysisCenter.padLine(diffLine.substring(buggy ? remove.length() : add.length()));
                        // The pattern is tested on the padded line, so it must match the padded
                        // text; a matching line is skipped without being counted.
                        if (!regexp.isEmpty() && pattern.matcher(line).find()) {
                            continue;
                        }
                        if (buggy) {
                            classifier.teachMatch(line);
                        } else {
                            classifier.teachNonMatch(line);
                        }
                        taught++;
                    }
                }
                // Every listed file is counted, even one with nothing taught, so the bar reaches
                // its maximum.
                read++;
                JPB.setValue(read);
                info.setText("Patch files read: " + read + ", lines taught: " + taught);
            }
            JPB.setString("100%");
        } catch (Exception ex) {
            // Any failure, whether a marker, pattern or unreadable file, ends the whole run, and
            // the label shows how many files had been read.
            Logger.getLogger(PatchCleaner.class.getName()).log(Level.SEVERE, null, ex);
            info.setText("Error after " + read + " patch files: " + ex);
        } finally {
            try {
                // Closed in finally, so the store is released on both paths; a failure while
                // closing is ignored.
                wds.close();
            } catch (Exception ex) {
            }
        }
    }
}
