package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.dialogs.MyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import posbackend.BackendStandIn;

/** The support of the home menu: the helpdesk tickets listed, and a new request sent to the helpdesk, then listed and opened. */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out. The exact 800 × 1200
     * size gives the rows room. getChildAt returns null when i is past the rows laid out.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1200);
        return list.getChildAt(i);
    }

    @Test
    public void helpdeskTicketsAreListedAndASupportRequestIsSent() throws Exception {
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        RecyclerView history = support.findViewById(R.id.helpdeskRecyclerView);
        // The adapter is set only once the helpdesk answer arrives.
        TillSeed.await(() -> history.getAdapter() != null);
        // The seeded ticket's title is shown upper-cased.
        assertEquals("IMPRIMANTE DE TICKETS", ((TextView) row(history, 0).findViewById(R.id.adapter_datas_title)).getText().toString());

        SupportActivity.Companion.openMenu(support);
        // The menu dialog's view is a list; its first row opens the request form.
        row((RecyclerView) ((MyDialog) ShadowDialog.getLatestDialog()).getView(), 0).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.supportObjectEditText)).setText("Tiroir-caisse");
        ((EditText) ask.findViewById(R.id.supportDescriptionEditText)).setText("Il ne s'ouvre plus.");
        ask.findViewById(R.id.positive).performClick();
        // The seeded ticket plus the one just sent make two.
        TillSeed.await(() -> backend.get("helpdesk").size() == 2);

        // A new activity fetches the list again, so it includes the sent request.
        SupportActivity again = Robolectric.buildActivity(SupportActivity.class).setup().get(); // the menu's history
        RecyclerView requests = again.findViewById(R.id.helpdeskRecyclerView);
        TillSeed.await(() -> requests.getAdapter() != null);
        // Row 1 is the sent request, listed after the seeded ticket; its title is shown
        // upper-cased too.
        View sent = row(requests, 1);
        assertEquals("TIROIR-CAISSE", ((TextView) sent.findViewById(R.id.adapter_datas_title)).getText().toString());
        sent.performClick();
        // The ticket's content is filled in asynchronously after the click.
        TillSeed.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.glpiTicketContent) != null);
        assertEquals("Il ne s'ouvre plus.", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.glpiTicketContent)).getText().toString());
    }
}
