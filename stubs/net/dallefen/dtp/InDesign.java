package net.dallefen.dtp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for the maker's bridge to InDesign, a host program that does not run here. A script is
 * run by Rhino instead, with app.pdfExportPresets taken from the *.joboptions files in the folder
 * that the system property indesign.presets names, and arguments bound to the list given. Each call
 * prints one line to standard error, so a run shows what InDesign was asked to do.
 */
public class InDesign {

    private final String name;

    InDesign(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String doScript(String script) throws JsxScriptException {
        System.err.println(name + " doScript: " + script.replace('\n', ' '));
        return run(script, "script", new ArrayList<>());
    }

    public void doScript(File script, List<Object> arguments) throws JsxScriptException {
        System.err.println(name + " doScript: " + script + " " + arguments);
        try {
            run(Files.readString(script.toPath(), StandardCharsets.UTF_8), script.getName(), arguments);
        } catch (IOException ex) {
            throw new JsxScriptException(ex.toString());
        }
    }

    private static String run(String script, String sourceName, List<Object> arguments) throws JsxScriptException {
        Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            List<Object> presets = new ArrayList<>();
            for (String preset : presetNames()) {
                Scriptable p = cx.newObject(scope);
                p.put("name", p, preset);
                presets.add(p);
            }
            Scriptable app = cx.newObject(scope);
            app.put("pdfExportPresets", app, cx.newArray(scope, presets.toArray()));
            scope.put("app", scope, app);
            scope.put("arguments", scope, cx.newArray(scope, arguments.toArray()));
            return Context.toString(cx.evaluateString(scope, script, sourceName, 1, null));
        } catch (RhinoException ex) {
            throw new JsxScriptException(ex.getMessage());
        } finally {
            Context.exit();
        }
    }

    private static List<String> presetNames() {
        List<String> names = new ArrayList<>();
        String folder = System.getProperty("indesign.presets");
        File[] files = folder == null ? null : new File(folder).listFiles((dir, n) -> n.endsWith(".joboptions"));
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                names.add(f.getName().substring(0, f.getName().length() - ".joboptions".length()));
            }
        }
        return names;
    }
}
