/*
 * Opens a connection to a label printer over USB, TCP or Bluetooth, checks that the device answers
 * with an acceptable model name, then sends raw command bytes and polls a status reply. Each open
 * method validates its arguments and returns a numeric code for bad input. It then calls openPort,
 * which keeps asking DeviceRegistry for a BaseDevice until one is created or the timeout runs out,
 * and then verifyModel, which queries the model over that port. The shared port field holds the
 * open device for send, readStatus and close. errorCode keeps a detail code that getErrorMessage
 * turns into text, and status keeps the bits decoded by readStatus.
 */
package com.norvazo.csjlabellib.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.norvazo.csjlabellib.core.BaseDevice;
import com.norvazo.csjlabellib.core.DeviceRegistry;
import com.norvazo.csjlabellib.core.JposException;
import com.norvazo.csjlabellib.core.PrinterException2;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * connectionManagerクラス
 *
 */
final class ConnectionManager {

	/** Use to cache a list of the available names and aliases charsets */
	private static SortedMap charsets = Charset.availableCharsets();

	/**
	 * Lower-case aliases of the Shift_JIS charset, filled once by initCharsetAliases from the
	 * constructor; empty if the platform lacks that charset.
	 */
	private ArrayList shiftJisAliases;

	/**
	 * Lower-case aliases of the UTF-8 charset, filled the same way as shiftJisAliases.
	 */
	private ArrayList utf8Aliases;

	/**
	 * Device created by openPort; null until a connection opens and again after close. sendData,
	 * readResponse and verifyModel dereference it, so they need an open connection.
	 */
	private BaseDevice port;
	/**
	 * Bits decoded by readStatus, 0x80 for the first reply character down to 0x02 for the seventh;
	 * 0 until the first successful read.
	 */
	private int status;

	/**
	 * Detail code read by getErrorMessage; reset to 0 at the start of each openPort and set by
	 * openPort, openUsb and verifyModel on failure, so it persists until the next openPort.
	 */
	private int errorCode;

	/**
	 * Only builds the alias lists; no port is open until one of the open methods succeeds.
	 */
	public ConnectionManager() {
		this.shiftJisAliases = new ArrayList();
		this.utf8Aliases = new ArrayList();
		status = 0;
		port = null;
		errorCode = 0;

		initCharsetAliases();
	}

	/**
	 * Read the printer status response.
	 * 
	 * @param status buffer whose first element receives the 9-byte status response.
	 * @return 0 on success, 1104 when no complete response arrived within 2 seconds.
	 * @exception PrinterException2 the status command could not be sent.
	 */
	private int readResponse(byte[][] status)
		throws PrinterException2 {
		byte[] command = new byte[4];
		byte[] responseData = new byte[64];
		byte[] readData = new byte[64];

		command[0] = 0x01;			// SOH
		command[1] = 0x41;			// 'A'
		command[2] = 0x0D;			// CR
		command[3] = 0x0A;			// LF

		try {
			port.initialize();
			port.sendCommand(command);
		} catch(Exception ex) {
			throw new PrinterException2("The device can not perform the requested operation.", (byte) 0);
		}

		// Leaves at least 50 ms between the request and the first read.
		throttle();

		int retCode = 0;
	    long loopMilli = System.currentTimeMillis();
	    long firstMilli = loopMilli;
	    int responseSize = 0;
	    int readStart = 0;
	    boolean header = false;
		boolean isDone = false;
	    // Accumulates chunks into readData for up to 2 seconds from firstMilli; read failures are
	    // swallowed, so a silent port simply runs out the clock and yields 1104.
	    do {
	    	loopMilli = 2000 - (System.currentTimeMillis() - firstMilli); 
	    	if (loopMilli <= 0){
	    		break;
	    	}
	    	try {
				int len = port.readChunk(responseData);
				System.arraycopy(responseData, 0, readData, responseSize, len);
				responseSize += len;
	    	} catch (Exception e) {
	    	}
	    	if (responseSize > 0) {
		    	// The reply starts at the first 'Y' (0x59) or 'N' (0x4E); bytes before it are
		    	// skipped, and once found readStart stays fixed for later chunks.
		    	if (header == false) {
			    	for (int i = 0; i < responseSize ; i++) {
			    		if (readData[i] == 0x59 || readData[i] == 0x4E) {
			    			readStart = i;
			    			header = true;
			    			break;
			    		}
			    	}
		    	}
			    if (header) {
			    	int dot = 0;
			    	// Complete once a CR appears as the ninth or later byte counted from
			    	// readStart. Example: 'YNNNNNNN' plus CR gives readStart 0 and the CR at dot
			    	// 9, so isDone; a CR at dot 5 is ignored.
			    	for (int i = readStart; i < responseSize; i ++) {
			    		dot += 1;
			    		if (readData[i] == 0x0D && 9 <= (dot)){
			    			isDone = true;
			    			break;
			    		}
			    	}
			    }
	    	}
	    	if (isDone) {
	    		break;
	    	}
	    } while(true);
	    if (isDone) {
	    	// Copies exactly 9 bytes, the eight characters and the CR, so status[0] must hold at
	    	// least 9 bytes.
	    	System.arraycopy(readData, readStart, status[0], 0, 9);
	    } else {
	    	retCode = 1104;
	    }

	    return retCode;
	}


