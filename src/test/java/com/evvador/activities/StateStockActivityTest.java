package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.utility.MyApplication;

import ir.dratetec.datatable.DataTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Without the account's stock option the stock state covers this device only and stays open. */
@RunWith(RobolectricTestRunner.class)
public class StateStockActivityTest extends LoggedInTest {

    @Test
    public void localStockStateOfThisDevice() {
        StateStockActivity stock = Robolectric.buildActivity(StateStockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.only_this_device), stock.getSupportActionBar().getSubtitle().toString());
    }

    /** A product's barcode scanned on the stock state lists that product's stock alone. */
    @Test
    public void scannedBarcodeShowsItsProductOnly() throws Exception {
        TillSeed.catalogue();
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8"));
        db.barCodeHelper.insertAll(seed.getJSONArray("barcodes"));
        db.stockModelHelper.insert(new JSONArray()
                .put(new JSONObject().put("id_product", 1).put("stock", "5"))
                .put(new JSONObject().put("id_product", 3).put("stock", "7")));
        StateStockActivity stock = Robolectric.buildActivity(StateStockActivity.class).setup().get();
        DataTable table = stock.findViewById(R.id.data_table);
        TillSeed.await(() -> table.getChildCount() == 3); // the header and both products

        for (char c : "3760000000017\n".toCharArray()) {
            int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
            stock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            stock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        TillSeed.await(() -> table.getChildCount() != 3);

        assertEquals(2, table.getChildCount());
        assertEquals("Café", ((TextView) ((ViewGroup) table.getChildAt(1)).getChildAt(0)).getText().toString());
    }
}
