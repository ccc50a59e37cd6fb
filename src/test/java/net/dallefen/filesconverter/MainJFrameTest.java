/*
 * Drives the converter's main window end to end, as a user would, with JUnit running the tests in
 * their Order and each test building on the state the earlier ones left in the shared static frame
 * and temp folder. The presets fetched in test 2 are what test 3 expects in each definition, and
 * the watch folder added in test 4 is what test 5 expects to survive a restart. The User helper
 * starts the program, waits for windows and answers choosers and dialogs.
 */
package net.dallefen.filesconverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The main window, started through App.main and driven as a user would, one job after another.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainJFrameTest {

    private static final List<String> PRESETS = List.of("[High Quality Print]", "[PDF_X-4]", "[Smallest File Size]");

    private static File folder;
    private static MainJFrame frame;

    @BeforeAll
    static void start() throws Exception {
        // Clears the trial store and installs the trial today (0 days ago), so start-up finds a
        // running trial.
        User.licence(0);
        // Deleting the ini makes the program start with no saved definitions, scripts or watch
        // folders.
        new File(InDFilesCnv.getJarFolder(), "InDFilesCnv.ini").delete();
        folder = Files.createTempDirectory("main").toFile();
        // A frame named MainForm with these bounds is saved in the session store, so the main
        // window restores them when it opens; test 1 checks this.
        JFrame left = new JFrame();
        left.setName("MainForm");
        left.setBounds(120, 80, 900, 700);
        App.SESSION_STOREGE.save(left);
        App.main(new String[0]);
        frame = User.await(MainJFrame.class, null);
    }

    /**
     * Shows the finish dialog's log and closes it with OK.
     */
    private static String finish() throws Exception {
        JDialog dialog = User.await(FinishJDialog.class, null);
        String log = User.await(JTextArea.class, "jTextAreaLog").getText();
        User.click("jButtonOK");
        // Polls for up to 100 × 50 ms, which is 5 seconds, for the dialog to be disposed after OK.
        for (int i = 0; i < 100 && dialog.isDisplayable(); i++) {
            Thread.sleep(50);
        }
        // Runs after the windowClosed that disposing posted.
        User.onEdt(() -> null);
        assertFalse(dialog.isDisplayable());
        return log;
    }

    @Test
    @Order(1)
    void opensWhereItWasLeft() {
        assertEquals(new Rectangle(120, 80, 900, 700), frame.getBounds());
    }

    @Test
    @Order(2)
    void fetchesThePdfPresetsFromInDesign() throws Exception {
        User.click("jButtonPresets");
        JTable defs = User.await(JTable.class, "jTableDefs");
        // Column 1's editor wraps the preset combo box, and it is read on the event thread so the
        // read does not race the Swing updates.
        JComboBox<?> presets = User.onEdt(() -> (JComboBox<?>) ((DefaultCellEditor) defs.getColumnModel().getColumn(1).getCellEditor()).getComponent());
        assertEquals(PRESETS.size(), presets.getItemCount());
        for (int i = 0; i < PRESETS.size(); i++) {
            assertEquals(PRESETS.get(i), presets.getItemAt(i));
        }
    }

    @Test
    @Order(3)
    void convertsTheSelectedFilesAndShowsTheLog() throws Exception {
        File out = new File(folder, "out");
        File script = new File(folder, "after.jsx");
        File a = new File(folder, "a.indd");
        File b = new File(folder, "日本語.indd");
        // The files are left empty, since the test only checks their paths in the data sent.
        for (File file : new File[] {script, a, b}) {
            file.createNewFile();
        }
        out.mkdir();
        User.click("jButtonAddDef");
        User.choose(out);
        User.click("jButtonAddDef");
        User.choose(out);
        User.click("jButtonAddScript");
        User.choose(script);
        // Approving the selected files starts the conversion, which ends in the finish dialog.
        User.click("jButtonSelect");
        User.choose(a, b);

        FinishJDialog dialog = User.await(FinishJDialog.class, null);
        User.onEdt(() -> {
            dialog.setBounds(30, 40, 720, 320);
            return null;
        });
        assertEquals("変換が完了しました", finish());
        // SENT is the JSON file the program last handed to InDesign.
        InDFilesData sent = InDFilesCnv.mapper.readValue(User.SENT, InDFilesData.class);
        assertEquals(List.of(a.getPath(), b.getPath()), sent.getSrcFiles());
        Map<String, String> def = Map.of("format", "PDF", "pdfPreset", PRESETS.get(0), "outputFolder", out.getPath());
        assertEquals(List.of(def, def), sent.getDefs());
        assertEquals(List.of(script.getPath()), sent.getScriptFiles());
        // The finish dialog saved the layout it was left in when it closed.
        JDialog probe = new JDialog();
        probe.setName("FinishForm");
        App.SESSION_STOREGE.restore(probe);
        assertEquals(new Rectangle(30, 40, 720, 320), probe.getBounds());
    }

    @Test
    @Order(4)
    void convertsEachFileThatComesIntoAWatchFolderOnce() throws Exception {
        File watch = new File(folder, "watch");
        watch.mkdir();
        User.click("jButtonAddWatch");
        User.choose(watch);
        User.click("jToggleButtonWatch");
        File doc = new File(watch, "new.indd");
        doc.createNewFile();
        String call = ", " + doc.getPath() + "]";
        for (int i = 0; i < 100 && !User.err().contains(call); i++) {
            Thread.sleep(50);
        }
        // Waits longer, so that a second conversion of the same file would also show up in the log
        // before the count.
        Thread.sleep(1500);
        // With limit -1, splitting on the marker gives one more part than it has occurrences; for
        // example, "x, p] y" splits into 2 parts, which means 1 call.
        assertEquals(1, User.err().split(java.util.regex.Pattern.quote(call), -1).length - 1);

        User.click("jToggleButtonWatch");
        assertEquals("変換が完了しました", finish());
        assertEquals(List.of(watch.getPath()), InDFilesCnv.mapper.readValue(User.SENT, InDFilesData.class).getWatchFolders());
    }

    @Test
    @Order(5)
    void keepsTheSettingsAcrossARestart() throws Exception {
        User.onEdt(() -> {
            User.find(frame, JComboBox.class, "jComboBoxVersion").get(0).setSelectedItem("InDesign2024");
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // Lets the events that closing posted run before displayability is checked.
        User.onEdt(() -> null);
        assertFalse(frame.isDisplayable());

        InDFilesData ini = MainJFrame.loadIniData();
        assertEquals("InDesign2024", ini.getIndesignVersion());
        assertEquals(PRESETS, ini.getPdfPresets());
        assertEquals(2, ini.getDefs().size());
        assertEquals(1, ini.getScriptFiles().size());
        assertEquals(List.of(new File(folder, "watch").getPath()), ini.getWatchFolders());

        // The new frame is built on the event thread from the ini written when the old frame
        // closed.
        MainJFrame again = User.onEdt(MainJFrame::new);
        assertEquals("InDesign2024", User.find(again, JComboBox.class, "jComboBoxVersion").get(0).getSelectedItem());
        assertEquals(2, User.find(again, JTable.class, "jTableDefs").get(0).getRowCount());
        assertEquals(1, User.find(again, JList.class, "jListScripts").get(0).getModel().getSize());
        assertEquals(1, User.find(again, JList.class, "jListWatch").get(0).getModel().getSize());
    }
}
