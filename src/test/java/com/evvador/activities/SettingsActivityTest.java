package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.dialogs.DialogTestPing;
import com.evvador.interfaces.PingThreadInterfaceCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import posbackend.BackendStandIn;

/** The settings screen shows the preferences, less the sections this till has no use for. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void preferencesShown() throws Exception {
        BoundPrintService.start();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment);
        assertNotNull(fragment.findPreference("take_note"));
        assertNull(fragment.findPreference("print_stickers"));
    }

    @Test
    public void pingResultIsListedOnTheScreensThread() throws Exception {
        BoundPrintService.start();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.testPing);
        shadowOf(Looper.getMainLooper()).idle();
        DialogTestPing ping = (DialogTestPing) activity.getSupportFragmentManager().findFragmentByTag("DIALOGTESTPING");
        RecyclerView list = ping.requireView().findViewById(R.id.list_ping);
        Thread pinger = new Thread(() -> ping.onNewPing(PingThreadInterfaceCallback.WhoResponded.PRINTER, "127.0.0.1", "0.0")); // as the ping thread reports
        pinger.start();
        pinger.join();
        assertEquals(0, list.getAdapter().getItemCount()); // the list the screen draws is not changed under it
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        ping.requireView().findViewById(R.id.close_button).performClick();
    }

    @Test
    public void pingTestStaysOpenWhenTheScreenTurns() throws Exception {
        BoundPrintService.start();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.testPing);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate(); // the screen turned
        DialogFragment ping = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("DIALOGTESTPING");
        assertNotNull(ping.requireView().findViewById(R.id.list_ping));
        ping.requireView().findViewById(R.id.close_button).performClick();
    }
}
