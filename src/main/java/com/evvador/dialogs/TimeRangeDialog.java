/*
 * Wraps a MaterialDatePicker date-range picker. show() displays it through the activity's support
 * fragment manager, and a confirmed range reaches the subclass's onValid as two Dates.
 */
package com.evvador.dialogs;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.evvador.R;
import com.evvador.tools.Tools;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.Calendar;
import java.util.Date;

public abstract class TimeRangeDialog {
    public static final String TAG = "TimeRangeDialog";

    private final AppCompatActivity context;
    private final MaterialDatePicker<Pair<Long, Long>> picker;

    protected TimeRangeDialog(AppCompatActivity context) {

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.add(Calendar.YEAR, -2);

        Calendar calendarEND = Calendar.getInstance();
        calendarEND.add(Calendar.YEAR, 1);
        this.context = context;

        picker = MaterialDatePicker.Builder.dateRangePicker()
                .setTitleText(R.string.select_period)
                    .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();

        picker.addOnPositiveButtonClickListener(f -> {
            // The picker reports each end of the range as UTC milliseconds. Each value goes
            // through Tools.dateFromUTC, and the Calendar round trip hands onValid a Date for the
            // same instant.
            long startDate = Tools.dateFromUTC(f.first).getTime();
            long endDate = Tools.dateFromUTC(f.second).getTime();
            Calendar day1 = Calendar.getInstance();
            day1.setTimeInMillis(startDate);
            Calendar day2 = Calendar.getInstance();
            day2.setTimeInMillis(endDate);

            onValid(day1.getTime(), day2.getTime());
        });

    }

    public void show() {
        // The tag names the picker fragment inside the activity's fragment manager.
        picker.show(context.getSupportFragmentManager(), "HomeDatePickerDialog");
    }

    public abstract void onValid(Date date1, Date date2);

}
