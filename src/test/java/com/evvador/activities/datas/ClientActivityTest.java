package com.evvador.activities.datas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import posbackend.BackendStandIn;

/** Job 16: from the drawer's client list, a new client's card is saved to the back end and listed. */
@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest {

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
    public void newClientIsSavedAndListed() throws Exception {
        ActivityController<ClientActivity> list = Robolectric.buildActivity(ClientActivity.class).setup();
        list.get().findViewById(R.id.btnItemAdd).performClick();
        Intent add = shadowOf(list.get()).getNextStartedActivity();
        EditClientActivity card = Robolectric.buildActivity(EditClientActivity.class, add).setup().get();
        TillSeed.await(() -> card.findViewById(R.id.input_mail) != null);
        ((EditText) card.findViewById(R.id.input_mail)).setText("lea@pos.example");
        card.findViewById(R.id.saveButton).performClick();
        TillSeed.await(card::isFinishing);

        assertEquals("lea@pos.example", backend.get("clients").get(1).getAsJsonObject().get("mail").getAsString());
        list.pause().stop().restart().start().resume();
        assertEquals(1, ((RecyclerView) list.get().findViewById(R.id.clientsList)).getAdapter().getItemCount());
    }
}
