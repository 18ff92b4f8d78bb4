/*
 * Shows a confirmation layout with a cancel and a valid button and reports the user's choice to
 * the DialogInterface given at construction. onCreateView only inflates the layout, and
 * onViewCreated then finds both buttons and attaches their listeners, so no click can arrive
 * before the view exists.
 */
package com.lornerex.dialog.fragmentTransaction;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lornerex.R;

public class GetConfirmationDialogInterface extends Fragment {
    private final String TAG = "GetConfirmationDialogInterface";
    private Button cancelButton;
    private Button validButton;
    private Activity ctx;
    private DialogInterface mainDialog;

    public GetConfirmationDialogInterface(Activity ctx, DialogInterface parent) {
        this.ctx = ctx;
        mainDialog = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.ccv_get_confirmation_dialog_interface, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = (Button) view.findViewById(R.id.button_annuler);
        // Cancel reports false and valid reports true, so the receiver gets a single yes or no
        // answer.
        cancelButton.setOnClickListener(
                clickedView -> resultGetConfirmation(false));

        validButton = (Button) view.findViewById(R.id.button_valid);
        validButton.setOnClickListener(clickedView -> resultGetConfirmation(
                true));
    }

    public void resultGetConfirmation(boolean result) {
        // The boolean is autoboxed to the Boolean parameter, so the callback never gets null from
        // here.
        mainDialog.sendResultGetConfirmation(result);
    }
}