	/**
	 * Open the port, retrying until it is connected or the timeout expires (-1 retries forever).
	 */
	private void openPort(int timeout, int portType, String portName, int portNumber, Context context, UsbDevice usbdevice)
		throws PrinterException2 {
		int loopTimeout = timeout;
		int connectedSocket = 0;

		BaseDevice baseDevice = null;
		
		// -1 keeps retrying until a device is created, and each attempt is still handed 10000 ms
		// as its own timeout.
		if (loopTimeout == -1) {
			loopTimeout = 10000;
		}
		errorCode = 0;

		long firstMilli = System.currentTimeMillis(); 
		long exitMilli;
		PrinterException2 oposEx = null;
		
		do {
			try {
				// Success stores the device in port and leaves the loop at once, skipping the
				// pause and the timeout check.
				baseDevice = (BaseDevice)DeviceRegistry.getInstance().createDevice(portType, portName, portNumber, context, usbdevice, loopTimeout);

				port = baseDevice;

				connectedSocket = 1;
				break;
			} catch (JposException e) {
				// Builds the exception thrown if no attempt succeeds: 1002 gives 112, 1009 gives
				// 60002, and any other code gives 60002 plus errorCode 81101 when it was 20001,
				// otherwise 81201.
				switch(e.getErrorCode()) {
				case 1002:
					oposEx = new PrinterException2(112);
					break;
				case 1009:
					oposEx = new PrinterException2(60002, (byte) 0);
					break;
				default:
					oposEx = new PrinterException2(60002, (byte) 0);
					errorCode = (e.getErrorCode() == 20001 ? 81101 : 81201);
					break;
				}
				exitMilli = 200;
			} catch (Exception e) {
				exitMilli = 100;

				oposEx = new PrinterException2(e.getMessage());
			}

			// Pauses 200 ms after a JposException and 100 ms after any other exception before the
			// next attempt.
			try {
				Thread.sleep(exitMilli);
			} catch (InterruptedException e1) {
			}

			// Later attempts get the time left of the overall timeout, or 10000 ms again with -1.
			loopTimeout = (timeout == -1) ? 10000 : timeout - (int)(System.currentTimeMillis() - firstMilli);

		} while(((System.currentTimeMillis() - firstMilli) < timeout) || timeout == -1);

		// Only the last failure is thrown. With a timeout of 0 or less the body still runs once,
		// so one attempt is always made.
		if (connectedSocket != 1) {
			throw oposEx;
		}
	}

