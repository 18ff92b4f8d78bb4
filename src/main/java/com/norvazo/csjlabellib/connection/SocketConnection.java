/*
 * Opens a TCP connection to a host and port with retries and runs the BaseDevice send, read,
 * initialize and close hooks over it. The constructor connects through short-lived ConnectThread
 * instances that set the socket field, then takes its streams. Reads and writes each run on a
 * ReadThread or WriteThread that is started and joined, and each send chunk first waits on a
 * ReachabilityChecker. onClose clears connected, which stops a send between chunks.
 */
package com.norvazo.csjlabellib.connection;

import android.os.Build;

import com.norvazo.csjlabellib.core.BaseDevice;
import com.norvazo.csjlabellib.core.DataBuffer2;
import com.norvazo.csjlabellib.core.JposException;
import com.norvazo.csjlabellib.core.MessageEnvelope;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * instances of the class represent a socket connection for the purpose of
 * sending and reading messages from a device
 */
public final class SocketConnection extends BaseDevice {
    private boolean connected;
    private int chunkSize;
    private String host;
    private int port;
    protected Socket socket;

    public SocketConnection(String name, String hostName, int portno, int timeout)
            throws JposException {
        connected = false;
        chunkSize = 3072;
        host = null;
        port = 0;
        socket = null;
        host = hostName;
        port = portno;
        InetSocketAddress isa = new InetSocketAddress(host, port);
        boolean isConnected = false;
        // A timeout of 1000 ms or less is raised to 1000 ms, which is the shortest overall connect
        // window.
        if (timeout <= 1000)
            timeout = 1000;
        // sleep is the connect timeout of a single attempt; it starts at 200 ms and is cut to the
        // time left in the window.
        int sleep = 200;
        long etime = System.currentTimeMillis();
        etime += timeout;
        int count = 0;
        do {
            long diff = etime - System.currentTimeMillis();
            if (diff > 0L && sleep > diff)
                sleep = (int) diff;
            ConnectThread ct = new ConnectThread(this, isa, sleep);
            ct.start();
            try {
                ct.join();
            } catch (InterruptedException interruptedexception) {
            }
            isConnected = ct.connected;
            count++;
            if (isConnected)
                break;
            try {
                Thread.sleep(100L);
            } catch (Exception exception1) {
            }
            // After each failure the per-attempt timeout becomes 300, then 500, then 1000 ms, then
            // grows by 1000 ms. With a 1000 ms window and attempts that use their full timeout,
            // the attempts are 200 ms, pause, 300 ms, pause, then 300 ms (the 500 capped to what
            // is left), ending near 1.1 s.
            if (count == 1)
                sleep = 300;
            else if (count == 2)
                sleep = 500;
            else if (count == 3)
                sleep = 1000;
            else
                sleep += 1000;
        } while (System.currentTimeMillis() < etime);
        if (!isConnected)
            throw new JposException(20001);
        try {
            // Reads block for at most 4 s; a timeout surfaces in ReadThread as an IOException and
            // then as JposException 1009.
            socket.setSoTimeout(4000);
            outputStream = new PrintStream(socket.getOutputStream(), false);
            inputStream = socket.getInputStream();
        } catch (Exception exception2) {
            throw new JposException(20001);
        }
        connected = true;
        deviceName = name;
        this.deviceType = 6;
    }

    @Override
    protected final int readBytes(byte[] buffer, int bytesToRead)
            throws JposException {
        // The read runs on its own thread, which keeps network I/O off the calling thread as
        // Android requires for the main thread; join keeps the call synchronous.
        ReadThread rt = new ReadThread(this, buffer, bytesToRead);
        rt.start();
        try {
            rt.join();
        } catch (InterruptedException interruptedexception) {
        }
        if (!rt.done)
            throw new JposException(1009);
        return rt.bytesRead;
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
        MessageEnvelope me = messageQueue.take();
        if (me != null) {
            DataBuffer2 db = (DataBuffer2) me.payload;
            byte data[] = db.getData();
            // Chunk length here is the buffer's capacity, not the chunkSize field.
            int chunk = db.getCapacity();
            int size = data.length;
            int start = 0;
            do {
                if (size <= 0 || !connected)
                    break;
                try {
                    Thread.sleep(30L);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                int len = size >= chunk ? chunk : size;
                try {
                    byte[] output = new byte[len];
                    System.arraycopy(data, start, output, 0, len);
                    // the reachability check is skipped on the emulator
                    if (!"sdk".equals(Build.PRODUCT)
                            && !("google_sdk").equals(Build.PRODUCT)) {
                        // Before each chunk, the send waits up to about four seconds for the host
                        // to pass a reachability check and fails with a message if it never does.
                        ReachabilityChecker rc = new ReachabilityChecker(this);
                        if (!rc.waitUntilReachable(host))
                            throw new JposException("Can not connect the device");
                    }
                    WriteThread wt = new WriteThread(this, output);
                    wt.start();
                    try {
                        wt.join();
                    } catch (InterruptedException interruptedexception) {
                    }
                    if (!wt.done)
                        throw new JposException(1009);
                    int available = wt.bytesAvailable;
                    start += len;
                    size -= len;
                } catch (JposException e) {
                    throw e;
                } catch (Exception e) {
                    throw new JposException(1009);
                }
            } while (true);
        }
    }

    @Override
    protected final void onInitialize() throws JposException {
        // Drains pending socket input with at least one read, until a read returns 0.
        byte temp[] = new byte[256];
        for (int bytesRead = 256; bytesRead > 0; bytesRead = readBytes(temp,
                256))
            ;
    }
}
