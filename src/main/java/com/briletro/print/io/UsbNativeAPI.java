/*
 * Sends and receives printer data over USB through a native library, implementing InterfaceAPI.
 * openDevice finds a device, records its number, and opens the connection. readBuffer and
 * writeBuffer work only while isOpen reports true. After closeDevice or a failed open, both native
 * objects are set to null, and the next openDevice rebuilds them.
 */
package com.briletro.print.io;

import com.icod.libusb.UsbNative;
import com.briletro.print.log.Logger;

public class UsbNativeAPI implements InterfaceAPI {

	private UsbNative mUsbNative = new UsbNative();
	private UsbConnection mUsbConnection = new UsbConnection(mUsbNative);


	@Override
	public int openDevice() {
		if (isOpen())
			return 0;

		// Rebuilds the objects that an earlier close or failed open set to null.
		if (mUsbNative == null || mUsbConnection == null) {
			mUsbNative = new UsbNative();
			mUsbConnection = new UsbConnection(mUsbNative);
		}
		int usbNum = mUsbConnection.find();
		if (usbNum == -1) {
			Logger.e(" usb find 失败");
			mUsbConnection = null;
			mUsbNative = null;
			return -1;
		}
		// 设置设备号
		mUsbNative.setDevNumber(usbNum);
		// Before opening, this runs a chown on /dev/bus/usb to the app's uid.
		UsbTerminal.exec(1," chown -R " + android.os.Process.myUid() + " /dev/bus/usb");
		int ret = mUsbConnection.open();
		Logger.i(" usb open  "+ret);
		if (ret != 0) {
			// 打开失败
			Logger.e(" UsbNativeAPI 打开失败 "+ret);
			mUsbConnection = null;
			mUsbNative = null;
			return -1;
		}
		return 0;

	}

	@Override
	public int closeDevice() {

		// Both objects are nulled only when close returns 0, so a failed close keeps the
		// connection for a retry.
		if (mUsbConnection.close() == 0) {
			mUsbConnection = null;
			mUsbNative = null;
			return 0;
		} else
			return -1;
	}

	@Override
	public Boolean isOpen() {
		if (mUsbNative == null)
			return false;
		// Open means a non-negative device number and a connection isOpen result of 0.
		return ((mUsbNative.getDev_no() >= 0) && (mUsbConnection.isOpen() == 0));

	}

	@Override
	public void clear() {

	}

	@Override
	public int readBuffer(byte[] buffer, int start, int size, int timeout) {
		if (isOpen() == false) {
			Logger.i("设备没有连接");
			return -1;
		}

		// For reads, the caller's timeout goes in the second option slot; writes put it in the
		// first.
		mUsbConnection.setOption(1000, timeout);
		byte[] temp = new byte[size];
		int readSize = mUsbConnection.read(temp, size);
		// Any short read returns -1 and leaves the caller's buffer untouched.
		if (readSize != size)
			return -1;
		System.arraycopy(temp, 0, buffer, start, readSize);
		Logger.i("usb 读取成功 大小为" + readSize);
		return readSize;
	}

	@Override
	public int writeBuffer(byte[] buffer, int byteOffset, int byteCount, int timeout) {
		if (isOpen() == false) {
			Logger.e("设备没有连接");
			return -1;
		}

		mUsbConnection.setOption(timeout, 1000);
		// byteCount is used as an end index, not a length.
		if (byteOffset > byteCount)
			return -2;

		// 最大的包 10240
		int unitSize = 10240;
		int allSize = byteCount - byteOffset;
		int currentSize = 0;
		byte[] temp;
		int readSize = 0;

		// The data is sent in chunks of at most 10240 bytes. For example, offset 0 and end 25000
		// send 10240, 10240, then 4520.
		while ((byteCount - byteOffset) > 0) {
			if ((byteCount - byteOffset) < unitSize)
				unitSize = (byteCount - byteOffset);

			temp = new byte[unitSize];
			System.arraycopy(buffer, byteOffset, temp, 0, unitSize);
			byteOffset += unitSize;
			readSize = mUsbConnection.write(temp, unitSize);
			Logger.i("write size " + readSize);
			if (readSize < 0) {
				Logger.e("错误码为 " + readSize);
				return -1;
			}
			currentSize += readSize;
		}
		// A total below allSize is only logged, and the byte count is still returned.
		if (currentSize == allSize)
			Logger.i("已经全部传输完成 " + currentSize);
		else
			Logger.e("usb 数据传输缺失 已经传输" + currentSize + " 传输总数" + allSize);
		return currentSize;
	}

	
	public String getProductName(){
		return mUsbConnection.getProductName(mUsbNative.getDev_no());
	}

}
