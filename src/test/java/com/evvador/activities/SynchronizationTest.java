package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import posbackend.BackendStandIn;

/** The splash's synchronisation with the back end: the catalogue and the operators downloaded, or the start stopped when the last one is too old. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest {

    private BackendStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = TillSeed.login();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void splashDownloadsTheCatalogueThenOpensTheHome() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        TillSeed.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The synchronisation that just ran is recorded as the last one, so there is no gap.
        assertEquals(0, Tools.diffLastSync(app));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        // The tax rates and the operators come from the seed that the splash downloaded.
        assertEquals(3, db.tvaRateHelper.get().size());
        assertEquals("Martin", db.logHelper.get().get(0).getLastName());
    }

    @Test
    public void anUnreachableBackEndStopsAStartWhoseLastSyncIsAWeekOld() throws Exception {
        // Eight days back: 8 × 86,400,000 ms = 691,200,000 ms, past a week. It is formatted with
        // the same pattern and default locale as the stored value the splash compares.
        String weekAgo = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 8 * 86_400_000L));
        LocalPreferenceManager.getInstance(app).putString(LocalPreferenceConstant.lastSynchronization, weekAgo);
        // Stopped before the splash is built, so its synchronisation finds the back end
        // unreachable.
        backend.stop();
        Robolectric.buildActivity(SplashActivity.class).setup();
        TillSeed.await(() -> ShadowDialog.getLatestDialog() != null);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textView1);
        assertTrue(text.getText().toString().contains(app.getString(R.string.error_time_out_synchronize)));
        // No activity was started, so the start stopped at the error dialog.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
