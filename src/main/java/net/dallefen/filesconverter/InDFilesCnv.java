/*
 * Drives InDesign conversions by writing the settings as JSON (InDFilesData) and extracting a
 * bundled jsxbin script into a temp folder, then running that script in InDesign. The script gets
 * three arguments: the JSON path, the error-file path, and either a source file path or a mode
 * word (SELECT, START, STOP). Errors collect in 変換エラー.txt beside the jar, and the methods that
 * return a file return it only when it exists. makePreFiles prepares the files once so that
 * cnvertWatchFile can then run per file. Every entry point but doWatchStop empties the temp folder
 * first.
 */
package net.dallefen.filesconverter;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dallefen.dtp.DtpApplicationFactory;
import net.dallefen.dtp.InDesign;
import net.dallefen.dtp.JsxScriptException;
import net.dallefen.util.Utilities;

/**
 * InDesignファイル変換。
 */
public class InDFilesCnv {

    /**
     * One shared mapper with indented output, configured once in an instance initializer.
     */
    static final ObjectMapper mapper = new ObjectMapper() {{
        enable(SerializationFeature.INDENT_OUTPUT);
    }};

    /**
     * Built once from the version name; every script run goes through it.
     */
    private final InDesign indesign;

    /**
     * コンストラクタ。
     * InDesignバージョンに対応したアプリケーションを生成します。
     * @param indesignVersion InDesignバージョン
     */
    public InDFilesCnv(String indesignVersion) {

        indesign = DtpApplicationFactory.createInDesign(indesignVersion);
    }

    /**
     * 変換前作業。
     */
    public Map<String, File> makePreFiles(
            List<Map<String, String>> defs, List<String> scriptFiles
    ) throws IOException {

        // InDesign用JSONファイルを生成
        File tempFolder = new File(System.getProperty("java.io.tmpdir"), "InDFilesCnv");
        if (!tempFolder.exists()) tempFolder.mkdir();
        // Clearing deletes the previous JSON and jsxbin, so the existence check below normally
        // extracts the script again on every call.
        clearFolder(tempFolder);

        // JSXファイル
        File jsxFile = new File(tempFolder, "InDFilesCnv.jsxbin");
        if (!jsxFile.exists()) {
            createJsxFile(jsxFile);
        }

        // JSONファイル
        InDFilesData data = new InDFilesData();
        data.setIndesignVersion(indesign.getName());
        data.setDefs(defs);
        data.setScriptFiles(scriptFiles);
        File dataFile = new File(tempFolder, "InDFilesCnv.json");
        // Properties left unset keep their constructor defaults, so srcFiles and watchFolders are
        // written as empty lists here.
        mapper.writerFor(InDFilesData.class).writeValue(dataFile, data);

        // エラーファイル
        File errorFile = new File(getJarFolder(), "変換エラー.txt");
        // Deleting first means the file's existence after a run points to errors from that run.
        errorFile.delete();

        // Callers hand these entries back to cnvertWatchFile as jsonFile, errorFile and jsxFile.
        Map<String, File> map = new HashMap<>();
        map.put("json", dataFile);
        map.put("error", errorFile);
        map.put("jsx", jsxFile);

        return map;

    }

    /**
     * 各ファイル変換。
     * @return エラーファイル(エラーのない場合はnull)
     */
    public File cnvertWatchFile(File jsonFile, File errorFile, File jsxFile, File srcFile) throws IOException {

        // InDesign起動
        List<Object> args = new ArrayList<>();
        // Backslashes become forward slashes, so C:\tmp\a.json is passed as C:/tmp/a.json; here
        // the third argument is the source file itself, not a mode word.
        args.add(jsonFile.getPath().replace("\\", "/"));
        args.add(errorFile.getPath().replace("\\", "/"));
        args.add(srcFile.getPath().replace("\\", "/"));

        try {
            indesign.doScript(jsxFile, args);

        } catch ( JsxScriptException ex ) {
            // Append mode keeps lines the script already wrote; the script failure then shows up
            // in the returned file like any other error.
            try (PrintWriter pwErr = new PrintWriter(new FileWriter(errorFile, true))) {
                pwErr.println(ex.getMessage());
            }
        }

        // The error file is not deleted here, so errors build up over all files converted with the
        // same map from makePreFiles.
        if (errorFile.exists()) {
            return errorFile;
        }

        return null;
    }

    /**
     * ファイル選択実行。
     * @param defs
     * @param scriptFiles
     * @param listFile
     * @return エラーファイル(エラーのない場合はnull)
     * @throws IOException
     */
    public File doSelectFiles(List<Map<String, String>> defs, List<String> scriptFiles, File listFile) throws IOException {

        // The list file's encoding is chosen from its extension by ContentsToList.
        return doSelectFiles(defs, scriptFiles, ContentsToList(listFile));

    }

