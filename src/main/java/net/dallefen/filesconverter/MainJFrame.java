/*
 * A Swing window that edits the conversion settings (InDesign version, PDF presets, rows of
 * format, preset and output folder, script files and watch folders) and runs conversions through
 * InDFilesCnv. The preset query, the file conversion and the start of watching each first write
 * the screen to the settings file with saveIniData. Every action reads the definitions through
 * getDefs and the lists through getListItems at the moment it runs. Choosing files makes one
 * doSelectFiles call and shows its result. The watch toggle creates one InDFilesCnv that a Swing
 * timer reuses every second to convert each new file in the watch folders once, until the toggle
 * is released and doWatchStop reports the result.
 */
package net.dallefen.filesconverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import net.dallefen.dtp.JsxScriptException;

/**
 * メイン画面。変換定義、スクリプトファイル、監視フォルダを設定し、ファイル選択変換と監視フォルダ変換を実行します。
 * The settings are kept in InDFilesCnv.ini beside the jar, and the layout is saved through
 * App.SESSION_STOREGE when the window is disposed.
 */
public class MainJFrame extends javax.swing.JFrame {

    /**
     * Settings file read by loadIniData and written by saveIniData. It is resolved once, when the
     * class loads, inside the folder that InDFilesCnv.getJarFolder reports.
     */
    private static final File INI_FILE = new File(InDFilesCnv.getJarFolder(), "InDFilesCnv.ini");
    /**
     * Items of the version combo in display order. With no saved version the first one,
     * App.LATEST_INDESIGN_VERSION, stays selected, since a combo built from an array selects its
     * first item.
     */
    private static final String[] VERSIONS = {App.LATEST_INDESIGN_VERSION, "InDesign2024", "InDesign2023", "InDesign2022"};
    /**
     * Formats a definition row may take. The first is the format of each new row, and the whole
     * array is the choice offered by the first table column.
     */
    private static final String[] FORMATS = {"PDF", "IDML", "JPEG", "PNG"};
    /** The keys of each definition, in the order of the table's columns. */
    private static final String[] DEF_KEYS = {"format", "pdfPreset", "outputFolder"};

    /**
     * Texts of the labels, buttons, column titles and the finish message, each looked up by key.
     */
    private final java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("net/dallefen/filesconverter/resources/MainJFrame"); // NOI18N
    /**
     * Preset names last read from InDesign or from the settings. They are saved again and give new
     * rows their first preset, and the list stays empty until one of these fills it.
     */
    private List<String> pdfPresets = new ArrayList<>();

    // 監視中の状態
    private Timer watchTimer;
    /**
     * Created when watching starts and reused by every timer tick and by doWatchStop, so one watch
     * session goes through a single instance.
     */
    private InDFilesCnv watchCnv;
    /**
     * Files prepared by makePreFiles, looked up by the keys "json", "error" and "jsx" for each
     * file converted.
     */
    private Map<String, File> watchFiles;
    /**
     * Every file already handed to the converter in this watch session. A fresh set is made at
     * each start, so after a restart the folders' files are converted again.
     */
    private Set<File> convertedFiles;

    /**
     * Creates new form MainJFrame with the saved settings.
     */
    public MainJFrame() {
        // The widgets must exist before setIniData fills them with the saved values.
        initComponents();
        try {
            setIniData(loadIniData());
        } catch (IOException ex) {
            // An unreadable settings file is only logged, and the window starts with the defaults.
            Logger.getLogger(MainJFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelVersion = new javax.swing.JLabel();
        jComboBoxVersion = new javax.swing.JComboBox<>();
        jButtonPresets = new javax.swing.JButton();
        jLabelDefs = new javax.swing.JLabel();
        jScrollPaneDefs = new javax.swing.JScrollPane();
        jTableDefs = new javax.swing.JTable();
        jComboBoxPreset = new javax.swing.JComboBox<>();
        jButtonAddDef = new javax.swing.JButton();
        jButtonRemoveDef = new javax.swing.JButton();
        jLabelScripts = new javax.swing.JLabel();
        jScrollPaneScripts = new javax.swing.JScrollPane();
        jListScripts = new javax.swing.JList<>();
        jButtonAddScript = new javax.swing.JButton();
        jButtonRemoveScript = new javax.swing.JButton();
        jLabelWatch = new javax.swing.JLabel();
        jScrollPaneWatch = new javax.swing.JScrollPane();
        jListWatch = new javax.swing.JList<>();
        jButtonAddWatch = new javax.swing.JButton();
        jButtonRemoveWatch = new javax.swing.JButton();
        jButtonSelect = new javax.swing.JButton();
        jToggleButtonWatch = new javax.swing.JToggleButton();

        // DISPOSE_ON_CLOSE makes windowClosed fire, where the settings and the session are saved.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("Form.title")); // NOI18N
        // SessionStorage keys saved state by component name.
        setName("MainForm"); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jLabelVersion.setText(bundle.getString("jLabelVersion.text")); // NOI18N
        jLabelVersion.setName("jLabelVersion"); // NOI18N

        // The version items come from VERSIONS rather than the bundle, so they are saved and
        // passed to InDFilesCnv as these exact strings.
        jComboBoxVersion.setModel(new DefaultComboBoxModel<>(VERSIONS));
        jComboBoxVersion.setName("jComboBoxVersion"); // NOI18N

        jButtonPresets.setText(bundle.getString("jButtonPresets.text")); // NOI18N
        jButtonPresets.setName("jButtonPresets"); // NOI18N
        jButtonPresets.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPresetsActionPerformed(evt);
            }
        });

