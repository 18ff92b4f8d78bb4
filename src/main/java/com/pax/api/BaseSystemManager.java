/*
 * Exposes the terminal's native system services (buzzer, sound, clock, serial numbers, environment
 * parameters, fonts, cash box, LEDs and base station) through one lazily created instance that
 * forwards each request to OsPaxApi. Native calls are serialized on the shared RpcClient's mLock;
 * many public methods first ask PaxUtil.isMultiLockSupport() and, when it returns true, call a
 * private *Ex helper without taking that lock, otherwise they call it inside the lock. Most native
 * failures become a BaseSystemException: an IOException message is converted by
 * getBaseSystemException and an UnsatisfiedLinkError becomes code 100. finalize unregisters the
 * manager and clears the singleton, so a later getInstance builds a fresh one.
 */
package com.pax.api;

import android.os.SystemClock;
import android.util.Log;

import com.pax.api.model.BASE_INFO;
import com.pax.api.model.DEVICE_INFO;
import com.pax.api.model.ST_FONT;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pax.util.DevUtils;
import pax.util.OsPaxApi;
import pax.util.PaxUtil;
import pax.util.RpcClient;

public class BaseSystemManager {
	/**
	 * The client whose mLock is the monitor that serializes native calls; finalize sets it to
	 * null.
	 */
	private RpcClient mRpcClient;

	/**
	 * Set by the first successful getInstance and reset to null by finalize.
	 */
	private static BaseSystemManager uniqueInstance = null;

	private static final String TAG = "BaseSystemManager";

	/**
	 * A PosSideException from RpcClient.getInstance is reported as code 99. The manager then
	 * registers itself with synManagersStatus(this, true), which finalize undoes with false.
	 */
	private BaseSystemManager() throws BaseSystemException {
		try {
			mRpcClient = RpcClient.getInstance();
		} catch (PosSideException e) {
			e.printStackTrace();
			throw new BaseSystemException((byte) 99);
		}
		RpcClient.synManagersStatus(this, true);
	}

	/**
	 * Returns the same object until finalize clears it; if the constructor throws, the field stays
	 * null and the next call tries again.
	 */
	public static BaseSystemManager getInstance() throws BaseSystemException {
		if (uniqueInstance == null) {
			uniqueInstance = new BaseSystemManager();
		}
		return uniqueInstance;
	}

	@Deprecated
	public void delayMs(int ms) throws BaseSystemException {
		// Blocks the calling thread with SystemClock.sleep, which ignores interrupts; no native
		// call and no lock are involved.
		SystemClock.sleep(ms);
	}

