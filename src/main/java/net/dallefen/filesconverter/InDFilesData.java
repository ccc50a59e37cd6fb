/*
 * Bean that Jackson writes into the JSON settings file for the InDesign script, and that
 * MainJFrame.loadIniData returns. Every list starts empty and the version starts at
 * App.LATEST_INDESIGN_VERSION, so unset properties are written as [] and the default version
 * instead of null. Setters keep the list reference they are given.
 */
package net.dallefen.filesconverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InDFilesData {

  private String indesignVersion;
  private List<String> pdfPresets;
  private List<Map<String,String>> defs;
  private List<String> scriptFiles;
  private List<String> watchFolders;
  private List<String> srcFiles;

  /**
   * Jackson needs this no-argument constructor to read the bean back.
   */
  public InDFilesData(){
    indesignVersion = App.LATEST_INDESIGN_VERSION;
    pdfPresets = new ArrayList<>();
    defs = new ArrayList<>();
    scriptFiles = new ArrayList<>();
    watchFolders = new ArrayList<>();
    srcFiles = new ArrayList<>();
  }

    public String getIndesignVersion() {
        return indesignVersion;
    }

    public void setIndesignVersion(String indesignVersion) {
        this.indesignVersion = indesignVersion;
    }

  public List<String> getPdfPresets() {
    return pdfPresets;
  }

  public void setPdfPresets(List<String> pdfPresets) {
    this.pdfPresets = pdfPresets;
  }

  public List<Map<String,String>> getDefs(){
    return defs;
  }

  public void setDefs(List<Map<String,String>> defs){
    this.defs = defs;
  }

  public List<String> getScriptFiles(){
    return scriptFiles;
  }

  public void setScriptFiles(List<String> scriptFiles){
    this.scriptFiles = scriptFiles;
  }

  /**
   * ファイル監視用フォルダリスト
   * @return 
   */
  public List<String> getWatchFolders() {
    // Filled only for the watch start and stop runs.
    return watchFolders;
  }

  public void setWatchFolders(List<String> watchFolders) {
    this.watchFolders = watchFolders;
  }

    public List<String> getSrcFiles() {
        return srcFiles;
    }

    public void setSrcFiles(List<String> srcFiles) {
        // Filled only for the SELECT run.
        this.srcFiles = srcFiles;
    }
}
