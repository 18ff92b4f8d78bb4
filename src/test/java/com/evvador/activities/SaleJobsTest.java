package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.BoundPrintService;
import com.evvador.TillSeed;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Service;
import com.evvador.dialogs.ScEndOfDayDialog;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import posbackend.BackendStandIn;

/** The till's jobs behind the licence gate: the home's sale methods, the service, taking an order, the end of day. */
@RunWith(RobolectricTestRunner.class)
public class SaleJobsTest {

    private BackendStandIn backend;
    private Application app;
    private _MainDatabaseHelper db;
    private final String today = Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd");

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        app = RuntimeEnvironment.getApplication();
        db = MyApplication.getInstance().getDatabase();
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8"));
        db.permissionHelper.insert(seed.getJSONArray("permissions"));
        TillSeed.pointOfSale();
        BoundPrintService.handOver();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(app, db.logHelper.get(1));
        return home;
    }

    private static View laidOut(RecyclerView list, String text) throws InterruptedException {
        TillSeed.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return withText(list, text) != null;
        });
        View row = withText(list, text);
        while (row.getParent() != list)
            row = (View) row.getParent();
        return row;
    }

    /** A user picks a coffee on a new note of the first sale method (as the home's sale-method button starts it). */
    private TakeNoteActivity orderCoffee() throws Exception {
        db.serviceHelper.insert(new Service(-99L, today, 1, Tools.now(), null, true, 0F, -99F, false, 0));
        MyApplication.getInstance().loadOrderables();
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(app, db.logHelper.get(1));
        TakeNoteActivity order = Robolectric.buildActivity(TakeNoteActivity.class,
                new Intent(app, TakeNoteActivity.class).putExtra("SALE_METHOD", 1L).putExtra("CLIENT", -99L)).setup().get();
        laidOut(order.findViewById(R.id.listview_order_rubric), "Boissons").performClick();
        View coffee = laidOut(order.findViewById(R.id.recycler_view), "Café");
        coffee.performClick();
        return order;
    }

    @Test
    public void homeShowsTheSaleMethods() throws Exception {
        ViewGroup buttons = home().findViewById(R.id.smButtonsLayout);
        TillSeed.await(() -> buttons.getChildCount() > 0);
        assertNotNull(withText(buttons, "Sur place"));
        assertNotNull(withText(buttons, "À emporter"));
    }

    @Test
    public void pickedProductGoesOnTheNote() throws Exception {
        TakeNoteActivity order = orderCoffee();
        assertEquals(Tools.roundDecimals(order, 1.8f) + "€", ((TextView) order.findViewById(R.id.total_order)).getText().toString());
    }

    @Test
    public void serviceOpensThenClosesTheDayWithItsArchive() throws Exception {
        HomeActivity home = home();
        home.getServiceHandler()._execute(home, null);
        press(R.id.positive); // opening: service 1 with the shown cash fund
        TillSeed.await(() -> ServiceManager.getInstance().hasServiceOpened());
        assertTrue(ServiceManager.getInstance().hasServiceOpened());
        home.getServiceHandler()._execute(home, null);
        press(R.id.positive); // cash flow checked
        press(R.id.neutral); // close the day
        press(R.id.positive); // confirmed
        TillSeed.await(() -> db.archiveHelper.getLastRow() != null);
        assertFalse(ServiceManager.getInstance().hasServiceOpened());
        assertNotNull(db.archiveHelper.getLastRow());
    }

    @Test
    public void endOfDayShowsTheZReport() throws Exception {
        db.serviceHelper.insert(new Service(-99L, today, 1, Tools.now(), null, true, 0F, -99F, false, 0));
        HomeActivity home = home();
        home.lEndOfDay();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("HomeDatePickerDialog");
        picker.requireDialog().findViewById(R.id.confirm_button).performClick();
        TillSeed.await(() -> ShadowDialog.getLatestDialog() instanceof ScEndOfDayDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScEndOfDayDialog);
    }

    @Test
    public void cashPaidNoteBecomesAStoredTicket() throws Exception {
        TakeNoteActivity order = orderCoffee();
        order.findViewById(R.id.chargeBtn).performClick();
        TillSeed.await(() -> shadowOf(order).peekNextStartedActivity() != null);
        MovementActivity pay = Robolectric.buildActivity(MovementActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
        laidOut(pay.findViewById(R.id.list_payment_mean), "Espèces").performClick();
        press(R.id.positive); // the offered amount is what remains to pay
        TillSeed.await(() -> db.noteHelper.count(today) == 1);
        assertEquals(1, db.noteHelper.count(today));
    }
}
