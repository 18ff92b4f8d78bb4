/*
 * Abstract base for device connections. sendCommand wraps bytes in a DataBuffer2 inside a
 * MessageEnvelope, queues it on messageQueue and then calls the subclass's onSend hook; readChunk
 * reads through readBytes. DeviceRegistry raises usageCounter when it creates a device. close
 * lowers it, and only the last close runs onClose and unregisters the device.
 */
package com.norvazo.csjlabellib.core;

import android.hardware.usb.UsbDeviceConnection;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseDevice
{
	public UsageCounter usageCounter = null;
	protected String deviceName = null;
	protected int deviceType = 0;
	private int handle;
	public OutputStream outputStream = null;
	public InputStream inputStream = null;
	protected UsbDeviceConnection usbConnection = null;
	protected MessageQueue messageQueue = null;

	public BaseDevice() throws JposException
	{
		new ByteChunkList(); // instance is not kept
		this.handle = -1;
		this.usageCounter = new UsageCounter();
		this.outputStream = null;
		this.inputStream = null;
		this.usbConnection = null;
		this.messageQueue = new MessageQueue();
		if (this.usageCounter.getCount() != 0) throw new JposException(10001);
	}

	public final void initialize() throws JposException
	{
		this.onInitialize();
	}

	protected abstract void onInitialize() throws JposException;

	protected abstract void onSend() throws JposException;

	protected abstract void onClose();

	protected abstract int readBytes(byte[] buf,int maxBytes) throws JposException;

	/**
	 * The envelope is queued before onSend is called, so it is already on messageQueue when the
	 * hook runs.
	 */
	public final void sendCommand(byte[] sendData) throws JposException
	{
		DataBuffer2 dataBuf = new DataBuffer2(sendData);
		MessageEnvelope sig = new MessageEnvelope(dataBuf);
		this.messageQueue.put(sig);
		this.onSend();
	}

	public final int readChunk(byte[] buf) throws JposException
	{
		// The value 64 is passed to readBytes as its byte limit.
		int chunkSize = 64;
		int bytesRead = 0;
		bytesRead=this.readBytes(buf,chunkSize);
		return bytesRead;
	}

	/**
	 * With a count of 1, a failing onClose becomes JposException(10000) and the count stays 1.
	 * Otherwise the count drops to 0, the registry entry for deviceType and deviceName is removed,
	 * and a null envelope is queued, so a thread blocked in take returns null.
	 */
	public final synchronized void close() throws JposException
	{
		synchronized (this.usageCounter)
		{
			if (this.usageCounter.getCount() == 0) return;
			if (this.usageCounter.getCount() > 1)
			{
				this.usageCounter.decrement();
				return;
			}
			try
			{
				this.onClose();
			}
			catch (Throwable t)
			{
				throw new JposException(10000);
			}
			this.usageCounter.decrement();
			DeviceRegistry.getInstance().removeDevice(this.deviceType, this.deviceName);
			this.messageQueue.put(null);
		}
	}
}
