/*
 * Writes one whole chunk to the owning SocketConnection's output stream and flushes it on its own
 * thread, then after 2 ms records how many input bytes are available. done becomes true only when
 * the write, flush and available call succeed, and onSend treats false as JposException 1009.
 */
package com.norvazo.csjlabellib.connection;

import java.io.IOException;

final class WriteThread extends Thread {
    private SocketConnection owner;
    private byte buffer[];
    public volatile boolean done;
    public int bytesAvailable;

    public WriteThread(SocketConnection socketconnection, byte buff[]) {
        owner = socketconnection;
        buffer = buff;
        done = false;
        bytesAvailable = 0;
    }

    @Override
    public final void run() {
        bytesAvailable = 0;
        try {
            owner.outputStream.write(buffer, 0, buffer.length);
            owner.outputStream.flush();
            try {
                Thread.sleep(2L);
            } catch (Exception exception) {
            }
            bytesAvailable = owner.inputStream.available();
            done = true;
        } catch (IOException ioexception) {
            done = false;
        }
    }
}
