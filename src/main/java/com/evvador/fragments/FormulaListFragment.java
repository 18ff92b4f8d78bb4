/*
 * A framework android.app.Fragment (not the androidx one) whose only job is to inflate
 * formula_list without attaching it to the container.
 */
package com.evvador.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvador.R;

public class FormulaListFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.formula_list, container, false);
    }
}
