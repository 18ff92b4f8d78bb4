package com.norsarel.interfaces;

import com.norsarel.posprinter.NcrDeviceConst.NcrErrorCode;
import com.norsarel.posprinter.NcrException;

/**
 * A link to an NCR POS printer: opened for a printer model, it carries commands and bitmaps to the
 * printer and the printer's status bytes back.
 */
public interface INcrIOPort {
	/**
	 * Opens the link for the named model; reads and sends go over it until close.
	 */
	void open(String printerModelName, int model) throws NcrException;

	void close();

	/** Reads into data within timeout milliseconds; returns how many bytes came. */
	int read(byte[] data, int timeout) throws NcrException;

	void sendData(String data) throws NcrException;

	/**
	 * Raw bytes go as they are, for commands that are not text.
	 */
	void sendData(byte[] data) throws NcrException;

	int printBitmap(byte[] data) throws NcrException;

	NcrErrorCode getErrorState();
}
