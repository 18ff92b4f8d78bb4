package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.dialogs.LicenceRestrictedDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import posbackend.BackendStandIn;

/** Job 17: advance payments are a premium feature; the seed account's licence only gets the restriction. */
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
}
