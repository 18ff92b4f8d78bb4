/*
 * Declares the NPI_ERROR status codes as interface constants whose values come from native getters
 * when the interface is initialized. Because each value comes from a method call, none is a
 * compile-time constant, so they cannot serve as switch case labels and must be compared at
 * runtime. Initializing the interface runs every getter, so it fails if the native methods cannot
 * be linked. NativePlatform implements this interface, so the same names are reachable through
 * that class.
 */
package com.norsarel.platform.nativelib;

public interface NativePlatformConstants {
  /**
   * NPI_ERROR_SUCCESS is the only success code named here, so compare results against it with ==
   * rather than assuming its value is zero.
   */
  public final static int NPI_ERROR_SUCCESS = NativePlatformJNI.NPI_ERROR_SUCCESS_get();
  public final static int NPI_ERROR_GENERAL_FAILURE = NativePlatformJNI.NPI_ERROR_GENERAL_FAILURE_get();
  public final static int NPI_ERROR_READ_FILE_FAILED = NativePlatformJNI.NPI_ERROR_READ_FILE_FAILED_get();
  public final static int NPI_ERROR_WRITE_FILE_FAILED = NativePlatformJNI.NPI_ERROR_WRITE_FILE_FAILED_get();
  public final static int NPI_ERROR_ALLOC_FAILED = NativePlatformJNI.NPI_ERROR_ALLOC_FAILED_get();
  public final static int NPI_ERROR_DEVICE_OPEN_FAILED = NativePlatformJNI.NPI_ERROR_DEVICE_OPEN_FAILED_get();
  public final static int NPI_ERROR_DEVICE_IOCTL_FAILED = NativePlatformJNI.NPI_ERROR_DEVICE_IOCTL_FAILED_get();
  public final static int NPI_ERROR_PARAMETER_INVALID = NativePlatformJNI.NPI_ERROR_PARAMETER_INVALID_get();
  public final static int NPI_ERROR_JNI_ARRAY_CONVERSION_FAILED = NativePlatformJNI.NPI_ERROR_JNI_ARRAY_CONVERSION_FAILED_get();
  public final static int NPI_ERROR_JNI_ARRAY_LENGTH_INVALID = NativePlatformJNI.NPI_ERROR_JNI_ARRAY_LENGTH_INVALID_get();
  public final static int NPI_ERROR_SET_COM_SETTINGS_FAILED = NativePlatformJNI.NPI_ERROR_SET_COM_SETTINGS_FAILED_get();
  public final static int NPI_ERROR_INVALID_HANDLE = NativePlatformJNI.NPI_ERROR_INVALID_HANDLE_get();
  public final static int NPI_ERROR_CORRUPT_HANDLE = NativePlatformJNI.NPI_ERROR_CORRUPT_HANDLE_get();
  public final static int NPI_ERROR_READ_CANCELLED = NativePlatformJNI.NPI_ERROR_READ_CANCELLED_get();
  public final static int NPI_ERROR_NOT_SUPPORTED = NativePlatformJNI.NPI_ERROR_NOT_SUPPORTED_get();
  public final static int NPI_ERROR_MAPPING_FAILURE = NativePlatformJNI.NPI_ERROR_MAPPING_FAILURE_get();
  public final static int NPI_ERROR_NOT_READY = NativePlatformJNI.NPI_ERROR_NOT_READY_get();
  public final static int NPI_ERROR_INVALID_FLAGS = NativePlatformJNI.NPI_ERROR_INVALID_FLAGS_get();
  public final static int NPI_ERROR_FAILED_TO_QUERY_HRPK = NativePlatformJNI.NPI_ERROR_FAILED_TO_QUERY_HRPK_get();
  public final static int NPI_ERROR_FAILED_TO_DECRYPT_HRPK = NativePlatformJNI.NPI_ERROR_FAILED_TO_DECRYPT_HRPK_get();
  public final static int NPI_ERROR_FAILED_TO_DECRYPT_SWIPE_DATA = NativePlatformJNI.NPI_ERROR_FAILED_TO_DECRYPT_SWIPE_DATA_get();
  /**
   * Like the others, its value is set in native code, so any ordering among these codes cannot be
   * checked from the Java source.
   */
  public final static int LIMIT_NPI_ERROR = NativePlatformJNI.LIMIT_NPI_ERROR_get();
}
