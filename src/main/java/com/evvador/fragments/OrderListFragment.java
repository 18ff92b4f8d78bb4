/*
 * Inflates the order_list layout and returns it as the fragment's view, with no other state or
 * behavior; it extends the platform Fragment rather than the androidx one.
 */
package com.evvador.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvador.R;

public class OrderListFragment extends Fragment {

    public static final String TAG = "OrderListFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_list, container, false);

        return view;
    }
}
