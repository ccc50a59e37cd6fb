/*
 * Removes the licence registration through AuthenticationImpl and reports success. If the
 * preference store refuses, it asks the user to run as administrator, then exits.
 */
package net.dallefen.filesconverter;

import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;

/**
 * ライセンス認証を解除し、結果をダイアログで表示します
 */
public class Unregist {

    public static void main(String[] args) {
        AuthenticationImpl auth = new AuthenticationImpl(App.class);
        try {
            auth.unregist();
            JOptionPane.showMessageDialog( null ,
                    "ライセンス認証を解除しました",
                    "ライセンス認証解除",
                    JOptionPane.INFORMATION_MESSAGE );
        } catch (SecurityException | BackingStoreException ex) {
            JOptionPane.showMessageDialog( null ,
                    "ライセンス認証を解除できませんでした。管理者として実行してください",
                    "ライセンス認証解除",
                    JOptionPane.WARNING_MESSAGE );
        } finally {
            // Exits with status 0 whatever the outcome.
            System.exit(0);
        }
    }
}
