/*
 * Opens an RFCOMM socket to a Bluetooth device by MAC address and runs the BaseDevice send, read,
 * initialize and close hooks over its streams. The constructor connects and sets the inherited
 * streams, which readBytes, onSend and onInitialize then use. onClose clears the connected flag,
 * which stops an onSend loop at its next chunk, and then closes the streams and the socket.
 */
package com.norvazo.csjlabellib.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.norvazo.csjlabellib.core.BaseDevice;
import com.norvazo.csjlabellib.core.DataBuffer2;
import com.norvazo.csjlabellib.core.JposException;
import com.norvazo.csjlabellib.core.MessageEnvelope;

import java.io.IOException;
import java.io.PrintStream;
import java.util.UUID;

/**
 * instances of the class represent a bluetooth connection for the purpose of
 * sending and reading messages from a device
 */
public final class BluetoothConnection extends BaseDevice {
    /**
     * Service record UUID passed to both the insecure and the secure socket factory.
     */
    private static final UUID sppUuid = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Set true only after a successful connect; onClose resets it, which ends a chunked send
     * between chunks.
     */
    private boolean connected;
    private int chunkSize;
    private BluetoothSocket socket;

    public BluetoothConnection(String name, String mac, boolean pairing)
            throws JposException {
        connected = false;
        // Fixed send chunk size in bytes, so 7000 bytes go out as 3072, 3072 and 856.
        chunkSize = 3072;
        socket = null;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            BluetoothDevice bluetoothDevice = bluetoothAdapter
                    .getRemoteDevice(mac);
            // Android documents that an active discovery slows connections, so discovery is
            // cancelled before connect.
            if (bluetoothAdapter.isDiscovering())
                bluetoothAdapter.cancelDiscovery();
            // With pairing true, an insecure RFCOMM socket is made that needs no authenticated
            // link; otherwise the secure variant is used.
            if (pairing)
                socket = bluetoothDevice
                        .createInsecureRfcommSocketToServiceRecord(sppUuid);
            else
                socket = bluetoothDevice
                        .createRfcommSocketToServiceRecord(sppUuid);
            if (socket == null)
                throw new JposException(20001);
            socket.connect();
            // The PrintStream does not autoflush, so onSend flushes after each chunk.
            outputStream = new PrintStream(socket.getOutputStream(), false);
            inputStream = socket.getInputStream();
        } catch (Exception e) {
            // On any failure the half-opened socket is closed, the thread waits one second, and
            // the cause text goes into the thrown exception.
            if (socket != null)
                try {
                    socket.close();
                    Thread.sleep(1000L);
                } catch (Exception exception1) {
                }
            throw new JposException(20001, e.toString());
        }
        connected = true;
        deviceName = name;
        // Device types are those of DeviceRegistry; this transport uses 7, USB uses 2 and sockets
        // use 6.
        deviceType = 7;
    }

    @Override
    protected final int readBytes(byte[] buffer, int bufferSize)
            throws JposException {
        int bytesRead = 0;
        int available;
        try {
            // Reads only as many bytes as available() reports, so it does not wait for data, and
            // it repeats until nothing is left or bufferSize bytes are stored. With 300 bytes
            // pending and bufferSize 256, it returns 256 and 44 stay for the next call; with none
            // pending it returns 0.
            do {
                available = inputStream.available();
                if (inputStream.available() > 0)
                    for (int i = 0; i < available && bytesRead < bufferSize; i++) {
                        buffer[bytesRead] = (byte) inputStream.read();
                        bytesRead++;
                    }

            } while (available != 0 && bytesRead < bufferSize);
        } catch (IOException e) {
            throw new JposException(1009);
        }
        return bytesRead;
    }

    @Override
    protected final void onClose() {
        connected = false;
        try {
            inputStream.close();
            outputStream.close();
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onSend() throws JposException {
        int chunk = chunkSize;
        MessageEnvelope me = messageQueue.take();
        if (me != null) {
            DataBuffer2 db = (DataBuffer2) me.payload;
            byte[] data = db.getData();
            int size = data.length;
            int written = 0;
            // Each chunk waits 30 ms, is written and flushed, then 2 ms pass before the offsets
            // advance; any failure becomes JposException 1009.
            while (size > 0 && connected) {
                try {
                    Thread.sleep(30L);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                int len = size >= chunk ? chunk : size;
                try {
                    byte[] output = new byte[len];
                    System.arraycopy(data, written, output, 0, len);
                    outputStream.write(output, 0, output.length);
                    outputStream.flush();
                    Thread.sleep(2L);
                    inputStream.available();
                    written += len;
                    size -= len;
                } catch (Exception e) {
                    throw new JposException(1009);
                }
            }
        }
    }

    @Override
    protected final void onInitialize() throws JposException {
        // Drains leftover input. Starting bytesRead at 256 forces one read, and reads repeat until
        // one returns 0.
        byte temp[] = new byte[256];
        for (int bytesRead = 256; bytesRead > 0; bytesRead = readBytes(temp,
                256))
            ;
    }
}
