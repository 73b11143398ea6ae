/*
 * End-to-end tests that build the real dialogs, click their buttons, and read results back from
 * labels, trees and text areas found by walking the component hierarchy. Each test starts from an
 * empty working directory and writes the default config by opening a ConfigWindow. Where needed,
 * it trains the store from two small patches before analysing a small source tree. Modal option
 * panes are clicked on the event thread while the test thread polls for them, and background runs
 * are awaited by joining their threads.
 */
package telrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import net.sf.classifier4J.DefaultTokenizer;
import net.sf.classifier4J.bayesian.BayesianClassifier;
import net.sf.classifier4J.bayesian.JDBMWordsDataSource;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the windows as a user would, in the working directory that the build sets aside
 * (target/test-run), where TelriLin.Config and database/ live.
 */
public class TelriLinTest {

    static final File CONFIG = new File("TelriLin.Config");

    @Before
    public void cleanWorkingDirectory() throws Exception {
        // Removes everything the tests create, so no config, store or file from an earlier test
        // leaks into the next one.
        for (String name : new String[] {"TelriLin.Config", "database", "patches", "source"}) {
            FileUtils.deleteQuietly(new File(name));
        }
    }

    @Test
    public void configWindowWritesDefaultsSavesEditsAndCancelKeepsTheFile() throws Exception {
        // There is no config file yet, so the section is empty; constructing the window must
        // create the file with its defaults.
        assertTrue(ParseConfig.extractLanguageAndExtension().isEmpty());
        ConfigWindow window = new ConfigWindow(null, true);
        String defaults = FileUtils.readFileToString(CONFIG, "UTF-8");
        assertEquals(defaults, all(window, JTextArea.class).get(0).getText());
        // Nine default language entries, and the three diff markers that PatchCleaner reads.
        assertEquals(9, ParseConfig.extractLanguageAndExtension().size());
        assertEquals(Arrays.asList("Start = +++", "Add = +", "Remove = -"), ParseConfig.extractDiffs());

        window = new ConfigWindow(null, true);
        all(window, JTextArea.class).get(0).setText("edited");
        button(window, "CANCEL").doClick();
        assertEquals(defaults, FileUtils.readFileToString(CONFIG, "UTF-8"));

        window = new ConfigWindow(null, true);
        // Only two entries survive: "no entry" has no "=", and "A = b = c" splits into three
        // parts. The cleaning dialog therefore lists just Go and C, in file order.
        String edited = "[LanguageExtensions]\nGo = go\nno entry\nA = b = c\nC = c\n[/LanguageExtensions]\n";
        all(window, JTextArea.class).get(0).setText(edited);
        // Queued on the event thread because SAVE shows a modal notice, which would block a direct
        // click; the test thread polls for the notice instead.
        EventQueue.invokeLater(button(window, "SAVE")::doClick);
        JOptionPane notice = waitFor(JOptionPane.class);
        assertTrue(notice.getMessage().toString().contains("restart"));
        EventQueue.invokeAndWait(() -> button(notice, "OK").doClick());
        assertEquals(edited, FileUtils.readFileToString(CONFIG, "UTF-8"));

        JComboBox languages = all(new CleaningWindow(null, true), JComboBox.class).get(0);
        assertEquals(2, languages.getItemCount());
        assertEquals("Go", languages.getItemAt(0));
        assertEquals("C", languages.getItemAt(1));

        // A failed save is reported and keeps the dialog open; an unreadable file cannot be saved over.
        ConfigWindow failing = new ConfigWindow(null, true);
        // Replacing the file with a directory makes writing it fail.
        CONFIG.delete();
        CONFIG.mkdir();
        EventQueue.invokeLater(button(failing, "SAVE")::doClick);
        JOptionPane failure = waitFor(JOptionPane.class);
        assertTrue(failure.getMessage().toString().contains("could not be saved"));
        EventQueue.invokeAndWait(() -> button(failure, "OK").doClick());
        assertTrue(failing.isDisplayable());

        ConfigWindow[] unreadable = new ConfigWindow[1];
        // The constructor shows a modal warning, so it runs on the event thread; the empty
        // invokeAndWait below waits until it has finished and filled the array.
        EventQueue.invokeLater(() -> unreadable[0] = new ConfigWindow(null, true));
        JOptionPane warning = waitFor(JOptionPane.class);
        assertTrue(warning.getMessage().toString().contains("could not be read"));
        EventQueue.invokeAndWait(() -> button(warning, "OK").doClick());
        EventQueue.invokeAndWait(() -> { });
        assertFalse(button(unreadable[0], "SAVE").isEnabled());
    }

