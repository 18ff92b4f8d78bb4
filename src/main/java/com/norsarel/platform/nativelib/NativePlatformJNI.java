/*
 * Declares the native entry points behind NativePlatform, NativePlatformConstants, NCRMSRInfo and
 * SF_OPEN_RESULT. Every method is static native, so the library that provides them must be loaded
 * before any call, or the JVM throws UnsatisfiedLinkError. Struct accessors take a native address
 * as a long together with its Java wrapper. The constant getters return the status codes. The new_
 * and delete_ pairs allocate and free native structs, and each address returned by a new_ call
 * must be freed exactly once.
 */
package com.norsarel.platform.nativelib;

public class NativePlatformJNI {
  /**
   * jarg3 is the struct's native address from NCRMSRInfo.getCPtr, and jarg3_ is the same wrapper
   * object.
   */
  public final static native int MsriFindDevice(String jarg1, int jarg2, long jarg3, NCRMSRInfo jarg3_);
  /**
   * Returns the long context that CfrClose, CfrRead and CfrCancelRead take; NativePlatform passes
   * it through without reading it.
   */
  public final static native long CfrOpen(String jarg1);
  public final static native int CfrClose(long jarg1);
  public final static native int CfrRead(long jarg1, byte[] jarg2, int jarg3);
  public final static native int CfrCancelRead(long jarg1);
  public final static native int MsrMDecode(byte[] jarg1, int jarg2, byte[] jarg3, int jarg4, byte[] jarg5, int jarg6);
  public final static native int SerialWrite(int jarg1, byte[] jarg2, int jarg3);
  public final static native int SerialRead(int jarg1, byte[] jarg2, int jarg3);
  public final static native int SerialGetModemStatus(int jarg1);
  public final static native int SerialAssertLine(int jarg1, int jarg2);
  public final static native int SerialDeassertLine(int jarg1, int jarg2);
  public final static native int SerialSendBreak(int jarg1, int jarg2);
  /**
   * Returns the native address of a newly allocated SF_OPEN_RESULT, not a port handle;
   * NativePlatform.SerialOpen wraps that address with ownership.
   */
  public final static native long SerialOpen(String jarg1, int jarg2, int jarg3, int jarg4, int jarg5, boolean jarg6, boolean jarg7, int jarg8, int jarg9);
  public final static native int SerialClose(int jarg1);
  public final static native int NPI_ERROR_SUCCESS_get();
  public final static native int NPI_ERROR_GENERAL_FAILURE_get();
  public final static native int NPI_ERROR_READ_FILE_FAILED_get();
  public final static native int NPI_ERROR_WRITE_FILE_FAILED_get();
  public final static native int NPI_ERROR_ALLOC_FAILED_get();
  public final static native int NPI_ERROR_DEVICE_OPEN_FAILED_get();
  public final static native int NPI_ERROR_DEVICE_IOCTL_FAILED_get();
  public final static native int NPI_ERROR_PARAMETER_INVALID_get();
  public final static native int NPI_ERROR_JNI_ARRAY_CONVERSION_FAILED_get();
  public final static native int NPI_ERROR_JNI_ARRAY_LENGTH_INVALID_get();
  public final static native int NPI_ERROR_SET_COM_SETTINGS_FAILED_get();
  public final static native int NPI_ERROR_INVALID_HANDLE_get();
  public final static native int NPI_ERROR_CORRUPT_HANDLE_get();
  public final static native int NPI_ERROR_READ_CANCELLED_get();
  public final static native int NPI_ERROR_NOT_SUPPORTED_get();
  public final static native int NPI_ERROR_MAPPING_FAILURE_get();
  public final static native int NPI_ERROR_NOT_READY_get();
  public final static native int NPI_ERROR_INVALID_FLAGS_get();
  public final static native int NPI_ERROR_FAILED_TO_QUERY_HRPK_get();
  public final static native int NPI_ERROR_FAILED_TO_DECRYPT_HRPK_get();
  public final static native int NPI_ERROR_FAILED_TO_DECRYPT_SWIPE_DATA_get();
  public final static native int LIMIT_NPI_ERROR_get();
  /**
   * Passing an already freed address to a delete_ method would act on freed memory, which is why
   * the wrappers set their address to 0 after freeing.
   */
  public final static native long new_NCRMSRInfo();
  public final static native void delete_NCRMSRInfo(long jarg1);
  public final static native String NCRMSRInfo_name_get(long jarg1, NCRMSRInfo jarg1_);
  public final static native int NCRMSRInfo_type_get(long jarg1, NCRMSRInfo jarg1_);
  public final static native long new_SF_OPEN_RESULT();
  public final static native void delete_SF_OPEN_RESULT(long jarg1);
  public final static native int SF_OPEN_RESULT_iFileDesc_get(long jarg1, SF_OPEN_RESULT jarg1_);
  public final static native int SF_OPEN_RESULT_iErrno_get(long jarg1, SF_OPEN_RESULT jarg1_);
}
