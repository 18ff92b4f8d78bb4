/*
 * Wraps a native struct by its address and reads its name and type through NativePlatformJNI
 * accessors; delete() frees the native memory only when this object owns it, and finalize() calls
 * delete() as a fallback.
 */
package com.norsarel.platform.nativelib;

public class NCRMSRInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected NCRMSRInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(NCRMSRInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Setting the address to 0 makes any later delete() call, including the one from finalize(),
    // do nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativePlatformJNI.delete_NCRMSRInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getName() {
    return NativePlatformJNI.NCRMSRInfo_name_get(swigCPtr, this);
  }

  public int getType() {
    return NativePlatformJNI.NCRMSRInfo_type_get(swigCPtr, this);
  }

  public NCRMSRInfo() {
    this(NativePlatformJNI.new_NCRMSRInfo(), true);
  }

}
