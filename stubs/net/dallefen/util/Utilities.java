package net.dallefen.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Stand-in for the maker's utility library: only the member that this program calls.
 */
public class Utilities {

    /**
     * Writes the text of a resource, read in the encoding given, to a file in the same encoding.
     */
    public static void createFileByResource(InputStream resource, String encoding, File file) throws IOException {
        try (InputStream in = resource) {
            Charset charset = Charset.forName(encoding);
            Files.writeString(file.toPath(), new String(in.readAllBytes(), charset), charset);
        }
    }
}
