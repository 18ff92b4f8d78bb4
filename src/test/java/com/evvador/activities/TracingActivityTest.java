package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posbackend.BackendStandIn;

/** Opening the NF525 screen writes a fiscal control entry, which the tracing journal then lists. */
@RunWith(RobolectricTestRunner.class)
public class TracingActivityTest {

    private BackendStandIn backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void fiscalControlIsInTheJournal() throws Exception {
        backend = TillSeed.login();
        TracingActivity journal = Robolectric.buildActivity(TracingActivity.class).setup().get();
        shadowOf(journal).clickMenuItem(R.id.to_nf525);
        Intent nf525 = shadowOf(journal).getNextStartedActivity();
        assertEquals(NF525_TracingActivity.class.getName(), nf525.getComponent().getClassName());
        Robolectric.buildActivity(NF525_TracingActivity.class, nf525).setup();

        TracingActivity reopened = Robolectric.buildActivity(TracingActivity.class).setup().get();
        RecyclerView list = reopened.findViewById(R.id.tracingListView);
        TillSeed.await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("280", ((TextView) list.getChildAt(0).findViewById(R.id.AuditOperation)).getText().toString().split(" ")[0]);
    }
}