	/**
	 * Send the command to the opened port.
	 */
	private int sendData(byte[] command)
		throws PrinterException2 {
		if (command == null) {
			throw new PrinterException2(1101);
		}

		// Maps device error codes: 1009 becomes 108, 1010 becomes 112, and any other JposException
		// code becomes 111.
		try {
			port.sendCommand(command);
		} catch (JposException e) {
			if (e.getErrorCode() == 1009) {
				throw new PrinterException2(108);

			} else if (e.getErrorCode() == 1010) {
				throw new PrinterException2(112);
			} else {
				throw new PrinterException2(111);
			}
		}

		return 0;
	}


	/**
	 * Collect the lower-case aliases of the Shift_JIS and UTF-8 charsets.
	 */
	private void initCharsetAliases() {
		boolean shiftJisEnd = false;
		boolean utf8End = false;

		// Matches canonical names case-insensitively and stops scanning as soon as both charsets
		// have been found.
		for (Iterator i = charsets.values().iterator(); i.hasNext();) {
			Charset charset = (Charset) i.next();
			if (shiftJisEnd == false && charset.name().toLowerCase().equals("shift_jis")) {
				for(String alias : charset.aliases()) {
					shiftJisAliases.add(alias.toLowerCase());
				}
				shiftJisEnd = true;
			} else if (utf8End == false && charset.name().toLowerCase().equals("utf-8")) {
				for(String alias : charset.aliases()) {
					utf8Aliases.add(alias.toLowerCase());
				}
				utf8End = true;
			}
			if (shiftJisEnd == true && utf8End == true) {
				break;
			}
		}
	}

	/**
	 * Verify the product model by checking the model name returned by the printer.
	 * 
	 * @exception PrinterException2
	 * The command could not be sent, or no valid model name was received.
	 */
	private void verifyModel()
		throws PrinterException2 {
		byte[] command = new byte[4];
		byte[] responseData = new byte[64];
		byte[] readData = new byte[64];
		String model[] = new String[1];

		command[0] = 0x02;			// STX
		command[1] = 0x76;			// 'v'
		command[2] = 0x0D;			// CR
		command[3] = 0x0A;			// LF

		try {
			port.initialize();
			port.sendCommand(command);
		} catch(Exception ex) {
			errorCode = 82101;
			throw new PrinterException2(60002, (byte) 0);
		}

		// Leaves at least 50 ms before the first read.
		throttle();

	    long loopMilli = System.currentTimeMillis();
	    long firstMilli = loopMilli;
	    int responseSize = 0;
	    boolean header = false;
	    boolean isDone = false;
	    // Counts command sends; the first is already done, and at most two more are made while
	    // nothing has arrived.
	    int sendCount = 1;
	    // Code thrown on timeout: stays 60002 while no byte has arrived and switches to 60001 once
	    // any data is read.
	    int errCode = 60002;
	    do {
	    	loopMilli = 2000 - (System.currentTimeMillis() - firstMilli); 
	    	if (loopMilli <= 0) {
	    		break;
	    	}
	    	int len = 0;	
	    	try {
				len = port.readChunk(responseData);
				System.arraycopy(responseData, 0, readData, responseSize, len);
				responseSize += len;
	    	} catch (Exception e) {
				len = 0;	
	    	}
	    	if (len > 0) {
		    	if (header == false) {
		    		header = true;
		    	}
			    if (header) {
			    	// Unlike readResponse, any CR anywhere in the accumulated bytes completes the
			    	// reply; there is no header scan.
			    	for (int i = 0; i < responseSize ; i ++) {
			    		if (readData[i] == 0x0D){
			    			isDone = true;
			    			break;
			    		}
			    	}
			    }
			    errCode = 60001;
	    	} else {
    			// An empty read before any data resends the command. Trace: sendCount 1 and 2 pass
    			// the check and resend, giving three sends in total. From 3 on, the loop only
    			// keeps reading until the 2-second window, still measured from firstMilli, closes.
    			if (responseSize == 0) {
    				// 通信エラー
    				if (sendCount++ > 2) {
    					continue;
    				}
    				// 3回コマンド送信をトライ
					try {
						port.sendCommand(command);
						throttle();
					} catch (Exception ex) {
						errorCode = 82101;
		    			throw new PrinterException2(60002, (byte) 0);
					}
    			}
	    	}
	    	if (isDone) {
	    		break;
	    	}
	    } while(true);
	    // A timeout records errorCode 82102 and throws with errCode.
	    if (!isDone) {
	    	errorCode = 82102;
	    	throw new PrinterException2(errCode, (byte) 0);
	    }
		// Everything read is tested, including the CR and any bytes that came with or after it.
		model[0] = new String(readData, 0, responseSize);
		String modelName = model[0];
    	//　正規表現でデータ判定
    	boolean find = false;
    	// Accepts two capital letters, four digits and two digits or capitals followed directly by
    	// CR, e.g. 'AB1234C5' plus CR. The second pattern allows one extra leading 'R' or 'T'.
    	// Both are anchored at the start, so stray leading bytes make them fail.
    	String regular= "^[A-Z]{2}[0-9]{4}[0-9A-Z]{2}\\x0d";
    	Pattern pt = Pattern.compile(regular);
    	Matcher m = pt.matcher(modelName);
    	if(m.find()) {
    		find  = true;
    	} else {
    		regular = "^[RT][A-Z]{2}[0-9]{4}[0-9A-Z]{2}\\x0d";
	    	pt = Pattern.compile(regular);
	    	m = pt.matcher(modelName);
	    	if(m.find()) {
	    		find  = true;
	    	}
    	}
    	// A mismatch sets errorCode 82103 and throws 60001 while leaving the port open.
    	if (!find) {
    		errorCode = 82103;
    		throw new PrinterException2(60001, (byte) 0);
    	}
	}

