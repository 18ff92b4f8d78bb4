/*
 * Drives a two-row, twenty-column line display over a fixed serial port by sending raw bytes: a
 * form feed clears it, and each row write sends a cursor-position command followed by exactly one
 * row's width of bytes. The display calls and close check mOpen under mOpenLock and throw
 * IllegalStateException until open has succeeded.
 */
package com.norsarel.platform.internal;

import android.content.Context;

import com.norsarel.platform.LineDisplayConsts;
import com.norsarel.platform.PlatformException;
import com.norsarel.platform.SerialPort;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.Arrays;

//! @cond INTERNAL
/**
 *  hardware interface for serial connected line displays
 *
 */
public class LineDisplaySerial implements LineDisplayHardwareInterface {
	
	private static final String TAG = "SerLineDisp";
	
	/**
	 * The unit separator and dollar sign begin the cursor-position command that writeLine sends;
	 * the form feed alone clears the display.
	 */
	private final static byte ASCII_UNIT_SEPARATOR = 31;
	private final static byte ASCII_DOLLAR_SIGN = 36;
	private final static byte ASCII_FORM_FEED = 12;

	private SerialPort mPort = new SerialPort();
	
	private boolean mOpen = false;
	/**
	 * Each display call holds this around its open check and its sends, so the cursor command and
	 * row bytes of one writeLine are not interleaved with another locked call.
	 */
	private final Object mOpenLock = new Object();
	
	private int mRows;
	private int mColumns;

	/**
	 * -1 is the default and the lowest value setTimeouts accepts; these values are only stored and
	 * returned here, not passed to the port.
	 */
	private int mReadTimeoutMs = -1;
	private int mWriteTimeoutMs = -1;

	/**
	 * Varargs lets callers pass single command bytes or a whole array; every byte goes to the port
	 * in one write call.
	 */
	private void sendData(byte ...bData) throws PlatformException {
		if(null == bData) {
			throw new InvalidParameterException("null data parameter");
		}

		// write the data out
		mPort.write(bData, bData.length);
	}

	public void clear() throws PlatformException {
		synchronized(mOpenLock) {
			if(!mOpen) {
				throw new IllegalStateException("object is not open");
			}
			sendData(ASCII_FORM_FEED);
		}
	}
	
	public String getProperty(LineDisplayConsts.Property prop) throws PlatformException {
		synchronized(mOpenLock) {
			if(!mOpen) {
				throw new IllegalStateException("object is not open");
			}
			// not implemented yet
			throw new PlatformException("unsupported property");
		}
	}
	
	public int getRows() throws PlatformException {
		synchronized(mOpenLock) {
			if(!mOpen) {
				throw new IllegalStateException("object is not open");
			}
			return mRows;		
		}
	}
	
	public int getCols() throws PlatformException {
		synchronized(mOpenLock) {
			if(!mOpen) {
				throw new IllegalStateException("object is not open");
			}
			return mColumns;
		}
	}
	
	public void writeLine(int iRow, byte[] data) throws PlatformException {
		synchronized(mOpenLock) {
			if(!mOpen) {
				throw new IllegalStateException("object is not open");
			}
			// Callers number rows from 1; the cursor command below carries the zero-based row, so
			// row 2 is sent as byte 1.
			if(iRow < 1 || iRow > mRows) {
				throw new InvalidParameterException(String.format("row number %d out of range", 
						iRow));
			}
			if(null == data || data.length > mColumns) {
				throw new InvalidParameterException("line passed in either null or too long"); 
			}
			
			// send down the set cursor position command
			sendData(ASCII_UNIT_SEPARATOR, ASCII_DOLLAR_SIGN, (byte)0 /* hi byte */, 
					(byte)0 /* lo byte */, (byte)(iRow-1), (byte)0 /* null term */);
			
			// prep line args, padded with spaces
			byte[] byteLine = new byte[mColumns];
			// Padding with spaces to the full width makes each write overwrite the whole row:
			// "HELLO" on 20 columns sends 5 bytes then 15 spaces, clearing any longer earlier
			// text.
			Arrays.fill(byteLine, (byte)0x20);
			System.arraycopy(data, 0, byteLine, 0, data.length);
			
			// send the message, data is not checked for printable ascii
			sendData(byteLine);
		}
	}
	
