package com.sylavex;

import com.pax.dal.IComm;
import com.pax.dal.exceptions.CommException;

import java.util.Arrays;

/**
 * The link to the payment terminal over a serial port of the PAX DAL.
 */
public final class UartMessageSource implements MessageSource {
    private final IComm comm;
    private byte[] pending = new byte[0];

    public UartMessageSource(IComm comm) {
        this.comm = comm;
    }

    @Override
    public synchronized int read(byte[] buf, int off, int len, int timeoutMs) {
        try {
            if (pending.length == 0) {
                // Bytes left over from an earlier receive are handed out first, without waiting
                // again.
                comm.setRecvTimeout(timeoutMs);
                pending = comm.recv(len);
            }
        } catch (CommException e) {
            // -1 means the port failed; 0 means nothing came within the timeout.
            return -1;
        }
        int n = Math.min(len, pending.length);
        System.arraycopy(pending, 0, buf, off, n);
        // Keeps the bytes beyond len for the next read, so none are lost.
        pending = Arrays.copyOfRange(pending, n, pending.length);
        return n;
    }

    @Override
    public synchronized int write(byte[] buf, int len) {
        try {
            // Sends only the first len bytes of buf.
            comm.send(Arrays.copyOf(buf, len));
            return len;
        } catch (CommException e) {
            return -1;
        }
    }

    @Override
    public synchronized void clearInput() {
        pending = new byte[0];
        // Drops what is buffered here as well as what the port holds.
        comm.reset();
    }

    @Override
    public synchronized boolean isDataAvailable(int timeoutMs) {
        if (pending.length == 0) {
            try {
                if (timeoutMs > 0) {
                    comm.setRecvTimeout(timeoutMs);
                    // A wait longer than zero really receives, and keeps the bytes in pending for
                    // read(); a wait of zero or less only polls.
                    pending = comm.recv(4096);
                } else {
                    pending = comm.recvNonBlocking();
                }
            } catch (CommException e) {
                // A port failure reads as no data.
                return false;
            }
        }
        return pending.length > 0;
    }
}
