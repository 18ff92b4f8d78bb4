package com.evvador.activities.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import posbackend.BackendStandIn;

/** From the drawer's client list, a new client's card is saved to the back end and listed; a client card's fidelity history, and its edit saved after walking its tabs. */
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

    /** The card of the seed's client, stored at the till, as the client list opens it. */
    private static EditClientActivity seedClientCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TillSeed.clients();
        return Robolectric.buildActivity(EditClientActivity.class, new Intent(app, EditClientActivity.class).putExtra("CLIENT", 1L)).setup().get();
    }

    @Test
    public void fidelityHistoryIsShown() throws Exception {
        EditClientActivity card = seedClientCard();
        ((ViewPager2) card.findViewById(R.id.viewpager)).setCurrentItem(7, false);
        TillSeed.await(() -> card.findViewById(R.id.listHistory) != null);
        assertNotNull(TillSeed.row(card.findViewById(R.id.listHistory), "T0002 / 10 cafés = 1 offert"));
    }

    @Test
    public void editAfterWalkingTheTabsIsSaved() throws Exception {
        EditClientActivity card = seedClientCard();
        TillSeed.await(() -> card.findViewById(R.id.input_mail) != null && ((EditText) card.findViewById(R.id.input_mail)).getText().length() > 0);
        ((EditText) card.findViewById(R.id.input_mail)).setText("camille.d@pos.example");
        ViewPager2 pager = card.findViewById(R.id.viewpager);
        for (int i = 1; i <= 8; i++) { // to the last tab and back to the first
            pager.setCurrentItem(i % 8, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        card.findViewById(R.id.saveButton).performClick();
        TillSeed.await(card::isFinishing);
        assertEquals("camille.d@pos.example", backend.get("clients").get(0).getAsJsonObject().get("mail").getAsString());
        EditClientActivity again = Robolectric.buildActivity(EditClientActivity.class, card.getIntent()).setup().get(); // opened again, shows the edit
        TillSeed.await(() -> again.findViewById(R.id.input_mail) != null && ((EditText) again.findViewById(R.id.input_mail)).getText().length() > 0);
        assertEquals("camille.d@pos.example", ((EditText) again.findViewById(R.id.input_mail)).getText().toString());
    }

    @Test
    public void editAfterTheCardIsRecreatedIsSaved() throws Exception {
        TillSeed.clients();
        ActivityController<EditClientActivity> controller = Robolectric.buildActivity(EditClientActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditClientActivity.class).putExtra("CLIENT", 1L)).setup();
        controller.recreate(); // the screen turned
        EditClientActivity card = controller.get();
        TillSeed.await(() -> card.findViewById(R.id.input_mail) != null && ((EditText) card.findViewById(R.id.input_mail)).getText().length() > 0);
        ((EditText) card.findViewById(R.id.input_mail)).setText("camille.d@pos.example");
        card.findViewById(R.id.saveButton).performClick();
        TillSeed.await(card::isFinishing);
        assertEquals("camille.d@pos.example", backend.get("clients").get(0).getAsJsonObject().get("mail").getAsString());
    }
}
