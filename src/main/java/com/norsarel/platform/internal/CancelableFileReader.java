package com.norsarel.platform.internal;

import android.util.Log;

import com.norsarel.platform.PlatformException;
import com.norsarel.platform.nativelib.NativePlatform;
import com.norsarel.platform.nativelib.NativePlatformConstants;

/**
 * Wraps a native file handle whose reads block until data arrives or cancelRead() is called from
 * another thread. mHandle is INVALID_HANDLE_VALUE (0) whenever nothing is open.
 */
public class CancelableFileReader {
	
	private static final String TAG = "CancelableFileReader";

	private static final long INVALID_HANDLE_VALUE = 0;
	private long mHandle = INVALID_HANDLE_VALUE;
	
	/**
	 * Set once by the static block. Every open() fails with PlatformException while it is false,
	 * so a missing library surfaces on first use and not at class load.
	 */
	private static boolean mLibraryLoaded = false;
	
	static {
		// load platform C shared library if not loaded already
		try {
			System.loadLibrary("ncr_native_platform_interface"); 
			mLibraryLoaded = true;
		} catch(UnsatisfiedLinkError e) {
			Log.e(TAG, String.format("Failed to load native library, %s", e.getMessage()));
			mLibraryLoaded = false;
		}
	}
	
	/**
	 * Open off the file that should be read from
	 * @param strPathToFile full path to file
	 * @throws PlatformException
	 */
	public void open(String strPathToFile) throws PlatformException {
		if(null == strPathToFile) {
			throw new IllegalArgumentException("null parameter passed in");
		} else if(!mLibraryLoaded) {
			throw new PlatformException(String.format("native library not loaded"));
		}
		// One long carries both results: values from LIMIT_NPI_ERROR up to 0 are error codes, and
		// anything outside that range is a usable handle.
		long error = NativePlatform.CfrOpen(strPathToFile);
		// values from LIMIT_NPI_ERROR up to the invalid handle are error codes
		if (NativePlatformConstants.LIMIT_NPI_ERROR <= error && INVALID_HANDLE_VALUE >= error) {
			throw new PlatformException(String.format("failed to open file %s, error = %d", strPathToFile, error));
		}
		// A second successful open() overwrites the earlier handle without closing it.
		mHandle = error;
	}

	/**
	 * Check to see if an object is open
	 * @return true if object is open, false otherwise
	 */
	public boolean isOpen() {
		return INVALID_HANDLE_VALUE != mHandle;
	}

	/**
	 * Close a CancelableFileReader object that has been opened
	 * @return true on success, false otherwise
	 */
	public boolean close() {
		if(INVALID_HANDLE_VALUE == mHandle) {
			return false;
		}
		int error = NativePlatform.CfrClose(mHandle);
		// The handle is cleared before the result is checked, so a failed native close still
		// leaves the object closed and a second close() returns false.
		mHandle = INVALID_HANDLE_VALUE;
		if(NativePlatformConstants.NPI_ERROR_SUCCESS != error) {
			Log.e(TAG, String.format("close handle failed with the following error, %d", error));
			return false;
		}
		return true;
	}

	/**
	 * Read from the opened file. This will block until some amount of data is read back or 
	 * the read is cancelled by making a call on a different thread to cancelRead().
	 * @param buffer buffer to place read data into
	 * @return number of bytes read out of file (>0)
	 * @throws PlatformException on error
	 */
	public int read(byte[] buffer) throws PlatformException {
		if(null == buffer) {
			throw new IllegalArgumentException("null parameter passed in");
		} else if(INVALID_HANDLE_VALUE == mHandle) {
			throw new PlatformException(String.format("must open object before use"));
		}
		int readResp = NativePlatform.CfrRead(mHandle, buffer, buffer.length);
		// Zero counts as failure as well, so a successful return is always at least one byte.
		if(0 >= readResp) {
			if(NativePlatformConstants.NPI_ERROR_READ_FILE_FAILED == readResp) {
				throw new PlatformException(String.format("read failed, error = " + 
						"NPI_ERROR_READ_FILE_FAILED, MSR may have been disconnected")); 
			} else if(NativePlatformConstants.NPI_ERROR_READ_CANCELLED == readResp) {
				throw new PlatformException(String.format("read cancelled, " + 
						"NPI_ERROR_READ_CANCELLED"));
			} else {
				throw new PlatformException(String.format("read failed, error = %d", readResp)); 
			}
		} else {
			return readResp;
		}
	}

	/**
	 * Issue a cancel on an outstanding call to read()
	 * @throws PlatformException on error
	 */
	public void cancelRead() throws PlatformException {
		if(INVALID_HANDLE_VALUE == mHandle) {
			throw new PlatformException(String.format("must open object before use"));
		}
		// Only requests the cancel. The blocked read() on the other thread then throws with
		// NPI_ERROR_READ_CANCELLED.
		int error = NativePlatform.CfrCancelRead(mHandle);
		if(NativePlatformConstants.NPI_ERROR_SUCCESS != error) {
			throw new PlatformException(String.format("failed to cancel read, error = %d", error));
		}
	}

}
