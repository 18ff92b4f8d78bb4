package com.evvador.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.ItemClientAttributes;
import com.evvador.activities.datas.ItemHistoricAsset;
import com.evvador.activities.datas.ItemInfoActivity;
import com.evvador.activities.datas.ItemInfoNoteActivity;
import com.evvador.activities.datas.ItemKitchenLevelActivity;
import com.evvador.activities.datas.ItemPaymentMeanActivity;
import com.evvador.activities.datas.ItemProductActivity;
import com.evvador.activities.datas.ItemProductOptionsActivity;
import com.evvador.activities.datas.ItemProfileFragment;
import com.evvador.activities.datas.ItemSaleMethodActivity;
import com.evvador.activities.datas.ItemTvaCodeActivity;
import com.evvador.activities.datas.ItemTvaRateActivity;
import com.evvador.adapter.MyDatasListAdapter;
import com.evvador.datas.MyDatas;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * "My data": the list of the catalogue and shop data screens. Each entry opens its Item*
 * screen; the user profiles are shown in this screen, with the add button of ItemProfileFragment.
 */
public class ItemListActivity extends MyAppCompatActivity {

    public static final String TAG = "ItemListActivity";

    public static final int PRODUCTS = 1, OPTIONS = 2, TVA_CODES = 3, TVA_RATES = 4, PAYMENT_MEANS = 5,
            SALE_METHODS = 6, KITCHEN_LEVELS = 7, INFO_NOTES = 8, CLIENT_ATTRIBUTES = 9, POINT_OF_SALE = 10,
            ASSETS = 11, PROFILES = 12;

    private final ArrayList<MyDatas> items = new ArrayList<>();
    private FloatingActionButton addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.my_datas);

        items.add(new MyDatas(this, PRODUCTS, getString(R.string.products), R.drawable.ic_action_shopping_basket));
        items.add(new MyDatas(this, OPTIONS, getString(R.string.product_options), R.drawable.ic_action_option));
        items.add(new MyDatas(this, TVA_CODES, getString(R.string.tva_codes), R.drawable.ic_list_tva_code));
        items.add(new MyDatas(this, TVA_RATES, getString(R.string.tva_rates, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName()), R.drawable.ic_action_chart));
        items.add(new MyDatas(this, PAYMENT_MEANS, getString(R.string.payment_means), R.drawable.ic_list_payment_mean));
        items.add(new MyDatas(this, SALE_METHODS, getString(R.string.sale_methods), R.drawable.ic_list_sale_method));
        items.add(new MyDatas(this, KITCHEN_LEVELS, getString(R.string.kitchen_levels), R.drawable.ic_action_edit_note));
        items.add(new MyDatas(this, INFO_NOTES, getString(R.string.info_notes), R.drawable.ic_option_comment));
        items.add(new MyDatas(this, CLIENT_ATTRIBUTES, getString(R.string.client_attributes), R.drawable.ic_action_attributes_white));
        items.add(new MyDatas(this, POINT_OF_SALE, getString(R.string.my_point_of_sale), R.drawable.ic_action_store));
        items.add(new MyDatas(this, ASSETS, getString(R.string.assets), R.drawable.ic_pm_asset));
        items.add(new MyDatas(this, PROFILES, getString(R.string.profiles), R.drawable.ic_action_profiles));

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(this, GridSizeSettings.getTPEColumns(this)));
        list.setAdapter(new MyDatasListAdapter(this, items));
        ItemClickSupport.addTo(list).setOnItemClickListener((recyclerView, position, v) -> open(items.get(position).getId()));

        addButton = findViewById(R.id.btnItemAdd);
        getSupportFragmentManager().addOnBackStackChangedListener(() ->
                addButton.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE));
        addButton.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(v -> {
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
            if (shown instanceof ItemProfileFragment) ((ItemProfileFragment) shown).openDialog();
        });
    }

    private void open(int id) {
        Class<?> screen = null;
        switch (id) {
            case PRODUCTS: screen = ItemProductActivity.class; break;
            case OPTIONS: screen = ItemProductOptionsActivity.class; break;
            case TVA_CODES: screen = ItemTvaCodeActivity.class; break;
            case TVA_RATES: screen = ItemTvaRateActivity.class; break;
            case PAYMENT_MEANS: screen = ItemPaymentMeanActivity.class; break;
            case SALE_METHODS: screen = ItemSaleMethodActivity.class; break;
            case KITCHEN_LEVELS: screen = ItemKitchenLevelActivity.class; break;
            case INFO_NOTES: screen = ItemInfoNoteActivity.class; break;
            case CLIENT_ATTRIBUTES: screen = ItemClientAttributes.class; break;
            case POINT_OF_SALE: screen = ItemInfoActivity.class; break;
            case ASSETS: screen = ItemHistoricAsset.class; break;
            case PROFILES:
                ItemProfileFragment fragment = new ItemProfileFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                addButton.setOnClickListener(v -> fragment.openDialog());
                break;
        }
        if (screen != null) startActivity(new Intent(this, screen));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
