package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database.AccountHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import posbackend.BackendStandIn;

/** Taking an order beyond plain products: a line discount, a product with options, a menu. */
@RunWith(RobolectricTestRunner.class)
public class OrderExtrasTest {

    private BackendStandIn backend;
    private Application app;
    private TakeNoteActivity order;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        app = RuntimeEnvironment.getApplication();
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8"));
        db.permissionHelper.insert(seed.getJSONArray("permissions"));
        JSONArray categories = seed.getJSONArray("product_categories"); // as _ProductCategorySync stores them
        for (int i = 0; i < categories.length(); i++)
            db.productCategoryHelper.insertCategory(categories.getJSONObject(i));
        TillSeed.pointOfSale();
        TillSeed.openTill();
        order = Robolectric.buildActivity(TakeNoteActivity.class,
                new Intent(app, TakeNoteActivity.class).putExtra("SALE_METHOD", 1L).putExtra("CLIENT", -99L)).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }


    private void pick(String rubric, String product) throws InterruptedException {
        TillSeed.row(order.findViewById(R.id.listview_order_rubric), rubric).performClick();
        TillSeed.row(order.findViewById(R.id.recycler_view), product).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String total() {
        return ((TextView) order.findViewById(R.id.total_order)).getText().toString();
    }

    @Test
    public void lineDiscountLowersTheTotal() throws Exception {
        pick("Boissons", "Café");
        TillSeed.row(order.findViewById(R.id.list_order_items), "Café").performClick();
        shadowOf((android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView1)).clickFirstItemContainingText(app.getString(R.string.discount));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText("25"); // validates at two digits
        assertEquals(Tools.roundDecimals(order, 1.35f) + "€", total());
    }

    @Test
    public void chosenOptionAddsItsPrice() throws Exception {
        pick("Boissons", "Thé");
        TillSeed.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TillSeed.row(ShadowDialog.getLatestDialog().findViewById(R.id.listViewMenuProducts), "Menthe").findViewById(R.id.linearlayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(Tools.roundDecimals(order, 2.5f) + "€", total());
    }

    @Test
    public void menuTakesItsCompulsoryChoice() throws Exception {
        pick("Plats", "Formule");
        DialogFragment menu = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("ChooseMenuProductDialog");
        TillSeed.row(menu.requireDialog().findViewById(R.id.listViewMenuProducts), "Café").findViewById(R.id.layoutMenuProducts).performClick();
        menu.requireDialog().findViewById(R.id.positive).performClick(); // refused without the compulsory drink
        assertEquals(Tools.roundDecimals(order, 9.5f) + "€", total());
    }

    @Test
    public void menuOpenWhenTheScreenTurnsCanBeTakenAgain() throws Exception {
        ActivityController<TakeNoteActivity> screen = Robolectric.buildActivity(TakeNoteActivity.class,
                new Intent(app, TakeNoteActivity.class).putExtra("SALE_METHOD", 1L).putExtra("CLIENT", -99L)).setup();
        order = screen.get();
        pick("Plats", "Formule");
        screen.recreate(); // the screen turned
        order = screen.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(order.getSupportFragmentManager().findFragmentByTag("ChooseMenuProductDialog")); // its line did not outlive the screen
        pick("Plats", "Formule");
        DialogFragment menu = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("ChooseMenuProductDialog");
        TillSeed.row(menu.requireDialog().findViewById(R.id.listViewMenuProducts), "Café").findViewById(R.id.layoutMenuProducts).performClick();
        menu.requireDialog().findViewById(R.id.positive).performClick();
        assertEquals(Tools.roundDecimals(order, 9.5f) + "€", total());
    }

    @Test
    public void phoneAskedWhenTheScreenTurnsCanBeAskedAgain() throws Exception {
        TillSeed.options(AccountHelper.FIDELITY_GESTION); // clients found by their phone
        ActivityController<TakeNoteActivity> screen = Robolectric.buildActivity(TakeNoteActivity.class,
                new Intent(app, TakeNoteActivity.class).putExtra("SALE_METHOD", 1L).putExtra("CLIENT", -99L)).setup();
        shadowOf(screen.get()).clickMenuItem(R.id.menu_client_order);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.recreate(); // the screen turned
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("AskPhoneNumber")); // its callback did not outlive the screen
        shadowOf(screen.get()).clickMenuItem(R.id.menu_client_order);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("AskPhoneNumber")).requireDialog().isShowing());
    }

    @Test
    public void askedPriceKeepsATermAfterMinus() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8"));
        JSONObject free = new JSONObject(seed.getJSONArray("products").getJSONObject(0).toString()) // a product at a price asked at the till
                .put("id", 5).put("name", "Divers").put("short_name", "Divers").put("order_name", "Divers").put("free_price", 1);
        MyApplication.getInstance().getDatabase().productHelper.insertFast(new JSONArray().put(free));
        MyApplication.getInstance().loadOrderables();
        pick("Boissons", "Divers");
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        for (int key : new int[]{R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_minus, R.id.t9_key_2}) // 12-2
            ask.findViewById(key).performClick();
        ask.findViewById(R.id.positive).performClick();
        assertEquals(Tools.roundDecimals(order, 10f) + "€", total());
    }
}