	// 50ミリ秒以上コマンド/レスポンストークン間隔を開ける
	private static void throttle()
	{
	    long firstMilli = System.currentTimeMillis(); 
	    long loopMilli = firstMilli;
	    long exitMilli;
	    // Sleeps the remainder of 50 ms and loops if woken early, so it returns only after at
	    // least 50 ms; interrupts are ignored.
	    do {
	    	exitMilli = 50 - (loopMilli - firstMilli); 
	    	try {
		        Thread.sleep(exitMilli);
	    	} catch (Exception ex) {
	    	}
	        loopMilli = System.currentTimeMillis();
	    } while((loopMilli - firstMilli) < 50);
	}


	/**
	 * Close the port.
	 * 
	 * @return 0
	 */
	public final int close() {
		// ポートにデータを読み出す
		try {
			// Sends a status request and reads its reply before closing; any failure, including no
			// open port, is ignored.
			byte[][] result = new byte[1][10];
			readResponse(result);
		} catch (Exception e) {
		}

		if (port != null) {
			try {
				// The device is closed only when its usage counter is nonzero, but port is cleared
				// either way.
				if (port.usageCounter.getCount() != 0) {
					port.close();
				}
			} catch (Exception e) {
			}

			port    = null;
		}

		return 0;
	}


	/**
	 * Open the connection to the printer by USB.
	 * @param context    Context of the Application.
	 * @param usbdevice  device, or null to search the connected devices.
	 * 
	 * @return Return value.
	 */
	public final int openUsb(Context context, UsbDevice usbdevice)
		throws PrinterException2 {
		// Bad input returns a code instead of throwing: 1006 without a context, 1101 when the USB
		// service is unavailable.
		if (context == null) {
			return 1006;
		}
		UsbManager usbmanager = (UsbManager) context.getSystemService(context.USB_SERVICE);
		if (usbmanager == null) {
			return 1101;
		}
		UsbDevice targetdev = null;
		// With no device given, scans the connected devices, where class 7 is the USB printer
		// class, and takes the first printer-class device with vendor ID 7568 or 10032. No
		// printer-class device gives errorCode 81201 and 1003; printer-class devices from other
		// vendors give 1004.
		if (usbdevice == null) {
			int targetCount = 0;
			HashMap<String, UsbDevice> hash = usbmanager.getDeviceList();
			Iterator<UsbDevice> deviceIterator = hash.values().iterator();
			while(deviceIterator.hasNext()) {
				UsbDevice device = deviceIterator.next();
				// オプションプリンタのUSBインターフェースクラス（Printerクラス）か判定
		        if (device.getInterface(0).getInterfaceClass() == 7) {
		        	targetCount++;
		        	if (device.getVendorId() == 7568 || device.getVendorId() == 10032){
		        		targetdev = device;
			        	break;
		        	}
		        }
			}
			if (targetCount == 0) {
				errorCode = 81201;
				return 1003;
			}
			if (targetdev == null) {
				return 1004;
			}
		} else {
	    	// A supplied device must carry one of the same two vendor IDs and then passes the same
	    	// class check as a found one.
	    	if (usbdevice.getVendorId() != 7568 && usbdevice.getVendorId() != 10032) {
	    		return 1004;
	    	}
			targetdev = usbdevice;
		}
		// オプションプリンタのUSBインターフェースクラス（Printerクラス）か判定
        if (targetdev.getInterface(0).getInterfaceClass() != 7 ) {
        	return 1101;
        }
		// Port type 2 with an 8-second retry budget; openPort and verifyModel throw rather than
		// return on failure.
		openPort(8000, 2 , targetdev.getDeviceName(), 0, context, targetdev);

		// モデル名判定
		verifyModel();

		return 0;
	}


