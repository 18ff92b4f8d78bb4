/*
 * Builds the list of cash device entries for the device settings screen and shows them in a
 * vertical grid. Each entry is added only when the debug flag is set or its own boolean resource
 * enables it, so the list can be empty. The column count comes from the shared grid size settings,
 * and the adapter receives this fragment together with the list.
 */
package com.evvador.fragments.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.CashRecyclerAdapter;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.utility.Debug;

import java.util.ArrayList;

public class EditCashRecyclerFragment extends Fragment {
    protected RecyclerView cashRecyclerListView;
    /**
     * Rebuilt from scratch on each onCreateView call, so entries never pile up when the view is
     * recreated.
     */
    public ArrayList<CashRecyclerItem> cashRecyclerItems;

    protected CashRecyclerAdapter tpeRecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewFragment = inflater.inflate(R.layout.fragment_edit_cash_recycler, container, false);

        cashRecyclerListView = viewFragment.findViewById(R.id.cashRecyclerListView);

        cashRecyclerItems = new ArrayList<>();

        if(Debug.debug || getResources().getBoolean(R.bool.enable_monnay_glory)){
            // Every entry here gets id 0 and hasSettings true; entries differ only by name,
            // description and icon resource.
            cashRecyclerItems.add(new CashRecyclerItem(0, "GLORY", "CI-5, CI-10", R.drawable.cashrecycler_glory, true));
        }
        if(Debug.debug || getResources().getBoolean(R.bool.enable_monnay_renvovex)){
            cashRecyclerItems.add(new CashRecyclerItem(0, "RENVOVEX", "1F, 5K, Desktop", R.drawable.cashrecycler_renvovex, true));
        }
        if(Debug.debug ||getResources().getBoolean(R.bool.enable_monnay_oxhoo)){
            cashRecyclerItems.add(new CashRecyclerItem(0, "OXHOO", "", R.drawable.cashrecyler_oxhoo, true));
        }
        if(Debug.debug ||getResources().getBoolean(R.bool.enable_monnay_solvitec)){
            cashRecyclerItems.add(new CashRecyclerItem(0, "SOLVITEC", "", R.drawable.logo_solvitec, true));
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), GridSizeSettings.getTPEColumns(getContext()));
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        cashRecyclerListView.setLayoutManager(layoutManager);

        tpeRecyclerAdapter = new CashRecyclerAdapter(this, cashRecyclerItems);
        cashRecyclerListView.setAdapter(tpeRecyclerAdapter);

        return viewFragment;
    }

    /**
     * Holds one grid row: an id, a display name, a description, a drawable resource id for the
     * icon and whether the row opens a settings screen. The fields are public and can be changed
     * after construction.
     */
    public static class CashRecyclerItem {
        public int id, icon;
        public String name, description;
        public boolean hasSettings;

        public CashRecyclerItem(int id, String name, String description, int icon, boolean hasSettings) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.icon = icon;
            this.hasSettings = hasSettings;
        }
    }
}
