package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posbackend.BackendStandIn;

/** Job 19: the bookings screen opens on the back end's latest bookings. */
@RunWith(RobolectricTestRunner.class)
public class BookingActivityTest {

    private BackendStandIn backend;

    @Before
    public void logIn() throws Exception {
        backend = TillSeed.login();
        TillSeed.pointOfSale();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void latestBookingsAreListed() throws Exception {
        BookingActivity activity = Robolectric.buildActivity(BookingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.bookingsRecyclerView);
        TillSeed.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("#R0001", ((TextView) list.getChildAt(0).findViewById(R.id.booking_reference)).getText().toString());
    }
}
