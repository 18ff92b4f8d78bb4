/*
 * Exposes static wrappers that pass each call straight to the matching NativePlatformJNI native
 * method and return its result unchanged. Most return an int status code, which can be compared
 * against the NPI_ERROR values this class inherits from NativePlatformConstants. The Cfr methods
 * share a long context returned by CfrOpen, and the Serial methods take an int port handle.
 * SerialOpen is the only wrapper that builds an object, wrapping its native result in an
 * SF_OPEN_RESULT that owns its memory.
 */
package com.norsarel.platform.nativelib;

public class NativePlatform implements NativePlatformConstants {
  public static int MsriFindDevice(String szDevicePath, int bBind, NCRMSRInfo psi) {
    // getCPtr yields 0 for a null psi, so a null argument reaches native code as address 0 instead
    // of failing here in Java.
    return NativePlatformJNI.MsriFindDevice(szDevicePath, bBind, NCRMSRInfo.getCPtr(psi), psi);
  }

  public static long CfrOpen(String szDevicePath) {
    return NativePlatformJNI.CfrOpen(szDevicePath);
  }

  public static int CfrClose(long hCfrContext) {
    return NativePlatformJNI.CfrClose(hCfrContext);
  }

  public static int CfrRead(long hCfrContext, byte[] pbReadBuffer, int iTimeoutMilliseconds) {
    return NativePlatformJNI.CfrRead(hCfrContext, pbReadBuffer, iTimeoutMilliseconds);
  }

  public static int CfrCancelRead(long hCfrContext) {
    return NativePlatformJNI.CfrCancelRead(hCfrContext);
  }

  public static int MsrMDecode(byte[] pbRawData, int iRawDataLen, byte[] pbTrack1, int iTrack1Len, byte[] pbTrack2, int iTrack2Len) {
    return NativePlatformJNI.MsrMDecode(pbRawData, iRawDataLen, pbTrack1, iTrack1Len, pbTrack2, iTrack2Len);
  }

  public static int SerialWrite(int hComPort, byte[] lpszBuf, int dwLen) {
    return NativePlatformJNI.SerialWrite(hComPort, lpszBuf, dwLen);
  }

  public static int SerialRead(int hComPort, byte[] lpszBuf, int dwLen) {
    return NativePlatformJNI.SerialRead(hComPort, lpszBuf, dwLen);
  }

  public static int SerialGetModemStatus(int hComPort) {
    return NativePlatformJNI.SerialGetModemStatus(hComPort);
  }

  public static int SerialAssertLine(int hComPort, int nLine) {
    return NativePlatformJNI.SerialAssertLine(hComPort, nLine);
  }

  public static int SerialDeassertLine(int hComPort, int nLine) {
    return NativePlatformJNI.SerialDeassertLine(hComPort, nLine);
  }

  public static int SerialSendBreak(int hComPort, int nLength) {
    return NativePlatformJNI.SerialSendBreak(hComPort, nLength);
  }

  public static SF_OPEN_RESULT SerialOpen(String pDevice, int nBaudRate, int bDataBits, int bParity, int bStopBits, boolean bHwFlow, boolean bSwFlow, int uReadTimeout, int uWriteTimeout) {
    // The returned wrapper owns its native memory, so calling delete() on it frees that memory at
    // once; otherwise it is freed only when finalize() runs.
    return new SF_OPEN_RESULT(NativePlatformJNI.SerialOpen(pDevice, nBaudRate, bDataBits, bParity, bStopBits, bHwFlow, bSwFlow, uReadTimeout, uWriteTimeout), true);
  }

  public static int SerialClose(int hComPort) {
    return NativePlatformJNI.SerialClose(hComPort);
  }

}
