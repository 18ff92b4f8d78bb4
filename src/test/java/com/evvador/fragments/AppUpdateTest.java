package com.evvador.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evvador.BoundPrintService;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.LoggedInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** App update: the home offers the version the back end holds when it is newer than the installed one (UpdateLink). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest extends LoggedInTest {

    @Test
    public void homeOffersTheBackEndsNewerVersion() throws Exception {
        BoundPrintService.handOver();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The update layout appears only after the version check has answered.
        TillSeed.await(() -> home.findViewById(R.id.updateLayout) != null);
        // Visible because the back end holds a newer version than the installed one.
        assertEquals(View.VISIBLE, home.findViewById(R.id.updateLayout).getVisibility());
    }
}
