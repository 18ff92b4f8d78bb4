package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.Service;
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
import org.robolectric.shadows.ShadowDialog;

import posbackend.BackendStandIn;

/** A client's credit paid in cash is settled at the back end (/account_balance) and its payment kept at the till. */
@RunWith(RobolectricTestRunner.class)
public class CreditPaymentActivityTest {

    private BackendStandIn backend;

    @Before
    public void logIn() throws Exception {
        backend = TillSeed.login();
        com.evvador.BoundPrintService.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void paidCreditIsSettled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        JSONObject account = new JSONObject(db.accountHelper.getGson().toString()); // the premium level, by this test's own call
        account.getJSONObject("object").getJSONObject("licence").put("level", LicenceManager.LICENCE_PREMIUM);
        db.accountHelper.insert(account);
        TillSeed.clients();
        String day = Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd");
        db.serviceHelper.insert(new Service(-99L, day, 1, Tools.now(), null, true, 0F, -99F, false, 0));

        Intent intent = new Intent(app, CreditPaymentActivity.class) // as the client's credit list starts it
                .putExtra("CREDIT", "").putExtra("AMOUNT", 12.5f).putExtra("CONTENT", "7").putExtra("CLIENT", 1L);
        CreditPaymentActivity activity = Robolectric.buildActivity(CreditPaymentActivity.class, intent).setup().get();
        RecyclerView means = activity.findViewById(R.id.list_payment_mean);
        TillSeed.await(() -> means.getChildCount() > 0);
        means.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        activity.findViewById(R.id.cashBtnAction).performClick();
        TillSeed.await(activity::isFinishing);

        JsonObject settled = backend.get("account_balance").get(0).getAsJsonObject();
        assertTrue(activity.isFinishing()); // the lettering's document came back
        assertEquals(1, settled.getAsJsonArray("payments").size());
        assertEquals(12.5f, db.paymentHelper.getCreditPayments(day).get(0).getAmount(), 0.001f);
    }
}
