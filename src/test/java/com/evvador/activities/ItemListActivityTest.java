package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.datas.ItemInfoActivity;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import posbackend.BackendStandIn;

/** Job 14: "My data" names the stored point of sale's tax and opens the point of sale's form, filled from it. */
@RunWith(RobolectricTestRunner.class)
public class ItemListActivityTest {

    private BackendStandIn backend;

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void pointOfSaleFromTheBackEnd() throws Exception {
        backend = TillSeed.login();
        MyApplication.getInstance().getDatabase().pointOfSaleHelper.insert(new MyHttpConnection(MyApplication.getInstance())
                .apiFulleAppsNOSECURE(MyApplication.getInstance().getLogin(), "GET", "/points_of_sale", new JSONObject()));

        ItemListActivity activity = Robolectric.buildActivity(ItemListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        assertEquals("TAUX DE TVA", ((TextView) list.getChildAt(ItemListActivity.TVA_RATES - 1).findViewById(R.id.adapter_datas_title)).getText().toString());
        list.getChildAt(ItemListActivity.POINT_OF_SALE - 1).performClick();
        assertEquals(ItemInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ItemInfoActivity form = Robolectric.buildActivity(ItemInfoActivity.class).setup().get();
        assertEquals("Paris", ((TextView) form.findViewById(R.id.editText4)).getText().toString());
    }
}
