package com.evvador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.evvador.BoundPrintService;
import com.evvador.PaidTicket;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.datas.EditProductActivity;
import com.evvador.datas.MyPrinter;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.PrintBarcode;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.manager.ServiceManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import posbackend.BackendStandIn;

/** A ticket, a kitchen ticket, a barcode, the end-of-day report and the drawer pulse, each through the bound PrintService,
 *  reach a network ESC/POS printer (a local socket on the printers' port). */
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
        byte[] bytes = printed(networkPrinter(DevicePrinter.DeviceType.Ticket, DevicePrinter.DeviceModel.Default_ESCPOS),
                service -> service.noteOrTicket(PaidTicket.store(activity())));
        assertEquals(0x1B, bytes[0]);
        assertTrue(text(bytes).contains("Caf"));
    }

    @Test
    public void ticketWithALongPromoMessagePrints() throws Exception {
        LocalPreferenceManager.getInstance(MyApplication.getInstance()).putString(LocalPreferenceConstant.printPromoMsg,
                "Commandez sur https://boutique.example.fr/commande-en-ligne/click-and-collect");
        byte[] bytes = printed(networkPrinter(DevicePrinter.DeviceType.Ticket, DevicePrinter.DeviceModel.Default_ESCPOS),
                service -> service.noteOrTicket(PaidTicket.store(activity())));
        assertTrue(text(bytes).contains("collect"));
    }

    @Test
    public void ticketCutOffByABrokenLinkIsPrintedAgain() throws Exception {
        byte[] bytes = printed(networkPrinter(DevicePrinter.DeviceType.Ticket, DevicePrinter.DeviceModel.Default_ESCPOS),
                service -> service.noteOrTicket(PaidTicket.store(activity())), 1);
        assertTrue(text(bytes).contains("Caf"));
    }

    @Test
    public void kitchenTicketReachesTheRubricsPrinter() throws Exception {
        MyPrinter kitchen = networkPrinter(DevicePrinter.DeviceType.Prepare, DevicePrinter.DeviceModel.Default_ESCPOS);
        kitchen.rubrics.add(1L);
        assertTrue(text(printed(kitchen, service -> service.prepare(1, PaidTicket.store(activity())))).contains("Caf"));
    }

    @Test
    public void barcodeReachesTheBarcodePrinter() throws Exception {
        byte[] bytes = printed(networkPrinter(DevicePrinter.DeviceType.Barcode, DevicePrinter.DeviceModel.Default_ESCPOS),
                service -> service.barcode(new PrintBarcode(Collections.singletonList(new ProductBarcode("3760000000017", 1)), true, 1)));
        assertTrue(text(bytes).contains("Caf"));
        assertTrue(text(bytes).contains("3760000000017"));
    }

    @Test
    public void barcodeChosenOnTheProductFormPrintsAfterTheFormTurns() throws Exception {
        TillSeed.pointOfSale();
        byte[] bytes = printed(networkPrinter(DevicePrinter.DeviceType.Barcode, DevicePrinter.DeviceModel.Default_ESCPOS), service -> {
            Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditProductActivity.class) // as ItemProductActivity.launchEdit starts it
                    .putExtra("product_id", 1L).putExtra("rubric_id", 1L).putExtra("product_type", 0).putExtra("is_editing", true);
            ActivityController<EditProductActivity> form = Robolectric.buildActivity(EditProductActivity.class, edit).setup();
            ((EditText) form.get().findViewById(R.id.editTextBarcode1)).setText("3760000000017");
            ((EditText) form.get().findViewById(R.id.editTextBarcode2)).setText("3760000000024");
            form.get().findViewById(R.id.button_print_barcode).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            form.recreate(); // the screen turned
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) form.get().getSupportFragmentManager().findFragmentByTag("PrintBarcodeDialog");
            dialog.requireDialog().findViewById(R.id.positive).performClick(); // both barcodes chosen
            shadowOf(Looper.getMainLooper()).idle();
            dialog.requireDialog().findViewById(R.id.positive).performClick(); // one label each, with the name
        });
        assertTrue(text(bytes).contains("Caf"));
        assertTrue(text(bytes).contains("3760000000017"));
        assertTrue(text(bytes).contains("3760000000024"));
    }

    @Test
    public void endOfDayReportReachesTicketPrinter() throws Exception {
        Activity activity = activity();
        ArrayList<NoteTicket> tickets = new ArrayList<>(Collections.singletonList(PaidTicket.store(activity)));
        String date = ServiceManager.getInstance().getCurrent().getDate();
        byte[] bytes = printed(networkPrinter(DevicePrinter.DeviceType.Ticket, DevicePrinter.DeviceModel.Default_ESCPOS),
                service -> service.launchFlashInfo(new EndOfPeriod(activity, date, "Boutique", tickets)));
        assertTrue(text(bytes).contains(date));
        assertTrue(text(bytes).contains("Total TTC : 1.80"));
    }

    @Test
    public void cashDrawerGetsThePulse() throws Exception {
        byte[] bytes = printed(networkPrinter(DevicePrinter.DeviceType.Ticket, DevicePrinter.DeviceModel.Default_ESCPOS),
                PrintService::cashDrawerManual);
        assertTrue(text(bytes).contains("\u001Bp\u0000"));
    }

    private interface Job {
        void run(PrintService service) throws Exception;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** A network printer as the printers screen stores it (address, 48 columns, activated). */
    private static MyPrinter networkPrinter(DevicePrinter.DeviceType type, DevicePrinter.DeviceModel model) {
        MyPrinter printer = new MyPrinter(0, type.toString(), DevicePrinter.ConnectionMode.WiFi_Ethernet.toString(),
                new ArrayList<>(Collections.singletonList(type.toString())), new ArrayList<>(), new ArrayList<>(), "127.0.0.1", 48, 19200, true, false);
        printer.setModel(model.toString());
        return printer;
    }

    private static byte[] printed(MyPrinter stored, Job job) throws Exception {
        return printed(stored, job, 0);
    }

    /** Stores the printer, runs the job on the bound service and returns what reached the local socket on the printers' port;
     *  the first {@code broken} connections are reset as soon as they are taken (the link broke). */
    private static byte[] printed(MyPrinter stored, Job job, int broken) throws Exception {
        try (ServerSocket printer = new ServerSocket()) {
            printer.setReuseAddress(true);
            printer.bind(new InetSocketAddress("127.0.0.1", 9100));
            MyApplication.getInstance().getDatabase().printerHelper.insert(stored);
            job.run(BoundPrintService.start());

            printer.setSoTimeout(15000);
            for (int i = 0; i < broken; i++) {
                try (Socket cut = printer.accept()) {
                    cut.setSoLinger(true, 0);
                }
            }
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
            return received.toByteArray();
        }
    }
}