    @Test
    public void cleanPatchesTeachesRemovedLinesAsBuggyAndAddedLinesAsClean() throws Exception {
        // Writes the default config, so the C extension and the diff markers exist.
        new ConfigWindow(null, true);
        // Four lines are taught: calc.c's removed and added if lines, and util.c's strcpy and
        // strncpy lines.
        assertEquals("Patch files read: 2, lines taught: 4", train("C", writePatches()));

        JDBMWordsDataSource wds = new JDBMWordsDataSource("./database/");
        wds.open();
        BayesianClassifier classifier = new BayesianClassifier(wds, new DefaultTokenizer());
        assertTrue(classifier.isMatch(classifier.classify("if ( count = limit ) {")));
        assertFalse(classifier.isMatch(classifier.classify("if ( count == limit ) {")));
        assertTrue(classifier.isMatch(classifier.classify("strcpy ( dest ,  src ) ;")));
        // Not taught: a line matching the pattern, a change to a file of another language, the
        // old file's name line, and a file without the patch extension.
        for (String untaught : new String[] {"#define BUFFER_SIZE 10", "javaOnly wrongCall", "-- a/src/Other.java", "notPatch"}) {
            // An untaught line must score the neutral 0.5 exactly.
            assertEquals(untaught, 0.5, classifier.classify(untaught), 0.0);
        }
        wds.close();
    }

    @Test
    public void cleanPatchesWithoutDirectoryOrLanguageTeachesNothing() throws Exception {
        new ConfigWindow(null, true);
        // The label still holds its initial text, which names no directory.
        assertEquals("No Patch directory is Set", train("C", null));
        CONFIG.delete();
        // With the config deleted, no language resolves to an extension.
        assertEquals("No language is chosen", train(null, writePatches()));
        // Neither case reached the store, so no database directory exists.
        assertFalse(new File("database").exists());
    }

    @Test
    public void analysisFlagsLinesLikeTheTaughtBugsInANestedTree() throws Exception {
        new ConfigWindow(null, true);
        // Made absolute, because the tree's root name is compared with this path.
        File source = new File("source").getAbsoluteFile();
        write(new File(source, "main/java/pkg/calc.c"), "int total;\nif (count = limit) {\n  total++;\n}\n");
        write(new File(source, "main/java/pkg/deep/one.c"), "strcpy(dest, src);\n");
        write(new File(source, "other/clean.c"), "if (count == limit) {\n");
        // A .txt file is outside the C extension, so three files are scanned.
        write(new File(source, "docs/readme.txt"), "strcpy(dest, src);\n");
        MainWindow window = new MainWindow();
        all(window, JComboBox.class).get(0).setSelectedItem("C");
        EventQueue.invokeLater(button(window, "Source Root Directory")::doClick);
        JFileChooser chooser = waitFor(JFileChooser.class);
        EventQueue.invokeAndWait(() -> {
            chooser.setSelectedFile(source);
            chooser.approveSelection();
        });
        JButton start = button(window, "Start Analysing");
        // Approving the chooser enables Start Analysing on the event thread; wait until it has
        // done so.
        while (!start.isEnabled()) {
            Thread.sleep(50);
        }
        JTextArea flagged = all(window, JTextArea.class).get(0);
        JTree tree = all(window, JTree.class).get(0);

        // An untaught store flags nothing.
        analyse(start);
        // With no store yet, nothing is flagged, although the three .c files are still counted.
        assertEquals("", flagged.getText());
        assertEquals("Scanned Files:3", label(window, "Scanned Files:").getText());

        train("C", writePatches());
        analyse(start);
        // One of calc.c's four lines is flagged, giving 25%; one.c's single line is flagged,
        // giving 100%. clean.c does not appear, while its folder "other" does.
        assertEquals(Arrays.asList(source.getPath(), "main", "java", "pkg", "calc.c (25%)", "deep", "one.c (100%)", "other"), nodes(tree));
        assertTrue(flagged.getText().contains(new File(source, "main/java/pkg/calc.c") + "\n2:"));
        assertTrue(flagged.getText().contains(new File(source, "main/java/pkg/deep/one.c") + "\n1:"));

        // Ignoring lines that contain "count" drops calc.c's flagged line, so calc.c leaves both
        // the tree and the output.
        all(window, JCheckBox.class).get(0).setSelected(true);
        all(window, JTextField.class).get(0).setText("count");
        analyse(start);
        assertEquals(Arrays.asList(source.getPath(), "main", "java", "pkg", "deep", "one.c (100%)", "other"), nodes(tree));
        assertFalse(flagged.getText().contains("calc.c"));
    }