	/**
	 * Open the connection to the printer by the TCP.
	 * @param ipadr      IP address.
	 * @param portno     port number.
	 * @param timeout    timeout time (milliseconds).
	 * 
	 * @return Return value.
	 */
	public final int openTcp(String ipadr, int portno, int timeout)
		throws PrinterException2 {
		//IPの形式チェック
		if (ipadr == null) {
			return 1101;
		} else {
			String[] octets = ipadr.split("\\.");
			if (octets.length != 4) {
				return 1101;
			} else {
				short s;
				try {
					for (int i = 0; i < 4; i++) {
						s = Short.parseShort(octets[i]);
						if (0 <= s && s <= 255) {
						} else {
							return 1101;
						}
					}
				} catch (NumberFormatException e) {
					return 1101;
				}
			}
		}

		// ポートの形式チェック
		if (portno <= 65535 && 0 <= portno) {
		} else  {
			return 1101;
		}

		// Port type 6; TCP needs no context or USB device.
		openPort(timeout, 6, ipadr, portno, null, null);

		// モデル名判定
		verifyModel();
		
		return 0;
	}


	/**
	 * Open the connection to the printer by the Bluetooth Printer.
	 * @param name       device name or address.
	 * @param bPrinter   use the printer service.
	 * @param timeout    timeout time (milliseconds).
	 * 
	 * @return Return value.
	 */
	public final int openBluetooth(String name, boolean bPrinter, int timeout)
		throws PrinterException2 {
		// Returns 1007 when there is no Bluetooth adapter or it is switched off.
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		if (bt == null) {
			return 1007;
		}
		if (bt.isEnabled() == false) {
			return 1007;
		}
		String address;
		// A name without ':' is looked up among bonded devices, and the first with that exact name
		// supplies the address. A null or empty name instead takes the first bonded device whose
		// address starts with an entry in VENDORS. No match returns 1008.
		if (name == null || name.indexOf(":") == -1) {
			address = "";

			final String[] VENDORS = {"00:01:90"};

		    final Set<BluetoothDevice> devices = bt.getBondedDevices();

		    if (name != null && name.length() != 0) {
		    	Iterator<BluetoothDevice>  it = devices.iterator();
			    while (it.hasNext()) {
			        final BluetoothDevice device = it.next();

			        if (device.getName().equals(name)) {
			        	address = device.getAddress();
			        	break;
			        }
			    }
		    } else {
		    	Iterator<BluetoothDevice>  it = devices.iterator();
			    while (it.hasNext()) {
			        final BluetoothDevice device = it.next();

			        String currAdr = device.getAddress();

			        boolean match = false;
			        cancel_proc:
			        {
				        for (int j = 0; j < VENDORS.length; j++) {
				            if (currAdr.startsWith(VENDORS[j])) {
				        		match = true;
				        		break cancel_proc;
				            }
				        }
				    }
			
				    if (match == true) {
						address = device.getAddress();
				        break;
				    }
			    }
		    }

			if (address == "") {
				return 1008;
			}
		} else {
			address = name;
		}
		// アドレスの形式チェック
		String[] octets = address.split(":");
		if (octets.length != 6) {
			return 1101;
		} else {
			short s;
			try {
				for (int i = 0; i < 6; i++) {
					if (octets[i].length() != 2) {
						return 1101;
					}
					s = Short.parseShort(octets[i], 16);
					if (0 <= s && s <= 255) {
					} else {
						return 1101;
					}
				}
			} catch (NumberFormatException e) {
				return 1101;
			}
		}

		int portType;;
		// Port type 8 when bPrinter is set, otherwise 7.
		if (bPrinter == true) {
			portType = 8;
		} else {
			portType = 7;
		}
		openPort(timeout, portType, address, 0, null, null);

		// モデル名判定
		verifyModel();
		
		return 0;
	}


