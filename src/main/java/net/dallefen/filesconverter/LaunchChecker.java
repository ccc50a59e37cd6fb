/*
 * Licence gate run before the GUI and before command-line conversion. It calls
 * AuthenticationImpl.check with 30 and the latest InDesign version name. On NG, NEED_INSTALL or a
 * SecurityException it shows a warning and exits the JVM; any other result returns and startup
 * continues.
 */
package net.dallefen.filesconverter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.dallefen.auth.AuthenticationImpl;

/**
 * 起動時の認証チェックを行い、認証できない場合は終了します
 */
public class LaunchChecker {

    public LaunchChecker() {
    }

    public void check(JFrame frame) {
        
        // With a null frame the dialogs have no owner and an empty title.
        String title = "";
        if (frame != null) {
            title = frame.getTitle();
        }
        
        AuthenticationImpl auth = new AuthenticationImpl(getClass());
        try {
            // 30 matches the trial length named in the NG message.
            AuthenticationImpl.Auth check = auth.check(30, App.LATEST_INDESIGN_VERSION);
            if(check==AuthenticationImpl.Auth.NG) {
                JOptionPane.showMessageDialog(frame,
    "ご利用頂きありがとうございます。\n30日間の試用期間が終了したか、認証キーが正しくありません。\n引き続きご利用頂くには、ライセンス認証をダブルクリックしてください。",
                    title,
                    JOptionPane.WARNING_MESSAGE );
                System.exit(0);
                
            } else if(check==AuthenticationImpl.Auth.NEED_INSTALL) {
                JOptionPane.showMessageDialog( frame ,
                    "インストールをダブルクリックしてください。",
                    title,
                    JOptionPane.WARNING_MESSAGE );
                System.exit(0);
            }
        } catch (SecurityException ex) {
            JOptionPane.showMessageDialog( frame ,
                    "インストールをダブルクリックしてください。",
                    title,
                    JOptionPane.WARNING_MESSAGE );
            System.exit(0);
        }
    }
}
