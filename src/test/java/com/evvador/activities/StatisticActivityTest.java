package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvador.R;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Statistics show the chart page for the period stored by the filter, named in the subtitle. */
@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest extends LoggedInTest {

    @Test
    public void chartOfTheFilteredPeriod() {
        // The period is stored before the activity is built, since the subtitle below is taken
        // from these two values.
        LocalPreferenceManager.getInstance(app).putString(LocalPreferenceConstant.STATISTIC_FROM, "2026-11-01");
        LocalPreferenceManager.getInstance(app).putString(LocalPreferenceConstant.STATISTIC_TO, "2026-11-30");
        StatisticActivity statistics = Robolectric.buildActivity(StatisticActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The subtitle is the stored from and to strings as they stand, joined by " - ".
        assertEquals("2026-11-01 - 2026-11-30", statistics.getSupportActionBar().getSubtitle().toString());
        assertNotNull(statistics.findViewById(R.id.WebView));
    }
}
