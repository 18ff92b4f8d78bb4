package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.asynctask.EndDayTask;
import com.evvador.dialogs.ProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.evvador.TillSeed;
import posbackend.BackendStandIn;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 23: the archive that an automatic end of day generates shows in the archives screen. */
@RunWith(RobolectricTestRunner.class)
public class ArchivesActivityTest {

    private BackendStandIn backend;

    @Before
    public void signIn() throws Exception {
        backend = TillSeed.login();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void endOfDayArchiveIsListed() throws Exception {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        ProgressDialog progress = new ProgressDialog(home, "...");
        new EndDayTask(home, progress, "2026-12-13", false).execute();
        for (int i = 0; i < 100 && (i < 2 || progress.isShowing()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        ArchivesActivity activity = Robolectric.buildActivity(ArchivesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.archiveListView);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
