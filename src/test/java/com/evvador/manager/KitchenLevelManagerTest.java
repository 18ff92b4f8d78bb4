package com.evvador.manager;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Service;
import com.evvador.dialogs.MyDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import posbackend.BackendStandIn;

/** Job 27: on a sale method sent level by level, with the manual kitchen level setting on, the level a user picks goes on the lines ordered next. */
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
        _MainDatabaseHelper db = MyApplication.getInstance().getDatabase();
        db.serviceHelper.insert(new Service(-99L, Tools.secondsToString(System.currentTimeMillis(), "yyyy-MM-dd"), 1, Tools.now(), null, true, 0F, -99F, false, 0));
        LocalPreferenceManager.getInstance(app).putBoolean(LocalPreferenceConstant.MANUAL_KITCHEN_LEVEL, true);
        MyApplication.getInstance().loadOrderables();
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(app, db.logHelper.get(1));
        TakeNoteActivity order = Robolectric.buildActivity(TakeNoteActivity.class,
                new Intent(app, TakeNoteActivity.class).putExtra("SALE_METHOD", 3L).putExtra("CLIENT", -99L)).setup().get();

        order.findViewById(R.id.textViewForManualKitchen).performClick();
        TillSeed.row((RecyclerView) ((MyDialog) ShadowDialog.getLatestDialog()).getView(), "Plats").performClick();
        TillSeed.row(order.findViewById(R.id.listview_order_rubric), "Boissons").performClick();
        TillSeed.row(order.findViewById(R.id.recycler_view), "Café").performClick();

        assertNotNull(TillSeed.row(order.findViewById(R.id.list_order_items), "Plats")); // the line's kitchen level heads it
    }
}
