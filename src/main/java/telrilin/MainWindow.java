/*
 * The main window lets the user pick a source root, which enables Start Analysing, and then start
 * a run that hands the widgets, the chosen language, the ignore pattern and three shared lists to
 * a new AnalysisCenter thread. The button's enabled state is the signal between the two sides.
 * Pressing the button disables it and clears the output, and the listener on its "enabled"
 * property fills the text area from outputFile when the button turns back on. The language list is
 * filled once from the config, and the Tools menu opens the config and patch cleaning dialogs
 * modally.
 */
package telrilin;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The program's main window: picks a source root and a language, starts an AnalysisCenter thread
 * with its widgets and opens the Config and Clean Patches dialogs.
 */
public class MainWindow extends JFrame {

    // Filled by AnalysisCenter while it runs.
    ArrayList ScannedFiles = new ArrayList();
    /**
     * Passed to every run as the same list object; unlike outputFile, it is never replaced between
     * runs.
     */
    ArrayList LinesWithBugs = new ArrayList();
    /**
     * Replaced with a fresh list on every start, so the text area never shows an older run's
     * lines; the property listener reads whichever list is current.
     */
    ArrayList outputFile = new ArrayList();

    public MainWindow() {
        initComponents();
        // Set after initComponents, so the gradient delegate replaces the default UI of the panel
        // that the layout already holds.
        jPanel1.setUI(new GradientBackground(new Color(150, 150, 150), new Color(200, 200, 200)));
        // These controls are made non-opaque so that they skip painting their own background and
        // the gradient shows through behind them.
        SourceRootDirectory.setOpaque(false);
        StartAnalysing.setOpaque(false);
        jCheckBox1.setOpaque(false);
        // Read only once, here. Languages saved later in the Config dialog appear only in a new
        // window, and with no config file the list stays empty, so getSelectedItem returns null.
        for (String language : ParseConfig.languageNames()) {
            jComboBox1.addItem(language);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new JPanel();
        SourceRootDirectory = new JButton();
        StartAnalysing = new JButton();
        jLabel1 = new JLabel();
        jComboBox1 = new JComboBox<String>();
        jTextField1 = new JTextField();
        jCheckBox1 = new JCheckBox();
        jScrollPane1 = new JScrollPane();
        FileStructure = new JTree();
        JPB = new JProgressBar();
        info = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTextArea1 = new JTextArea();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();

        // Closing this window ends the whole program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("TelriLin");

        // Icons are loaded as classpath resources from the telrilin package.
        SourceRootDirectory.setIcon(new ImageIcon(getClass().getResource("/telrilin/directory-accept-48x48.png")));
        SourceRootDirectory.setText("Source Root Directory");
        SourceRootDirectory.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                SourceRootDirectoryActionPerformed(evt);
            }
        });

        StartAnalysing.setIcon(new ImageIcon(getClass().getResource("/telrilin/document_into.png")));
        StartAnalysing.setText("Start Analysing");
        // Enabled once a source root is chosen.
        StartAnalysing.setEnabled(false);
        StartAnalysing.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                StartAnalysingActionPerformed(evt);
            }
        });
        // Fires only for changes to "enabled", in both directions; the handler ignores the change
        // to disabled.
        StartAnalysing.addPropertyChangeListener("enabled", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                StartAnalysingPropertyChange(evt);
            }
        });

        jLabel1.setFont(new Font("Lucida Grande", 0, 10));
        jLabel1.setText("Language to analyse");

        jTextField1.setFont(new Font("Lucida Grande", 0, 10));

        jCheckBox1.setFont(new Font("Lucida Grande", 0, 10));
        jCheckBox1.setText("Ignore lines with this pattern");

        // Placeholder root shown before any run has taken place.
        FileStructure.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("No source analysed")));
        jScrollPane1.setViewportView(FileStructure);

        // Lets the bar draw its string over the progress.
        JPB.setStringPainted(true);

        info.setFont(new Font("Lucida Grande", 0, 10));
        info.setText("Scanned Files:0");

        // Read-only, because it only shows the joined output of the last run.
        jTextArea1.setEditable(false);
        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jScrollPane2.setViewportView(jTextArea1);

        jMenu1.setText("Tools");

        jMenuItem1.setText("Config");
        jMenuItem1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem1ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem1);

        jMenuItem2.setText("Clean Patches");
        jMenuItem2.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        // Two columns inside the gradient panel: the controls, bar, count label and tree on the
        // left, and the flagged-lines area on the right; both widen with the window.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .add(SourceRootDirectory)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(StartAnalysing))
            .add(jPanel1Layout.createSequentialGroup()
            .add(jLabel1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jComboBox1, 0, 200, Short.MAX_VALUE))
            .add(jPanel1Layout.createSequentialGroup()
            .add(jCheckBox1)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jTextField1, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE))
            .add(JPB, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
            .add(info)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE)
            .addContainerGap())
        );
        // Vertically, the left column stacks its rows and gives the spare height to the tree,
        // while the text area spans the full height beside it.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
            .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(SourceRootDirectory)
            .add(StartAnalysing))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jLabel1)
            .add(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jCheckBox1)
            .add(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(JPB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(info)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
            .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE))
            .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The gradient panel fills the whole content pane in both directions.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame to the preferred sizes that the layout computed.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void SourceRootDirectoryActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SourceRootDirectoryActionPerformed
        JFileChooser chooser = new JFileChooser();
        // The chooser starts in the working directory, allows only directories to be picked, and
        // drops the all-files filter.
        chooser.setCurrentDirectory(new File("."));
        chooser.setDialogTitle("Pick Source Root Directory");
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        // Cancelling leaves the earlier choice and the button state as they were.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // AnalysisCenter.run reads the source root from this tooltip.
            SourceRootDirectory.setToolTipText(chooser.getSelectedFile().getPath());
            StartAnalysing.setEnabled(true);
        }
    }//GEN-LAST:event_SourceRootDirectoryActionPerformed

    private void StartAnalysingActionPerformed(ActionEvent evt) {//GEN-FIRST:event_StartAnalysingActionPerformed
        // AnalysisCenter enables the button again when it has finished.
        StartAnalysing.setEnabled(false);
        // Cleared at once, so old results vanish while the new run works.
        jTextArea1.setText("");
        // A new list, so entries held from the last run are not shown again.
        outputFile = new ArrayList();
        // Null when the combo box is empty.
        String language = ((String) jComboBox1.getSelectedItem());
        // The ignore text and the checkbox are read at this moment, so edits made during the run
        // do not affect it.
        AnalysisCenter AC = new AnalysisCenter(FileStructure, StartAnalysing, SourceRootDirectory, JPB, language, ScannedFiles, LinesWithBugs, info, outputFile, jTextField1.getText(), jCheckBox1.isSelected());
        // The run proceeds on its own thread, so this handler returns at once and the window keeps
        // repainting.
        AC.start();
    }//GEN-LAST:event_StartAnalysingActionPerformed

    /**
     * Shows the flagged lines once a run has ended, that is when Start Analysing is enabled again.
     */
    private void StartAnalysingPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_StartAnalysingPropertyChange
        // Entries are joined with nothing between them, so any line breaks must come from the
        // entries themselves. The event that disables the button leaves the text that the start
        // handler has already cleared.
        if (StartAnalysing.isEnabled()) {
            StringBuilder text = new StringBuilder();
            for (Object line : outputFile) {
                text.append(line);
            }
            jTextArea1.setText(text.toString());
        }
    }//GEN-LAST:event_StartAnalysingPropertyChange

    private void jMenuItem1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem1ActionPerformed
        // Modal: setVisible blocks here until the dialog closes.
        ConfigWindow dialog = new ConfigWindow(this, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }//GEN-LAST:event_jMenuItem1ActionPerformed

    private void jMenuItem2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jMenuItem2ActionPerformed
        // Modal like the Config dialog, so the main window takes no input while the dialog is
        // open.
        CleaningWindow dialog = new CleaningWindow(this, true);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }//GEN-LAST:event_jMenuItem2ActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Builds and shows the window on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                new MainWindow().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTree FileStructure;
    private JProgressBar JPB;
    private JButton SourceRootDirectory;
    private JButton StartAnalysing;
    private JLabel info;
    private JCheckBox jCheckBox1;
    private JComboBox jComboBox1;
    private JLabel jLabel1;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTextArea jTextArea1;
    private JTextField jTextField1;
    // End of variables declaration//GEN-END:variables
}
