package com.evvador.service;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.evvador.BoundPrintService;
import com.evvador.PaidTicket;
import com.evvador.TillSeed;
import com.evvador.datas.MyPrinter;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.MyApplication;
import com.galvedex.printerlib.IminPrintUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import posbackend.BackendStandIn;
import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/** On the terminals' built-in printers: a paid ticket, through the bound PrintService, reaches the iMin printer
 *  and the Sunmi printer service, each stored as the printers screen stores it. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInPrinterTest {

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
    public void ticketReachesIminPrinter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IminPrintUtils imin = IminPrintUtils.getInstance(activity);
        int before = imin.printed().length;
        MyApplication.getInstance().getDatabase().printerHelper.insert(builtIn(DevicePrinter.ConnectionMode.Imin_Printer, "IMIN"));
        BoundPrintService.start().noteOrTicket(PaidTicket.store(activity));
        TillSeed.await(() -> imin.printed().length > before);
        byte[] all = imin.printed();
        assertTrue(new String(all, before, all.length - before, StandardCharsets.ISO_8859_1).contains("Caf"));
    }

    @Test
    public void ticketReachesSunmiPrinterService() throws Exception {
        ByteArrayOutputStream paper = new ByteArrayOutputStream();
        IWoyouService.Stub woyou = new IWoyouService.Stub() { // the device's printer service: keeps the bytes it is sent
            @Override
            public synchronized void sendRAWData(byte[] data, ICallback callback) {
                paper.write(data, 0, data.length);
            }

            @Override
            public void openDrawer(ICallback callback) {
            }

            @Override
            public void sendLCDString(String string, ICallback callback) {
            }
        };
        Intent bind = new Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("woyou.aidlservice.jiuiv5", "PrinterService"), woyou);
        MyApplication.getInstance().getSunmiServiceInstance(); // bound at the home screen's start on Sunmi terminals
        TillSeed.await(() -> MyApplication.getInstance().getSunmiServiceInstance().getWoyouService() != null);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.getInstance().getDatabase().printerHelper.insert(builtIn(DevicePrinter.ConnectionMode.SUNMI_Printer, "SUNMI_Printer"));
        BoundPrintService.start().noteOrTicket(PaidTicket.store(activity));
        TillSeed.await(() -> paper.size() > 0);
        assertTrue(paper.toString("ISO-8859-1").contains("Caf"));
    }

    /** A built-in printer as the printers screen stores it: its fixed address label, ticket type, activated. */
    private static MyPrinter builtIn(DevicePrinter.ConnectionMode connection, String address) {
        MyPrinter printer = new MyPrinter(0, connection.toString(), connection.toString(),
                new ArrayList<>(Collections.singletonList(DevicePrinter.DeviceType.Ticket.toString())), new ArrayList<>(), new ArrayList<>(), address, 48, 19200, true, false);
        printer.setModel(DevicePrinter.DeviceModel.Default_ESCPOS.toString());
        return printer;
    }
}
