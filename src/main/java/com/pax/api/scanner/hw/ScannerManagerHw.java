/*
 * Wraps the native scanner calls of OsPaxApi behind a lazily created singleton and turns their
 * status codes into ScannerHwException. Each method maps a failing native status to an exception
 * code. An IOException goes to the message-based constructor, and an UnsatisfiedLinkError, raised
 * when the native method cannot be linked, becomes NO_SUPPORT_ERROR.
 */
package com.pax.api.scanner.hw;

import android.util.Log;

import com.pax.api.scanner.ScanResult;

import java.io.IOException;

import pax.util.OsPaxApi;

public class ScannerManagerHw {

	private static ScannerManagerHw mInstance;
	private static final String TAG = "ScannerManagerHw";
	public static ScannerManagerHw getInstance() {
		if (mInstance == null) {
			mInstance = new ScannerManagerHw();
		}
		return mInstance;
	}

	private ScannerManagerHw() {
	}
	
	public void scanOpen() throws ScannerHwException{
		try {
			// The int status is narrowed to a byte, so only its low eight bits reach the exception
			// code; 0 means success.
			byte ret = (byte) OsPaxApi.ScanOpenHW();
			if(ret!=0){
				throw new ScannerHwException(ret);	
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new ScannerHwException(e.getMessage());
		}
		catch(UnsatisfiedLinkError e){
			throw new ScannerHwException(ScannerHwException.NO_SUPPORT_ERROR);
		}
	}
	
	public void scanClose() throws ScannerHwException{
		try {
			byte ret = (byte) OsPaxApi.ScanCloseHW();
			if(ret!=0){
				throw new ScannerHwException(ret);	
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new ScannerHwException(e.getMessage());
		}
		catch(UnsatisfiedLinkError e){
			throw new ScannerHwException(ScannerHwException.NO_SUPPORT_ERROR);
		}
	}
	
	public ScanResult scanRead(int timeout) throws ScannerHwException {
		ScanResult res = null;
		// Content and format buffers of 8192 and 128 bytes that the native call fills.
		byte[] content = new byte[8192];
		byte[] format = new byte[128];
		// The timeout must lie within 0 to 120000 inclusive; 120001 or -1 is rejected before any
		// native call.
		if(timeout<0||timeout>120000){
			throw new ScannerHwException(ScannerHwException.ERR_INVALID_ARGUMENT);	
		}
		try {
			int ret = OsPaxApi.ScanReadHW(content,format,timeout);
			// A return of 0 or -3 is reported as a timeout, and -1, -2 and -4 map as listed. Any
			// other negative is passed through as its byte, e.g. -6 becomes COMMUNICATION_ERROR.
			if(ret==0){
				throw new ScannerHwException(ScannerHwException.OUT_OF_TIME);
			}
			else if(ret==-1){
				throw new ScannerHwException(ScannerHwException.SEND_SIGNAL_ERROR);
			}
			else if(ret==-2){
				throw new ScannerHwException(ScannerHwException.COMMUNICATION_ERROR);
			}
			else if(ret==-3){
				throw new ScannerHwException(ScannerHwException.OUT_OF_TIME);
			}
			else if(ret==-4){
				throw new ScannerHwException(ScannerHwException.NO_MODULE_ERROR);
			}
			else if(ret<0){
				throw new ScannerHwException((byte) ret);
			}
			else if(ret > 0) {
				res = new ScanResult();
				// Unused buffer bytes stay zero, and trim strips them because it removes every
				// character up to U+0020, including NUL.
				res.setContent(new String(content).trim());
				res.setFormat(new String(format).trim());
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new ScannerHwException(e.getMessage());
		}
		catch(UnsatisfiedLinkError e){
			throw new ScannerHwException(ScannerHwException.NO_SUPPORT_ERROR);
		}
		// Every non-positive status throws above, so a returned result is never null.
		return res;
	}

	public void scanStop() throws ScannerHwException{
		try {
			byte ret = (byte) OsPaxApi.ScanStopHW();
			if(ret!=0){
				throw new ScannerHwException(ret);	
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new ScannerHwException(e.getMessage());
		}
		catch(UnsatisfiedLinkError e){
			throw new ScannerHwException(ScannerHwException.NO_SUPPORT_ERROR);
		}
	}
}
