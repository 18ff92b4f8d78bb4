package com.pax.api;

import android.util.Log;

import com.pax.api.model.FILE_INFO;

import java.io.IOException;
import java.nio.ByteBuffer;

import pax.util.OsPaxApi;
import pax.util.PaxUtil;
import pax.util.RpcClient;

/**
 * Entry point to the device file system over the RPC channel. Every call either goes straight to
 * OsPaxApi when PaxUtil reports multi-lock support, or runs under the shared mRpcClient.mLock
 * otherwise.
 */
@Deprecated
public class FileOperateManager {
	private static final String TAG = "FileOperateManager";
	/** seek to the position set by 2nd parameter */
	public static final int SEEK_SET = 1;
	/** seek to the current position plus the value set by 2nd parameter */
	public static final int SEEK_CUR = 0;
	/** seek to the end of file. 2nd parameter must be 0 (not used) */
	public static final int SEEK_END = 2;
	/** Create file if it doesn't exist.  */
	public static final int O_CREATE = 0x02;
	/** open for both read and write  */
	public static final int O_RDWR = 0x01;
	
	/**
	 * Lazily created and unsynchronized, so two threads calling getInstance at the same time can
	 * each build an instance. It is cleared again in finalize.
	 */
	private static FileOperateManager uniqueInstance = null;
	private RpcClient mRpcClient;
	
