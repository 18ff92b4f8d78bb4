/*
 * Opens an Android USB device that has one interface with bulk IN and OUT endpoints, and runs the
 * BaseDevice send, read, initialize and close hooks over bulk transfers. The constructor finds the
 * endpoints, requests permission through a broadcast that UsbPermissionReceiver handles, opens the
 * device into the inherited usbConnection and claims the interface. Reads keep the tail of a
 * packet larger than requested in unread for later calls. Sends split data into chunks and repeat
 * transfers until each chunk is fully written.
 */
package com.norvazo.csjlabellib.connection;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.norvazo.csjlabellib.core.BaseDevice;
import com.norvazo.csjlabellib.core.DataBuffer2;
import com.norvazo.csjlabellib.core.JposException;
import com.norvazo.csjlabellib.core.MessageEnvelope;

import java.util.Arrays;

/**
 * instances of the class represent a usb connection for the purpose of sending
 * and reading messages from a device
 */
public final class UsbConnection extends BaseDevice {
    private boolean connected;
    /**
     * Chunk length in bytes above which a send's write timeout is doubled.
     */
    private int writeChunkSize;
    private int writeTimeout;
    /**
     * Read transfer timeout in ms; onInitialize lowers it to 1 ms while draining.
     */
    private int bulkTimeout;
    /**
     * How long ensurePermission polls for the permission answer, in ms.
     */
    private long permissionTimeout;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    private UsbDevice device;
    private UsbManager usbManager;
    private UsbInterface usbInterface;
    /**
     * Bytes from the last packet not yet handed to a caller; empty when none are pending.
     */
    private byte[] unread = new byte[0];
    Context context;
    /**
     * Registered while a permission request is pending; it unregisters itself when the answer
     * arrives.
     */
    final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);

    /**
     * Returns the interface that holds this exact endpoint object, compared by identity, or null
     * when no interface does.
     */
    private UsbInterface findInterface(UsbEndpoint endpoint) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            for (int j = 0; j < iface.getEndpointCount(); j++)
                if (iface.getEndpoint(j) == endpoint) {
                    return iface;
                }
        }

        return null;
    }

    /**
     * Returns true at once if permission already exists. Otherwise it sends a request whose answer
     * is broadcast only to this app, polls hasPermission every 100 ms for up to permissionTimeout
     * (blocking the caller for up to 30 s), and returns the final state.
     */
    private boolean ensurePermission(UsbDevice usbDevice) {
        if (!usbManager.hasPermission(usbDevice)) {
            // From API 31 a PendingIntent must state its mutability; it is mutable so the system
            // can add the device and permission extras to the broadcast.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent("com.norvazo.port.android.USB_PERMISSION")
                            .setPackage(context.getPackageName()),
                    Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
            IntentFilter intentFilter = new IntentFilter(
                    "com.norvazo.port.android.USB_PERMISSION");
            context.registerReceiver(permissionReceiver,
                    intentFilter);
            usbManager.requestPermission(usbDevice, pendingIntent);
            long startTime = System.currentTimeMillis();

            while (!usbManager.hasPermission(usbDevice)) {
                try {
                    Thread.sleep(100L);
                } catch (Exception exception) {
                }
                if (System.currentTimeMillis() - startTime >= permissionTimeout)
                    break;
            }
            return usbManager.hasPermission(usbDevice);
        }

        return true;
    }

    public UsbConnection(String name, Context pContext, UsbDevice pUsbDevice)
            throws JposException {
        connected = false;
        writeChunkSize = 3072;
        writeTimeout = 8000;
        bulkTimeout = 500;
        permissionTimeout = 30000L;
        outEndpoint = null;
        inEndpoint = null;
        device = null;
        usbInterface = null;
        // Every failure in this block ends as JposException 20002, including the explicit ones
        // with messages, because the catch replaces them.
        try {
            outEndpoint = null;
            inEndpoint = null;
            context = pContext;
            device = pUsbDevice;
            // "usb" is the Context.USB_SERVICE name.
            usbManager = (UsbManager) pContext.getSystemService("usb");
            if (usbManager == null)
                throw new JposException("Can not open the device");
            // Only devices with exactly one interface are accepted.
            if (device.getInterfaceCount() != 1)
                throw new JposException("Can not open the device");
            usbInterface = device.getInterface(0);
            if (usbInterface.getEndpointCount() <= 0)
                throw new JposException("Can not open the device");
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint usbendpoint = usbInterface.getEndpoint(i);
                // Type 2 is UsbConstants.USB_ENDPOINT_XFER_BULK and direction 128 is USB_DIR_IN.
                // Any other bulk endpoint counts as OUT, and a later endpoint replaces an earlier
                // one with the same direction.
                if (usbendpoint.getType() == 2)
                    if (usbendpoint.getDirection() == 128)
                        inEndpoint = usbendpoint;
                    else
                        outEndpoint = usbendpoint;
            }

            if (inEndpoint == null || outEndpoint == null)
                throw new JposException("Can not open the device");
            ensurePermission(device);
            usbConnection = usbManager.openDevice(device);
            if (usbConnection == null)
                throw new JposException(20002);
            // The constructor claims without forcing a kernel driver off; readBytes and onSend
            // claim again with force.
            usbConnection.claimInterface(usbInterface, false);
        } catch (Exception exception) {
            throw new JposException(20002);
        }
        connected = true;
        deviceName = name;
        deviceType = 2;
    }

    /**
     * Performs one bulk transfer of at most one max-size packet, so a call returns no more than
     * getMaxPacketSize() bytes; the bytes of a packet beyond maxBytesToRead are kept and returned
     * by the next calls before a new transfer. A timeout or error (negative result) is reported as
     * 0 bytes.
     */
    @Override
    protected final int readBytes(byte[] dest, int maxBytesToRead)
            throws JposException {
        byte temp[] = null;
        int length = 0;
        int i;
        try {
            if (!usbConnection
                    .claimInterface(findInterface(inEndpoint), true))
                throw new JposException(1009);
            int packetSize = inEndpoint.getMaxPacketSize();
            temp = unread.length > 0 ? unread : new byte[packetSize];
            int readLength = unread.length > 0 ? unread.length
                    : usbConnection.bulkTransfer(inEndpoint, temp, packetSize, bulkTimeout);
            // With a 64-byte packet and maxBytesToRead 10, 10 bytes are copied and unread keeps
            // 54. A next call asking for 256 returns those 54 without a transfer and leaves unread
            // empty.
            length = maxBytesToRead < readLength ? maxBytesToRead : readLength;
            if (length > 0) {
                for (i = 0; i < length; i++)
                    dest[i] = temp[i];
                unread = Arrays.copyOfRange(temp, length, readLength);
            } else
                length = 0;
        } catch (Exception e) {
            throw new JposException(1009);
        }

        return length;
    }

    @Override
    protected final void onClose() {
        connected = false;
        try {
            // The interface is released before the connection closes; errors are only printed, so
            // onClose does not throw.
            usbConnection.releaseInterface(usbInterface);
            usbConnection.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onSend() throws JposException {
        MessageEnvelope me = messageQueue.take();
        if (me != null) {
            DataBuffer2 db = (DataBuffer2) me.payload;
            byte[] data = db.getData();
            int chunk = db.getCapacity(); // chunk size
            int size = data.length;
            int written = 0;
            while (size > 0) {
                if (!connected)
                    break;
                try {
                    Thread.sleep(30L);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // Chunks are as long as the buffer's capacity. Each waits 30 ms, claims the
                // interface with force, and is written with an 8000 ms timeout, doubled to 16000
                // ms when the chunk exceeds 3072 bytes.
                int len = size >= chunk ? chunk : size;
                try {
                    byte[] output = new byte[len];
                    System.arraycopy(data, written, output, 0, len);
                    if (usbConnection.claimInterface(
                            findInterface(outEndpoint), true)) {
                        int fullWriteTimeout = writeTimeout;
                        if (len > writeChunkSize)
                            fullWriteTimeout *= 2;
                        int remaining = len;
                        int tmpWritten;
                        // bulkTransfer may send fewer bytes than asked, so the rest is copied and
                        // sent again until nothing remains. For 5000 bytes with a first result of
                        // 4096, the second transfer sends 904; a negative result aborts with
                        // "Write Fail".
                        for (tmpWritten = 0; remaining > 0;) {
                            byte[] chunkedOutput = new byte[remaining];
                            System.arraycopy(output, tmpWritten, chunkedOutput,
                                    0, chunkedOutput.length);
                            int transferred = usbConnection.bulkTransfer(outEndpoint,
                                    chunkedOutput, chunkedOutput.length,
                                    fullWriteTimeout);
                            if (transferred < 0)
                                throw new JposException("Write Fail");
                            tmpWritten += transferred;
                            remaining -= transferred;
                            Thread.sleep(2L);
                        }

                    } else {
                        throw new JposException("Can not connect the device");
                    }
                    written += len;
                    size -= len;
                } catch (JposException e) {
                    throw e;
                } catch (Exception e) {
                    throw new JposException(1009);
                }
            }
        }
    }

    @Override
    protected final void onInitialize() throws JposException {
        // Each empty read waits bulkTimeout, so it is set to 1 ms while draining. The finally
        // block restores it even when a read throws.
        int bulkTimeoutTemp = bulkTimeout;
        bulkTimeout = 1;
        try {
            byte temp[] = new byte[256];
            for (int bytesRead = 256; bytesRead > 0; bytesRead = readBytes(temp, 256))
                ;
        } finally {
            bulkTimeout = bulkTimeoutTemp;
        }
    }
}
