/*
 * AlertDialog builder whose show() creates, shows and returns the built dialog.
 */
package com.evvador.dialogs;

import android.app.AlertDialog;
import android.content.Context;

public class ListDialog extends AlertDialog.Builder {

    public ListDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog show() {

        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
