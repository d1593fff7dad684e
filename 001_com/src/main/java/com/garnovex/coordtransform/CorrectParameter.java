/*
 * Holds a native correction record made of three double offsets (dbN, dbE, dbH) and a validity
 * flag, accessed through JNI with the same pointer-and-ownership scheme as the other wrappers. The
 * public constructor allocates and owns the native record, and delete() frees it at most once.
 */
package com.garnovex.coordtransform;

public class CorrectParameter {
  private long nativePtr;
  protected boolean owned;

  protected CorrectParameter(long cPtr, boolean cMemoryOwn)
  {
    this.owned = cMemoryOwn;
    this.nativePtr = cPtr;
  }

  // Native pointer of the given wrapper, or 0 for null.
  protected static long getCPtr(CorrectParameter parameter)
  {
    return parameter == null ? 0L : parameter.nativePtr;
  }

  public CorrectParameter()
  {
    // Allocates a new native record that this wrapper owns.
    this(southCoordtransformJNI.new_CorrectParm(), true);
  }

  @Override
  protected void finalize()
  {
    delete();
  }

  // Frees the native object if this wrapper owns it.
  public synchronized void delete()
  {
    if (this.nativePtr != 0L)
    {
      if (this.owned)
      {
        // Dropping ownership before the native free, and zeroing the pointer after it, makes
        // repeated delete() calls do nothing, for example finalize following an explicit delete.
        this.owned = false;
        southCoordtransformJNI.delete_CorrectParm(this.nativePtr);
      }
      this.nativePtr = 0L;
    }
  }

  public void setDbN(double value)
  {
    // Each accessor reads or writes one field of the native record directly; nothing is cached on
    // the Java side.
    southCoordtransformJNI.CorrectParm_dbN_set(this.nativePtr, this, value);
  }

  public void setValid(boolean valid)
  {
    southCoordtransformJNI.CorrectParm_bValid_set(this.nativePtr, this, valid);
  }

  public void setDbE(double value)
  {
    southCoordtransformJNI.CorrectParm_dbE_set(this.nativePtr, this, value);
  }

  public boolean isValid()
  {
    return southCoordtransformJNI.CorrectParm_bValid_get(this.nativePtr, this);
  }

  public double getDbN()
  {
    return southCoordtransformJNI.CorrectParm_dbN_get(this.nativePtr, this);
  }

  public void setDbH(double value)
  {
    southCoordtransformJNI.CorrectParm_dbH_set(this.nativePtr, this, value);
  }

  public double getDbE()
  {
    return southCoordtransformJNI.CorrectParm_dbE_get(this.nativePtr, this);
  }

  public double getDbH()
  {
    return southCoordtransformJNI.CorrectParm_dbH_get(this.nativePtr, this);
  }
}
