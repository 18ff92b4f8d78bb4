package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.TillSeed;
import com.evvador.activities.datas.EditProductActivity;
import com.evvador.activities.datas.ItemClientAttributes;
import com.evvador.activities.datas.ItemHistoricAsset;
import com.evvador.activities.datas.ItemInfoActivity;
import com.evvador.databinding.ItemHistoricAssetFragmentBinding;
import com.evvador.datas.Product;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import posbackend.BackendStandIn;

/** "My data" names the stored point of sale's tax and opens the point of sale's form, filled from it; a product added there is stored on the till. */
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

    @Test
    public void addedProductIsStoredOnTheTill() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        Intent add = new Intent(RuntimeEnvironment.getApplication(), EditProductActivity.class) // as ItemProductActivity.launchEdit starts it
                .putExtra("product_id", -99L).putExtra("rubric_id", 1L).putExtra("product_type", 0).putExtra("is_editing", false);
        EditProductActivity form = Robolectric.buildActivity(EditProductActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.editText2)).setText("Limonade");
        ((EditText) form.findViewById(R.id.editText1)).setText("Limo");
        ((EditText) TillSeed.row(form.findViewById(R.id.listViewSaleMethods), "Sur place").findViewById(R.id.price_value)).setText("2.50");
        form.findViewById(R.id.btnItemValid).performClick();
        TillSeed.await(form::isFinishing);

        long id = backend.get("products").get(4).getAsJsonObject().get("id").getAsLong();
        Product product = MyApplication.getInstance().getDatabase().productHelper.get(id, true);
        assertEquals("Limonade", product.getName());
        assertEquals(2.5f, product.getPrices().get(0).getPrice(), 0.001f);
    }

    @Test
    public void addedProductKeepsTheOptionTicked() throws Exception {
        backend = TillSeed.login();
        TillSeed.catalogue();
        TillSeed.pointOfSale();
        JSONArray categories = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-seed.json")), "UTF-8"))
                .getJSONArray("product_categories"); // as _ProductCategorySync stores them; the seed's "Sirops" is an option
        for (int i = 0; i < categories.length(); i++)
            MyApplication.getInstance().getDatabase().productCategoryHelper.insertCategory(categories.getJSONObject(i));
        Intent add = new Intent(RuntimeEnvironment.getApplication(), EditProductActivity.class)
                .putExtra("product_id", -99L).putExtra("rubric_id", 1L).putExtra("product_type", 0).putExtra("is_editing", false);
        EditProductActivity form = Robolectric.buildActivity(EditProductActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.editText2)).setText("Limonade");
        ((EditText) form.findViewById(R.id.editText1)).setText("Limo");
        ListView options = form.findViewById(R.id.listViewOptions);
        options.performItemClick(options.getAdapter().getView(0, null, options), 0, 0); // "Sirops" ticked
        form.findViewById(R.id.btnItemValid).performClick();
        TillSeed.await(form::isFinishing);

        long id = backend.get("products").get(4).getAsJsonObject().get("id").getAsLong();
        Product product = MyApplication.getInstance().getDatabase().productHelper.get(id, true);
        assertEquals(1, product.getCategories().size());
        assertEquals("Sirops", product.getCategories().get(0).getName());
    }

    /** A client attribute added from its screen's add button is sent to the back end and listed when the screen opens again. */
    @Test
    public void addedClientAttributeIsKept() throws Exception {
        backend = TillSeed.login();
        TillSeed.pointOfSale();
        ItemClientAttributes screen = Robolectric.buildActivity(ItemClientAttributes.class).setup().get(); // as "My data" starts it
        screen.findViewById(R.id.btnItemAdd).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Allergie");
        dialog.findViewById(R.id.freeValues).performClick(); // a free value
        dialog.findViewById(R.id.positive).performClick();
        TillSeed.await(() -> backend.get("client_attributes").size() == 1);

        assertEquals("Allergie", backend.get("client_attributes").get(0).getAsJsonObject().get("name").getAsString());
        TillSeed.row(screen.findViewById(android.R.id.list), "Allergie"); // listed once the back end's copy is stored
        ItemClientAttributes again = Robolectric.buildActivity(ItemClientAttributes.class).setup().get();
        assertEquals("Allergie", ((TextView) TillSeed.row(again.findViewById(android.R.id.list), "Allergie").findViewById(R.id.adapter_datas_title)).getText().toString());
    }

    /** The assets screen ("My data"), turned on its check cards tab, still refreshes that tab. */
    @Test
    public void assetsScreenRefreshesAfterItTurns() throws Exception {
        backend = TillSeed.login();
        ActivityController<ItemHistoricAsset> screen = Robolectric.buildActivity(ItemHistoricAsset.class).setup(); // as "My data" starts it
        ((TabLayout) screen.get().findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate(); // the screen turned
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.refreshIcon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ItemHistoricAssetFragmentBinding checkCards = DataBindingUtil.getBinding(screen.get().getSupportFragmentManager().findFragmentByTag("f2").requireView());
        checkCards.executePendingBindings();
        assertEquals(View.VISIBLE, checkCards.remainingColumn.getVisibility()); // the check cards' amount left
    }
}
