// Stand-in for the iMin printer SDK (not served by any registry): the built-in printer's USB port. No iMin
// printer is attached here: every transfer fails with -1.
package com.galvedex.printerlib.port;

public class UsbPrinter {
    public int writeBuffer(byte[] buffer, int length) {
        return -1;
    }

    public int readBuffer(byte[] buffer, int length) {
        return -1;
    }
}
