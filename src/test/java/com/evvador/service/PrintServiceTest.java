package com.evvador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvador.BoundPrintService;
import com.evvador.PaidTicket;
import com.evvador.TillSeed;
import com.evvador.datas.MyPrinter;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import posbackend.BackendStandIn;

/** Job 11: a closed ticket printed through the bound PrintService reaches a network ESC/POS printer (a local socket on the printers' port). */
@RunWith(RobolectricTestRunner.class)
public class PrintServiceTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void ticketReachesNetworkPrinter() throws Exception {
        try (ServerSocket printer = new ServerSocket()) {
            printer.setReuseAddress(true);
            printer.bind(new InetSocketAddress("127.0.0.1", 9100));
            ArrayList<String> what = new ArrayList<>();
            what.add(DevicePrinter.DeviceType.Ticket.toString());
            MyPrinter stored = new MyPrinter(0, "Caisse", DevicePrinter.ConnectionMode.WiFi_Ethernet.toString(), what,
                    new ArrayList<>(), new ArrayList<>(), "127.0.0.1", 48, 19200, true, false);
            stored.setModel(DevicePrinter.DeviceModel.Default_ESCPOS.toString());
            MyApplication.getInstance().getDatabase().printerHelper.insert(stored);

            PrintService service = BoundPrintService.start();
            service.noteOrTicket(PaidTicket.store(Robolectric.buildActivity(Activity.class).setup().get()));

            printer.setSoTimeout(15000);
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try (Socket connection = printer.accept()) {
                connection.setSoTimeout(3000);
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    received.write(buffer, 0, n);
                }
            } catch (SocketTimeoutException drained) {
                // the app keeps the link open a moment after the last byte
            }
            byte[] bytes = received.toByteArray();
            assertEquals(0x1B, bytes[0]);
            assertTrue(new String(bytes, StandardCharsets.ISO_8859_1).contains("Caf"));
        }
    }
}
