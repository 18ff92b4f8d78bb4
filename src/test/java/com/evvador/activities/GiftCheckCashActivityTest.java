package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import posbackend.BackendStandIn;

/** A gift check paid in full with the first payment mean is created at the back end with its payment. */
@RunWith(RobolectricTestRunner.class)
public class GiftCheckCashActivityTest {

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
    public void paidGiftCheckIsCreated() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftCheckCashActivity.class)
                .putExtra("reference", "CAD-001").putExtra("validity", 12).putExtra("AMOUNT", 30f);
        GiftCheckCashActivity activity = Robolectric.buildActivity(GiftCheckCashActivity.class, intent).setup().get();
        RecyclerView means = activity.findViewById(R.id.list_payment_mean);
        TillSeed.await(() -> means.getChildCount() > 0);
        means.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        TillSeed.await(activity::isFinishing);

        JsonObject check = backend.get("gift_check").get(0).getAsJsonObject();
        assertEquals("CAD-001", check.get("reference").getAsString());
        assertEquals(30.0, check.get("amount").getAsDouble(), 0.001);
        assertEquals(1, check.getAsJsonArray("payments").size());
    }
}
