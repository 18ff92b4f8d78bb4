package com.lornerex.dialog.fragmentTransaction;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lornerex.R;

/**
 * This class is used to implement the GetTimeout Dialog. The dialog open when a timeout occurred on the ccv terminal.
 * This dialog is contains a message and two buttons, one to go back and one to validate.
 */
public class GetTimeoutDialogInterface extends Fragment {
    private final String TAG = "GetTimeoutDialogInterface";
    private TextView timeoutTextView;
    private Button goBackButton;
    private Button validButton;
    private Activity ctx;
    private DialogInterface dialogInterface;

    /**
     * The context is needed later to read the timeout text resource, so it must not be null when
     * the view is created.
     */
    public GetTimeoutDialogInterface(Activity ctx, DialogInterface parent) {
        this.ctx = ctx;
        dialogInterface = parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ccv_get_timeout_dialog_interface, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        goBackButton = view.findViewById(R.id.go_back_button);
        goBackButton.setOnClickListener(this::onGoBackButton);
        validButton = view.findViewById(R.id.valid_button);
        validButton.setOnClickListener(this::onValidButton);

        timeoutTextView = view.findViewById(R.id.timeout_textview);
        // The timeout string is parsed as HTML, so markup inside the resource is rendered rather
        // than shown as text.
        timeoutTextView.setText(Html.fromHtml(ctx.getResources().getString(R.string.ccv_timeout)));
    }

    /**
     * The button return
     *
     * @param view
     */
    private void onGoBackButton(View view) {
        // Going back maps to the cancel callback, not to a confirmation result.
        dialogInterface.sendCancelButton();
    }

    /**
     * The valid button
     *
     * @param view
     */
    private void onValidButton(View view) {
        dialogInterface.sendValidButton();
    }
}
