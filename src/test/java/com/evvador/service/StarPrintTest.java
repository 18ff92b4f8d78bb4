package com.evvador.service;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evvador.BoundPrintService;
import com.evvador.PaidTicket;
import com.evvador.TillSeed;
import com.evvador.datas.MyPrinter;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import posbackend.BackendStandIn;

/** On a Star printer: a paid ticket, through the bound PrintService, reaches a Star mPOP on the LAN (a local socket). */
@RunWith(RobolectricTestRunner.class)
public class StarPrintTest {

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
    public void ticketReachesStarPrinter() throws Exception {
        try (ServerSocket star = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // the Star mPOP as the printers screen stores it: Wi-Fi/Ethernet, its address, Ticket type, activated
            MyPrinter printer = new MyPrinter(0, "Star", DevicePrinter.ConnectionMode.WiFi_Ethernet.toString(),
                    new ArrayList<>(Collections.singletonList(DevicePrinter.DeviceType.Ticket.toString())), new ArrayList<>(), new ArrayList<>(),
                    "127.0.0.1:" + star.getLocalPort(), 48, 19200, true, false);
            printer.setModel(DevicePrinter.DeviceModel.Star_MPOP.toString());
            MyApplication.getInstance().getDatabase().printerHelper.insert(printer);
            PrintService service = BoundPrintService.start();
            TillSeed.await(() -> !LocalPreferenceManager.getInstance(service).getString(LocalPreferenceConstant.STAR_MPOP_DEVICE, "").isEmpty());
            service.noteOrTicket(PaidTicket.store(Robolectric.buildActivity(Activity.class).setup().get()));

            star.setSoTimeout(15000);
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            try (Socket connection = star.accept()) {
                connection.setSoTimeout(8000);
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                for (int n; !received.toString("ISO-8859-1").contains("1.80") && (n = in.read(buffer)) > 0; ) {
                    received.write(buffer, 0, n);
                }
            } catch (SocketTimeoutException drained) {
                // the mPOP link stays open: nothing more came
            }
            String text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
            assertTrue(text, text.contains("Caf"));
            assertTrue(text, text.contains("1.80"));
        }
    }
}