	/**
	 * Registers this manager with RpcClient only after the client is obtained. A PosSideException
	 * is rethrown with its message and no code.
	 */
	private FileOperateManager() throws FileOperateException{
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new FileOperateException(e.getMessage());
		}
		RpcClient.synManagersStatus(this, true);
	}
	
	public static FileOperateManager getInstance() throws FileOperateException {
		if (uniqueInstance == null) {
			uniqueInstance = new FileOperateManager();
		}
		
		return uniqueInstance;
	}

	/**
	 * Native strings are passed as the name's default-charset bytes plus a trailing NUL. A null
	 * name is rejected with code 98 before any native call.
	 */
	private int openEx(String fileName, int iFlag) throws FileOperateException{
		int res = 0;
		if (fileName == null) {
			throw new FileOperateException((byte) 98,"filename cannot be null");
		} else {
			byte[] baFileName = (fileName + '\0').getBytes();
			try {
				res = OsPaxApi.open(baFileName, iFlag);
	        } catch (IOException e) {
	        	Log.e(TAG, e.getMessage());
	        	throw new FileOperateException(e.getMessage());
	        } catch (UnsatisfiedLinkError e) {
	        	// A missing native library is reported as code 100, the same code IccException
	        	// maps to "Not Support for this device".
	        	throw new FileOperateException((byte) 100);
	        }
			// A negative handle means failure. The detail code is then fetched with getLastError,
			// which takes mRpcClient.mLock again; the caller may already hold it, and Java locks
			// are reentrant.
			if (res < 0) {
				byte byErrCode = getLastError();
				throw new FileOperateException(byErrCode);
			}
		}
		
		return res;
	}
	
	/**
	 * Opens the file whose name is specified as the pass-in parameter, and
	 * sets the file pointer at the beginning of the file.
	 * @param fileName  : file name, as a null-terminated string
	 * @param iFlag     : file open control flag. See the FileOperateManager.O_RDWR and O_CREATE
	 * @return The file handle referenced in subsequent commands.
	 * @throws FileOperateException In case of exception
	 */
	public int open(String fileName, int iFlag) throws FileOperateException{
		if (PaxUtil.isMultiLockSupport()) {
			return openEx(fileName, iFlag);
		}
		synchronized (mRpcClient.mLock) {
			return openEx(fileName, iFlag);
		}
	}
	
	/**
	 * iLen must be non-negative, otherwise the array allocation throws NegativeArraySizeException
	 * before any native call.
	 */
	private byte[] readEx(int iFileHandle, int iLen) throws FileOperateException{
		byte[] baResult = null;
		byte[] baTemp = new byte[iLen];
		int res = 0;
		try {
			res = OsPaxApi.read(iFileHandle, baTemp, iLen);
        } catch (IOException e) {
        	Log.e(TAG, e.getMessage());
        	throw new FileOperateException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
        	throw new FileOperateException((byte) 100);
		}
		if (res < 0) {
			byte byErrCode = getLastError();
			throw new FileOperateException(byErrCode);
		}
		// Trims the result to the byte count actually returned. For example, iLen 512 with 40
		// bytes available gives a 40-byte array, and 0 at end of file gives an empty array.
		baResult = new byte[res];
		System.arraycopy(baTemp, 0, baResult, 0, res);
		
		return baResult;
	}
	
	/**
	 * Reads bytes from a file to a byte array
	 * @param iFileHandle : the file descriptor returned by calling the open function
	 * @param iLen      : for reading (must be a positive number)
	 * @return A byte array which can hold the number of bytes actually read instead 
	 * 					  of the length of the specified length
	 * @throws FileOperateException In case of exception
	 */
	public byte[] read(int iFileHandle, int iLen) throws FileOperateException{
		if (PaxUtil.isMultiLockSupport()) {
			return readEx(iFileHandle, iLen);
		}
		synchronized (mRpcClient.mLock) {
			return readEx(iFileHandle, iLen);
		}
	}
	
	private int writeEx(int iFileHandle, byte[] data)
		throws FileOperateException {
		int res = 0;
		try {
			// data must be non-null. Only the public write checks this; writeEx dereferences
			// data.length directly.
			res = OsPaxApi.write(iFileHandle, data, data.length);
        } catch (IOException e) {
        	Log.e(TAG, e.getMessage());
        	throw new FileOperateException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
        	throw new FileOperateException((byte) 100);
		}
		if (res < 0) {
			byte byErrCode = getLastError();
			throw new FileOperateException(byErrCode);
		}
		
		return res;
	}
	
	/**
	 * Writes bytes from this byte-array
	 * @param iFileHandle : file descriptor, as returned by the open command.
	 * @param data      : data buffer for writing.
	 * @return Number of bytes actually written
	 * @throws FileOperateException In case of exception
	 */
	public int write(int iFileHandle, byte[] data)
		throws FileOperateException {
		int res = 0;
	
		if (data == null) {
			throw new FileOperateException((byte) 98, "dat cannot be null.");
		}
		if (PaxUtil.isMultiLockSupport()) {
			return writeEx(iFileHandle, data);
		}
		synchronized (mRpcClient.mLock) {
			res = writeEx(iFileHandle, data);
		}
	
		return res;
	}
	
	private void closeEx(int iFileHandle) throws FileOperateException{
		int res = 0;
		try {
			res = OsPaxApi.close(iFileHandle);
        } catch (IOException e) {
        	Log.e(TAG, e.getMessage());
        	throw new FileOperateException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
        	throw new FileOperateException((byte) 100);
		}
		// close, seek, truncate and remove treat any non-zero result as failure, unlike open, read
		// and tell, which only fail on a negative result.
		if (res != 0) {
			byte byErrCode = getLastError();
			throw new FileOperateException(byErrCode);
		}
	}

	/**
	 * Closes the file whose handle is passed in as a parameter.
	 * @param iFileHandle : The file handle as returned by the open command.
	 * @throws FileOperateException In case of exception
	 */
	public void close(int iFileHandle) throws FileOperateException{
		if (PaxUtil.isMultiLockSupport()) {
			closeEx(iFileHandle);
			return;
		}
		synchronized (mRpcClient.mLock) {
			closeEx(iFileHandle);
		}
	}
	
	private long tellEx(int iFileHandle) throws FileOperateException{
		long res = 0;
		try {
			res = OsPaxApi.tell(iFileHandle);
        } catch (IOException e) {
        	Log.e(TAG, e.getMessage());
        	throw new FileOperateException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
        	throw new FileOperateException((byte) 100);
    	}
		if (res < 0) {
			byte byErrCode = getLastError();
			throw new FileOperateException(byErrCode);	
		}
		
		return res;
	}
	
	/**
	 * Returns the current position in a file
	 * @param iFileHandle : The file handle as returned by a previous open command.
	 * @return the current position
	 * @throws FileOperateException In case of exception
	 */
	public long tell(int iFileHandle) throws FileOperateException{
		if (PaxUtil.isMultiLockSupport()) {
			return tellEx(iFileHandle);
		}
		synchronized (mRpcClient.mLock) {
			return tellEx(iFileHandle);
		}
	}
	
	private void seekEx(int iFileHandle, long iOffset, int iFrom) throws FileOperateException{
		int res = 0; 

		// the native call only takes an int offset
		int intOffSet = (int) iOffset;
		try {
			res = OsPaxApi.seek(iFileHandle, intOffSet, iFrom);
        } catch (IOException e) {
        	Log.e(TAG, e.getMessage());
        	throw new FileOperateException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
        	throw new FileOperateException((byte) 100);
		}
		if (res != 0) {
			byte byErrCode = getLastError();
			throw new FileOperateException(byErrCode);	
		}
	}
	
	/**
	 * Set the file offset to a new value. The offset is specified by offset and iFrom.
	 * @param iFileHandle : The file handle returned by calling the open function.
	 * @param iOffset     : The offset from iFrom where the new pointer pointing to.
	 *                    : Large offsets are wrapped around 2Gigabytes
	 *                    : It is not possible to set the offset beyond 2GB
	 * @param iFrom       : Start position for seek. See the following values:
	 *                        FileOperateManager.SEEK_SET <br>
	 *                        FileOperateManager.SEEK_CUR <br>
	 *                        FileOperateManager.SEEK_END
	 * @throws FileOperateException In case of exception
	 */
	public void seek(int iFileHandle, long iOffset, int iFrom) throws FileOperateException{
		if (PaxUtil.isMultiLockSupport()) {
			// The offset is already narrowed here, and seekEx narrows it again with the same
			// result.
			seekEx(iFileHandle, (int)iOffset, iFrom);
			return;
		}
		synchronized (mRpcClient.mLock) {
			seekEx(iFileHandle, (int)iOffset, iFrom);
		}
	}
	
	/**
	 * An IOException here becomes code 99 with no message, while the other wrappers pass the
	 * IOException message through.
	 */
	private int filesizeEx(String fileName) throws FileOperateException{
		int iSize = 0;
		
		if (fileName == null) {
			throw new FileOperateException((byte) 98, "filename cannot be null.");
		}
		byte[] baFileName = (fileName + '\0').getBytes();
		try {
			iSize = OsPaxApi.filesize(baFileName);
        } catch (IOException e) {
        	Log.e(TAG, e.getMessage());
			throw new FileOperateException((byte) 99);
        } catch (UnsatisfiedLinkError e) {
        	throw new FileOperateException((byte) 100);
		}
		
		if (iSize < 0) {
			byte byErrCode = getLastError();
			throw new FileOperateException(byErrCode);
		}
		
		return iSize;
	}
	
	/**
	 * Gets the size of a file (in bytes)
	 * @param fileName : File name, as a null-terminated string
	 * @return  Size of the file (length)
	 * @throws FileOperateException In case of exception
	 */
	public int filesize(String fileName) throws FileOperateException{
		if (PaxUtil.isMultiLockSupport()) {
			return filesizeEx(fileName);
		}
		synchronized (mRpcClient.mLock) {
			return filesizeEx(fileName);
		}
	}
	
	/**
	 * The native result is returned as is. Unlike the other calls, a negative value is never
	 * turned into an exception.
	 */
	private int freesizeEx() throws FileOperateException{
		int freeSize = 0;
		try {
			freeSize = OsPaxApi.freesize();
        } catch (IOException e) {
        	Log.e(TAG, e.getMessage());
        	throw new FileOperateException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
        	throw new FileOperateException((byte) 100);
		}
        
        return freeSize;
	}
	
	/**
	 * Gets free disk space in bytes.
	 * @return remaining space (in bytes)
	 * @throws FileOperateException In case of exception
	 */
	public int freesize() throws FileOperateException{
		if (PaxUtil.isMultiLockSupport()) {
			return freesizeEx();
		}
		synchronized (mRpcClient.mLock) {
			return freesizeEx();
		}
	}
	
	/**
	 * Reduces or extends the size of a file to the length specified (in bytes)
	 * @param iFileHandle : The file handle as returned by a previous open command.
	 * @param iLen      : the size of the file.
	 * @throws FileOperateException In case of exception
	 */
	public void truncate(int iFileHandle, long iLen) throws FileOperateException{
		int res = 0;
		synchronized (mRpcClient.mLock) {
			// the native call only takes an int length
			int intLen = (int)iLen;
			try {
				res = OsPaxApi.truncate(iFileHandle, intLen);
            } catch (IOException e) {
            	Log.e(TAG, e.getMessage());
            	throw new FileOperateException(e.getMessage());
            } catch (UnsatisfiedLinkError e) {
            	throw new FileOperateException((byte) 100);
			}
			if (res != 0) {
				byte byErrCode = getLastError();
				throw new FileOperateException(byErrCode);
			}
		}
	}

	/**
	 * The result is returned without an error check, so any native value, including a negative
	 * one, reaches the caller.
	 */
	private int fexistEx(String fileName) throws FileOperateException{
		int res = 0;
	
		if (fileName == null) {
			throw new FileOperateException((byte) 98,"filename cannot be null.");
		} else {
			byte[] baFileName = (fileName + '\0').getBytes();
	
			try {
				res = OsPaxApi.fexist(baFileName);
	        } catch (IOException e) {
	        	Log.e(TAG, e.getMessage());
	        	throw new FileOperateException(e.getMessage());
	        } catch (UnsatisfiedLinkError e) {
	        	throw new FileOperateException((byte) 100);
			}
		}
		
		return res;
	}
	
	/**
	 * Finds whether the specified file exists.
	 * @param fileName : File name, as a null-terminated string
	 * @return one of more of the following flags: 
	 * 	   1 : File exists
	 *     0 : File doesn't exist
	 * @throws FileOperateException In case of exception
	 */
	public int fexist(String fileName) throws FileOperateException{
		if (PaxUtil.isMultiLockSupport()) {
			return fexistEx(fileName);
		}
		synchronized (mRpcClient.mLock) {
			return fexistEx(fileName);
		}
	}
	
	private int getFileInfoEx(byte[] buff) throws FileOperateException{
		int fCnt = 0;
		
		try {
			fCnt = OsPaxApi.GetFileInfo(buff);
        } catch (IOException e) {
        	Log.e(TAG, e.getMessage());
        	throw new FileOperateException(e.getMessage());
        } catch (UnsatisfiedLinkError e) {
        	throw new FileOperateException((byte) 100);
		}
        if (fCnt < 0) {
        	byte byErrCode = getLastError();
			throw new FileOperateException(byErrCode);
        }
        
        return fCnt;
	}
	
	/**
	 * Find the information of all files in the FS
	 * @return  A FILE_INFO[] return the files information
	 * @throws FileOperateException In case of exception
	 */
	public FILE_INFO[] getFileInfo() throws FileOperateException{
		FILE_INFO[] wFileInfo;
		FILE_INFO[] ret;
		// Room for at most 256 entries. The buffer holds 256 serialized records, each the size of
		// one empty FILE_INFO record.
		wFileInfo = new FILE_INFO[256];
		byte[] baTemp;
		
    	for (int i = 0; i < 256; i++) {
    		wFileInfo[i] = new FILE_INFO();
		}
    	byte[] baSample = wFileInfo[0].serialToBuffer();
    	int baSize = baSample.length;
    	int fCnt = 0;
    	byte[] baFileInfo = new byte[256 * baSize]; 
    	if (PaxUtil.isMultiLockSupport()) {
    		fCnt = getFileInfoEx(baFileInfo);
    	} else {
	    	synchronized (mRpcClient.mLock) {
	    		fCnt = getFileInfoEx(baFileInfo);
	    	}
    	}
    	// fCnt is trusted to be at most 256. A larger count would make bb.get run past the buffer
    	// and throw BufferUnderflowException.
    	ret = new FILE_INFO[fCnt];
    	for (int i = 0; i < fCnt; i++) {
    		ret[i] = new FILE_INFO();
    	}
    	ByteBuffer bb = ByteBuffer.wrap(baFileInfo);
        // Records are packed back to back with no padding. Entry i starts at byte offset i *
        // baSize.
        for (int i = 0; i < fCnt; i++) {
        	baTemp = new byte[baSize];
        	bb.get(baTemp);
        	ret[i].serialFromBuffer(baTemp);
        }
        
        return ret;
	}
	
	private void removeEx(String fileName) throws FileOperateException{
		int res = 0;
	
		if (fileName == null) {
			throw new FileOperateException((byte) 98, "filename cannot be null.");
		} else {
			byte[] baFileName = (fileName + '\0').getBytes();
			try {
				res = OsPaxApi.remove(baFileName);
	        } catch (IOException e) {
	        	Log.e(TAG, e.getMessage());
	        	throw new FileOperateException(e.getMessage());
	        } catch (UnsatisfiedLinkError e) {
	        	throw new FileOperateException((byte) 100);
			}
			if (res != 0) {
				byte byErrCode = getLastError();
				throw new FileOperateException(byErrCode);
			}
		}
	}
	
	/**
	 * Deletes a file with the specified name. After
	 * the remove operation, the file will be deleted from the file system.
	 * @param fileName : The file name, as a null-terminated string
	 * @throws FileOperateException In case of exception
	 */
	public void remove(String fileName) throws FileOperateException{
		if (PaxUtil.isMultiLockSupport()) {
			removeEx(fileName);
			return;
		}
		synchronized (mRpcClient.mLock) {
			removeEx(fileName);
		}
	}

	/**
	 * Copy files from File System to Application Partition
	 * @param fileName the fileName(file path) to be copied
	 * @throws FileOperateException In case of exception
	 */
	public void fileToApp(String fileName) throws FileOperateException{
		int res = 0;
	
		if (fileName == null) {
			throw new FileOperateException((byte) 98, "filename cannot be null.");
		} else {
			byte[] baFileName = (fileName + '\0').getBytes();
			synchronized (mRpcClient.mLock) {
				try {
					// The result is narrowed to a byte, so the exception code is the low 8 bits of
					// the native return. Any non-zero value is thrown as the code itself, without
					// calling getLastError.
					res = (byte) OsPaxApi.FileToApp(baFileName);
	            } catch (IOException e) {
	            	Log.e(TAG, e.getMessage());
	            	throw new FileOperateException(e.getMessage());
	            } catch (UnsatisfiedLinkError e) {
	            	throw new FileOperateException((byte) 100);
				}
				if (res != 0) {
					throw new FileOperateException((byte)res);
				}
			}
		}
	}
	
	/**
	 * copy files from File System to Monitor Partition /tmp/
	 * @param fileName the fileName(file path) to be copied
	 * @throws FileOperateException In case of exception
	 */
	public void fileToMonitor(String fileName) throws FileOperateException{
		int res = 0;
	
		if (fileName == null) {
			throw new FileOperateException((byte) 98, "filename cannot be null.");
		} else {
			byte[] baFileName = (fileName + '\0').getBytes();
			synchronized (mRpcClient.mLock) {
				try {
					res = (byte) OsPaxApi.FileToMonitor(baFileName);
	            } catch (IOException e) {
	            	Log.e(TAG, e.getMessage());
	            	throw new FileOperateException(e.getMessage());
	            } catch (UnsatisfiedLinkError e) {
	            	throw new FileOperateException((byte) 100);
				}
				if (res != 0) {
					throw new FileOperateException((byte)res);
				}
			}
		}
	}

	/**
	 * Set the file as param file
	 * @param fileName the param file path(Not the /tmp/)
	 * @param appName The app name
	 * @param flg Installation mode 0-Silent installation 1-Not silent installation
	 * @throws FileOperateException In case of exception
	 */
    public void fileToParam(String fileName, String appName, int flg) throws FileOperateException{
        int res = 0;

        if (fileName == null) {
            throw new FileOperateException((byte) 98,"filename cannot be null.");
        } else {
            byte[] baFileName = (fileName + '\0').getBytes();
            
            if (appName == null) {
                throw new FileOperateException((byte) 98,"appname cannot be null.");
            } else {
                byte[] baAppName = (appName + '\0').getBytes();

                synchronized (mRpcClient.mLock) {
                    try {
                        // flg is passed through unchecked. The documented values are 0 for silent
                        // and 1 for non-silent installation.
                        res = (byte) OsPaxApi.FileToParam(baFileName, baAppName, flg);
                    } catch (IOException e) {
						Log.e(TAG, e.getMessage());
						throw new FileOperateException(e.getMessage());
					} catch (UnsatisfiedLinkError e) {
						throw new FileOperateException((byte) 100);
					}
                    if (res != 0) {
                        throw new FileOperateException((byte)res);
                    }
                }
            }
        }
    }

	private void fileToFontEx(String fileName) throws FileOperateException{
		int res = 0;

		try {
			// Unlike the other name-based calls, no NUL terminator is appended and null is not
			// checked, so a null name throws NullPointerException.
			byte[] baFileName = (fileName).getBytes();
			res = (byte) OsPaxApi.FileToFont(baFileName);
			byte byErrCode;
			// Only -1, -2, -12 and -13 are reported as failures. Any other non-zero result returns
			// normally.
			if(res == -1)
			{
				byErrCode = (byte)res;
				throw new FileOperateException(byErrCode,"Current application information error");

			}
			if(res == -2)
			{
				byErrCode = (byte)res;
				throw new FileOperateException(byErrCode,"File not exists");
			}
			if(res == -12)
			{
				byErrCode = (byte)res;
				throw new FileOperateException(byErrCode,"Parameters error");

			}
			if(res == -13)
			{
				byErrCode = (byte)res;
				throw new FileOperateException(byErrCode,"Invalid font file");
			}

		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw new FileOperateException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new FileOperateException((byte) 100);
		}
	}

	/**
	 * set the file as Font file
	 * @param fileName the Font file path(Not the /tmp/)
	 * @throws FileOperateException In case of exception
	 */
	public void fileToFont(String fileName) throws FileOperateException{
		if (PaxUtil.isMultiLockSupport()) {
			fileToFontEx(fileName);
			return;
		}
		synchronized (mRpcClient.mLock) {
			fileToFontEx(fileName);
		}
	}
	
	/**
	 * Obtains the error generated by the latest operation 
	 * @return error code
	 * @throws FileOperateException In case of exception
	 */
	public byte getLastError() throws FileOperateException{
		// Always locks, because it is called from inside the Ex methods on both locking paths.
		byte res = 0;
		synchronized (mRpcClient.mLock) {
			try {
				res = (byte) OsPaxApi.GetLastError();
	        } catch (IOException e) {
	        	Log.e(TAG, e.getMessage());
	        	throw new FileOperateException(e.getMessage());
	        } catch (UnsatisfiedLinkError e) {
	        	throw new FileOperateException((byte) 100);
			}
		}
		return res;
	}
	
	/**
	 * file system recycling operation
	 * @param iTimeOut timeout for the file system recycling operation, in seconds
	 * @throws FileOperateException In case of exception
	 */
	public void fsRecycle(int iTimeOut) throws FileOperateException{
		// The native return value is ignored, so only IOException and a missing library are
		// reported.
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.FsRecycle(iTimeOut);
	        } catch (IOException e) {
	        	Log.e(TAG, e.getMessage());
	        	throw new FileOperateException(e.getMessage());
	        } catch (UnsatisfiedLinkError e) {
	        	throw new FileOperateException((byte) 100);
			}
		}
	}
	
	@Override
	public void finalize() throws FileOperateException {
		try {
        	if (mRpcClient != null) {
        		System.out.println("FileOperateManager finalize()");
        		RpcClient.synManagersStatus(this, false);
				mRpcClient.finalize();
				mRpcClient = null;
				uniqueInstance = null;
				super.finalize();
			}
        } catch (Throwable e) {
        	e.printStackTrace();
            throw new FileOperateException(e.getMessage());
        }
	}
}
