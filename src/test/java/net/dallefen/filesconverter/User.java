package net.dallefen.filesconverter;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Plays the user in the tests: starts the program's modes, waits for the windows that they open
 * and answers them as a person would. System.exit on a mode's own thread ends that mode with Exit
 * instead of the JVM.
 */
final class User {

    static final class Exit extends RuntimeException {
    }

    /** The data file that the program last handed to InDesign. */
    static final File SENT = new File(System.getProperty("java.io.tmpdir"), "InDFilesCnv/InDFilesCnv.json");

    private static final String JOB = "job";
    private static final ByteArrayOutputStream err = new ByteArrayOutputStream();

    static {
        // The Preferences store takes the system root only when its .systemPrefs folder exists.
        new File(System.getProperty("java.util.prefs.systemRoot"), ".systemPrefs").mkdirs();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                if (Thread.currentThread().getName().equals(JOB)) {
                    throw new Exit();
                }
            }
        });
        PrintStream console = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (err) {
                    err.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
    }

    /**
     * @return what was printed to standard error so far, where the InDesign stand-in tells its calls
     */
    static String err() {
        synchronized (err) {
            return err.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Empties the trial's store, then installs the trial the days given ago, or not when negative.
     */
    static Preferences licence(long installedDaysAgo) throws BackingStoreException {
        Preferences prefs = Preferences.systemNodeForPackage(App.class);
        prefs.clear();
        if (installedDaysAgo >= 0) {
            prefs.putLong("installed", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(installedDaysAgo));
        }
        prefs.flush();
        return prefs;
    }

    /**
     * Starts the program with the arguments on a thread of its own, as a command line would.
     */
    static FutureTask<Void> start(String... args) {
        FutureTask<Void> job = new FutureTask<>(() -> {
            App.main(args);
            return null;
        });
        new Thread(job, JOB).start();
        return job;
    }

    /**
     * @return whether the job ended through System.exit
     */
    static boolean exited(FutureTask<Void> job) throws Exception {
        try {
            job.get(10, TimeUnit.SECONDS);
            return false;
        } catch (ExecutionException ex) {
            if (ex.getCause() instanceof Exit) {
                return true;
            }
            throw ex;
        }
    }

    /**
     * Types the text, unless null, into the message dialog shown and presses its button of the index.
     * @return the message
     */
    static String answer(String text, int button) throws Exception {
        JOptionPane pane = await(JOptionPane.class, null);
        onEdt(() -> {
            if (text != null) {
                find(pane, JTextField.class, null).get(0).setText(text);
            }
            find(pane, JButton.class, null).get(button).doClick();
            return null;
        });
        return String.valueOf(pane.getMessage());
    }

    /**
     * Selects the files in the file chooser shown and approves them.
     */
    static void choose(File... files) throws Exception {
        JFileChooser chooser = await(JFileChooser.class, null);
        onEdt(() -> {
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            } else {
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
            return null;
        });
    }

    /**
     * Clicks the button, without waiting for what it opens.
     */
    static void click(String name) throws Exception {
        SwingUtilities.invokeLater(await(AbstractButton.class, name)::doClick);
    }

    /**
     * Runs on the event thread once what was clicked before has run, or has opened a modal dialog.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * @return the first component of the type and name (any name when null) in a window shown
     */
    static <T extends Component> T await(Class<T> type, String name) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                List<T> found = window.isShowing() ? find(window, type, name) : List.of();
                if (!found.isEmpty()) {
                    return found.get(0);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getSimpleName() + " " + name + " is not shown");
    }

    static <T extends Component> List<T> find(Component root, Class<T> type, String name) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && (name == null || name.equals(root.getName()))) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(find(child, type, name));
            }
        }
        return found;
    }
}
