package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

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

    /** The filter dialog opened and cancelled after two pages: scrolling on loads the rest of the day's entries, each once. */
    @Test
    public void cancelledFilterKeepsThePages() throws Exception {
        backend = TillSeed.login();
        for (int i = 0; i < 25; i++) // the cash drawer opened by hand 25 times today
            MyApplication.getInstance().getTracing().addCustomOperation(RuntimeEnvironment.getApplication(), CustomEvents.CASH_DRAWER_MANUAL,
                    TracingDatabaseManager.getJsonLine(RuntimeEnvironment.getApplication(), CustomEvents.CASH_DRAWER_MANUAL, new HashMap<>()).toString());
        int today = MyApplication.getInstance().getDatabase().customTracingHelper.get(Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd"), null, null).size();
        TracingActivity journal = Robolectric.buildActivity(TracingActivity.class).setup().get();
        RecyclerView list = journal.findViewById(R.id.tracingListView);
        scrollToEnd(list, 20);
        journal.findViewById(R.id.moreFilter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        scrollToEnd(list, today);
        assertEquals(today, list.getAdapter().getItemCount());
    }

    /** Scrolls the list to its last row until it holds at least rows rows. */
    private static void scrollToEnd(RecyclerView list, int rows) throws InterruptedException {
        TillSeed.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getAdapter().getItemCount() >= rows;
        });
    }
}
