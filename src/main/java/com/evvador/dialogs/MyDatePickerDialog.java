/*
 * Wraps a DatePicker in a MyDialog and calls the subclass's onValid when the positive button is
 * pressed, while the negative button only dismisses. The positive button does not dismiss, so the
 * subclass closes the dialog itself, usually after reading getDate or getDateString.
 */
package com.evvador.dialogs;

import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.R;
import com.evvador.tools.Tools;

import java.util.Calendar;
import java.util.Date;

public abstract class MyDatePickerDialog extends MyDialog {

    public static final String TAG = "DatePickerDialog";

    private DatePicker datePicker;
    private AppCompatActivity ctx;

    public MyDatePickerDialog(AppCompatActivity context, String title)
    {
        super(context, View.inflate(context, R.layout.dialog_datepicker, null));
        ctx = context;
        if(title != null)
            setTitle(title);
        datePicker = getView().findViewById(R.id.datePicker);
        setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onValid();
            }
        });

        setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public Date getDate()
    {
        // Only year, month and day are overwritten, so the result keeps the current time of day in
        // the default time zone. The picker's month is zero-based, like Calendar's.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    public String getDateString()
    {
        return Tools.secondsToString(getDate().getTime(), "yyyy-MM-dd");
    }

    public abstract void onValid();
}