	/**
	 * Holds mLock for the native call; an IOException message is turned into a BaseSystemException
	 * by getBaseSystemException, and a missing native function becomes code 100.
	 */
	public void beep() throws BaseSystemException {
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.Beep();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
		}
	}

	/**
	 * Passes nFreq and duration to the native layer unchanged, with the same lock and error
	 * mapping as beep.
	 */
	public void beef(byte nFreq, int duration) throws BaseSystemException {
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.Beef(nFreq, duration);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
		}
	}

	/**
	 * Same lock and error mapping as beep; both arguments go to the native layer untouched.
	 */
	public void beepF(byte nFreq, int duration) throws BaseSystemException {
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.BeepF(nFreq, duration);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
		}
	}

	public void soundPlay(String fileName, int alAudioData) throws BaseSystemException {
		// Argument checks run before the lock is taken, so bad input fails fast with code 98.
		if (fileName == null || fileName.equals("")) {
			throw new BaseSystemException((byte) 98);
		}
		// Only mode 2 is accepted; any other value is rejected with code 98.
		if (alAudioData != 2) {
			throw new BaseSystemException((byte) 98);
		}
		synchronized (mRpcClient.mLock) {
			try {
				// The appended NUL gives the native side a C-style terminated name; the bytes use
				// the platform default charset.
				int ret = OsPaxApi.SoundPlay((fileName + "\0").getBytes(), alAudioData);
				// Return codes -1 to -4 get descriptive messages; any other nonzero value is
				// passed on as the exception code.
				if (ret != 0) {
					if (ret == -1) {
						throw new BaseSystemException((byte) -1, "Audio file is not exist, or frequence list invalid");
					}
					else if (ret == -2) {
						throw new BaseSystemException((byte) -2, "Audio format is not supported");
					}
					else if (ret == -3) {
						throw new BaseSystemException((byte) -3, "The system volume is zero");
					}
					else if (ret == -4) {
						throw new BaseSystemException((byte) -4, "Device busy");
					}
					else {
						throw new BaseSystemException((byte) ret);
					}
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
		}
	}

	/**
	 * Splits each byte into its high and low nibble and appends each as a decimal number, so 0x25
	 * gives "25". A nibble above 9 adds two characters, for example 0x3A gives "310".
	 */
	private String bcd2Str(byte bData[]) {
		StringBuffer strBuff = new StringBuffer(2 * bData.length);
		for (int idx = 0; idx < bData.length; idx++) {
			strBuff.append((byte) ((bData[idx] & 0xF0) >> 4));
			strBuff.append((byte) (bData[idx] & 0x0F));
		}
		return strBuff.toString();
	}

	/**
	 * Expects twelve characters in yyMMddHHmmss order; null gives code 98 and any other length
	 * gives code 7.
	 */
	public void setTime(String szTime) throws BaseSystemException {
		if (szTime == null) {
			throw new BaseSystemException((byte) 98);
		} else if (szTime.length() != 12) {
			throw new BaseSystemException((byte) 7);
		}

		synchronized (mRpcClient.mLock) {
			try {
				// The strict, non-lenient parse checks that the whole string is a real calendar
				// date; only when it fails does the catch block work out which field is wrong.
				SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
				try {
					sdf.setLenient(false);
					sdf.parse(szTime);
				} catch (ParseException e) {
					// Any non-digit character gives code 97 before any field is examined.
					for (int i = 0; i < szTime.length(); i++) {
						if (!Character.isDigit(szTime.charAt(i))) {
							throw new BaseSystemException((byte) 97);
						}
					}

					// The day is never parsed here: when year, month, hour, minute and second are
					// all in range, the day must be what failed, so code 3 is thrown. For example
					// "250230120000" (30 February) fails the parse, every other field is in range,
					// and the result is code 3.
					int year = Integer.parseInt(szTime.substring(0, 2));
					int mon = Integer.parseInt(szTime.substring(2, 4));
					int hour = Integer.parseInt(szTime.substring(6, 8));
					int min = Integer.parseInt(szTime.substring(8, 10));
					int sec = Integer.parseInt(szTime.substring(10, 12));

					if (year > 37) {
						throw new BaseSystemException((byte) 1);
					} else if (mon > 12 || mon == 0) {
						throw new BaseSystemException((byte) 2);
					} else if (hour > 23) {
						throw new BaseSystemException((byte) 4);
					} else if (min > 59) {
						throw new BaseSystemException((byte) 5);
					} else if (sec > 59) {
						throw new BaseSystemException((byte) 6);
					} else {
						throw new BaseSystemException((byte) 3);
					}
				}

				// A year above 37 is refused even when the date parses, so "380101000000" gives
				// code 1.
				if (Integer.parseInt(szTime.substring(0, 2)) > 37) { throw new BaseSystemException(
																									(byte) 1); }

				// The array has one slot per character (twelve), but the loop fills only the first
				// six with packed pairs and the rest stay zero.
				int ibLen = szTime.getBytes().length;
				byte ibtime[] = new byte[ibLen];
				byte ibtTemp1, ibtTemp2;

				// pack each pair of ASCII digits into one BCD byte
				for (int i = 0; i < szTime.getBytes().length / 2; i++) {
					// Each pass takes two ASCII digits; for the pair "25" these are 0x32 and 0x35.
					ibtTemp1 = szTime.getBytes()[i * 2];
					ibtTemp2 = szTime.getBytes()[i * 2 + 1];
					if (ibtTemp1 >= '0' && ibtTemp1 <= '9' && ibtTemp2 >= '0' && ibtTemp2 <= '9') {
						ibtTemp1 -= 0x30;
						ibtTemp2 -= 0x30;
						// Subtracting 0x30 gives 2 and 5, and (2 << 4) | 5 packs them into the
						// byte 0x25.
						ibtime[i] = (byte) (ibtTemp2 | (ibtTemp1 << 4));
					} else {
						// The code is the pair index plus one, so a bad year pair gives 1 and a
						// bad seconds pair gives 6.
						throw new BaseSystemException((byte) (i + 1));
					}
				}

				// A nonzero result from the native clock call is passed on unchanged as the
				// exception code.
				int nRet = OsPaxApi.SetTime(ibtime);
				if (nRet != 0) {
					throw new BaseSystemException((byte) nRet);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
		}
	}

	/**
	 * Reads seven BCD bytes, expands them with bcd2Str into digits, and prefixes a century: a
	 * two-digit year of 00 to 49 gets "20" and 50 to 99 gets "19". For example, a first byte of
	 * 0x25 produces a string starting "2025". The conversion happens inside the lock, so the
	 * buffer is never shared.
	 */
	public String getTime() throws BaseSystemException {

		byte[] bcdtime = new byte[7];
		StringBuffer sb;
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.GetTime(bcdtime);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch (UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}

			String szTmp = "";
			szTmp = bcd2Str(bcdtime);

			sb = new StringBuffer();

			int nYear = Integer.parseInt(szTmp.substring(0, 2));
			if ((nYear >= 0 && nYear <= 49)) {
				sb.append("20");
			} else {
				sb.append("19");
			}
			sb.append(szTmp);
		}

		return sb.toString();

	}

	/**
	 * Takes no lock itself; timerSet decides whether the call needs mLock.
	 */
	private void timerSetEx(byte index, int mdl) throws BaseSystemException {
		try {
			OsPaxApi.TimerSet(index, mdl);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
	}

	@Deprecated
	public void timerSet(byte index, int mdl) throws BaseSystemException {
		// When multi-lock support is reported, the native call runs without mLock; otherwise it is
		// serialized with every other locked call. The timer, serial-number, version,
		// terminal-info, random, environment, font, matrix and cash-box wrappers below follow the
		// same rule.
		if (PaxUtil.isMultiLockSupport()) {
			timerSetEx(index, mdl);
		}
		else {
			synchronized (mRpcClient.mLock) {
				timerSetEx(index, mdl);
			}
		}
	}

	private int timerCheckEx(byte index) throws BaseSystemException {
		try {
			return OsPaxApi.TimerCheck(index);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
	}

	@Deprecated
	public int timerCheck(byte index) throws BaseSystemException {
		if (PaxUtil.isMultiLockSupport()) {
			return timerCheckEx(index);
		}
		else {
			synchronized (mRpcClient.mLock) {
				return timerCheckEx(index);
			}
		}
	}

	private int getTimerCountEx() throws BaseSystemException {
		try {
			return OsPaxApi.GetTimerCount();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
	}

	@Deprecated
	public int getTimerCount() throws BaseSystemException {
		if (PaxUtil.isMultiLockSupport()) {
			return getTimerCountEx();
		}
		else {
			synchronized (mRpcClient.mLock) {
				return getTimerCountEx();
			}
		}
	}

	private String readSNEx() throws BaseSystemException {
		String str;
		// The serial number is read into a fixed 32-byte buffer.
		byte[] buf = new byte[32];
		try {
			OsPaxApi.ReadSN(buf);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch(UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
		// A leading zero byte means no serial number is stored, and an empty string is returned.
		if( 0 == buf[0]) {
			str = "";
		}
		else {
			// String.trim removes every character up to U+0020, which includes the NUL padding
			// after the serial number.
			str = new String(buf).trim();
		}
		return str;
	}

	public String readSN() throws BaseSystemException {
		String str;
		if (PaxUtil.isMultiLockSupport()) {
			str = readSNEx();
		}
		else {
			synchronized (mRpcClient.mLock) {
				str = readSNEx();
			}
		}
		return str;
	}

	/**
	 * Uses a 129-byte buffer and always runs under mLock, whatever the multi-lock setting; the
	 * empty and trim rules match readSNEx.
	 */
	public String readCSN() throws BaseSystemException {
		byte[] buf = new byte[129];
		String str;
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.ReadCSN(buf);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch(UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
			if( 0 == buf[0]) {
				str = "";
			}
			else {
				str = new String(buf).trim();
			}
			return str;
		}
	}

	/**
	 * Unlike the other readers, a missing native function here returns an empty string instead of
	 * raising code 100.
	 */
	public String readTUSN() throws BaseSystemException {
		byte[] buf = new byte[129];
		String str;
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.ReadTUSN(buf);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch(UnsatisfiedLinkError e) {
				e.printStackTrace();
				return "";
			}
			if( 0 == buf[0]) {
				str = "";
			}
			else {
				str = new String(buf).trim();
			}
			return str;
		}
	}

	/**
	 * Accepts 1 to 128 characters; with the appended NUL this fits the 129-byte buffer that
	 * readCSN reads back, provided each character encodes to one byte.
	 */
	public void writeCSN(String csn) throws BaseSystemException {
        if (csn == null || csn.length() == 0 || csn.length() > 128) {
            throw new BaseSystemException((byte) 98);
        }
        csn = csn+'\0';
        synchronized (mRpcClient.mLock) {
            try {
                OsPaxApi.WriteCSN(csn.getBytes());
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                // A busy RPC link is reported as code 102; every other IOException becomes code 16
                // rather than going through getBaseSystemException.
                if (BaseException.isRpcBusyMessage(e.getMessage())) {
                    throw new BaseSystemException((byte) 102);
                }
                throw new BaseSystemException((byte) 16);
            } catch (UnsatisfiedLinkError e) {
                throw new BaseSystemException((byte) 100);
            }
        }
    }

	/**
	 * Returns all 32 bytes as a string without trimming; exReadSN trims the result after the lock
	 * is released.
	 */
	private String exReadSNEx() throws BaseSystemException {
		byte[] sn = new byte[32];
		try {
			OsPaxApi.EXReadSN(sn);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch(UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
		return new String(sn);
	}

	public String exReadSN() throws BaseSystemException {
		String str;
		if (PaxUtil.isMultiLockSupport()) {
			str = exReadSNEx();
		}
		else {
			synchronized (mRpcClient.mLock) {
				str = exReadSNEx();
			}
		}
		return str.trim();
	}

	private byte[] readVerInfoEx() throws BaseSystemException {
		// The version is read into a fixed 10-byte buffer.
		byte[] ver = new byte[10];
		int ret = 0;
		try {
			ret = OsPaxApi.ReadVerInfo(ver);
			// Only -1 is treated as failure; any other return value is ignored and the buffer is
			// returned as the native side filled it.
			if (ret == -1) {
				throw new BaseSystemException((byte)ret, "Get boot version failed");
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch(UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
		return ver;
	}

	public byte[] readVerInfo() throws BaseSystemException {
		byte[] ver;
		if (PaxUtil.isMultiLockSupport()) {
			ver = readVerInfoEx();
		}
		else {
			synchronized (mRpcClient.mLock) {
				ver = readVerInfoEx();
			}
		}
		return ver;
	}

	private byte[] getTermInfoEx() throws BaseSystemException {
		int ret = 0;
		// The native call fills a 30-byte buffer and returns how many bytes are valid; a return of
		// -1 is reported as code 98.
		byte[] buf = new byte[30];
		try {
			ret = OsPaxApi.GetTermInfo(buf);
			if (ret == -1) {
				throw new BaseSystemException((byte) 98);
			}
		} catch(IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch(UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}

		// The return value is the number of bytes kept, so a return of 20 yields buf[0..19].
		byte[] str = new byte[ret];
		System.arraycopy(buf, 0, str, 0, ret);
		return str;
	}

	public byte[] getTermInfo() throws BaseSystemException {
		byte[] info;
		if (PaxUtil.isMultiLockSupport()) {
			info = getTermInfoEx();
		}
		else {
			synchronized (mRpcClient.mLock) {
				info = getTermInfoEx();
			}
		}
		return info;
	}

	private byte[] getTermInfoExtEx() throws BaseSystemException {
		int ret = 0;
		// Uses an 8192-byte buffer and passes its size explicitly; return codes -1 to -4 get
		// messages, and a non-negative return is the number of bytes copied out.
		byte[] buf = new byte[8192];
		try {
			ret = OsPaxApi.GetTermInfoExt(buf,8192);
			if (ret < 0) {
				if (ret == -1) {
					throw new BaseSystemException((byte)ret, "The length of output buffer (InfoOut) is not enough.");
				} else if (ret == -2) {
					throw new BaseSystemException((byte)ret, "The pointer of output buffer (InfoOut) is NULL.");
				} else if (ret == -3) {
					throw new BaseSystemException((byte)ret, "Error when getting the font library of base.");
				} else if (ret == -4) {
					throw new BaseSystemException((byte)ret, "Other errors.");
				}
			}
		} catch(IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch(UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}

		byte[] str = new byte[ret];
		System.arraycopy(buf, 0, str, 0, ret);
		return str;
	}

	public byte[] getTermInfoExt() throws BaseSystemException {
		byte[] info;
		if (PaxUtil.isMultiLockSupport()) {
			info = getTermInfoExtEx();
		}
		else {
			synchronized (mRpcClient.mLock) {
				info = getTermInfoExtEx();
			}
		}
		return info;
	}

	private byte[] pciGetRandomEx(int len) throws BaseSystemException {
		// The buffer size equals the requested length, and the native call fills the whole array.
		byte[] buf = new byte[len];
		try {
			OsPaxApi.PciGetRandom(buf);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch(UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
		return buf;
	}

	public byte[] pciGetRandom(int len) throws BaseSystemException {
		// Lengths outside 1 to 65536 return null rather than throwing.
		if( len <= 0 || len > 64*1024) {
			return null;
		}
		byte[] buf = new byte[len];
		if (PaxUtil.isMultiLockSupport()) {
			buf = pciGetRandomEx(len);
		}
		else {
			synchronized (mRpcClient.mLock) {
				buf = pciGetRandomEx(len);
			}
		}
		return buf;
	}

	private byte[] getEnvEx(byte[] name, byte[] value) throws BaseSystemException {
		int ret = 0;
		try {
			ret = OsPaxApi.GetEnv(name, value);
			// A return of 1 means the name was not found; otherwise the same value array, now
			// filled in, is returned.
			if (ret == 1) {
				throw new BaseSystemException((byte)ret, "Doesn't find the parameter name.");
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch(UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
		return value;
	}

	@Deprecated
	public String getEnv(String name, String charset) throws BaseSystemException{
		// The value is read into a fixed 120-byte buffer; trim later removes the NUL padding.
		byte[] value = new byte[120];
		if (name == null || name == "") {
			throw new BaseSystemException((byte) 98);
		}
		byte[] name1;
		byte[] ret;
		// The name is NUL-terminated and encoded in the given charset, or in the platform default
		// when charset is null; an unknown charset gives code 97.
		if (charset == null || charset == "") {
			name1 = (name+'\0').getBytes();
		} else {
			try {
				name1 = (name+'\0').getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new BaseSystemException((byte) 97);
			}
		}

		if (PaxUtil.isMultiLockSupport()) {
			ret = getEnvEx(name1, value);
		}
		else {
			synchronized (mRpcClient.mLock) {
				ret = getEnvEx(name1, value);
			}
		}

		String value1;
		// The value is decoded with the same charset that was used to encode the name.
		if (charset == null || charset == "") {
			value1 = new String(ret).trim();
		} else {
			try {
				value1 = new String(ret, charset).trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new BaseSystemException((byte) 97);
			}
		}
		return value1;
	}

	private void putEnvEx(byte[] name, byte[] value) throws BaseSystemException {
		int ret = 0;
		try {
			ret = OsPaxApi.PutEnv(name, value);
			// A return of 1 means an invalid parameter and 2 means no space is left; other values
			// count as success.
			if (ret == 1) {
				throw new BaseSystemException((byte)ret, "Invalid parameter");
			}
			if (ret == 2) {
				throw new BaseSystemException((byte)ret, "Not enough space");
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch(UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
	}

	@Deprecated
	public void putEnv(String name, String value, String charset) throws BaseSystemException {
		byte[] name1;
		byte[] value1;
		// The name is encoded before the value is checked, so an unknown charset is reported as 97
		// before a null value is reported as 98.
		if (name == null || name == "") {
			throw new BaseSystemException((byte) 98);
		}
		if (charset == null || charset == "") {
			name1 = (name+'\0').getBytes();
		} else {
			try {
				name1 = (name+'\0').getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new BaseSystemException((byte) 97);
			}
		}

		if (value == null) {
			throw new BaseSystemException((byte) 98);
		}
		// The value is NUL-terminated and encoded with the same charset as the name.
		if (charset == null || charset == "") {
			value1 = (value+'\0').getBytes();
		} else {
			try {
				value1 = (value+'\0').getBytes(charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				throw new BaseSystemException((byte) 97);
			}
		}

		if (PaxUtil.isMultiLockSupport()) {
			putEnvEx(name1, value1);
		}
		else {
			synchronized (mRpcClient.mLock) {
				putEnvEx(name1, value1);
			}
		}
	}

	public byte[] readFontLib(int id, int len) throws BaseSystemException {
		byte[] buf;
		synchronized (mRpcClient.mLock) {
			// The length check happens inside the lock; a zero or negative length gives code 99.
			if( len <= 0) {
				throw new BaseSystemException((byte) 99);
			}
			buf = new byte[len];
			try {
				// The buffer is exactly len bytes, and any nonzero native result is reported as
				// "Read aborted" with that code.
				int nRet = OsPaxApi.ReadFontLib(id, buf, len);
				if (nRet != 0) {
					throw new BaseSystemException((byte)nRet, "Read aborted");
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch(UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
		}
		return buf;
	}

	/**
	 * Walks the directory tree recursively and collects bare file names, not paths. The same name
	 * found in two folders is therefore listed twice, and a missing or unreadable folder yields an
	 * empty list because listFiles returns null.
	 */
	private static List<String> getFileList(String strPath) {
		List<String> fileList = new ArrayList<>();
		File dir = new File(strPath);
		File[] files = dir.listFiles(); // 该文件目录下文件全部放入数组
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String fileName = files[i].getName();
				if (files[i].isDirectory()) { // 判断是文件还是文件夹
					fileList.addAll(getFileList(files[i].getAbsolutePath())); // 递归获取子目录中的字体文件
				} else if (fileName.endsWith(".ttf") || fileName.endsWith(".ttc")) {//文件结尾是ttf或ttc的才需要
					fileList.add(fileName);
				}
			}

		}
		return fileList;
	}

	private ST_FONT[] enumFontEx(int FontsNum) throws BaseSystemException {
		try {
			// Every font record takes 20 bytes, so the buffer holds up to FontsNum records, and
			// the native result is the number actually filled.
			byte[] FontListBuf = new byte[FontsNum * 20];
			int nRet = OsPaxApi.EnumFont(FontListBuf, FontsNum);

			if (nRet < 0) {
				throw new BaseSystemException((byte)nRet, "EnumFont Ret is:" + nRet);
			} else if (nRet == 0) {
				return null;
			} else {
				byte[] fontData = new byte[20];
				ST_FONT[] ST_FONTS = new ST_FONT[nRet];
				for (int i = 0; i < ST_FONTS.length; i++) {
					ST_FONTS[i] = new ST_FONT();
				}
				for (int i = 0; i < ST_FONTS.length; i++) {
					// Record i starts at offset i * 20, so three fonts are read from offsets 0, 20
					// and 40 through the reused fontData buffer.
					System.arraycopy(FontListBuf, i * 20, fontData, 0, 20);
					ST_FONTS[i].serialFromBuffer(fontData);
				}
				return ST_FONTS;
			}
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			// Only a "not supported" failure falls back to scanning the device; every other
			// IOException is rethrown.
			if (!BaseException.isNoSupportMessage(e.getMessage())) {
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			}
			// fall back to the font files installed on the device
			List<ST_FONT> fontList = new ArrayList<>();
			// Fallback entries carry only a file name; FontsNum does not limit them, and an empty
			// result returns null.
			List<String> files = getFileList("/data/resource/font/");
			ST_FONT st_font;
			for (String fileName : files) {
				st_font = new ST_FONT();
				st_font.name = fileName;
				fontList.add(st_font);
			}
			if (fontList.size() > 0) {
				return fontList.toArray(new ST_FONT[0]);
			} else {
				return null;
			}
		} catch (UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
	}

	public ST_FONT[] enumFont(int FontsNum) throws BaseSystemException {
		// A non-positive count is rejected with code -1 before any lock is taken.
		if (FontsNum <= 0) {
			throw new BaseSystemException((byte) -1, "Invalid parameter");
		}

		if (PaxUtil.isMultiLockSupport()) {
			return enumFontEx(FontsNum);
		}
		else {
			synchronized (mRpcClient.mLock) {
				return enumFontEx(FontsNum);
			}
		}
	}

	private byte[] getMatrixDotEx(String str, byte nLibID, String charset) throws BaseSystemException {
		try {
			byte[] OutBuf = new byte[64];
			byte[] len = new byte[2];
			// An unsupported charset raises UnsupportedEncodingException, which is an IOException
			// and so goes through getBaseSystemException.
			OsPaxApi.s_GetMatrixDot(str.getBytes(charset), OutBuf, len, nLibID);
			// len holds the output length as two bytes, low byte first; the magnitude of each
			// signed byte is used.
			int nLen = len[1]> 0 ? len[1] : 0 - len[1];
			int nLen1 = len[0]> 0 ? len[0] : 0 - len[0];
			// For example, len {32, 0} gives 32 + 0 * 256 = 32, so the first 32 bytes of OutBuf
			// are returned.
			int nLen2 = nLen1 + nLen * 256;

			byte[] OutBuf1 = new byte[nLen2];
			System.arraycopy(OutBuf, 0, OutBuf1, 0, nLen2);
			return OutBuf1;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
	}

	public byte[] getMatrixDot(String str, byte nLibID, String charset) throws BaseSystemException {
		if (PaxUtil.isMultiLockSupport()) {
			return getMatrixDotEx(str, nLibID, charset);
		}
		else {
			synchronized (mRpcClient.mLock) {
				return getMatrixDotEx(str, nLibID, charset);
			}
		}
	}

	private void cashBoxPopupEx() throws BaseSystemException {
		try {
			OsPaxApi.CashBoxPopup();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
	}

	public void cashBoxPopup() throws BaseSystemException {
		try {
			// The cash drawer is opened through PrintManager first; a nonzero status is rethrown
			// with that code and the matching PrintException message. That exception is not a
			// PrintException, so the catch below does not intercept it.
			int statusCode = PrintManager.getInstance().cashDrawerOpen();
			if(statusCode != 0) {
				throw new BaseSystemException((byte) statusCode,new PrintException((byte) statusCode).getMessage());
			}
		} catch (PrintException e) {
			// the printer path is unsupported: drive the cash box directly
			if (e.exceptionCode == 100) {
				if (PaxUtil.isMultiLockSupport()) {
					cashBoxPopupEx();
				}
				else {
					synchronized (mRpcClient.mLock) {
						cashBoxPopupEx();
					}
				}
				return;
			}
			e.printStackTrace();
			throw new BaseSystemException((byte) 99);
		}
	}

	private int cashBoxStatusEx() throws BaseSystemException {
		try {
			return OsPaxApi.CashBoxStatus();
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch (UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
	}

	/**
	 * Returns the status reported by the printer path, or the native status when that path fails
	 * with code 100; any other PrintException becomes code 99.
	 */
	public int cashBoxStatus() throws BaseSystemException {
		try {
			return PrintManager.getInstance().cashDrawerStatus();
		} catch (PrintException e) {
			if(e.exceptionCode == 100) {
				if (PaxUtil.isMultiLockSupport()) {
					return cashBoxStatusEx();
				}
				else {
					synchronized (mRpcClient.mLock) {
						return cashBoxStatusEx();
					}
				}
			}
			e.printStackTrace();
			throw new BaseSystemException((byte) 99);
		}
	}

	/**
	 * Both arguments go to the native layer unchanged, under mLock.
	 */
	public void ledControl(byte bIndex, byte bOnOff) throws BaseSystemException {
		synchronized (mRpcClient.mLock) {
			try {
				OsPaxApi.LedControl(bIndex, bOnOff);
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch(UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
		}
	}

	public void devNotifyLight(byte tag, byte mode) throws BaseSystemException {
		synchronized (mRpcClient.mLock) {
			try {
				// Only UnsatisfiedLinkError is caught, because this method declares no
				// IOException, and that would not compile if the native call threw one.
				OsPaxApi.DevNotifyLight(tag, mode);
			} catch (UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
		}
	}

	/**
	 * Needs neither mLock nor a native call; the result comes straight from DevUtils.
	 */
	public DEVICE_INFO getDeviceInfo() {
		return DevUtils.getDeviceInfo();
	}

	/**
	 * Base information and status are always read under mLock, whatever the multi-lock setting.
	 */
	public BASE_INFO getBaseInfo() throws BaseSystemException {
		BASE_INFO baseInfo;
		synchronized (mRpcClient.mLock) {
			try {
				baseInfo = OsPaxApi.getPaxBaseInfo();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch(UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
			return baseInfo;
		}
	}

	public int getBaseStatus() throws BaseSystemException {
		int status;
		synchronized (mRpcClient.mLock) {
			try {
				status = OsPaxApi.getPaxBaseStatus();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw BaseSystemException.getBaseSystemException(e.getMessage());
			} catch(UnsatisfiedLinkError e) {
				throw new BaseSystemException((byte) 100);
			}
			return status;
		}
	}

	/**
	 * Runs without taking mLock in every case.
	 */
	public int checkApiLock(int index) throws BaseSystemException {
		try {
			return OsPaxApi.CheckApiLock(index);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			throw BaseSystemException.getBaseSystemException(e.getMessage());
		} catch(UnsatisfiedLinkError e) {
			throw new BaseSystemException((byte) 100);
		}
	}

	/**
	 * Returns code 100 if the customer folder is missing, and "" if the version file is missing.
	 * Otherwise it returns the file's first line; an empty file gives null, and a read error is
	 * only printed, leaving "".
	 */
	public String  getCustomerResVer() throws BaseSystemException {

		BufferedReader reader = null;
		String line = "";

		File fdir = new File("/cache/customer");
		if (!fdir.exists()) {
			throw new BaseSystemException((byte) 100);
		}
		File file = new File("/cache/customer/OWNER_VERSION");
		if (!file.exists()) {
			return "";
		}

		try {
			reader = new BufferedReader(new FileReader(file));
			line = reader.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return line;
	}

	@Override
	public void finalize() throws BaseSystemException {
		try {
			if (null == mRpcClient) {
				return;
			}
			System.out.println("BaseSystemManager finalize()");
			RpcClient.synManagersStatus(this, false);
			mRpcClient.finalize();
			mRpcClient = null;
			uniqueInstance = null;
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
			throw new BaseSystemException((byte) 99);
		}
	}

	/**
	 * Returns the fixed version string held in mVersion.
	 */
	public String getVersion()
	{
		return  mVersion;
	}
	private static final String mVersion = "V1.18";
}
