/*
 * Wraps a native open-result struct by its address and reads its file descriptor and errno through
 * NativePlatformJNI; as with NCRMSRInfo, delete() frees the memory at most once, and only when
 * this object owns it.
 */
package com.norsarel.platform.nativelib;

public class SF_OPEN_RESULT {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * When cMemoryOwn is true, delete() frees cPtr; when it is false, this object never frees the
   * memory.
   */
  protected SF_OPEN_RESULT(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SF_OPEN_RESULT obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativePlatformJNI.delete_SF_OPEN_RESULT(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getIFileDesc() {
    return NativePlatformJNI.SF_OPEN_RESULT_iFileDesc_get(swigCPtr, this);
  }

  public int getIErrno() {
    return NativePlatformJNI.SF_OPEN_RESULT_iErrno_get(swigCPtr, this);
  }

  public SF_OPEN_RESULT() {
    this(NativePlatformJNI.new_SF_OPEN_RESULT(), true);
  }

}
