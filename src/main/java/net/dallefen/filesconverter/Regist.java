/*
 * Registers a licence from the command line. It asks for a key, passes a non-empty key to
 * AuthenticationImpl.regist, reports the outcome in a message dialog, and exits.
 */
package net.dallefen.filesconverter;

import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;

/**
 * 認証キーを入力してライセンス認証を実行し、結果をダイアログで表示します
 */
public class Regist {

    public static void main(String[] args) {
        AuthenticationImpl auth = new AuthenticationImpl(App.class);
        try {
            String key = JOptionPane.showInputDialog( null ,
                    "認証キーを入力してください",
                    "ライセンス認証",
                    JOptionPane.QUESTION_MESSAGE );
            // Cancel ends with no change and no further message.
            if(key == null) {
                return;
            }
            // An empty key is refused without calling regist.
            if(!key.isEmpty() && auth.regist(key)) {
                JOptionPane.showMessageDialog( null ,
                        "ライセンス認証が完了しました",
                        "ライセンス認証",
                        JOptionPane.INFORMATION_MESSAGE );
            } else {
                JOptionPane.showMessageDialog( null ,
                        "認証キーが正しくありません",
                        "ライセンス認証",
                        JOptionPane.WARNING_MESSAGE );
            }
        } catch (SecurityException | BackingStoreException ex) {
            // A SecurityException or BackingStoreException from the preference store ends with a
            // request to run as administrator.
            JOptionPane.showMessageDialog( null ,
                    "ライセンス認証できませんでした。管理者として実行してください",
                    "ライセンス認証",
                    JOptionPane.WARNING_MESSAGE );
        } finally {
            // Runs on every path, cancel included, so the process ends with status 0.
            System.exit(0);
        }
    }
}
