package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvador.R;
import com.evvador.BoundPrintService;
import com.evvador.TillSeed;
import com.evvador.database.AccountHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Service;
import com.evvador.dialogs.ScEndOfDayDialog;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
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
import org.robolectric.shadows.ShadowToast;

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

    private static void openService(HomeActivity home) throws InterruptedException {
        home.getServiceHandler()._execute(home, null);
        press(R.id.positive); // opening: service 1 with the shown cash fund
        TillSeed.await(() -> ServiceManager.getInstance().hasServiceOpened());
    }

    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(app, db.logHelper.get(1));
        return home;
    }

    @Test
    public void homeShowsTheSaleMethods() throws Exception {
        ViewGroup buttons = home().findViewById(R.id.smButtonsLayout);
        TillSeed.await(() -> buttons.getChildCount() > 0);
        assertNotNull(withText(buttons, "Sur place"));
        assertNotNull(withText(buttons, "À emporter"));
    }

    @Test
    public void nfcReadOpenWhenTheHomeTurnsCanBeOpenedAgain() throws Exception {
        TillSeed.options(AccountHelper.CASHLESS_GESTION); // the paid option, by this test's own call
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true); // a till with its NFC reader on
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(app, db.logHelper.get(1));
        TillSeed.await(() -> withText(controller.get().findViewById(R.id.smButtonsLayout), app.getString(R.string.nfc_title_dialog)) != null);
        withText(controller.get().findViewById(R.id.smButtonsLayout), app.getString(R.string.nfc_title_dialog)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.recreate(); // the screen turned
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("NFC_DIALOG")); // its callback did not outlive the screen
        Thread.sleep(5500); // the reader's time-out, which reaches the dialog gone with the old screen
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.nfc_error_card), ShadowToast.getTextOfLatestToast()); // the old read ends as failed, and the till goes on
        TillSeed.await(() -> withText(controller.get().findViewById(R.id.smButtonsLayout), app.getString(R.string.nfc_title_dialog)) != null);
        withText(controller.get().findViewById(R.id.smButtonsLayout), app.getString(R.string.nfc_title_dialog)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog read = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("NFC_DIALOG")).requireDialog();
        assertTrue(read.isShowing());
        read.findViewById(R.id.cancel_button).performClick(); // the card is not read after all
    }

    @Test
    public void pickedProductGoesOnTheNote() throws Exception {
        TillSeed.openTill();
        TakeNoteActivity order = TillSeed.order("Boissons", "Café"); // as the home's sale-method button starts it
        assertEquals(Tools.roundDecimals(order, 1.8f) + "€", ((TextView) order.findViewById(R.id.total_order)).getText().toString());
    }

    @Test
    public void saleMethodOpensTheOrderOnceTheProductsAreLoaded() throws Exception {
        db.serviceHelper.insert(new Service(-99L, today, 1, Tools.now(), null, true, 0F, -99F, false, 0));
        HomeActivity home = home(); // the products are not loaded yet
        ViewGroup buttons = home.findViewById(R.id.smButtonsLayout);
        TillSeed.await(() -> buttons.getChildCount() > 0);
        withText(buttons, "Sur place").performClick();
        TillSeed.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TakeNoteActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void serviceOpensThenClosesTheDayWithItsArchive() throws Exception {
        HomeActivity home = home();
        openService(home);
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
    public void closedServiceKeepsItsDeletedLinesCount() throws Exception {
        HomeActivity home = home();
        openService(home);
        Service service = ServiceManager.getInstance().getCurrent();
        ServiceManager.getInstance().updateDeletedLines(service); // as a line taken off a note counts it
        home.getServiceHandler()._execute(home, null);
        press(R.id.positive); // cash flow checked
        press(R.id.btnCloseService); // close this service only
        press(R.id.positive); // confirmed
        TillSeed.await(() -> !ServiceManager.getInstance().hasServiceOpened());
        assertEquals(1, db.serviceHelper.getNDeletedLinesFromServiceNumber(service.getNumber(), service.getDate()));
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
        TillSeed.openTill();
        MovementActivity pay = TillSeed.payment("Boissons", "Café");
        TillSeed.row(pay.findViewById(R.id.list_payment_mean), "Espèces").performClick();
        press(R.id.positive); // the offered amount is what remains to pay
        TillSeed.await(() -> db.noteHelper.count(today) == 1);
        assertEquals(1, db.noteHelper.count(today));
    }

    @Test
    public void currentTotalsStayOpenWhenTheHomeTurns() throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8"));
        db.permissionHelper.insert(seed.getJSONArray("permissions").put(new JSONObject().put("id", 2).put("name", "Statistiques").put("description", "Voir les totaux du service")));
        JSONArray profiles = seed.getJSONArray("profiles");
        profiles.getJSONObject(0).getJSONArray("permissions").put(new JSONObject().put("id", 2)); // the manager may see the totals
        db.profileHelper.insert(profiles);
        TillSeed.openTill();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(app, db.logHelper.get(1));
        TillSeed.await(() -> controller.get().findViewById(R.id.notesStatsBtn) != null);
        controller.get().findViewById(R.id.notesStatsBtn).performClick(); // the home's current totals
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.recreate(); // the screen turned
        DialogFragment totals = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("CurrentEndOfDay");
        assertNotNull(withText(totals.requireView(), app.getString(R.string.no_data_for_this_day)));
    }

    /** A till set as a multi-POS client whose link to its server is not running: the cash payment it cannot save says so. */
    @Test
    public void cashPaymentThatCannotBeSavedSaysSo() throws Exception {
        TillSeed.openTill();
        MovementActivity pay = TillSeed.payment("Boissons", "Café");
        LocalPreferenceManager.getInstance(app).putBoolean(LocalPreferenceConstant.ENABLE_SHARED_NOTE, true);
        TillSeed.row(pay.findViewById(R.id.list_payment_mean), "Espèces").performClick();
        press(R.id.positive); // the offered amount is what remains to pay
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.error_retry)));
    }
}
