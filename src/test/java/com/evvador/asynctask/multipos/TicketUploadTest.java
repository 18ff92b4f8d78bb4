package com.evvador.asynctask.multipos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evvador.PaidTicket;
import com.evvador.TillSeed;
import com.evvador.asynctask.EndDayTask;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posbackend.BackendStandIn;

/** A paid ticket is sent to the back end as InsertNoteTask saves it; the end of day's archive follows it. */
@RunWith(RobolectricTestRunner.class)
public class TicketUploadTest {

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
    public void paidTicketThenTheDaysArchiveReachTheBackEnd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoteTicket paid = PaidTicket.store(activity);
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        TillSeed.await(() -> db.noteHelper.get(paid.getIdTicket()).getLevel() == NoteTicket.SYNCHRONIZED);
        assertEquals(paid.getTicketReference(), backend.get("tickets").get(0).getAsJsonObject().get("r_ticket").getAsString());
        assertEquals(backend.get("tickets").get(0).getAsJsonObject().get("id").getAsLong(), db.noteHelper.getCloudId(paid.getIdTicket()));

        new EndDayTask(activity, new ProgressDialog(activity, "..."), paid.getServiceDate(), false).execute();
        TillSeed.await(() -> backend.get("archives").size() == 1);
        assertEquals(1, backend.get("archives").size());
    }
}
