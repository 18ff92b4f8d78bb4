package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database.AccountHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.LicenceManager;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.MyApplication;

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

import posbackend.BackendStandIn;

/** Advance payments are a premium feature; the seed account's licence only gets the restriction, the premium level (the test's own call) stores one and credits the client; an asset given on a note pays part of another. */
@RunWith(RobolectricTestRunner.class)
public class AdvancePaymentActivityTest {

    private BackendStandIn backend;

    @Before
    public void logIn() throws Exception {
        backend = TillSeed.login();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void advancePaymentIsRestrictedByTheLicence() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancePaymentActivity.class).putExtra("CLIENT", 1L);
        AdvancePaymentActivity activity = Robolectric.buildActivity(AdvancePaymentActivity.class, intent).setup().get();

        LicenceRestrictedDialog dialog = (LicenceRestrictedDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.restricted_advancepayment),
                ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
    }

    /** The till at the premium level (by this test's own call), with the seed's catalogue, permissions and clients, a service and its operator. */
    private static _MainDatabaseHelper premiumTill() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        JSONObject account = new JSONObject(db.accountHelper.getGson().toString());
        account.getJSONObject("object").getJSONObject("licence").put("level", LicenceManager.LICENCE_PREMIUM);
        db.accountHelper.insert(account);
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        TillSeed.permissions();
        TillSeed.clients();
        TillSeed.openTill();
        BoundPrintService.start();
        return db;
    }

    @Test
    public void advancePaymentIsStoredAndCreditsTheClient() throws Exception {
        _MainDatabaseHelper db = premiumTill();
        AdvancePaymentActivity activity = Robolectric.buildActivity(AdvancePaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdvancePaymentActivity.class).putExtra("CLIENT", 1L)).setup().get(); // as the client card starts it
        TillSeed.payBy(activity, "Espèces", "20");
        activity.findViewById(R.id.cashBtnAction).performClick();
        TillSeed.await(activity::isFinishing);

        assertEquals(9868, shadowOf(activity).getResultCode()); // stored at the till
        assertEquals(20f, db.clientHelper.getByCloudID(1).getCreditAmount(), 0.001f);
    }

    @Test
    public void assetGivenOnANotePaysPartOfAnother() throws Exception {
        _MainDatabaseHelper db = premiumTill();
        Application app = RuntimeEnvironment.getApplication();
        db.assetSettingHelper.insert(new MyHttpConnection(app).apiFulleApps(app, "GET", "/assets/settings", new JSONObject()).getJSONArray("list").getJSONObject(0));
        MovementActivity first = TillSeed.payment("Boissons", "Café");
        TillSeed.payBy(first, "Chèque", "5"); // 3.20 over-paid by cheque: an asset
        ShadowDialog.getLatestDialog().findViewById(R.id.validButton).performClick();
        String reference = first.getTicket().getPayments().get(0).getComment(); // the asset's line
        TillSeed.await(() -> backend.get("tickets").size() == 1); // the paid ticket sent

        MovementActivity second = TillSeed.payment("Plats", "Croque");
        TillSeed.payBy(second, app.getString(R.string.asset).toUpperCase(), reference);
        TillSeed.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reference) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        assertEquals(3.2f, second.getTicket().getPayments().get(0).getSum(), 0.001f);
    }

    @Test
    public void normeraRequestOpenWhenTheScreenTurnsCanBeOpenedAgain() throws Exception {
        premiumTill();
        TillSeed.options(AccountHelper.NORMERA_GESTION); // the paid option, by this test's own call
        ActivityController<AdvancePaymentActivity> screen = Robolectric.buildActivity(AdvancePaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdvancePaymentActivity.class).putExtra("CLIENT", 1L)).setup();
        String normera = screen.get().getString(R.string.payment_normera).toUpperCase();
        TillSeed.row(screen.get().findViewById(R.id.list_payment_mean), normera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate(); // the screen turned
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("DIALOG_NORMERA")); // its client did not outlive the screen
        TillSeed.row(screen.get().findViewById(R.id.list_payment_mean), normera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("DIALOG_NORMERA")).requireDialog().isShowing());
    }
}
