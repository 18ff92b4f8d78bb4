// Stand-in for the Wintec printer SDK (not served by any registry): a link to the printer.
package com.briletro.print.io;

public interface InterfaceAPI {
    int openDevice();

    int closeDevice();

    Boolean isOpen();

    void clear();

    int readBuffer(byte[] buffer, int start, int size, int timeout);

    int writeBuffer(byte[] buffer, int byteOffset, int byteCount, int timeout);
}