	/**
	 * Send the data.
	 * @param data byte array data.
	 * 
	 * @return Return value.
	 */
	public final int send(byte[] data)
		throws PrinterException2 {

		// データをチェックする。
		if (data == null) {
			// Null or empty data returns 1101 without touching the port; otherwise the result
			// comes from sendData, which returns 0 or throws.
			return 1101;
		}

		if (data.length <= 0) {
			return 1101;
		}
		
		return sendData(data);
	}

	/**
	 * Acquires the last error code.
	 * @param errMessage receives the error message.
	 *
	 * @return error code.
	 */
    public final int getErrorMessage(String[] errMessage) {
        // errMessage needs at least one slot; unknown codes, including 0, leave it empty.
        int errCode = errorCode;

        switch(errCode) {
        case 80001:
        	errMessage[0] = "Exclusion error.";
        	break;
        case 81101:
        	errMessage[0] = "Socket open error.";
        	break;
        case 81201:
        	errMessage[0] = "Port open error.";
        	break;
        case 82101:
        	errMessage[0] = "Command send error.";
        	break;
        case 82102:
        	errMessage[0] = "No response error.";
        	break;
        case 82103:
        	errMessage[0] = "Receved data error.";
        	break;
        default:
        	errMessage[0] = "";
            break;
        }
        return errCode;
    }

    public final int readStatus() {
		byte[][] responseData = new byte[1][10];
		byte[] responseBit = {(byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10, (byte) 0x08, (byte) 0x04, (byte) 0x02
		};
		// A reply not matching this pattern counts as 1104 and leaves status unchanged.
		Pattern patternnyna = Pattern.compile("^[N|Y]{8}\\x0d");

		int retCode = 1104;
		Arrays.fill(responseData[0], (byte) 0);

		// Exceptions are swallowed, so a failed send or read returns 1104.
		try {
			retCode = readResponse(responseData);

			if (retCode == 0) {
				String s = new String(responseData[0]);
				Matcher m = patternnyna.matcher(s);
		    	if(!m.find()){
					retCode = 1104;
				}
			}

			if (retCode == 0) {
		    	// Only the first seven characters are decoded: 'Y' sets the matching bit and
		    	// anything else clears it, so bit 0x01 is never changed. Example: 'YNYNNNNN' from
		    	// status 0 gives 0x80 | 0x20 = 0xA0.
		    	for (int i=0; i < 7; i++) {
		    		if (responseData[0][i] == 0x59) {
		    			status |= responseBit[i];
		    		} else {
		    			status &= ~responseBit[i];
		    		}
		    	}
			}
		} catch (Exception ex) {
		}
		return retCode;
    }


    /**
     * Bits from the last successful readStatus, kept across failed reads.
     */
    public final int getStatus() {
		return status;
	}


}// ConnectionManagerクラス
