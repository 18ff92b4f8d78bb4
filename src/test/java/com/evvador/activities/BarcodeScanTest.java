package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.evvador.TillSeed;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import posbackend.BackendStandIn;

/** A keyboard-wedge scanner types a product's barcode and Enter on the order screen; the product goes on the note. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    private BackendStandIn backend;

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void scannedBarcodeAddsItsProduct() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        Application app = RuntimeEnvironment.getApplication();
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8"));
        db.barCodeHelper.insertAll(seed.getJSONArray("barcodes")); // as the synchronisation stores /barcodes
        TillSeed.openTill();
        TakeNoteActivity order = Robolectric.buildActivity(TakeNoteActivity.class,
                new Intent(app, TakeNoteActivity.class).putExtra("SALE_METHOD", 1L).putExtra("CLIENT", -99L)).setup().get();

        for (char c : "3760000000017\n".toCharArray()) {
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        TillSeed.await(() -> !order.getTicket().getDetails().isEmpty());

        assertEquals(1, order.getTicket().getDetails().size());
        assertEquals("Café", order.getTicket().getDetails().get(0).getOrderable().getName());
    }
}