    /**
     * ファイル選択実行。
     * @param defs 変換情報リスト
     * @param scriptFiles スクリプトファイルリスト
     * @param srcFiles 変換元ファイルリスト
     * @return エラーファイル(エラーのない場合はnull)
     * @throws IOException
     */
    public File doSelectFiles(List<Map<String, String>> defs, List<String> scriptFiles, List<String> srcFiles) throws IOException {

        // InDesign用JSONファイルを生成
        File tempFolder = new File(System.getProperty("java.io.tmpdir"), "InDFilesCnv");
        if (!tempFolder.exists()) tempFolder.mkdir();
        clearFolder(tempFolder);

        // JSXファイル
        File jsxFile = new File(tempFolder, "InDFilesCnv.jsxbin");
        if (!jsxFile.exists()) {
            createJsxFile(jsxFile);
        }

        // JSONファイル
        InDFilesData data = new InDFilesData();
        data.setIndesignVersion(indesign.getName());
        data.setDefs(defs);
        data.setScriptFiles(scriptFiles);
        data.setSrcFiles(srcFiles);
        File dataFile = new File(tempFolder, "InDFilesCnv.json");
        mapper.writerFor(InDFilesData.class).writeValue(dataFile, data);

        // エラーファイル
        File errorFile = new File(getJarFolder(), "変換エラー.txt");
        errorFile.delete();

        // InDesign起動
        List<Object> args = new ArrayList<>();
        args.add(dataFile.getPath().replace("\\", "/"));
        args.add(errorFile.getPath().replace("\\", "/"));
        // SELECT makes the script work through the srcFiles written to the JSON.
        args.add("SELECT");

        try {
            indesign.doScript(jsxFile, args);

        } catch ( JsxScriptException ex ) {
            try (PrintWriter pwErr = new PrintWriter(new FileWriter(errorFile, true))) {
                pwErr.println(ex.getMessage());
            }
        }

        if (errorFile.exists()) {
            return errorFile;
        }

        return null;

    }

    /**
     * 監視開始
     * @param defs 変換情報リスト
     * @param scriptFiles スクリプトファイルリスト
     * @param watchFolders 監視フォルダリスト
     * @throws IOException
     * @throws JsxScriptException
     */
    public void doWatchStart(List<Map<String, String>> defs, List<String> scriptFiles, List<String> watchFolders) throws IOException, JsxScriptException {

        // InDesign用JSONファイルを生成
        File tempFolder = new File(System.getProperty("java.io.tmpdir"), "InDFilesCnv");
        if (!tempFolder.exists()) tempFolder.mkdir();
        clearFolder(tempFolder);

        // JSXファイル
        File jsxFile = new File(tempFolder, "InDFilesCnv.jsxbin");
        if (!jsxFile.exists()) {
            createJsxFile(jsxFile);
        }

        // JSONファイル
        InDFilesData data = new InDFilesData();
        data.setIndesignVersion(indesign.getName());
        data.setDefs(defs);
        data.setScriptFiles(scriptFiles);
        data.setWatchFolders(watchFolders);
        File dataFile = new File(tempFolder, "InDFilesCnv.json");
        mapper.writerFor(InDFilesData.class).writeValue(dataFile, data);

        // エラーファイル
        File errorFile = new File(getJarFolder(), "変換エラー.txt");
        errorFile.delete();

        // InDesign起動
        List<Object> args = new ArrayList<>();
        args.add(dataFile.getPath().replace("\\", "/"));
        args.add(errorFile.getPath().replace("\\", "/"));
        args.add("START");

        // Unlike the select path, a script failure propagates as JsxScriptException and is not
        // written to the error file.
        indesign.doScript(jsxFile, args);

    }

    /**
     * 監視終了
     * @param defs 変換情報リスト
     * @param scriptFiles スクリプトファイルリスト
     * @param watchFolders 監視フォルダリスト
     * @return エラーファイル(エラーのない場合はnull)
     * @throws IOException
     * @throws JsxScriptException
     */
    public File doWatchStop(List<Map<String, String>> defs, List<String> scriptFiles, List<String> watchFolders) throws IOException, JsxScriptException {

        // InDesign用JSONファイルを生成
        File tempFolder = new File(System.getProperty("java.io.tmpdir"), "InDFilesCnv");
        // No clearFolder here, so an existing jsxbin is reused, and the START run's files are kept
        // until the JSON is overwritten below.
        if (!tempFolder.exists()) tempFolder.mkdir();

        // JSXファイル
        File jsxFile = new File(tempFolder, "InDFilesCnv.jsxbin");
        if (!jsxFile.exists()) {
            createJsxFile(jsxFile);
        }

        // JSONファイル
        InDFilesData data = new InDFilesData();
        data.setIndesignVersion(indesign.getName());
        data.setDefs(defs);
        data.setScriptFiles(scriptFiles);
        data.setWatchFolders(watchFolders);
        File dataFile = new File(tempFolder, "InDFilesCnv.json");
        mapper.writerFor(InDFilesData.class).writeValue(dataFile, data);

        // エラーファイル
        File errorFile = new File(getJarFolder(), "変換エラー.txt");

        // InDesign起動
        List<Object> args = new ArrayList<>();
        args.add(dataFile.getPath().replace("\\", "/"));
        args.add(errorFile.getPath().replace("\\", "/"));
        args.add("STOP");

        indesign.doScript(jsxFile, args);

        return (errorFile.exists()) ? errorFile : null;

    }

