package org.jdesktop.application;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the session storage of the Swing Application Framework: keeps a window's bounds
 * under its component name in the folder .VENDOR/APPLICATION of the user's home.
 */
public class SessionStorage {

    private final File folder;

    public SessionStorage(String vendor, String application) {
        folder = new File(new File(System.getProperty("user.home"), "." + vendor), application);
    }

    public void save(Component root) throws IOException {
        folder.mkdirs();
        Files.writeString(file(root).toPath(),
                root.getX() + "," + root.getY() + "," + root.getWidth() + "," + root.getHeight());
    }

    /**
     * Nothing saved, nothing restored.
     */
    public void restore(Component root) throws IOException {
        File file = file(root);
        if (file.exists()) {
            String[] b = Files.readString(file.toPath()).trim().split(",");
            root.setBounds(Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2]), Integer.parseInt(b[3]));
        }
    }

    private File file(Component root) {
        return new File(folder, root.getName());
    }
}
