/*
 * Runs the installation through AuthenticationImpl with the "fc-" prefix and reports the result in
 * a message dialog. A false result means it was already installed. A SecurityException or
 * BackingStoreException asks the user to run it as administrator.
 */
package net.dallefen.filesconverter;

import java.util.prefs.BackingStoreException;

import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;

/**
 * インストールを実行し、結果をダイアログで表示します
 */
public class Install {

    public static void main(String[] args) {
        AuthenticationImpl auth = new AuthenticationImpl(App.class);
        try {
            boolean success = auth.install("fc-");
            if(success) {
                JOptionPane.showMessageDialog( null ,
                        "インストールが正常に終了しました",
                        "インストール",
                        JOptionPane.INFORMATION_MESSAGE );
            } else {
                JOptionPane.showMessageDialog( null ,
                        "既にインストール済みです",
                        "インストール",
                        JOptionPane.INFORMATION_MESSAGE );
            }
        } catch (SecurityException | BackingStoreException ex) {
            JOptionPane.showMessageDialog( null ,
                    "インストールできませんでした。管理者として実行してください",
                    "インストール",
                    JOptionPane.WARNING_MESSAGE );
        } finally {
            // Exits in every case, including after an unchecked exception that is not caught
            // above.
            System.exit(0);
        }
    }
}