    private static File writePatches() throws Exception {
        File patches = new File("patches");
        // one.patch changes calc.c and Other.java, including a #define pair and a Java pair that
        // must not be taught; two.patch changes util.c.
        write(new File(patches, "one.patch"), "diff --git a/src/calc.c b/src/calc.c\n--- a/src/calc.c\n+++ b/src/calc.c\t2010-01-01\n"
                + "@@ -1,3 +1,3 @@\n int total = 0;\n-if (count = limit) {\n+if (count == limit) {\n-#define BUFFER_SIZE 10\n+#define BUFFER_SIZE 10\n"
                + "--- a/src/Other.java\n+++ b/src/Other.java\n@@ -1 +1 @@\n-javaOnly wrongCall\n+javaOnly wrongCall\n");
        write(new File(patches, "two.patch"), "--- a/lib/util.c\n+++ b/lib/util.c\n@@ -1 +1 @@\n-strcpy(dest, src);\n+strncpy(dest, src, size);\n");
        write(new File(patches, "notes.txt"), "+++ b/lib/util.c\n-notPatch\n");
        return patches;
    }

    /**
     * Clean Patches in a CleaningWindow, as a user would; gives the dialog's report.
     */
    private static String train(String language, File patches) throws Exception {
        CleaningWindow window = new CleaningWindow(null, true);
        all(window, JComboBox.class).get(0).setSelectedItem(language);
        if (patches != null) {
            // The directory is passed through the label text that PatchCleaner reads.
            label(window, "No Patch directory is Set").setText(patches.getAbsolutePath());
        }
        // The report label, found by its initial text before the run changes it.
        JLabel info = label(window, "----");
        button(window, "Clean Patches").doClick();
        // Waits for the cleaning thread to end, so the report is final and the buttons are enabled
        // again.
        join(PatchCleaner.class);
        assertTrue(button(window, "Clean Patches").isEnabled() && button(window, "Patch Directory").isEnabled());
        return info.getText();
    }

    private static void analyse(JButton start) throws Exception {
        start.doClick();
        join(AnalysisCenter.class);
    }

    private static void join(Class<? extends Thread> type) throws Exception {
        // Finds live threads of the given type; a thread that has already ended is not listed and
        // needs no wait. Each join waits at most a minute.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (type.isInstance(thread)) {
                thread.join(60000);
            }
        }
    }

    private static List<String> nodes(JTree tree) {
        List<String> names = new ArrayList<String>();
        for (Object node : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration())) {
            names.add(node.toString());
        }
        return names;
    }

    private static void write(File file, String text) throws Exception {
        FileUtils.writeStringToFile(file, text, "UTF-8");
    }

    private static <T extends Component> T waitFor(Class<T> type) throws Exception {
        // Up to 200 polls, 50 ms apart, which is about 10 seconds, for a showing window that
        // contains the component.
        for (int tries = 0; tries < 200; tries++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && !all(window, type).isEmpty()) {
                    return all(window, type).get(0);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static JButton button(Container parent, String text) {
        for (JButton button : all(parent, JButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static JLabel label(Container parent, String text) {
        for (JLabel label : all(parent, JLabel.class)) {
            // Matched by prefix, so "Scanned Files:" finds the label whatever count follows it.
            if (label.getText().startsWith(text)) {
                return label;
            }
        }
        throw new AssertionError("no label " + text);
    }

    /**
     * Searches depth-first through nested containers, so components inside panels, scroll panes
     * and the root pane are found, in the order getComponents lists them.
     */
    private static <T extends Component> List<T> all(Container parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : parent.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type));
            }
        }
        return found;
    }
}
