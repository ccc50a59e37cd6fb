package net.dallefen.dtp;

/**
 * Stand-in for the maker's InDesign bridge (see InDesign): an error raised by a script that InDesign ran.
 */
public class JsxScriptException extends Exception {

    public JsxScriptException(String message) {
        super(message);
    }
}