    /**
     * フォルダ内ファイル全削除。
     */
    private static File clearFolder(File folder) {
        // listFiles gives null when the path is not a readable directory; only direct children are
        // deleted, and failed deletions are ignored.
        File[] listFiles = folder.listFiles();
        if (listFiles != null) {
            for (File f : listFiles) {
                f.delete();
            }
        }
        return folder;
    }

    /**
     * JSXファイル作成。
     */
    private File createJsxFile(File jsxFile) throws IOException {
        // The resource path is relative to this class's package, i.e.
        // net/dallefen/filesconverter/resources/InDFilesCnv.jsxbin.
        InputStream jsxResource = getClass().getResourceAsStream("resources/" + jsxFile.getName());
        Utilities.createFileByResource(jsxResource, "UTF-8", jsxFile);
        // The extracted script is removed when the JVM exits normally.
        jsxFile.deleteOnExit();
        return jsxFile;
    }

    /**
     * PDFプリセット名を取得します。
     * @return プリセット名配列
     */
    public String[] getPdfPresetNames() throws JsxScriptException{
        // The script joins the preset names with commas, so InDesign returns them as a single
        // string.
        String scr =
          "function getPdfPresets() {"  + "\n"
        + "var idPdfPresets = app.pdfExportPresets;"  + "\n"
        + "var presets = [];"  + "\n"
        + "for (var i = 0;i < idPdfPresets.length; i++) {"  + "\n"
        + "var idPdfPreset = idPdfPresets[i];"  + "\n"
        + "presets.push(idPdfPreset.name);"  + "\n"
        + "}"  + "\n"
        + "return presets;"  + "\n"
        + "}"  + "\n"
        + "getPdfPresets().join(',');";
        // A preset name containing a comma is split into two entries, and an empty result yields
        // one empty string.
        return indesign.doScript(scr).split(",");
    }

    /**
     * ファイルの中身を読み込み、改行区切りのテキストとして返します。
     * @param file
     * @param encode
     * @return
     * @throws IOException
     */
    public static String getFileContents(File file, String encode) throws IOException {
        // Every line ends with CRLF whatever the file used, and an empty file yields "".
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(
                             new InputStreamReader(new FileInputStream(file), encode))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line)
                  .append("\r\n");
            }
        }
        return sb.toString();
    }

    /**
     * ファイルの中身を読み込み、リストとして返します。
     * ただし、以下の場合は文字コードを調整します。
     *   - .tsvはUTF-8
     *   - .txtはUTF-16(リトルエンディアン)
     *   - 上記以外はMS932
     * @param file
     * @return
     * @throws IOException
     */
    private static List<String> ContentsToList(File file) throws IOException {
        String nm = file.getName().toLowerCase();
        String encode;
        // For example list.tsv is read as UTF-8, list.txt as little-endian UTF-16
        // ("UnicodeLittle"), and list.csv as MS932.
        if (nm.endsWith(".tsv")) {
            encode = "UTF-8";
        } else if (nm.endsWith(".txt")) {
            encode = "UnicodeLittle";
        } else {
            encode = "MS932";
        }

        List<String> list = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(
                             new InputStreamReader(new FileInputStream(file), encode))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Every line is kept, blank ones included.
                list.add(line);
            }
        }
        return list;
    }

    /**
     * このjarが存在するフォルダを取得します。
     * @return
     */
    public static File getJarFolder() {
        try {
            // From a jar this is the jar's folder; from a classes directory it is that directory's
            // parent.
            return getApplicationPath(InDFilesCnv.class).toFile().getParentFile();
        } catch (UnsupportedOperationException ex) {
            // toFile throws this when the location is not on the default file system, and the Java
            // home folder is used instead.
            return new File(System.getProperty("java.home"));
        } catch (URISyntaxException ex) {
            throw new RuntimeException(ex.getMessage());
        }
    }

    public static Path getApplicationPath(Class<?> cls) throws URISyntaxException {
        return Paths.get(cls.getProtectionDomain().getCodeSource().getLocation().toURI());
    }


    /**
     * メインメソッド。
     * 引数に変換元ファイルリストを指定して変換を実行します。
     * @param args
     */
    public static void main(String[] args) throws JsxScriptException, IOException {

        // 設定ファイルからjsonとリストを取得(MainJFrameと共用)
        InDFilesData iniData = MainJFrame.loadIniData();
        List<Map<String, String>> defs = iniData.getDefs();
        List<String> scriptFiles = iniData.getScriptFiles();
        InDFilesCnv cnv = new InDFilesCnv(iniData.getIndesignVersion());

        // Exactly one argument is accepted; from App it is already lowercased.
        if(args.length==1) { // 引数あり
            // 引数は変換元ファイルリストを指す
            File listFile = new File(args[0]);
            File errFile = cnv.doSelectFiles(defs, scriptFiles, listFile);
            if (errFile != null) {
                // The error file is read back as MS932.
                System.out.println(getFileContents(errFile, "MS932"));
            }
        } else {
            System.out.println("引数を指定してください。例：変換元ファイルリスト.csv");
        }
    }
}
