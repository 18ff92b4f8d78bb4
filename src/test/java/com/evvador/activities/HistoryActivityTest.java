package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.BoundPrintService;
import com.evvador.PaidTicket;
import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.PromptDialog;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import posbackend.BackendStandIn;

/** The day's history lists the paid ticket; cancelling it with a comment adds its reversal ticket. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.permissions();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void paidTicketListedAndCancelled() throws Exception {
        BoundPrintService.start();
        NoteTicket ticket = PaidTicket.store(Robolectric.buildActivity(Activity.class).setup().get());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = history.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getItemCount());

        history.getHistoryProcedure()._askForReverse(ticket.getIdTicket());
        PromptDialog prompt = (PromptDialog) ShadowDialog.getLatestDialog();
        prompt.getEditText().setText("Erreur de saisie");
        prompt.findViewById(R.id.positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
        NoteTicket reversal = MyApplication.getInstance().getDatabase().noteHelper.get(ticket.getIdTicket() + 1);
        assertEquals(-ticket.getDynamicTotalTTC(), reversal.getDynamicTotalTTC(), 0.001);
    }

    @Test
    public void serviceFilterListsTheTicketOnce() throws Exception {
        BoundPrintService.start();
        PaidTicket.store(Robolectric.buildActivity(Activity.class).setup().get()); // in service 1, at this hour
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        history.findViewById(R.id.moreFilter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.chooseService)).setSelection(1);
        filter.findViewById(R.id.positive).performClick(); // the hour chosen gives way to the service
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = history.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
