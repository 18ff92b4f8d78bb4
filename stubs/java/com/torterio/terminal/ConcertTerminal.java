// Stand-in for a Concert payment terminal (a device): a local TCP peer for com.torterio.
// A request is a run of tags (2-letter name, 3-digit length, data), sent bare (the end of the
// request is a pause in the stream), behind a 2-byte big-endian length that counts itself, or
// behind its length in hexadecimal text (2 or 3 digits) that counts itself too.
// The terminal approves a payment (CD 0) or refund (CD 1) of a positive amount (CB, in cents) and
// answers CZ, CA, AE "10" (done) or "01" (not done), CB, CD, CE in the same framing, then closes.
package com.torterio.terminal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConcertTerminal implements AutoCloseable {

    private final ServerSocket server;
    private final List<Map<String, String>> requests = new ArrayList<>();
    private volatile boolean running = true;

    /** @param port the port to listen on, 0 for any free one */
    public ConcertTerminal(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (running) {
                try (Socket s = server.accept()) {
                    serve(s);
                } catch (Exception e) {
                    // connection ended
                }
            }
        }, "concert-terminal");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The tags of each request received, in order. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    private void serve(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        int first = in.read();
        int second = in.read();
        boolean withLength = first < 0x20;
        int hexDigits = 0;
        String frame;
        if (withLength) {
            byte[] data = new byte[((first << 8) | second) - 2];
            int n = 0;
            while (n < data.length) n += in.read(data, n, data.length - n);
            frame = new String(data, StandardCharsets.UTF_8);
        } else {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            buffer.write(first);
            buffer.write(second);
            s.setSoTimeout(300);
            byte[] chunk = new byte[512];
            try {
                for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
            } catch (SocketTimeoutException e) {
                // the request is complete
            }
            frame = buffer.toString("UTF-8");
            for (int digits = 2; digits <= 3 && hexDigits == 0; digits++) {
                if (frame.length() > digits && frame.substring(0, digits).matches("[0-9A-F]+")
                        && Integer.parseInt(frame.substring(0, digits), 16) == frame.length()) {
                    hexDigits = digits;
                    frame = frame.substring(digits);
                }
            }
        }
        Map<String, String> tags = parse(frame);
        synchronized (this) {
            requests.add(tags);
        }
        String amount = tags.getOrDefault("CB", "0");
        String action = tags.getOrDefault("CD", "0");
        boolean done = (action.equals("0") || action.equals("1")) && Long.parseLong(amount.trim()) > 0;
        String answer = tag("CZ", tags.getOrDefault("CZ", "0300")) + tag("CA", tags.getOrDefault("CA", "01"))
                + tag("AE", done ? "10" : "01") + tag("CB", amount) + tag("CD", action) + tag("CE", tags.getOrDefault("CE", "978"));
        OutputStream out = s.getOutputStream();
        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
        if (withLength) {
            out.write((data.length + 2) >> 8);
            out.write(data.length + 2);
        } else if (hexDigits > 0) {
            out.write(String.format("%02X", data.length + 2).getBytes(StandardCharsets.US_ASCII));
        }
        out.write(data);
        out.flush();
    }

    private static Map<String, String> parse(String frame) {
        Map<String, String> tags = new LinkedHashMap<>();
        int i = 0;
        while (i + 5 <= frame.length()) {
            int length = Integer.parseInt(frame.substring(i + 2, i + 5));
            tags.put(frame.substring(i, i + 2), frame.substring(i + 5, i + 5 + length));
            i += 5 + length;
        }
        return tags;
    }

    private static String tag(String name, String data) {
        return name + String.format("%03d", data.length()) + data;
    }

    @Override
    public void close() throws IOException {
        running = false;
        server.close();
    }
}
