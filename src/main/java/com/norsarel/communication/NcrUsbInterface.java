/*
 * Drives an NCR receipt printer through Android USB host bulk transfers, implementing INcrIOPort.
 * EnumerateDevices finds attached printers and stores their vendor id in a static field. open
 * later combines that vendor id with a product id chosen from the model name to locate the device,
 * and OpenDevice picks the write and read endpoints and asks the user for USB permission. Text and
 * commands go out in 64-byte frames, bitmaps in 1024-byte packets, and each read pulls one 64-byte
 * packet. Both transfer helpers locate and reopen the device again when its name has left the
 * device list, reporting loss or recovery through NcrPortEventListener's printer callbacks and
 * mErrorState.
 */
package com.norsarel.communication;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.norsarel.interfaces.INcrIOPort;
import com.norsarel.posprinter.NcrDeviceConst;
import com.norsarel.posprinter.NcrDeviceConst.NcrErrorCode;
import com.norsarel.posprinter.NcrEvent;
import com.norsarel.posprinter.NcrException;
import com.norsarel.posprinter.NcrPrinterConst.NcrErrorConst;
import com.norsarel.utils.NcrUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class NcrUsbInterface implements INcrIOPort {

	private static final boolean DEBUG = false;
	/**
	 * Each row is {vendor id, product id}; open reads only the product id column, picking the row
	 * by model name.
	 */
	private static final int[][] SUPPORTED_PRINTERS = {
		{ 0x0404, 0x031b }, // 7197 
		{ 0x0404, 0x035e }, // 7198 
		{ 0x0404, 0x036d }, // 7199
	};

	/**
	 * Size of every frame built by getFinalByte and of every read, so sendData splits longer
	 * payloads to fit it.
	 */
	private static final byte USB_PACKET_SIZE = 64;
	/**
	 * Bitmap packets hold a 3-byte header plus up to 1021 bytes of image data.
	 */
	private static final int BITMAP_PACKET_SIZE = 1024;

	private Object mLocker = new Object();

	private static final String iTAG = new String("PosPrinter");

	private String mPrinterModel;
	private String mDeviceName;

	private int mPid = -1;

	/**
	 * Static so the static EnumerateDevices can store the vendor id of the last matching printer;
	 * OpenDevice compares against it, so it stays -1 and matches no device until enumeration has
	 * run.
	 */
	private static int mVid = -1;

	/**
	 * Endpoint indexes within their interfaces, set by OpenDevice and reused whenever the
	 * connection is rebuilt.
	 */
	private int mWrEndPnt = -1;
	private int mRdEndPnt = -1;

	/**
	 * Interface indexes within the device, set by the same OpenDevice scan as the endpoint
	 * indexes.
	 */
	private int mWrInterfaceId = -1;
	private int mRdInterfaceId = -1;

	/**
	 * Timeout in milliseconds for every write and bitmap transfer.
	 */
	private final int IO_TIMEOUT = 1000;

	/**
	 * Last communication state, changed by the transfer helpers when the device is lost or
	 * reacquired, and returned by getErrorState.
	 */
	private NcrDeviceConst.NcrErrorCode mErrorState = NcrErrorCode.ERR_OK;

	private UsbManager mUsbManager;
	private UsbDevice mUsbDevice;
	private UsbDeviceConnection mUsbDeviceConnection = null;
	private static final String ACTION_USB_PERMISSION = "com.norsarel.communication.USB_PERMISSION";

	private UsbInterface mWriteIntf = null;
	private UsbEndpoint mWriteEp = null;
	private UsbEndpoint mReadEp = null;
	private UsbInterface mReadIntf = null;

	/**
	 * Only logs whether the user granted USB permission; open checks the grant itself with
	 * hasPermission.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					UsbDevice udevice = intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						Log.i(iTAG, "permission granted for the device "
								+ udevice);
						
					} else {
						Log.e(iTAG, "permission denied for the device "
								+ udevice);
					}
				}
			}
		}
	};

	private Context mApplicationContext;
	private Boolean mPermissionGranted;

	private final Object mPermissionLock;

	/**
	 * The context is used for the USB service, for the permission broadcast and for registering
	 * the receiver.
	 */
	public NcrUsbInterface(Context context) {

		mApplicationContext = context;
		mPermissionLock = new Object();
	}

	/**
	 * Maps the model name to a product id, locates the device and requests permission, then opens
	 * the connection and claims the write interface. The permission request is asynchronous, so a
	 * call made before the user answers throws ERR_SERVICE_PERMISSION_REQUIRED and must be
	 * repeated once access is granted. An unknown model name throws ERR_SERVICE_HARDWARE_NOTFOUND
	 * before any USB call.
	 */
	@Override
	public void open(String printerModelName, int model) throws NcrException {
		mPrinterModel = printerModelName;
		if (printerModelName.equals("NcrPrinter7197"))
			mPid = SUPPORTED_PRINTERS[0][1];
		else if (printerModelName.equals("NcrPrinter7198"))
			mPid = SUPPORTED_PRINTERS[1][1];
		else if (printerModelName.equals("NcrPrinter7199"))
			mPid = SUPPORTED_PRINTERS[2][1];
		else
			throw new NcrException(NcrErrorConst.ERR_SERVICE_HARDWARE_NOTFOUND);

		if (OpenDevice()) {
			if (!mUsbManager.hasPermission(mUsbDevice))
				throw new NcrException(
						NcrErrorConst.ERR_SERVICE_PERMISSION_REQUIRED);

			mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);

			// Interface and endpoint indexes come from the OpenDevice scan of this same device
			// just above.
			if (mUsbDevice.getInterfaceCount() > 0) {
				mWriteIntf = mUsbDevice.getInterface(mWrInterfaceId);
				mWriteEp = mWriteIntf.getEndpoint(mWrEndPnt);
				mReadIntf = mUsbDevice.getInterface(mRdInterfaceId);
				mReadEp = mReadIntf.getEndpoint(mRdEndPnt);
				// Claims exclusive access to a UsbInterface.
				mUsbDeviceConnection.claimInterface(mWriteIntf, true);
			} else
				throw new NcrException(
						NcrErrorConst.ERR_SERVICE_INVALID_INTERFACE_COUNT);

		} else
			throw new NcrException(NcrErrorConst.ERR_SERVICE_HARDWARE_NOTFOUND);

	}


	/**
	 * Does nothing unless the device is still known and permitted; in that case it also
	 * unregisters the receiver that OpenDevice registered.
	 */
	@Override
	public void close() {
	
		if (mUsbManager != null && mUsbDevice != null
				&& mUsbManager.hasPermission(mUsbDevice)) {
			if (mUsbDeviceConnection != null) {
				// Releases exclusive access to a UsbInterface.
				mUsbDeviceConnection.releaseInterface(mWriteIntf);
				// Close a previously opened connection to a USB device.
				mUsbDeviceConnection.close();
			}
			// Unregister the USB permission broadcast receiver.
			mApplicationContext.unregisterReceiver(mUsbReceiver);
		}
	}

	/**
	 * Fills data with one 64-byte packet through rbulkTransfer, so data must hold at least 64
	 * bytes. A positive transfer returns the whole array length rather than the number of bytes
	 * received; zero or a negative error code is passed through.
	 */
	@Override
	public int read(byte[] data, int timeout) throws NcrException {
		int rStatus = 0;

		rStatus = rbulkTransfer(data, timeout);
		if (rStatus > 0)
			Log.i(iTAG, NcrUtils.ByteArrayToHex(data));

		return rStatus > 0 ? data.length : rStatus;

	}

	/**
	 * Encodes the text with the encoding mapped from NcrUtils.codePage and sends the bytes as
	 * command frames. Null text or an unsupported encoding becomes ERR_SERVICE_INVALID_DATA.
	 */
	@Override
	public void sendData(String data) throws NcrException {
		if (data == null)
			throw new NcrException(
					NcrErrorConst.ERR_SERVICE_INVALID_DATA);

		try {
			sendData(data.getBytes(NcrUtils.getStringEncoding(NcrUtils.codePage)));
		} catch (UnsupportedEncodingException e) {
			throw new NcrException(
					NcrErrorConst.ERR_SERVICE_INVALID_DATA);
		}
	}

	/**
	 * Sends image data in 1024-byte packets, each starting with byte 10 and a little-endian 16-bit
	 * payload length. Full packets carry 1021 bytes and are marked 253, 3 (3 * 256 + 253 = 1021).
	 * Every packet is sent at full size with zero padding. The result starts at -1 and adds each
	 * transfer's return value, so three successful packets give -1 + 3 * 1024 = 3071.
	 */
	@Override
	public int printBitmap(byte[] data) throws NcrException {
		byte[] packet = new byte[BITMAP_PACKET_SIZE];
		byte pLength = (byte) 253;

		byte pLSB = (byte) 3;

		int temp = 0;

		int eCounter = -1;
		int bSize = 0;

		// Fits in one packet: header, then the data; for example, 500 bytes give length bytes 244,
		// 1 (256 + 244).
		if (data.length <= 1021) {
			bSize = data.length;
			packet[0] = (byte) 10;
			packet[1] = (byte) (bSize % 256);
			packet[2] = (byte) (bSize / 256);

			System.arraycopy(data, 0, packet, 3, data.length);
			temp = wBulkTransfer(packet, packet.length, IO_TIMEOUT);
			eCounter += temp;
		} else {
			int i = 0;
			int j = 0;

			packet[i] = (byte) 10;
			packet[++i] = pLength;
			packet[++i] = pLSB;
			i++;
			// i is the write position in packet and j the read position in data; when i reaches
			// 1024 the packet is sent and a new header is written for what remains. With 2500
			// bytes the packets carry 1021, 1021 and 458 bytes, and the last header is 202, 1
			// because 458 = 256 + 202.
			while (j < data.length) {
				if (i == BITMAP_PACKET_SIZE) {
					// bSize counts the bytes not yet packed, including data[j], which becomes the
					// first payload byte of the new packet.
					bSize = data.length - j;
					temp = wBulkTransfer(packet, packet.length, IO_TIMEOUT);
					eCounter += temp;
					i = 0;
					temp = 0;
					// Zeroing keeps bytes of the previous packet out of the padding of a shorter
					// final packet.
					Arrays.fill(packet, (byte) 0);
					packet[i] = (byte) 10;
					if (bSize <= 1021) {
						packet[++i] = (byte) (bSize % 256);
						packet[++i] = (byte) (bSize / 256);
					} else {
						packet[++i] = pLength;
						packet[++i] = pLSB;
					}
					packet[++i] = data[j];
				} else
					packet[i] = data[j];

				j++;
				i++;
			}

			// Flushes the last packet, full or partial, because the loop sends only when it needs
			// room for another byte.
			temp = wBulkTransfer(packet, packet.length, IO_TIMEOUT);
			eCounter += temp;
		}

		return eCounter;
	}

	/**
	 * Payloads under 62 bytes go out as a single 64-byte frame. Longer ones are cut into 61-byte
	 * chunks, each framed by getFinalByte, so 150 bytes become three frames holding 61, 61 and 28
	 * bytes, with the last chunk zero-padded to 61.
	 */
	@Override
	public void sendData(byte[] data) throws NcrException {

		if (data == null)
			throw new NcrException(
					NcrErrorConst.ERR_SERVICE_INVALID_DATA);

		// Up to 61 payload bytes fit after the 2-byte frame header.
		if (data.length < USB_PACKET_SIZE - 2)
			wBulkTransfer(
					getFinalByte(data,
							NcrUsbInterface.Command_Type.Command),
					USB_PACKET_SIZE, IO_TIMEOUT);
		else {
			int i = 0, j = 0, k = 0;
			while (i < data.length) {
				// Chunks are 61 bytes because getFinalByte copies payload only into frame
				// positions 2 to 62.
				byte[] tempdata = new byte[USB_PACKET_SIZE - 3];
				for (j = 0; j < tempdata.length; j++) {
					k = i + j;
					if (k < data.length)
						tempdata[j] = data[k];
				}
				wBulkTransfer(getFinalByte(tempdata,
						NcrUsbInterface.Command_Type.Command),
						USB_PACKET_SIZE, IO_TIMEOUT);
				// i advances by a whole chunk even when the last chunk was only partly filled,
				// which ends the loop.
				i += tempdata.length;
			}
		}
	}

	@Override
	public NcrErrorCode getErrorState() {
		return mErrorState;
	}

	/**
	 * Returns the model names of attached devices whose manufacturer name contains "NCR" and whose
	 * product name contains a known model string, one entry per device, so two identical printers
	 * give the same name twice. Returns null for a null context or when nothing matches. It also
	 * stores the vendor id of the last match in the static mVid, which open relies on.
	 */
	public static String[] EnumerateDevices(Context context) {
		
		if (context == null)
			return null;

		UsbManager userManager = (UsbManager) context
				.getSystemService(Context.USB_SERVICE);
		
		HashMap<String, UsbDevice> deviceList = userManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		Vector<String> ncrDevices = new Vector<String>();
		UsbDevice device = null;
		while (deviceIterator.hasNext()) {

			device = deviceIterator.next();

			if (device.getManufacturerName() != null
					&& device.getManufacturerName().contains("NCR")) {
				
				// Models are tested in the order 7197, 7198, 7199, so a product name containing
				// more than one model string is reported as the first.
				if (device.getProductName().contains(
						NcrUtils.PrinterModels.NCR_PRINTER_7197.getString())) {
					ncrDevices.add("NcrPrinter7197");
					mVid = device.getVendorId();
				}

				else if (device.getProductName()
						.contains(
								NcrUtils.PrinterModels.NCR_PRINTER_7198
										.getString())) {
					ncrDevices.add("NcrPrinter7198");
					mVid = device.getVendorId();
				}

				else if (device
						.getProductName()
						.contains(
								NcrUtils.PrinterModels.NCR_PRINTER_7199
										.getString())) {
					ncrDevices.add("NcrPrinter7199");
					mVid = device.getVendorId();
				}
			}
		}

		if (ncrDevices.size() > 0)
			return ncrDevices.toArray(new String[ncrDevices.size()]);
		else
			return null;
	}

	/**
	 * Searches for the device with product id mPid and vendor id mVid and records its name plus
	 * the interface and endpoint indexes for writing (direction 0, host to device) and reading
	 * (direction 128, device to host). On success it registers the permission receiver and asks
	 * for access, returning true without waiting for the answer. Otherwise it clears the device
	 * and name and returns false.
	 */
	private boolean OpenDevice() {

		if (mApplicationContext == null)
			return false;

		mUsbManager = (UsbManager) mApplicationContext
				.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		int interfaceCount = 0;
		UsbDevice tempDevice = null;
		UsbInterface iface = null;
		boolean FoundDevice = false;
		// Reset so that a failed scan never leaves a previously found device in place.
		mUsbDevice = null;
		while (deviceIterator.hasNext()) {
			FoundDevice = false;
			tempDevice = deviceIterator.next();

			if ((tempDevice.getProductId() == mPid && tempDevice.getVendorId() == mVid)) {

				for (interfaceCount = 0; interfaceCount < tempDevice
						.getInterfaceCount(); interfaceCount++) {

					iface = tempDevice.getInterface(interfaceCount);

					// && binds tighter than ||, so an interface qualifies if it is named NHPI in
					// any letter case, or simply if it has more than one endpoint.
					if (iface.getName() != null
							&& iface.getName().equalsIgnoreCase("NHPI")
							|| iface.getEndpointCount() > 1) {
						for (int i = 0; i < iface.getEndpointCount(); i++) {
							if (iface.getEndpoint(i).getDirection() == 0) {
								mUsbDevice = tempDevice;
								mDeviceName = tempDevice.getDeviceName();
								mWrInterfaceId = interfaceCount;
								mWrEndPnt = i;
							} else if (iface.getEndpoint(i).getDirection() == 128) {
								mUsbDevice = tempDevice;
								mDeviceName = tempDevice.getDeviceName();
								mRdInterfaceId = interfaceCount;
								mRdEndPnt = i;
							}
							// Set once the first qualifying interface has been scanned, so both
							// outer loops stop there and the write and read endpoints both come
							// from that one interface.
							FoundDevice = true;
						}
					}
					if (FoundDevice)
						break;

				}

			}
			if (FoundDevice)
				break;
		}

		if (!FoundDevice) {
			mUsbDevice = null;
			mDeviceName = "";
			return false;
		} else {

			// The broadcast is limited to this package; from API 31 a PendingIntent must state its
			// mutability, and the system adds the device and grant extras when it answers.
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
					mApplicationContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mApplicationContext.getPackageName()),
					Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			mApplicationContext.registerReceiver(mUsbReceiver, filter);
			if (mUsbDevice != null) {
				mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);
				Log.i(iTAG, "Found the device");
			} else
				return false;

			return true;
		}
	}

	/**
	 * Builds a zero-filled 64-byte frame: Data and Command frames start with 8 and the payload
	 * length plus one, heartbeat frames with 6 and the plain length. Payload follows from position
	 * 2 and stops at position 62, so at most 61 bytes are copied and the last byte stays 0. For
	 * example, a 10-byte command gives 8, 11, then the 10 bytes.
	 */
	private byte[] getFinalByte(byte[] data, Command_Type type) {
		byte[] command = new byte[USB_PACKET_SIZE];

		Arrays.fill(command, (byte) 0);
		int i = 0;
		switch (type) {
		case Data:
		case Command:
			command[i++] = 8;
			command[i++] = (byte) (data.length + 1);
			break;
		case HeartBeat_Command:
			command[i++] = 6;
			command[i++] = (byte) (data.length);
			break;
		}

		for (int j = 2; (j < data.length + 2) && (j <= 62); j++) {
			command[j] = data[j - 2];

		}

		return command;

	}

	/**
	 * Writes length bytes to the write endpoint and returns the transferred count or -1. If the
	 * device name has left the device list, it first reruns OpenDevice and rebuilds the connection
	 * and endpoints; when no device is found and a printer callback is registered, it reports
	 * ERR_COMMUNICATION and returns -1. A connection that is still null is opened again just
	 * before writing.
	 */
	private int wBulkTransfer(byte[] senddata, int length, int timeout) throws NcrException {
		int errote_code = 0;
		try {

			if (!mUsbManager.getDeviceList().containsKey(mDeviceName)) {
									
					Log.e(iTAG,
							"Failed to connect to the device. Retrying to acquire it.");

					// Each successful OpenDevice run also sends a fresh permission request and
					// registers the receiver again.
					if (!OpenDevice()) {
						Log.e(iTAG, "No device. Recheking in 10 sec...");
						if (NcrPortEventListener.mPrinterCallbacks != null) {
							
							NcrPortEventListener.mPrinterCallbacks.errorOccurred(new NcrEvent(
									this,
									NcrDeviceConst.NcrErrorCode.ERR_COMMUNICATION
											.toString(),
									NcrDeviceConst.NcrErrorCode.ERR_COMMUNICATION
											.getID()));
							mErrorState = NcrDeviceConst.NcrErrorCode.ERR_COMMUNICATION;
							return -1;

						}else if (NcrPortEventListener.mPrinterCallbacks != null) {
							NcrPortEventListener.mPrinterCallbacks.errorOccurred(new NcrEvent(
									this,
									NcrDeviceConst.NcrErrorCode.ERR_OK
											.toString(),
											NcrDeviceConst.NcrErrorCode.ERR_OK
											.getID()));
							mErrorState = NcrDeviceConst.NcrErrorCode.ERR_OK;

						}
					} else {
						// Reconnection mirrors open but does not check hasPermission first.
						if (mUsbDevice != null) {
							mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
							if (mUsbDevice.getInterfaceCount() > 0) {
								mWriteIntf = mUsbDevice.getInterface(mWrInterfaceId);
	
								mWriteEp = mWriteIntf.getEndpoint(mWrEndPnt);
								mReadIntf = mUsbDevice.getInterface(mRdInterfaceId);
								mReadEp = mReadIntf.getEndpoint(mRdEndPnt);
	
								mUsbDeviceConnection.claimInterface(mWriteIntf, true);
	
							}
	
						}
					}
				
			}

			try {

				if (mUsbDeviceConnection == null) {
					Log.e(iTAG,
							"Cannot start reader because the user didn't gave me permissions or the device is not present. Retrying in 2 sec...");
					if (mUsbDevice != null) {
						mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
						if (mUsbDevice.getInterfaceCount() > 0) {

							mWriteIntf = mUsbDevice.getInterface(mWrInterfaceId);
							mWriteEp = mWriteIntf.getEndpoint(mWrEndPnt);
							mReadIntf = mUsbDevice.getInterface(mRdInterfaceId);
							mReadEp = mReadIntf.getEndpoint(mRdEndPnt);

							mUsbDeviceConnection.claimInterface(mWriteIntf, true);

						}

					}
				}
			} catch (SecurityException se) {
				Log.e(iTAG,
						"Cannot start reader because the user didn't gave me permissions.");
				throw new NcrException(
						"Cannot start reader because the user didn't gave me permissions.");
			}

			errote_code = mUsbDeviceConnection.bulkTransfer(mWriteEp, senddata,
					length, timeout);
			if (errote_code == -1) {
				Log.e(iTAG, "Error writing data to device...");
			}
			return errote_code;
		} catch (NullPointerException npe) {

			Log.e(iTAG,
					"Error happened while reading. No device or the connection is busy");
			Log.e(iTAG, Log.getStackTraceString(npe));

			throw new NcrException(npe.getMessage());

		} catch (ThreadDeath death) {
			if (mUsbDeviceConnection != null) {
				mUsbDeviceConnection.releaseInterface(mReadIntf);
				mUsbDeviceConnection.close();
			}

			throw death;
		}
	}

	/**
	 * Reads one 64-byte packet from the read endpoint into a scratch buffer and copies all 64
	 * bytes into senddata only when bytes arrived and the first byte is positive (1 to 127, since
	 * Java bytes are signed), so senddata must hold at least 64 bytes. Returns the transfer count,
	 * or -1 when the device cannot be found or opened. After a successful reacquire, when a
	 * callback is registered, it reports COMMUNICATION_OK and resets mErrorState to ERR_OK.
	 */
	private int rbulkTransfer(byte[] senddata, int timeout) throws NcrException {
		
		int errote_code = 0;

		if (!mUsbManager.getDeviceList().containsKey(mDeviceName)) {
					
			Log.e(iTAG,
					"Failed to connect to the device. Retrying to acquire it.");

			if (!OpenDevice()) {
				Log.e(iTAG, "No device. Recheking in 10 sec...");
				if (NcrPortEventListener.mPrinterCallbacks != null) {
					
					NcrPortEventListener.mPrinterCallbacks.errorOccurred(new NcrEvent(this,
							NcrDeviceConst.NcrErrorCode.ERR_COMMUNICATION
									.toString(),
									NcrDeviceConst.NcrErrorCode.ERR_COMMUNICATION
									.getID()));
					mErrorState = NcrDeviceConst.NcrErrorCode.ERR_COMMUNICATION;
				}
				return -1;
			} 
			else
			{
			
				if (NcrPortEventListener.mPrinterCallbacks != null) {
					
					NcrPortEventListener.mPrinterCallbacks.errorOccurred(new NcrEvent(this,
							NcrDeviceConst.NcrErrorSuccessCode.COMMUNICATION_OK
									.toString(),
									NcrDeviceConst.NcrErrorSuccessCode.COMMUNICATION_OK
									.getID()));
					mErrorState = NcrDeviceConst.NcrErrorCode.ERR_OK;
				}
			}
			// A null connection after reopening returns -1 here instead of failing later in the
			// transfer.
			if (mUsbDevice != null) {
				mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
				if ((mUsbDevice.getInterfaceCount() > 0)
						&& mUsbDeviceConnection != null) {

					mWriteIntf = mUsbDevice.getInterface(mWrInterfaceId);

					mWriteEp = mWriteIntf.getEndpoint(mWrEndPnt);
					mReadIntf = mUsbDevice.getInterface(mRdInterfaceId);
					mReadEp = mReadIntf.getEndpoint(mRdEndPnt);

					mUsbDeviceConnection.claimInterface(mWriteIntf, true);

				} else {
					Log.e(iTAG,
							"Cannot start reader because the user didn't gave me permissions.");
					return -1;
				}

			}
		}
		try {

			if (mUsbDeviceConnection == null) {
				Log.e(iTAG,
						"Cannot start reader because the user didn't gave me permissions or the device is not present. Retrying in 2 sec...");
				if (mUsbDevice != null) {
					mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
					if ((mUsbDevice.getInterfaceCount() > 0)
							&& mUsbDeviceConnection != null) {

						mWriteIntf = mUsbDevice.getInterface(mWrInterfaceId);
						mWriteEp = mWriteIntf.getEndpoint(mWrEndPnt);
						mReadIntf = mUsbDevice.getInterface(mRdInterfaceId);
						mReadEp = mReadIntf.getEndpoint(mRdEndPnt);

						mUsbDeviceConnection.claimInterface(mWriteIntf, true);

					} else {
						Log.e(iTAG,
								"Cannot start reader because the user didn't gave me permissions.");
						return -1;
					}

				}
			}
		} catch (SecurityException se) {
			Log.e(iTAG,
					"Cannot start reader because the user didn't gave me permissions.");
			throw new NcrException(
					"Cannot start reader because the user didn't gave me permissions.");
		}

		
		// Every read requests a full packet, whatever the size of the caller's array.
		int length = USB_PACKET_SIZE;

		byte[] usbOutPacket = new byte[USB_PACKET_SIZE];
		Arrays.fill(usbOutPacket, (byte) 0);
		errote_code = mUsbDeviceConnection.bulkTransfer(mReadEp, usbOutPacket, length, timeout);
		
		if (errote_code > 0) {
			if (usbOutPacket[0] > 0) {
				for (int i = 0, j = 0; i < USB_PACKET_SIZE; j++, i++) {
					senddata[j] = usbOutPacket[i];
				}
			}
		}

		return errote_code;
	}

	/**
	 * Data and Command produce identical frames; only HeartBeat_Command gets a different header in
	 * getFinalByte.
	 */
	private enum Command_Type {
		Data, Command, HeartBeat_Command,
	}
}
