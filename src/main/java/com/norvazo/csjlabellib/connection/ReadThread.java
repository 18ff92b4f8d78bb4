/*
 * Copies the bytes already available on the owning SocketConnection's input stream into the start
 * of the buffer, on its own thread and at most length bytes. It returns right away with 0 when
 * nothing is pending.
 */
package com.norvazo.csjlabellib.connection;

import java.io.IOException;

final class ReadThread extends Thread {
    private SocketConnection owner;
    private byte buffer[];
    private int length;
    public volatile boolean done;
    public int bytesRead;

    public ReadThread(SocketConnection socketconnection, byte[] buff, int bytes) {
        owner = socketconnection;
        buffer = buff;
        length = bytes;
        done = false;
        bytesRead = 0;
    }

    @Override
    public final void run() {
        bytesRead = 0;
        try {
            bytesRead = owner.inputStream.available();
            if (owner.inputStream.available() > 0) {
                if (length < bytesRead)
                    bytesRead = length;
                for (int i = 0; i < bytesRead; i++)
                    buffer[i] = (byte) owner.inputStream.read();

            }
            // done is true even when nothing was read; only an IOException clears it, and
            // readBytes then throws 1009.
            done = true;
        } catch (IOException ioexception) {
            done = false;
        }
    }
}
