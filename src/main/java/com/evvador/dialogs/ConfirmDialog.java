/*
 * Base for confirmation dialogs: it inflates the confirm layout, shows the given title and
 * message, and sends the positive and negative buttons to the subclass's onValid and onCancel.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evvador.R;

public abstract class ConfirmDialog extends MyDialog {

    public static final String TAG = "ConfirmDialog";


    private final TextView textView;

    public abstract void onValid();

    public abstract void onCancel();

    public ConfirmDialog(int width, int height, String title, String msg, Context context) {
        this(width, height, title, msg, context, true);
    }

    /**
     * With exit false neither button dismisses the dialog, so the subclass must; the shorter
     * constructor passes true.
     */
    public ConfirmDialog(int width, int height, String title, String msg, Context context, boolean exit) {
        super(context, View.inflate(context, R.layout.confirm_dialog, null), width, height, height, Gravity.CENTER);

        this.setTitle(title);

        textView = getView().findViewById(R.id.textView1);
        textView.setText(msg);

        setPositiveListener(v -> {
            // The dialog is dismissed before the subclass callback runs.
            if (exit) dismiss();
            ConfirmDialog.this.onValid();
        });

        setNegativeListener(v -> {
            if (exit) dismiss();
            ConfirmDialog.this.onCancel();
        });
    }

    public TextView getTextView(){
        return textView;
    }
}
