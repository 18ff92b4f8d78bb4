/*
 * Shows an error message in a non-cancelable dialog with two buttons. Each button dismisses the
 * dialog first and then calls the matching abstract onValid or onCancel, which a subclass
 * supplies.
 */
package com.torterio.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torterio.R;

/**
 * The class DialogError used to show an error message with a cancel and a valid button
 *
 * @see Dialog
 */

public abstract class DialogErrorConcert extends Dialog{
    private final String TAG = "DialogError";
    private TextView textError;
    private Button cancel, valid;

    public DialogErrorConcert(Activity activity, int errorCode, String errorMsg) {
        super(activity, R.style.ConcertAlertDialogStyle);
        setContentView(R.layout.dialog_concert_error);
        // With this set, the back key does not close the dialog, so the user leaves it through one
        // of the two buttons.
        setCancelable(false);
        textError = findViewById(R.id.text_error);
        textError.setText(errorMsg);
        cancel = findViewById(R.id.cancel_button);
        valid = findViewById(R.id.valid_button);
        cancel.setOnClickListener(this::cancel);
        valid.setOnClickListener(this::valid);
    }

    private void valid(View v) {
        this.dismiss();
        onValid();
    }

    private void cancel(View v) {
        this.dismiss();
        onCancel();
    }

    public abstract void onValid();
    public abstract void onCancel();

}
