package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Without the account's stock option the stock state covers this device only and stays open. */
@RunWith(RobolectricTestRunner.class)
public class StateStockActivityTest extends LoggedInTest {

    @Test
    public void localStockStateOfThisDevice() {
        StateStockActivity stock = Robolectric.buildActivity(StateStockActivity.class).setup().get();
        // Runs what setup posted to the main looper, so the subtitle is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.only_this_device), stock.getSupportActionBar().getSubtitle().toString());
    }
}
