package net.dallefen.dtp;

/**
 * Stand-in for the maker's InDesign bridge (see InDesign): hands out the InDesign of a version.
 */
public class DtpApplicationFactory {

    public static InDesign createInDesign(String version) {
        return new InDesign(version);
    }
}
