/*
 * Lets the user pick a time range from two spinners backed by the same list of 30-minute hour
 * slots from Values. The positive button stores the chosen slot values in fromHour and toHour,
 * then calls the subclass's onValid, which reads them through the getters. That press doesn't
 * dismiss the dialog itself.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.utility.Values;

import java.util.ArrayList;

public abstract class HourRangeDialog extends MyDialog {
    public static final String TAG = "HourRangeDialog";
    private String fromHour, toHour;
    private Spinner hourFromSpinner;

    private Spinner hourToSpinner;
    protected HourRangeDialog(Context context) {
        super(context, View.inflate(context, R.layout.dialog_hour_range, null), R.string.valid, R.string.back, R.string.valid, Gravity.CENTER);

        setTitle(R.string.hour);

        // Both stay empty until the positive button is pressed, so getters called earlier return
        // "".
        fromHour = "";
        toHour = "";

        hourFromSpinner = getView().findViewById(R.id.hourFromSpinner);
        hourToSpinner = getView().findViewById(R.id.hourToSpinner);

        ArrayList<Values.HourSlot> mHoursList = Values.INSTANCE.getHourSlot30();

        ArrayAdapter<Values.HourSlot> hourAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, mHoursList);
        hourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hourFromSpinner.setAdapter(hourAdapter);

        ArrayAdapter<Values.HourSlot> hourToAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, mHoursList);
        hourToAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hourToSpinner.setAdapter(hourToAdapter);

        setNegativeListener(v -> dismiss());
        setPositiveListener(v -> {
            // Position 0 counts as no choice. Unless both spinners are past it, both values are
            // cleared, so "from" at 0 and "to" at 3 gives "" and "".
            if(!(hourFromSpinner.getSelectedItemPosition() > 0 && hourToSpinner.getSelectedItemPosition() > 0)){
                fromHour = "";
                toHour = "";
            } else {
                // Positions index mHoursList directly because both adapters wrap that same list.
                fromHour = mHoursList.get(hourFromSpinner.getSelectedItemPosition()).getValue();
                toHour = mHoursList.get(hourToSpinner.getSelectedItemPosition()).getValue();
            }
            onValid();
        });
    }

    public String getFromHour() {
        return fromHour;
    }

    public String getToHour() {
        return toHour;
    }

    public abstract void onValid();

}
