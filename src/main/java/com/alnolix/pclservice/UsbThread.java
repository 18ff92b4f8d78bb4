/*
 * Background thread that bridges a USB serial port to the service. It waits until a companion is
 * activated and found plugged in, opens its serial port and then repeatedly reads bytes into
 * IpTxQueue, while write() sends outgoing bytes on the same port. The static port is shared by all
 * instances and guarded by a read lock and a write lock. closeUsbSerialPort(), called on cancel,
 * on detach or on a read error, clears mUsbConnected and nulls the port, which ends the read loop.
 * Control then returns to waiting for a companion.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.alnolix.pclutilities.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;

class UsbThread extends ComDriverThread {
	
	private static final String TAG = "PCLSERVICELIB_2.16.01";

	private UsbManager mUsbManager = null;
	private PclUtilities.UsbCompanion mUsbCompanion = null;
	private UsbDeviceConnection mUsbDeviceConnection = null;
	
	/**
	 * Static, so it outlives any one thread; the constructor closes a port left over from an
	 * earlier instance.
	 */
	private static UsbSerialPort mUsbSerialPort = null;
	
	/**
	 * Set true only after the port opens; cleared by closeUsbSerialPort(), which ends the read
	 * loop in run().
	 */
	private boolean mUsbConnected;

	/**
	 * Code needing both locks takes the read lock first and then the write lock, as connect() and
	 * closeUsbSerialPort() do, so the reader and writer never see a half-replaced port.
	 */
	private static final Object mUsbSerialPortWriteLock = new Object();
	private static final Object mUsbSerialPortReadLock = new Object();

	
	public UsbThread (BluetoothService bluetoothService) {
        super(bluetoothService);

        mUsbManager = (UsbManager) bluetoothService.getSystemService(Context.USB_SERVICE);
        
        // Close any serial port left open by a previous instance
        if (mUsbSerialPort != null){
        	try {
        		mUsbSerialPort.close();
        	} catch (IOException e) {
        		Log.e(TAG, Log.getStackTraceString(e));
        	}
        	mUsbSerialPort = null;
        }
	}

	
	@Override
	public void close() {
		closeUsbSerialPort();
	}
	

	/**
	 * Succeeds only when the device exists, has permission, opens, and yields a serial port that
	 * opens; every other branch logs and returns false, and a failed open also closes the device.
	 */
	private boolean connect() {
		boolean res = false;

		mUsbConnected = false;
		UsbDevice mUsbDevice = null;
		if (mUsbCompanion != null){
			mUsbDevice = mUsbCompanion.getUsbDevice();
		}
		
		if (mUsbDevice != null){
			PclLog.d(TAG, "UsbThread: connect to "+mUsbCompanion.getName());
			if (mUsbManager.hasPermission(mUsbDevice)){
				mUsbDeviceConnection = mUsbCompanion.openDevice();
				if (mUsbDeviceConnection != null){
					synchronized (mUsbSerialPortReadLock) {
						synchronized (mUsbSerialPortWriteLock) {
							mUsbSerialPort = mUsbCompanion.getUsbSerialPort();
							if (mUsbSerialPort != null){
								try {
									mUsbSerialPort.open(mUsbDeviceConnection);
								} catch (IOException e) {
									if (mUsbCompanion != null){
										mUsbCompanion.closeDevice();
									}
									return false;
								}
								mUsbConnected = true;
								res = true;
							} else {
								PclLog.e(TAG, "UsbThread: connect getUsbSerialPort returns null!");
							}
						}
					}
				} else {
					PclLog.e(TAG, "UsbThread: connect openDevice returns null!");
				}
			} else {
				PclLog.e(TAG, "UsbThread: connect hasPermission returns false!");
			}
		} else {
			PclLog.e(TAG, "UsbThread: connect device is null!");
		}

		return res;
	}
	
    /**
     * Keeps the first activated companion in the set's iteration order; a null set or no activated
     * entry returns false and leaves mUsbCompanion unchanged.
     */
    boolean findCompanion() throws InterruptedException {

        Set<PclUtilities.UsbCompanion> mUsbCompanionSet = bluetoothService.mPclUtil.getUsbCompanions();
        checkIdle();
        if (mUsbCompanionSet != null){
            for (PclUtilities.UsbCompanion usbCompanion : mUsbCompanionSet) {
                if (usbCompanion.isActivated()){
                    mUsbCompanion = usbCompanion;
                    return true;
                }
            }
        }
        return false;
    }
		
	
	@Override
	public void run() {
		
		PclLog.d(TAG, "UsbThread: Started");

		try {
			while (!checkIdle()) {

				// Wait until a companion is activated
				String mCompanion = null;
				while (((mCompanion = bluetoothService.mPclUtil.getActivatedCompanion()) == null)
						&& !checkIdle()) {
					sleep(1000L);
				}
				PclLog.i(TAG, "UsbThread: Activated companion = " + mCompanion);

				// Search for the activated companion
				while (!findCompanion() && !checkIdle()) {
					sleep(1000L);
				}
				PclLog.i(TAG, "UsbThread: Activated companion is plugged!");
				// A failed connect while the thread is not idle waits one second, then restarts
				// the outer loop from waiting for an activated companion.
				if (!connect() && !checkIdle()) {
                    PclLog.e(TAG, "UsbThread: connect failed!");
					sleep(1000L);
				} else {

                    this.manageConnectedSocket();

					// Read from the serial port
					int bytes = 0;
					// The short timeout makes read return often, so the loop rechecks interruption
					// and mUsbConnected about every 100 ms.
					int serialTimeout = 100; // 100ms
					byte[] buffer = new byte[8192];

					while (!checkInterruption() && mUsbConnected) {

						Arrays.fill(buffer, (byte)0);
						synchronized (mUsbSerialPortReadLock) {
							if (mUsbSerialPort != null){
                                try {
                                    bytes = mUsbSerialPort.read(buffer, serialTimeout);
                                }
                                catch (IOException exception){
                                    bytes = -1;
                                    PclLog.d(TAG, "UsbThread: read IOException (serial port closed)");
                                }
							} else {
								bytes = -1;
							}
						}
						// -1 stands for a read IOException or a port already nulled; closing
						// clears mUsbConnected, so the loop exits after this pass.
						if ((bytes == -1) || checkInterruption()) {
							closeUsbSerialPort();
                            this.manageDisconnectedSocket();
						} else {
							if (bytes > 0){
								// The buffer is reused, so only the bytes read are copied: a
								// 12-byte read queues a new 12-byte array.
								byte[] mBytes =  Arrays.copyOf(buffer, bytes);
								IpTxQueue.put(mBytes);
							}
						}
					}
					
					PclLog.w(TAG, "UsbThread: After Running && Connected");
					this.manageDisconnectedSocket();

					if (mUsbCompanion != null){
						mUsbCompanion.closeDevice();
					}
				}
			}

		} catch (InterruptedException e) {
			PclLog.i(TAG, Log.getStackTraceString(e));
		} finally {
			closeUsbSerialPort();

			if (mUsbCompanion != null) {
				mUsbCompanion.closeDevice();
			}
            this.manageDisconnectedSocket();

			PclLog.d(TAG, "UsbThread: Ended");
		}
	}

	
	/**
	 * Write to the serial port.
	 * 
	 * @param buffer
	 *            The bytes to write
	 */
	@Override
	public void write(byte[] buffer) throws InterruptedException {

		int bytes = 0;

		// Holding the write lock stops closeUsbSerialPort() from nulling the port mid-write.
		synchronized (mUsbSerialPortWriteLock) {
			if (mUsbSerialPort != null){
						
				try {
					do {
						// Each pass sends what remains after the offset: for a 10-byte buffer
						// whose first write returns 6, the next chunk is the last 4 bytes.
						ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, bytes, buffer.length-bytes);
						byte[] chunk = new byte[byteBuffer.remaining()];
						byteBuffer.get(chunk);
						bytes += mUsbSerialPort.write(chunk, 100);
					} while (!checkInterruption() && (bytes < buffer.length));
					
				} catch (IOException e) {
					// The IOException is only logged; the caller gets no sign that some bytes went
					// unsent.
					PclLog.w(TAG, "UsbThread: write IOException (stream closed)");
				}
			}
		}
	}
	
	
	@Override
	void cancel() {
		super.cancel();
		// Closing the port makes a read blocked in run() return -1, and interrupt() wakes any
		// sleep.
		closeUsbSerialPort();
		interrupt();
	}
	
	void closeUsbSerialPort() {
		
		PclLog.w(TAG, "UsbThread: closeUsbSerialPort");
		 
		// Cleared before taking the locks so the read loop can stop even while a read holds the
		// read lock.
		mUsbConnected = false;
		synchronized (mUsbSerialPortReadLock) {
			synchronized (mUsbSerialPortWriteLock) {
				if (mUsbSerialPort != null) {
					try {
						mUsbSerialPort.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mUsbSerialPort = null;
				}
			}
		}
		
		if (mUsbDeviceConnection != null){
			mUsbDeviceConnection.close();
		}
	}

	/**
	 * Acts only when the detached device is the current companion's device; clearing mUsbCompanion
	 * makes run() search for it again.
	 */
	public synchronized void onUsbDeviceDetached(UsbDevice mUsbDevice) {
		if (mUsbDevice != null){
			PclLog.w(TAG, "UsbThread: Device detached\n"+mUsbDevice);
			if (mUsbCompanion != null){
				if (mUsbDevice.equals(mUsbCompanion.getUsbDevice())){
					closeUsbSerialPort();
					
					mUsbCompanion.closeDevice();
					mUsbCompanion = null;
				}
			}
		}
	}
	
	
}
