/*
 * Wraps a native record of six text properties, each with its own getter and setter, plus loading
 * from and saving to a file path. Every call forwards the handle and this wrapper to
 * southutilityJNI, and nothing is cached in Java, so a getter reads the native state as it is
 * after the last load or setter. Ownership follows the same rule as the other wrappers. The public
 * constructor owns the object, release() deletes it once, and finalize() is the fallback. One
 * object can be loaded, edited through the setters and saved to another path.
 */
package com.garnovex.southcxxlib.utility;

public class ProjectConfig {
  /**
   * Cleared by release() before deleting, so ownership is given up exactly once.
   */
  protected boolean swigCMemOwn;
  private long swigNativePtr;

  public ProjectConfig() {
    this(southutilityJNI.new_ProjectConfig(), true);
  }

  /**
   * With cMemoryOwn false, release() never deletes the native record.
   */
  protected ProjectConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigNativePtr = cPtr;
  }

  /**
   * The zero check and synchronization let repeated or concurrent calls delete the record at most
   * once.
   */
  public synchronized void release() {
    if (swigNativePtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        southutilityJNI.delete_ProjectConfig(swigNativePtr);
      }
      swigNativePtr = 0;
    }
  }

  public boolean loadFromFile(String strFile) {
    // Returns the native result unchanged. The native entry is spelled LoadformFile, and that
    // spelling must stay to match the library.
    return southutilityJNI.ProjectConfig_LoadformFile(swigNativePtr, this, strFile);
  }

  public String getCreateTime() {
    return southutilityJNI.ProjectConfig_getCreateTime(swigNativePtr, this);
  }

  public boolean saveAsFile(String strFile) {
    // Likewise forwards to the native entry spelled SaveasFile.
    return southutilityJNI.ProjectConfig_SaveasFile(swigNativePtr, this, strFile);
  }

  public String getOperator() {
    return southutilityJNI.ProjectConfig_getOperator(swigNativePtr, this);
  }

  public void setCreateTime(String value) {
    // The string crosses to native code as a Java String. No copy is kept here.
    southutilityJNI.ProjectConfig_setCreateTime(swigNativePtr, this, value);
  }

  public String getDataFile() {
    return southutilityJNI.ProjectConfig_getDataFile(swigNativePtr, this);
  }

  public void setOperator(String value) {
    southutilityJNI.ProjectConfig_setOperator(swigNativePtr, this, value);
  }

  public String getRemark() {
    return southutilityJNI.ProjectConfig_getRemark(swigNativePtr, this);
  }

  public void setDataFile(String value) {
    southutilityJNI.ProjectConfig_setDataFile(swigNativePtr, this, value);
  }

  public String getDicName() {
    return southutilityJNI.ProjectConfig_getDicName(swigNativePtr, this);
  }

  public void setRemark(String value) {
    southutilityJNI.ProjectConfig_setRemark(swigNativePtr, this, value);
  }

  @Override
  protected void finalize() {
    release();
  }

  public String getProjName() {
    return southutilityJNI.ProjectConfig_getProjName(swigNativePtr, this);
  }

  public void setDicName(String value) {
    southutilityJNI.ProjectConfig_setDicName(swigNativePtr, this, value);
  }

  public void setProjName(String value) {
    southutilityJNI.ProjectConfig_setProjName(swigNativePtr, this, value);
  }

}
