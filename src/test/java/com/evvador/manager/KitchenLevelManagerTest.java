package com.evvador.manager;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.dialogs.MyDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import posbackend.BackendStandIn;

/** On a sale method sent level by level, with the manual kitchen level setting on, the level a user picks goes on the lines ordered next. */
@RunWith(RobolectricTestRunner.class)
public class KitchenLevelManagerTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
    }

    @After
    public void tearDown() {
        backend.stop();
    }


    @Test
    public void pickedLevelGoesOnTheOrderedLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalPreferenceManager.getInstance(app).putBoolean(LocalPreferenceConstant.MANUAL_KITCHEN_LEVEL, true);
        TillSeed.openTill();
        TakeNoteActivity order = Robolectric.buildActivity(TakeNoteActivity.class,
                new Intent(app, TakeNoteActivity.class).putExtra("SALE_METHOD", 3L).putExtra("CLIENT", -99L)).setup().get();

        order.findViewById(R.id.textViewForManualKitchen).performClick();
        TillSeed.row((RecyclerView) ((MyDialog) ShadowDialog.getLatestDialog()).getView(), "Plats").performClick();
        TillSeed.row(order.findViewById(R.id.listview_order_rubric), "Boissons").performClick();
        TillSeed.row(order.findViewById(R.id.recycler_view), "Café").performClick();

        assertNotNull(TillSeed.row(order.findViewById(R.id.list_order_items), "Plats")); // the line's kitchen level heads it
    }
}