	public void writeLine(int iRow, String data) throws PlatformException {
		synchronized(mOpenLock) {
			if(!mOpen) {
				throw new IllegalStateException("object is not open");
			}
			if(iRow < 1 || iRow > mRows) {
				throw new InvalidParameterException(String.format("row number %d out of range", 
						iRow));
			}
			if(null == data || data.length() > mColumns) {
				throw new InvalidParameterException("line passed in either null or too long"); 
			}
			// Only printable ASCII from 32 to 126 passes, so the US-ASCII encoding below gives one
			// byte per character and the copy stays within mColumns.
			for(int i = 0; i < data.length(); ++i) {
				char c = data.charAt(i); 
				if(c < 32 || c > 126) {
					throw new InvalidParameterException(String.format("character value [0x%X] is "
							+ "out of range", (int)c));
				}
			}
			byte[] byteData;
			try {
				byteData = data.getBytes("US-ASCII");
			} catch (UnsupportedEncodingException e1) {
				// US-ASCII is always supported, but just in case...
				throw new InvalidParameterException(e1.getMessage());
			}
			
			// send down the set cursor position command
			sendData(ASCII_UNIT_SEPARATOR, ASCII_DOLLAR_SIGN, (byte)0 /* hi byte */, 
					(byte)0 /* lo byte */, (byte)(iRow-1), (byte)0 /* null term */);
			
			// prep line args, padded with spaces
			byte[] byteLine = new byte[mColumns];
			Arrays.fill(byteLine, (byte)0x20);
			System.arraycopy(byteData, 0, byteLine, 0, byteData.length);
			
			// send the message 
			sendData(byteLine);
		}
	}
	
	/**
	 * Only checks the open state; nothing is sent to the display.
	 */
	public void enable() throws PlatformException {
		synchronized(mOpenLock) {
			if(!mOpen) {
				throw new IllegalStateException("object is not open");
			}
		}
	}
	
	public void disable() throws PlatformException {
		synchronized(mOpenLock) {
			if(!mOpen) {
				throw new IllegalStateException("object is not open");
			}
		}
	}
	
	public int[] getTimeouts() throws PlatformException {
		return new int[] {
				mReadTimeoutMs,
				mWriteTimeoutMs
		};
	}
	
	public void setTimeouts(int readTimeout, int writeTimeout) throws PlatformException {
		if(readTimeout < -1 || writeTimeout < -1) {
			throw new PlatformException("Invalid timeout values");
		}
		mReadTimeoutMs = readTimeout;
		mWriteTimeoutMs = writeTimeout;
	}

	/**
	 * mOpen is set last, so if the port open throws, the object stays closed and can be opened
	 * again. The context is only checked for null.
	 */
	public void open(Context appContext) throws PlatformException {
		
		// check for valid context and valid open state 
		if(mOpen) {
			throw new IllegalStateException("object is already open");
		}
		if(null == appContext) {
			throw new InvalidParameterException("null parameter passed in");
		}
		
		mPort.open("/dev/ttyS5", 38400, SerialPort.Parity.NONE, 1, 8, false, true, 0, 0);
		
		mColumns = 20;
		mRows = 2;

		mOpen = true;
	}
	
	/**
	 * Closing an object that is not open throws rather than returning false, so true is the only
	 * value returned.
	 */
	public boolean close() {
		synchronized(mOpenLock) {
			if(!mOpen) {
				throw new IllegalStateException("object is not open");
			}

			mPort.close();
			
			mOpen = false;
			return true;
		}
	}

}
//! @endcond
