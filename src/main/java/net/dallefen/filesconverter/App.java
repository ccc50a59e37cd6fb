/*
 * Starts the program in GUI or command-line mode. With no arguments it builds MainJFrame on the
 * Swing event thread, runs the launch check, then restores saved session state and shows the
 * frame. With arguments, the lowercased first argument selects install, registration,
 * unregistration, or a list-file conversion through InDFilesCnv.main. That conversion runs only
 * after the same launch check.
 */
package net.dallefen.filesconverter;

import java.awt.Component;
import java.awt.EventQueue;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.dallefen.dtp.JsxScriptException;

import org.jdesktop.application.SessionStorage;

public class App {
    
    /**
     * show restores from this store and FinishJDialog saves into it on close, so both use this
     * single instance.
     */
    final static SessionStorage SESSION_STOREGE = new SessionStorage("LinkCube","InDFilesCnv");
    /**
     * Default version for new InDFilesData objects, and the version name passed to the licence
     * check.
     */
    static final String LATEST_INDESIGN_VERSION = "InDesign2025";
    
    /**
     * 保存済みのセッション状態を復元してから表示します。
     * @param root 表示するコンポーネント
     */
    public static void show(Component root) {
        
        try {
            // A failed restore is only logged, and the component is still shown with its default
            // geometry.
            SESSION_STOREGE.restore(root);
        } catch (IOException ex) {
            Logger.getLogger(App.class.getName()).log(Level.SEVERE, null, ex);
        }
        root.setVisible(true);
    }
   
    /**
     * アプリケーションを起動します
     * @param args the command line arguments
     */
    public static void main(String[] args) {
            
        // システムのLook＆Feelを設定
        try {
            // Any failure is ignored, so the default look and feel stays in place.
            UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
        } catch( ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex ) {
        }
        
        if(args.length==0){
        // GUIアプリとして動作させる  
            EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // The frame is built before the check so its title can head the warning
                    // dialogs; the check may call System.exit before show is reached.
                    MainJFrame mainFrame=new MainJFrame();

                    // 認証チェック
                    new LaunchChecker().check(mainFrame);
                    
                    App.show(mainFrame);
                }
            });
        
        }else{
            // The lowercased string is also what goes on as the path, so "C:\Data\List.CSV" is
            // passed as "c:\data\list.csv".
            String arg0 = args[0].toLowerCase();
            switch(arg0){
            case "-install"://コマンドプロンプト起動の場合の特別な引数
                Install.main(new String[0]);
                break;
            case "-regist"://コマンドプロンプト起動の場合の特別な引数
                Regist.main(new String[0]);
                break;
            case "-unregist"://コマンドプロンプト起動の場合の特別な引数
                Unregist.main(new String[0]);
                break;
            default:// コマンドラインアプリとして動作させる
                // 引数は-listとcsvファイル  
                if(arg0.equals("-list") && args.length==2){//-listの場合
                    // With "-list x.csv" the second argument takes the place of the first;
                    // arguments after it are ignored.
                    arg0 = args[1].toLowerCase();
                }
                // "-list" alone, or "report.doc", fails this test and only prints the usage line.
                if(!arg0.endsWith(".csv") && !arg0.endsWith(".txt") && !arg0.endsWith(".tsv")) {
                    System.out.println("引数は、変換元ファイルリスト.(csv,txt,tsv)のみです");
                    break;
                }

                // A null frame gives the check's dialogs no owner and an empty title.
                new LaunchChecker().check(null);
                try {
                    InDFilesCnv.main(new String[]{arg0});
                } catch(JsxScriptException | IOException ex) {
                    System.out.println(ex.getMessage());
                }
                break;
            }
        }    
    }
   
}
