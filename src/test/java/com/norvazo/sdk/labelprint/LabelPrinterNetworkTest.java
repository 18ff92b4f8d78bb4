package com.norvazo.sdk.labelprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.norvazo.csjlabellib.connection.UsbConnection;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A Citizen label printer on the network: a local TCP printer that answers its model query and keeps what it gets;
 *  and the reads of one on USB. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LabelPrinterNetworkTest {

    private static final byte[] MODEL_QUERY = {0x02, 0x76, 0x0D, 0x0A};

    private ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** Starts the printer; it answers the model query with modelReply, then keeps the bytes after it. */
    private int startPrinter(String modelReply) throws Exception {
        server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                byte[] buf = new byte[256];
                int n;
                boolean answered = false;
                while ((n = in.read(buf)) > 0) {
                    all.write(buf, 0, n);
                    byte[] got = all.toByteArray();
                    if (!answered && got.length >= 4 && Arrays.equals(Arrays.copyOf(got, 4), MODEL_QUERY)) {
                        answered = true;
                        out.write(modelReply.getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                    }
                    synchronized (received) {
                        received.reset();
                        received.write(got, 0, got.length);
                    }
                }
            } catch (Exception ignored) {
            }
        });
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
        assertEquals(1004, printer.connect(0, "127.0.0.1", port, 3000));
        assertEquals(1002, printer.sendData(new byte[]{1}));
        assertEquals(1101, printer.connect(0, "127.0.0", port, 3000));
    }

    /** A high-speed USB printer's link: its bulk IN endpoint gives one 512-byte packet, then nothing. */
    @Implements(UsbDeviceConnection.class)
    public static class HighSpeedLink extends ShadowUsbDeviceConnection {
        static byte[] packet;

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (packet == null) return -1;
            System.arraycopy(packet, 0, buffer, 0, packet.length);
            packet = null;
            return buffer.length;
        }
    }

    @Test
    @Config(shadows = HighSpeedLink.class)
    public void usbKeepsThePacketBeyondTheChunk() throws Exception {
        UsbInterface printer = new UsbInterface(0, 0, null, 7, 1, 2);
        printer.setEndpoints(new Parcelable[]{new UsbEndpoint(0x81, 2, 512, 0), new UsbEndpoint(0x01, 2, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new Parcelable[]{printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 7568, 1, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{config}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        HighSpeedLink.packet = new byte[512];
        HighSpeedLink.packet[69] = 0x0D;
        UsbConnection usb = new UsbConnection(device.getDeviceName(), app, device);

        byte[] chunk = new byte[64];
        assertEquals(64, usb.readChunk(chunk));
        assertEquals(64, usb.readChunk(chunk));
        assertEquals(0x0D, chunk[5]);
    }
}
