package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.Service;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.http.MyHttpConnection;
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

import posbackend.BackendStandIn;

/** Job 17: advance payments are a premium feature; the seed account's licence only gets the restriction, the premium level (the test's own call) stores one and credits the client. */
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

    @Test
    public void advancePaymentIsStoredAndCreditsTheClient() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        JSONObject account = new JSONObject(db.accountHelper.getGson().toString()); // the premium level, by this test's own call
        account.getJSONObject("object").getJSONObject("licence").put("level", LicenceManager.LICENCE_PREMIUM);
        db.accountHelper.insert(account);
        TillSeed.catalogue();
        db.permissionHelper.insert(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8")).getJSONArray("permissions"));
        db.clientHelper.insert(new MyHttpConnection(app).apiFulleApps(app, "GET", "/clients", new JSONObject()).getJSONArray("list"));
        db.serviceHelper.insert(new Service(-99L, Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd"), 1, Tools.now(), null, true, 0F, -99F, false, 0));
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(app, db.logHelper.get(1));
        BoundPrintService.start();

        AdvancePaymentActivity activity = Robolectric.buildActivity(AdvancePaymentActivity.class,
                new Intent(app, AdvancePaymentActivity.class).putExtra("CLIENT", 1L)).setup().get(); // as the client card starts it
        TillSeed.row(activity.findViewById(R.id.list_payment_mean), "Espèces").performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText("20");
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        activity.findViewById(R.id.cashBtnAction).performClick();
        TillSeed.await(activity::isFinishing);

        assertEquals(9868, shadowOf(activity).getResultCode()); // stored at the till
        assertEquals(20f, db.clientHelper.getByCloudID(1).getCreditAmount(), 0.001f);
    }
}
