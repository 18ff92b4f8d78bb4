package com.norvazo.sdk.labelprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A Citizen label printer on the network: a local TCP printer that answers its model query and keeps what it gets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LabelPrinterNetworkTest {

    private static final byte[] MODEL_QUERY = {0x02, 0x76, 0x0D, 0x0A};

    private ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** Starts the printer; it answers the model query with modelReply, then keeps the bytes after it. */
    private int startPrinter(String modelReply) throws Exception {
        // Port 0 lets the system pick a free port, and the method returns it.
        server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            // Only one connection is accepted; a second connect in the same test gets no printer.
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                byte[] buf = new byte[256];
                int n;
                boolean answered = false;
                // read returns -1 once the client closes the socket, which ends the loop.
                while ((n = in.read(buf)) > 0) {
                    all.write(buf, 0, n);
                    byte[] got = all.toByteArray();
                    // The check runs on everything received so far, so a query split across two
                    // reads still matches. It is answered only once.
                    if (!answered && got.length >= 4 && Arrays.equals(Arrays.copyOf(got, 4), MODEL_QUERY)) {
                        answered = true;
                        out.write(modelReply.getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    }
                    // received always holds every byte so far, the query included. It is replaced
                    // under the same lock the test reads it with.
                    synchronized (received) {
                        received.reset();
                        received.write(got, 0, got.length);
                    }
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a thread still blocked in accept does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    @After
    public void stop() throws Exception {
        if (server != null) server.close();
    }

    @Test
    public void sendsTheBytesToTheNetworkPrinter() throws Exception {
        int port = startPrinter("CL2251XX\r");
        LabelPrinter printer = new LabelPrinter();
        assertEquals(0, printer.connect(0, "127.0.0.1", port, 3000));

        byte[] data = "\u001B@label\r\n".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0, printer.sendData(data));
        printer.disconnect();

        long end = System.currentTimeMillis() + 3000;
        byte[] got;
        do {
            Thread.sleep(20);
            synchronized (received) {
                got = received.toByteArray();
            }
        } while (got.length < 4 + data.length && System.currentTimeMillis() < end);
        // after the model query come the data, then the status request of disconnect
        assertArrayEquals(data, Arrays.copyOfRange(got, MODEL_QUERY.length, MODEL_QUERY.length + data.length));
    }

    @Test
    public void refusesWhatIsNotALabelPrinter() throws Exception {
        int port = startPrinter("HELLO\r");
        LabelPrinter printer = new LabelPrinter();
        // A reply not taken as a model makes connect return 1004. sendData after that failed
        // connect returns 1002. An address with three parts returns 1101.
        assertEquals(1004, printer.connect(0, "127.0.0.1", port, 3000));
        assertEquals(1002, printer.sendData(new byte[]{1}));
        assertEquals(1101, printer.connect(0, "127.0.0", port, 3000));
    }
}
