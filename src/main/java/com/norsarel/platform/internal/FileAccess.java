package com.norsarel.platform.internal;

import android.util.Log;

import com.norsarel.platform.PlatformException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Small text helpers for sysfs-style files. Null paths throw IllegalArgumentException, and I/O
 * failures are rethrown as PlatformException with the cause attached.
 */
public class FileAccess {
	static final String CLASS_NAME = "FileAccess";

	/**
	 * add permissions to file for all users
	 * @param strFile name of file to add permission to
	 * @param readable true if file should be made readable
	 * @param writable true if file should be made writable
	 * @param executable true if file should be made executable
	 * @throws PlatformException if failed to set file attibute
	 */
	public static void addPermissions(String strFile, boolean readable, 
			boolean writable, boolean executable) throws PlatformException {
			if(null == strFile) {
				throw new IllegalArgumentException("null parameter passed in");
			} else {
				File f = new File(strFile);
				if(!f.exists()) {
					throw new IllegalArgumentException("file passed in doesn't exist");
				} else {
					// Permissions are applied in order and the method stops at the first failure,
					// so an earlier permission may already be set when it throws. The false
					// owner-only argument grants each permission to all users.
					boolean bResult = true;
					if(readable) {
						bResult = f.setReadable(true, false);
						if(!bResult) {
							throw new PlatformException(String.format("failed to set readable " +
									"attribute (%s)", strFile));
						}
					}
					if(writable) {
						bResult = f.setWritable(true, false);
						if(!bResult) {
							throw new PlatformException(String.format("failed to set writable " +
									"attribute (%s)", strFile));
						}
					}
					if(executable) {
						bResult = f.setExecutable(true, false);
						if(!bResult) {
							throw new PlatformException(String.format("failed to set executable " +
									"attribute (%s)", strFile));
						}
					}
				}
			}
	}
	
	/**
	 * write a string to a file
	 * @param strFile the location of the file to write the string to (i.e. sysfs location)
	 * @param strData the string to write to the file
	 * @throws PlatformException if failed to write (flush) to file
	 */
	public static void write(String strFile, String strData) throws PlatformException {
		if (null == strFile || null == strData) {
			throw new IllegalArgumentException("null parameter passed in");
		}
		else {
			FileWriter aFw;
			try {
				// open off of file writer
				aFw = new FileWriter(strFile);

				try {
					aFw.write(strData);
					aFw.flush();
				} catch (IOException e) {
					// A write failure is thrown and a close failure is only logged, so a close
					// error never hides the write result.
					throw new PlatformException(String.format(
							"failed to write(%s) : %s", strFile, e.getMessage()), e);
				} finally {
					try {
						aFw.close();
					} catch (IOException e) {
						// problem with closing file after a write
						Log.e(CLASS_NAME, String.format(
								"failed to close %s filewriter", strFile));
					}

				}
			}
			catch (IOException e) {
				throw new PlatformException(String.format(
						"couldn't create filewriter(%s) : %s", strFile, e.getMessage()), e);
			}
		}
	}
	
	/**
	 * read the first line of characters from a file (designed for use with sysfs lines)
	 * @param strFile path:filename of text file to read (sysfs files are often in here)
	 * @return the read line, otherwise returns empty string if no line is present
	 * @throws PlatformException on error
	 */
	public static String readFirstLine(String strFile) throws PlatformException {
		String strResult = "";
		if (null == strFile) {
			throw new IllegalArgumentException("null filename passed in");
		}
		else {
			FileReader aFr;
			try {

				// open off of file reader
				aFr = new FileReader(strFile);
				// use a buffered reader
				BufferedReader br = new BufferedReader(aFr, 128);
				try {
					strResult = br.readLine();
					// readLine() returns null on an empty file. Callers get "" instead and never
					// receive null.
					if(null == strResult) {
						strResult = "";
					}
				} catch (IOException e) {
					throw new PlatformException(String.format(
							"failed to read(%s) : %s", strFile, e.getMessage()), e);
				} finally {
					try {
						br.close();
					} catch (IOException e) {
						// problem with closing reader after a read
						Log.e(CLASS_NAME, String.format(
								"failed to close %s filereader", strFile));
					}
				}
			}
			catch (FileNotFoundException e) {
				throw new PlatformException(String.format(
						"couldn't create filereader(%s) : %s", strFile, e.getMessage()), e);
			}
		}
		return strResult;
	}

}