        jLabelDefs.setText(bundle.getString("jLabelDefs.text")); // NOI18N
        jLabelDefs.setName("jLabelDefs"); // NOI18N

        jScrollPaneDefs.setName("jScrollPaneDefs"); // NOI18N

        // The rows are held as Strings in DEF_KEYS order, and the table starts with none. getDefs,
        // setIniData and the add and remove handlers cast this model to DefaultTableModel, so it
        // must stay of that class.
        jTableDefs.setModel(new DefaultTableModel(new Object[][] {}, new String[] {
            bundle.getString("jTableDefs.columnModel.title0"), // NOI18N
            bundle.getString("jTableDefs.columnModel.title1"), // NOI18N
            bundle.getString("jTableDefs.columnModel.title2") // NOI18N
        }));
        jTableDefs.setName("jTableDefs"); // NOI18N
        // Format cells are edited through a combo of FORMATS, so an edit can only pick one of
        // those four values.
        jTableDefs.getColumnModel().getColumn(0).setCellEditor(new javax.swing.DefaultCellEditor(new javax.swing.JComboBox<>(FORMATS)));
        // The preset column offers the presets of the settings.
        jComboBoxPreset.setName("jComboBoxPreset"); // NOI18N
        // This one combo serves every row, so replacing its model in setPdfPresets changes the
        // choice for all rows at once. Values already in cells stay as they are.
        jTableDefs.getColumnModel().getColumn(1).setCellEditor(new javax.swing.DefaultCellEditor(jComboBoxPreset));
        jScrollPaneDefs.setViewportView(jTableDefs);

