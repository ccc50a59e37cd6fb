/*
 * Tests of App.main's command-line modes: conversion from a list file, install, the trial check,
 * regist and unregist. Each test sets the licence state through User.licence and starts a mode. It
 * then asserts, in order, the messages User.answer returns and whether the run ended. Conversions
 * are checked through the data read back from User.SENT.
 */
package net.dallefen.filesconverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import net.dallefen.auth.AuthenticationImpl;

import org.junit.jupiter.api.Test;

/**
 * The command-line modes, each started through App.main as a user's command line starts it.
 */
class CommandLineTest {

    /**
     * Reads the stored authentication state with a limit of 30, matching the 30-day message that
     * checkStopsAStartUnlessInTheTrial expects.
     */
    private static AuthenticationImpl.Auth check() {
        return new AuthenticationImpl(App.class).check(30, App.LATEST_INDESIGN_VERSION);
    }

    /**
     * @return a list file of one document, in a folder with a lowercase path as App passes it on
     */
    private static String listFile() throws Exception {
        // A fresh temporary folder on each call, so tests do not share list files.
        Path file = Files.createTempDirectory("list").resolve("list.csv");
        Files.write(file, List.of("/docs/a.indd"), Charset.forName("MS932"));
        return file.toString();
    }

    @Test
    void listFileIsConvertedInTheEncodingOfItsExtension() throws Exception {
        User.licence(0);
        InDFilesData ini = new InDFilesData();
        ini.setDefs(List.of(Map.of("format", "PDF", "pdfPreset", "[PDF_X-4]", "outputFolder", "/out")));
        ini.setScriptFiles(List.of("/scripts/after.jsx"));
        // Writes the settings to the file MainJFrame.loadIniData reads, so the conversion takes
        // its definitions and scripts from here.
        InDFilesCnv.mapper.writeValue(new File(InDFilesCnv.getJarFolder(), "InDFilesCnv.ini"), ini);
        List<String> docs = List.of("/docs/a.indd", "/docs/日本語.indd");
        Path folder = Files.createTempDirectory("list");
        // Each extension pairs with a charset: csv with MS932, txt with UnicodeLittle, tsv with
        // UTF-8. The Japanese file name comes back equal only if each list is read in the charset
        // its extension calls for.
        for (String[] list : new String[][] {{"list.csv", "MS932"}, {"list.txt", "UnicodeLittle"}, {"list.tsv", "UTF-8"}}) {
            Path file = folder.resolve(list[0]);
            Files.write(file, docs, Charset.forName(list[1]));
            // Deleted first so the file read next comes from this run.
            User.SENT.delete();
            App.main(new String[] {"-list", file.toString()});
            InDFilesData sent = InDFilesCnv.mapper.readValue(User.SENT, InDFilesData.class);
            assertEquals(docs, sent.getSrcFiles(), list[0]);
            assertEquals(ini.getDefs(), sent.getDefs());
            assertEquals(ini.getScriptFiles(), sent.getScriptFiles());
        }

        // System.out is swapped for a UTF-8 buffer to catch the usage message, and it is restored
        // in finally even if App.main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            // An argument whose extension is not csv, txt or tsv gets the usage message.
            App.main(new String[] {"list.doc"});
        } finally {
            System.setOut(out);
        }
        assertEquals("引数は、変換元ファイルリスト.(csv,txt,tsv)のみです", printed.toString(StandardCharsets.UTF_8).trim());
    }

    @Test
    void installStartsTheTrialOnce() throws Exception {
        // Starting from licence(-1), the first install reports success and leaves a trial. The
        // second reports it is already installed.
        User.licence(-1);
        FutureTask<Void> job = User.start("-install");
        assertEquals("インストールが正常に終了しました", User.answer(null, 0));
        assertTrue(User.exited(job));
        assertEquals(AuthenticationImpl.Auth.TRIAL, check());

        job = User.start("-install");
        assertEquals("既にインストール済みです", User.answer(null, 0));
        assertTrue(User.exited(job));
    }

    @Test
    void checkStopsAStartUnlessInTheTrial() throws Exception {
        String list = listFile();
        // Three states in turn: -1 asks for install, 31 ends with the trial-over message, and 29
        // lets the run go on, so the job has not exited and data was sent.
        User.licence(-1);
        FutureTask<Void> job = User.start("-list", list);
        assertEquals("インストールをダブルクリックしてください。", User.answer(null, 0));
        assertTrue(User.exited(job));

        User.licence(31);
        job = User.start(list);
        assertTrue(User.answer(null, 0).contains("30日間の試用期間が終了"));
        assertTrue(User.exited(job));

        User.licence(29);
        User.SENT.delete();
        assertFalse(User.exited(User.start(list)));
        assertTrue(User.SENT.exists());
    }

    @Test
    void registRefusesEveryKeyAndCancelChangesNothing() throws Exception {
        User.licence(0);
        // A made-up key and an empty key are both refused with the same message.
        for (String key : new String[] {"abc-123", ""}) {
            FutureTask<Void> job = User.start("-regist");
            assertEquals("認証キーを入力してください", User.answer(key, 0));
            assertEquals("認証キーが正しくありません", User.answer(null, 0));
            assertTrue(User.exited(job));
        }
        FutureTask<Void> job = User.start("-regist");
        // Answering option 1 with no key is the cancel path, and the trial state stays unchanged.
        User.answer(null, 1);
        assertTrue(User.exited(job));
        assertEquals(AuthenticationImpl.Auth.TRIAL, check());
    }

    @Test
    void unregistRemovesTheRegistration() throws Exception {
        Preferences prefs = User.licence(0);
        // A stored licence value that check rejects makes the state NG. unregist removes the key
        // and brings back the trial.
        prefs.put("licence", "fc-0000");
        prefs.flush();
        assertEquals(AuthenticationImpl.Auth.NG, check());

        FutureTask<Void> job = User.start("-unregist");
        assertEquals("ライセンス認証を解除しました", User.answer(null, 0));
        assertTrue(User.exited(job));
        assertNull(prefs.get("licence", null));
        assertEquals(AuthenticationImpl.Auth.TRIAL, check());
    }
}
