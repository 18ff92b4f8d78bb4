// Stand-in for the Star Micronics StarIO SDK (not served by any registry): a port to a Star device.
// Only LAN port names ("TCP:host" or "TCP:host:port", port 9100 by default) open, over a socket;
// Bluetooth and USB devices don't exist on this host, so opening them throws StarIOPortException.
package com.starmicronics.stario;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class StarIOPort {
    private final Socket socket;
    private final OutputStream out;
    private final InputStream in;

    private StarIOPort(Socket socket) throws IOException {
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.in = socket.getInputStream();
    }

    /**
     * portSettings is ignored here, while the real SDK takes its port options from it.
     */
    public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis) throws StarIOPortException {
        if (portName == null || !portName.toUpperCase().startsWith("TCP:")) {
            throw new StarIOPortException("No device for port " + portName);
        }
        String[] parts = portName.substring(4).split(":");
        int port = parts.length > 1 ? Integer.parseInt(parts[1]) : 9100;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(parts[0], port), timeoutMillis);
            return new StarIOPort(s);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            throw new StarIOPortException(e.getMessage());
        }
    }

    public void writePort(byte[] data, int offset, int size) throws StarIOPortException {
        try {
            out.write(data, offset, size);
            out.flush();
        } catch (IOException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    /** Blocks until bytes arrive; returns how many were read, or -1 once the device closed the link. */
    public int readPort(byte[] buffer, int offset, int size) throws StarIOPortException {
        try {
            return in.read(buffer, offset, size);
        } catch (IOException e) {
            throw new StarIOPortException(e.getMessage());
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
