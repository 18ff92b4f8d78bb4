/*
 * Contract for a line display backend: open with an Android Context, query rows, columns and
 * properties, clear, write a row as bytes or text, enable or disable, get or set read and write
 * timeouts, and close.
 */
package com.norsarel.platform.internal;

import android.content.Context;

import com.norsarel.platform.LineDisplayConsts;
import com.norsarel.platform.PlatformException;

public interface LineDisplayHardwareInterface {

	void open(Context context) throws PlatformException;
	boolean close();
	void clear() throws PlatformException;
	String getProperty(LineDisplayConsts.Property prop) throws PlatformException;
	int getRows() throws PlatformException;
	int getCols() throws PlatformException;
	void writeLine(int iRow, byte[] data) throws PlatformException;
	void writeLine(int iRow, String data) throws PlatformException;
	void enable() throws PlatformException;
	void disable() throws PlatformException;
	int[] getTimeouts() throws PlatformException;
	void setTimeouts(int readTimeout, int writeTimeout) throws PlatformException;

}
