/*
 * Hosts a numeric keypad; getValue reads its typed text as an integer and reset clears it.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.datas.SaleMethod;
import com.evvador.utility.Debug;
import com.evvador.utility.NumericKeyboardView;

public class KeyboardHomeFragment extends Fragment {
    public final static String TAG = "KeyboardHomeFragment";

    private NumericKeyboardView myKeyboardView;

    public SaleMethod saleMethod;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.d(TAG, "onCreateView() is called");
        View rootView = inflater.inflate(R.layout.keyboard_home_view, container, false);
        this.myKeyboardView = rootView.findViewById(R.id.MyKeyboardView);
        return rootView;
    }



    /**
     * Parses the keypad text; empty or non-numeric text, or a call before onCreateView, throws
     * inside the try, and -99 is returned instead.
     */
    public int getValue() {
        try {
            Debug.d(TAG, "getInputText = " + myKeyboardView.getInputText());
            return Integer.parseInt(myKeyboardView.getInputText());
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return -99;
        }
    }

    /**
     * Does nothing until the view exists.
     */
    public void reset() {
        if (myKeyboardView != null)
            myKeyboardView.setInputText("");
    }
}
