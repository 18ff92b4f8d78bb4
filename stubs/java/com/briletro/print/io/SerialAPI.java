// Stand-in for the Wintec printer SDK (not served by any registry): the printer's serial port, opened as its
// device file (the SDK's native library sets the line speed on the device; here the port is used as it is).
package com.briletro.print.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SerialAPI implements InterfaceAPI {
    private final File device;
    private RandomAccessFile port;

    public SerialAPI(File device, int baudRate, int flowControl) {
        this.device = device;
    }

    @Override
    public int openDevice() {
        if (port != null) return 0;
        try {
            port = new RandomAccessFile(device, "rw");
            return 0;
        } catch (IOException | SecurityException e) {
            return -1;
        }
    }

    @Override
    public int closeDevice() {
        if (port == null) return 0;
        try {
            port.close();
            port = null;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public Boolean isOpen() {
        return port != null;
    }

    @Override
    public void clear() {
    }

    @Override
    public int readBuffer(byte[] buffer, int start, int size, int timeout) {
        if (port == null) return -1;
        try {
            return port.read(buffer, start, size);
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int writeBuffer(byte[] buffer, int byteOffset, int byteCount, int timeout) {
        if (port == null) return -1;
        try {
            port.write(buffer, byteOffset, byteCount);
            return byteCount;
        } catch (IOException e) {
            return -1;
        }
    }
}
