package com.evvador.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;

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
