package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.adapter.ListOrderRecyclerAdapter;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.dialogs.OrderRefundDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ordercollect.OrderCollectorStandIn;
import posbackend.BackendStandIn;

/**
 * The online orders screen lists the back end's orders and keeps each one locally; a new order taken at the
 * till is saved, and a day chosen for it keeps its hour; an order paid online is refunded through the collector;
 * the seed's order is taken into a note; a time slot keeps its hours; a search that finds nothing names itself.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersActivityTest {

    private BackendStandIn backend;
    private _MainDatabaseHelper db;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        BoundPrintService.start();
        db = MyApplication.getInstance().getDatabase();
        TillSeed.permissions();
        TillSeed.clients();
        db.orderLevelHelper.insert(get("/order_levels"));
        TillSeed.openTill();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The list of a back-end collection, as the synchronisation downloads it. */
    private org.json.JSONArray get(String path) throws Exception {
        return new MyHttpConnection(app).apiFulleApps(app, "GET", path, new JSONObject()).getJSONArray("list");
    }

    private static ListOrderRecyclerAdapter listed(OrdersActivity orders) throws InterruptedException {
        RecyclerView list = orders.findViewById(R.id.ordersRecyclerView);
        TillSeed.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return (ListOrderRecyclerAdapter) list.getAdapter();
    }

    @Test
    public void backEndOrderIsListed() throws Exception {
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        TillSeed.await(() -> orders.getSupportActionBar().getSubtitle() != null);
        assertEquals("#WEB0101", orders.getSupportActionBar().getSubtitle().toString());
        assertEquals(-1, db.webshopOrderHelper.getPrint(1));
    }

    @Test
    public void newOrderIsTakenAtTheTill() throws Exception {
        TakeOrderActivity take = Robolectric.buildActivity(TakeOrderActivity.class, // as the orders screen starts it
                new Intent(app, TakeOrderActivity.class).putExtra("SALE_METHOD", 2L).putExtra("POINT_OF_SALE", 1L)).setup().get();
        shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("CLIENT", 1L));
        TillSeed.await(() -> "CMD0002".contentEquals(take.getTitle())); // created, then read back
        TillSeed.row(take.findViewById(R.id.listview_order_rubric), "Boissons").performClick();
        TillSeed.row(take.findViewById(R.id.recycler_view), "Café").performClick();
        take.findViewById(R.id.chargeBtn).performClick();
        TillSeed.await(() -> backend.get("orders").get(1).getAsJsonObject().getAsJsonArray("details").size() == 1);
        assertEquals("1 x Café", backend.get("orders").get(1).getAsJsonObject().get("detail_resume").getAsString());
    }

    @Test
    public void hourSetThenDayChosenKeepsTheHour() throws Exception {
        TakeOrderActivity take = Robolectric.buildActivity(TakeOrderActivity.class,
                new Intent(app, TakeOrderActivity.class).putExtra("SALE_METHOD", 2L).putExtra("POINT_OF_SALE", 1L)).setup().get();
        shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("CLIENT", 1L));
        TillSeed.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.hourFilter) != null);
        Dialog conf = ShadowDialog.getLatestDialog(); // the order's configuration, opened once the client is saved
        conf.findViewById(R.id.hourFilter).performClick(); // an hour set with the picker's keyboard: 14:00
        shadowOf(Looper.getMainLooper()).idle();
        Dialog hourPicker = ((DialogFragment) take.getSupportFragmentManager().findFragmentByTag("Timepickerdialog")).getDialog();
        hourPicker.findViewById(R.id.material_timepicker_mode_button).performClick();
        ((EditText) hourPicker.findViewById(R.id.material_timepicker_edit_text)).setText("14");
        hourPicker.findViewById(R.id.material_timepicker_ok_button).performClick();
        conf.findViewById(R.id.dateFilter).performClick(); // then a day chosen: the picker's own, today
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) take.getSupportFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals("14:00", ((TextView) conf.findViewById(R.id.hourFilter)).getText().toString().substring(0, 5));
    }

    @Test
    public void clientPickedAgainKeepsTheOrderLines() throws Exception {
        TakeOrderActivity take = Robolectric.buildActivity(TakeOrderActivity.class,
                new Intent(app, TakeOrderActivity.class).putExtra("SALE_METHOD", 2L).putExtra("POINT_OF_SALE", 1L)).setup().get();
        shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("CLIENT", 1L));
        TillSeed.await(() -> "CMD0002".contentEquals(take.getTitle()));
        TillSeed.row(take.findViewById(R.id.listview_order_rubric), "Boissons").performClick();
        TillSeed.row(take.findViewById(R.id.recycler_view), "Café").performClick();
        RecyclerView lines = take.findViewById(R.id.list_order_items);
        RecyclerView.Adapter<?> shown = lines.getAdapter();
        take._launchChooseClient(); // the client picked again: the order is saved, then read back
        shadowOf(take).receiveResult(shadowOf(take).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("CLIENT", 1L));
        TillSeed.await(() -> lines.getAdapter() != shown);
        assertEquals(Tools.roundDecimals(take, 1.8f) + "€", ((TextView) take.findViewById(R.id.total_order)).getText().toString());
    }

    @Test
    public void orderPaidOnlineIsRefunded() throws Exception {
        OrderCollectorStandIn collector = OrderCollectorStandIn.start(backend.getUrl());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(OrderRefundDialog.COLLECT_SERVER, collector.getUrl()).commit();
        collector.pay(MyApplication.getInstance().getLogin(), 1); // the customer pays the order's link
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        ListOrderRecyclerAdapter adapter = listed(orders);
        adapter.updateLevel(orders, adapter.getItems().get(1).order); // the order's state: cancelled, refunded
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        TillSeed.await(() -> adapter.getItems().get(1).order.optDouble("already_payed") == 0);
        collector.stop();

        assertEquals(0, adapter.getItems().get(1).order.getDouble("already_payed"), 0.001);
        assertEquals("WEB0101", adapter.getItems().get(1).order.getReference()); // the webshop's, once paid online
        JsonObject charge = backend.get("orders").get(0).getAsJsonObject().getAsJsonArray("charges").get(0).getAsJsonObject();
        assertEquals(3.6, charge.get("refunded").getAsDouble(), 0.001);
    }

    @Test
    public void partRefundSendsTheAmountTyped() throws Exception {
        OrderCollectorStandIn collector = OrderCollectorStandIn.start(backend.getUrl());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(OrderRefundDialog.COLLECT_SERVER, collector.getUrl()).commit();
        collector.pay(MyApplication.getInstance().getLogin(), 1);
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        ListOrderRecyclerAdapter adapter = listed(orders);
        adapter.updateLevel(orders, adapter.getItems().get(1).order);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.comment)).setText("2.1"); // of 3.60
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        TillSeed.await(() -> adapter.getItems().get(1).order.optDouble("already_payed") < 3.6);
        collector.stop();

        JsonObject charge = backend.get("orders").get(0).getAsJsonObject().getAsJsonArray("charges").get(0).getAsJsonObject();
        assertEquals(2.1, charge.get("refunded").getAsDouble(), 0.001);
    }

    @Test
    public void seedOrderIsTakenIntoANote() throws Exception {
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        ListOrderRecyclerAdapter adapter = listed(orders);
        orders.onRowClicked(1);
        adapter.cash();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        TillSeed.await(() -> shadowOf(orders).peekNextStartedActivity() != null);
        long note = shadowOf(orders).getNextStartedActivity().getLongExtra("NOTE", 0); // its payment screen
        assertEquals(2, db.sharedNoteHelper.get(note).getDetails().get(0).getQuantity());
    }

    @Test
    public void timeSlotKeepsItsHours() throws Exception {
        OrderConfigurationActivity conf = Robolectric.buildActivity(OrderConfigurationActivity.class).setup().get();
        ((ViewPager) conf.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        conf.findViewById(R.id.add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextForDenomination)).setText("Soir");
        ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinnerForHourBegin)).setSelection(26); // 19:00
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        TillSeed.row(conf.findViewById(R.id.recyclerViewForTimeSlots), "SOIR").findViewById(R.id.editPrinter).performClick();
        assertEquals("19:00", ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinnerForHourBegin)).getSelectedItem());
    }

    @Test
    public void searchWithoutOrderNamesTheSearch() throws Exception {
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        listed(orders);
        orders.search("CMD9999", false, false);
        TillSeed.await(() -> "CMD9999".contentEquals(orders.getSupportActionBar().getSubtitle()));
        assertEquals("CMD9999", orders.getSupportActionBar().getSubtitle().toString());
    }
}
