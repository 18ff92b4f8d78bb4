/*
 * Shows the calendar layout in a centred dialog labelled valid, back and cancel. This class sets
 * no listeners.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.evvador.R;

public class CalendarDialog extends MyDialog {
    public static final String TAG = "AboutDialog";

    public CalendarDialog(Activity activity) {
        super(activity, View.inflate(activity, R.layout.dialog_calendar, null), R.string.valid, R.string.back, R.string.action_cancel, Gravity.CENTER);
    }
}
