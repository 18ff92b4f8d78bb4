package com.evvador.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
}
