/*
 * Shows the client list layout and empties it each time the fragment starts. onStart calls reset,
 * which sets the endless-scroll listener back to page 0 and clears the adapter's clients.
 * endlessRecycler and adapter are not assigned here, so both must be set before onStart runs.
 * currentDeletePosition is a fixed -99 that its getter exposes.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.adapter.ClientRecyclerAdapter;
import com.evvador.utility.EndlessRecyclerOnScrollListener;

public class ClientListFragment extends Fragment {
    public static final String TAG = "ClientListFragment";


    protected RecyclerView clientsList;
    protected EndlessRecyclerOnScrollListener endlessRecycler;
    protected GridLayoutManager linearLayoutManager;
    protected ClientActivity activity;
    private int type;
    public ClientRecyclerAdapter getAdapter() {
        return adapter;
    }

    protected ClientRecyclerAdapter adapter;

    /**
     * This is final and always -99, so getCurrentDeletePosition never returns anything else.
     */
    private final int currentDeletePosition = -99;


    public ClientListFragment() {
    }

    public int getCurrentDeletePosition() {
        return currentDeletePosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_list, container, false);
    }

    public void reset() {
        endlessRecycler.setCurrentPage(0);
        adapter.getClients().clear();
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();
        reset();
    }


}