        jButtonAddDef.setText(bundle.getString("jButtonAddDef.text")); // NOI18N
        jButtonAddDef.setName("jButtonAddDef"); // NOI18N
        jButtonAddDef.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddDefActionPerformed(evt);
            }
        });

        jButtonRemoveDef.setText(bundle.getString("jButtonRemoveDef.text")); // NOI18N
        jButtonRemoveDef.setName("jButtonRemoveDef"); // NOI18N
        jButtonRemoveDef.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveDefActionPerformed(evt);
            }
        });

        jLabelScripts.setText(bundle.getString("jLabelScripts.text")); // NOI18N
        jLabelScripts.setName("jLabelScripts"); // NOI18N

        jScrollPaneScripts.setName("jScrollPaneScripts"); // NOI18N

        // The script and watch lists hold path strings in a DefaultListModel, which getListItems,
        // removeSelected and the add handlers cast to.
        jListScripts.setModel(new DefaultListModel<>());
        jListScripts.setName("jListScripts"); // NOI18N
        jScrollPaneScripts.setViewportView(jListScripts);

        jButtonAddScript.setText(bundle.getString("jButtonAddScript.text")); // NOI18N
        jButtonAddScript.setName("jButtonAddScript"); // NOI18N
        jButtonAddScript.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddScriptActionPerformed(evt);
            }
        });

        jButtonRemoveScript.setText(bundle.getString("jButtonRemoveScript.text")); // NOI18N
        jButtonRemoveScript.setName("jButtonRemoveScript"); // NOI18N
        jButtonRemoveScript.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveScriptActionPerformed(evt);
            }
        });

        jLabelWatch.setText(bundle.getString("jLabelWatch.text")); // NOI18N
        jLabelWatch.setName("jLabelWatch"); // NOI18N

        jScrollPaneWatch.setName("jScrollPaneWatch"); // NOI18N

        // Same model class as the script list, for the same casts.
        jListWatch.setModel(new DefaultListModel<>());
        jListWatch.setName("jListWatch"); // NOI18N
        jScrollPaneWatch.setViewportView(jListWatch);

        jButtonAddWatch.setText(bundle.getString("jButtonAddWatch.text")); // NOI18N
        jButtonAddWatch.setName("jButtonAddWatch"); // NOI18N
        jButtonAddWatch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAddWatchActionPerformed(evt);
            }
        });

        jButtonRemoveWatch.setText(bundle.getString("jButtonRemoveWatch.text")); // NOI18N
        jButtonRemoveWatch.setName("jButtonRemoveWatch"); // NOI18N
        jButtonRemoveWatch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRemoveWatchActionPerformed(evt);
            }
        });

        jButtonSelect.setText(bundle.getString("jButtonSelect.text")); // NOI18N
        jButtonSelect.setName("jButtonSelect"); // NOI18N
        jButtonSelect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSelectActionPerformed(evt);
            }
        });

        jToggleButtonWatch.setText(bundle.getString("jToggleButtonWatch.text")); // NOI18N
        jToggleButtonWatch.setName("jToggleButtonWatch"); // NOI18N
        jToggleButtonWatch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonWatchActionPerformed(evt);
            }
        });

        // Horizontally, the three list panes share one column that widens with the window. The six
        // add and remove buttons share the column to its right at equal widths, and the select and
        // watch buttons sit at the bottom right.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelVersion)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxVersion, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonPresets))
                    .addComponent(jLabelDefs)
                    .addComponent(jLabelScripts)
                    .addComponent(jLabelWatch)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPaneDefs, javax.swing.GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
                            .addComponent(jScrollPaneScripts)
                            .addComponent(jScrollPaneWatch))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(jButtonAddDef, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonRemoveDef, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonAddScript, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonRemoveScript, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonAddWatch, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonRemoveWatch, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButtonSelect)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jToggleButtonWatch)))
                .addContainerGap())
        );
        // Vertically, the version row, definitions, scripts, watch folders and the bottom buttons
        // stack 18 pixels apart. Each pane starts 150 or 100 high and can grow, with its add and
        // remove buttons stacked beside its top.
        layout.setVerticalGroup(
            layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelVersion)
                    .addComponent(jComboBoxVersion, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonPresets))
                .addGap(18, 18, 18)
                .addComponent(jLabelDefs)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneDefs, javax.swing.GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAddDef)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveDef)))
                .addGap(18, 18, 18)
                .addComponent(jLabelScripts)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneScripts, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAddScript)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveScript)))
                .addGap(18, 18, 18)
                .addComponent(jLabelWatch)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPaneWatch, javax.swing.GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAddWatch)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonRemoveWatch)))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonSelect)
                    .addComponent(jToggleButtonWatch))
                .addContainerGap()
        );

        // Sizes the window to the preferred sizes set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonPresetsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonPresetsActionPerformed
        // The settings on screen are written before InDesign is queried, even if the query then
        // fails.
        saveIniData();
        try {
            // Asks InDesign of the selected version for its PDF preset names and makes them the
            // choice of the preset column. A failed query is shown as a warning, and the old list
            // stays.
            setPdfPresets(Arrays.asList(new InDFilesCnv(getIndesignVersion()).getPdfPresetNames()));
        } catch (JsxScriptException ex) {
            showMessage(ex);
        }
    }//GEN-LAST:event_jButtonPresetsActionPerformed

    private void jButtonAddDefActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddDefActionPerformed
        // A new definition starts as PDF with the first preset, into the output folder chosen.
        for (File folder : chooseFiles(JFileChooser.DIRECTORIES_ONLY, false)) {
            // With no preset known yet, the row gets an empty preset string, which the cell keeps
            // until one is chosen.
            String preset = pdfPresets.isEmpty() ? "" : pdfPresets.get(0);
            ((DefaultTableModel) jTableDefs.getModel()).addRow(new Object[] {FORMATS[0], preset, folder.getPath()});
        }
    }//GEN-LAST:event_jButtonAddDefActionPerformed

    private void jButtonRemoveDefActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveDefActionPerformed
        // getSelectedRow is -1 with no selection, and then nothing is removed. When several rows
        // are selected, only the first one goes.
        int row = jTableDefs.getSelectedRow();
        if (row >= 0) {
            ((DefaultTableModel) jTableDefs.getModel()).removeRow(row);
        }
    }//GEN-LAST:event_jButtonRemoveDefActionPerformed

    private void jButtonAddScriptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddScriptActionPerformed
        // Single selection, so each click appends at most one script path. A path already in the
        // list is appended again.
        for (File file : chooseFiles(JFileChooser.FILES_ONLY, false)) {
            ((DefaultListModel<String>) jListScripts.getModel()).addElement(file.getPath());
        }
    }//GEN-LAST:event_jButtonAddScriptActionPerformed

    private void jButtonRemoveScriptActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveScriptActionPerformed
        removeSelected(jListScripts);
    }//GEN-LAST:event_jButtonRemoveScriptActionPerformed

    private void jButtonAddWatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonAddWatchActionPerformed
        // At most one folder per click, and duplicates are kept as entered.
        for (File folder : chooseFiles(JFileChooser.DIRECTORIES_ONLY, false)) {
            ((DefaultListModel<String>) jListWatch.getModel()).addElement(folder.getPath());
        }
    }//GEN-LAST:event_jButtonAddWatchActionPerformed

    private void jButtonRemoveWatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRemoveWatchActionPerformed
        removeSelected(jListWatch);
    }//GEN-LAST:event_jButtonRemoveWatchActionPerformed

    /**
     * 選択したファイルを変換し、結果を表示します。
     */
    private void jButtonSelectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSelectActionPerformed
        // Several files may be picked at once. Cancelling gives an empty array and returns before
        // the settings are saved.
        File[] files = chooseFiles(JFileChooser.FILES_ONLY, true);
        if (files.length == 0) {
            return;
        }
        saveIniData();
        // Example: picking /docs/a.indd and /docs/b.indd passes [/docs/a.indd, /docs/b.indd], with
        // the current definitions and script paths, to a single doSelectFiles call.
        List<String> srcFiles = new ArrayList<>();
        for (File file : files) {
            srcFiles.add(file.getPath());
        }
        try {
            // doSelectFiles returns the error file or null, which showFinish turns into the log
            // text or the finished message. An IOException, including one from reading the error
            // file, becomes a warning.
            showFinish(new InDFilesCnv(getIndesignVersion()).doSelectFiles(getDefs(), getListItems(jListScripts), srcFiles));
        } catch (IOException ex) {
            showMessage(ex);
        }
    }//GEN-LAST:event_jButtonSelectActionPerformed

    /**
     * 監視を開始または終了します。監視中は、監視フォルダで見つけたファイルを一度ずつ変換します。
     */
    private void jToggleButtonWatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonWatchActionPerformed
        // The toggle has already changed state when this runs, so selected means the user has just
        // asked to start.
        if (jToggleButtonWatch.isSelected()) {
            saveIniData();
            watchCnv = new InDFilesCnv(getIndesignVersion());
            try {
                // makePreFiles runs before doWatchStart, and its files are kept for every later
                // tick. If either call throws, the toggle is released so the next click starts
                // again, and no timer is created.
                watchFiles = watchCnv.makePreFiles(getDefs(), getListItems(jListScripts));
                watchCnv.doWatchStart(getDefs(), getListItems(jListScripts), getListItems(jListWatch));
            } catch (IOException | JsxScriptException ex) {
                // Watching does not start.
                jToggleButtonWatch.setSelected(false);
                showMessage(ex);
                return;
            }
            convertedFiles = new HashSet<>();
            // A javax.swing.Timer fires on the event thread every 1000 ms. Ticks therefore never
            // overlap each other or the button handlers, and the window waits while a conversion
            // runs.
            watchTimer = new Timer(1000, new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    convertWatchFiles();
                }
            });
            watchTimer.start();
        } else {
            // The ticks are stopped before doWatchStop runs. The definitions and lists passed to
            // it are read from the screen again at this moment.
            watchTimer.stop();
            try {
                // The result is reported as for a file selection: the error file's text or the
                // finished message.
                showFinish(watchCnv.doWatchStop(getDefs(), getListItems(jListScripts), getListItems(jListWatch)));
            } catch (IOException | JsxScriptException ex) {
                showMessage(ex);
            }
        }
    }//GEN-LAST:event_jToggleButtonWatchActionPerformed

    /**
     * 閉じる際に設定とセッション状態を保存します。
     */
    private void formWindowClosed(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosed
        // watchTimer is null if watching never started. A running timer is stopped so that no tick
        // runs after the window is gone.
        if (watchTimer != null) {
            watchTimer.stop();
        }
        // Saved on every close, including a close while watching.
        saveIniData();
        try {
            // A failure to store the layout is only logged, and closing goes on.
            App.SESSION_STOREGE.save(this);
        } catch (IOException ex) {
            Logger.getLogger(MainJFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }//GEN-LAST:event_formWindowClosed

    /**
     * 監視フォルダ内の未変換ファイルを変換します。
     */
    private void convertWatchFiles() {
        // Rescans every watch folder on each tick, in list order. The list is read from the screen
        // each time, so folders added while watching are picked up.
        for (String folder : getListItems(jListWatch)) {
            // listFiles gives null for a folder that is missing or unreadable, and that folder is
            // then skipped for this tick.
            File[] files = new File(folder).listFiles();
            for (File file : files == null ? new File[0] : files) {
                // Only regular files are taken, not subfolders. Set.add is true only the first
                // time a File is seen, so each file is converted once per session. A file is
                // marked before its conversion, so one that throws is not tried again. File
                // equality is by path, so a file replaced under the same name is not converted
                // again.
                if (file.isFile() && convertedFiles.add(file)) {
                    try {
                        // Each file is converted with the three files prepared by makePreFiles. An
                        // IOException is logged, and the scan goes on with the next file.
                        watchCnv.cnvertWatchFile(watchFiles.get("json"), watchFiles.get("error"), watchFiles.get("jsx"), file);
                    } catch (IOException ex) {
                        Logger.getLogger(MainJFrame.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }

    /**
     * 変換結果を表示します。
     * @param errorFile エラーファイル(エラーのない場合はnull)
     */
    private void showFinish(File errorFile) throws IOException {
        // The dialog is owned by this window.
        FinishJDialog dialog = new FinishJDialog(this, true);
        // The error file is read as MS932 text. With no error file, the bundle's finished text is
        // shown instead.
        dialog.setLog(errorFile != null ? InDFilesCnv.getFileContents(errorFile, "MS932") : bundle.getString("finished.text"));
        App.show(dialog);
    }

    private void showMessage(Exception ex) {
        // Shows the exception's message as a warning under the window's title.
        JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    /**
     * @return the files chosen, none when the chooser is cancelled
     */
    private File[] chooseFiles(int selectionMode, boolean multiSelection) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(selectionMode);
        chooser.setMultiSelectionEnabled(multiSelection);
        // Any result but approve, such as cancel or an error, gives an empty array, so the
        // callers' loops do nothing.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return new File[0];
        }
        // With single selection, the one file is wrapped in an array so every caller can loop over
        // the result the same way.
        return multiSelection ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
    }

    private static void removeSelected(javax.swing.JList<String> list) {
        // getSelectedIndex gives the lowest selected index, or -1 with none. So at most one item
        // goes per click, and an empty selection removes nothing.
        int index = list.getSelectedIndex();
        if (index >= 0) {
            ((DefaultListModel<String>) list.getModel()).remove(index);
        }
    }

    private static List<String> getListItems(javax.swing.JList<String> list) {
        // Collections.list copies the items into a new ArrayList in display order. Callers get a
        // snapshot that later edits to the list do not change.
        return Collections.list(((DefaultListModel<String>) list.getModel()).elements());
    }

    private String getIndesignVersion() {
        // The selected VERSIONS string, or the saved one that setIniData selected.
        return (String) jComboBoxVersion.getSelectedItem();
    }

    private void setPdfPresets(List<String> pdfPresets) {
        // The list is held as given. It is what saveIniData writes and where new rows take their
        // first preset from.
        this.pdfPresets = pdfPresets;
        // Rebuilding the model selects the first name, or nothing for an empty list.
        jComboBoxPreset.setModel(new DefaultComboBoxModel<>(pdfPresets.toArray(new String[0])));
    }

    /**
     * @return one map a table row, with the keys format, pdfPreset and outputFolder
     */
    private List<Map<String, String>> getDefs() {
        // A cell still being edited counts with its new value.
        if (jTableDefs.isEditing()) {
            jTableDefs.getCellEditor().stopCellEditing();
        }
        List<Map<String, String>> defs = new ArrayList<>();
        for (int row = 0; row < jTableDefs.getRowCount(); row++) {
            // A LinkedHashMap keeps the keys in DEF_KEYS order. Example: a row PDF, [PDF_X-4],
            // /out gives {format=PDF, pdfPreset=[PDF_X-4], outputFolder=/out}. An empty table
            // gives an empty list.
            Map<String, String> def = new LinkedHashMap<>();
            for (int column = 0; column < DEF_KEYS.length; column++) {
                // Cells are cast to String. Every value this class puts into the table is a
                // String: from FORMATS, the preset combo, a folder path or the settings.
                def.put(DEF_KEYS[column], (String) jTableDefs.getModel().getValueAt(row, column));
            }
            defs.add(def);
        }
        return defs;
    }

    private void setIniData(InDFilesData data) {
        // On a combo that is not editable, a saved version not among VERSIONS leaves the current
        // selection, the first item, in place.
        jComboBoxVersion.setSelectedItem(data.getIndesignVersion());
        // The saved presets become the preset column's choice without asking InDesign.
        setPdfPresets(data.getPdfPresets());
        // Rows are appended, not replaced; the constructor calls this once on the empty table. A
        // key missing from a saved definition gives a null cell.
        for (Map<String, String> def : data.getDefs()) {
            ((DefaultTableModel) jTableDefs.getModel()).addRow(new Object[] {def.get(DEF_KEYS[0]), def.get(DEF_KEYS[1]), def.get(DEF_KEYS[2])});
        }
        // Script and watch paths are appended in their saved order.
        data.getScriptFiles().forEach(((DefaultListModel<String>) jListScripts.getModel())::addElement);
        data.getWatchFolders().forEach(((DefaultListModel<String>) jListWatch.getModel())::addElement);
    }

    /**
     * 画面の設定を設定ファイルに保存します。
     */
    private void saveIniData() {
        // A new data object is built from the screen each time, so each save rewrites the file
        // from what is shown.
        InDFilesData data = new InDFilesData();
        data.setIndesignVersion(getIndesignVersion());
        data.setPdfPresets(pdfPresets);
        // getDefs also commits a cell being edited, so an edit in progress is saved too.
        data.setDefs(getDefs());
        data.setScriptFiles(getListItems(jListScripts));
        data.setWatchFolders(getListItems(jListWatch));
        try {
            // A write failure is only logged. The action that called this goes on with the values
            // on screen.
            InDFilesCnv.mapper.writeValue(INI_FILE, data);
        } catch (IOException ex) {
            Logger.getLogger(MainJFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * 設定ファイルを読み込みます(InDFilesCnvのコマンドラインと共用)。
     * @return 設定(設定ファイルのない場合は初期値)
     * @throws IOException
     */
    static InDFilesData loadIniData() throws IOException {
        // A missing file gives a default InDFilesData. A file that exists but cannot be read or
        // parsed throws IOException, which the constructor only logs.
        return INI_FILE.exists() ? InDFilesCnv.mapper.readValue(INI_FILE, InDFilesData.class) : new InDFilesData();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonAddDef;
    private javax.swing.JButton jButtonAddScript;
    private javax.swing.JButton jButtonAddWatch;
    private javax.swing.JButton jButtonPresets;
    private javax.swing.JButton jButtonRemoveDef;
    private javax.swing.JButton jButtonRemoveScript;
    private javax.swing.JButton jButtonRemoveWatch;
    private javax.swing.JButton jButtonSelect;
    /**
     * Shared editor of the preset column; setPdfPresets replaces its model.
     */
    private javax.swing.JComboBox<String> jComboBoxPreset;
    private javax.swing.JComboBox<String> jComboBoxVersion;
    private javax.swing.JLabel jLabelDefs;
    private javax.swing.JLabel jLabelScripts;
    private javax.swing.JLabel jLabelVersion;
    private javax.swing.JLabel jLabelWatch;
    private javax.swing.JList<String> jListScripts;
    private javax.swing.JList<String> jListWatch;
    private javax.swing.JScrollPane jScrollPaneDefs;
    private javax.swing.JScrollPane jScrollPaneScripts;
    private javax.swing.JScrollPane jScrollPaneWatch;
    private javax.swing.JTable jTableDefs;
    private javax.swing.JToggleButton jToggleButtonWatch;
    // End of variables declaration//GEN-END:variables
}
