package com.evvador.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;


import com.evvador.R;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import posbackend.BackendStandIn;

/** The account that the back-end stand-in gives is deactivated, expired and on trial: the gates stop the till. */
@RunWith(RobolectricTestRunner.class)
public class LicenceGatesTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = com.evvador.TillSeed.login();
        com.evvador.BoundPrintService.handOver();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void deactivatedAccountClosesTheHomeScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(((TextView) alert.findViewById(R.id.textView1)).getText().toString().contains(app.getString(R.string.deactivated_account)));
        alert.findViewById(R.id.positive).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void expiredAccountIsRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(Tools.checkExpiration(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
