/*
 * Asks for the date range used by statistics, starting from the range saved in local preferences.
 * The constructor parses the stored from and to strings as yyyy-MM-dd and falls back to the first
 * of the current month and to now when parsing fails. On OK, onOkButton writes both dates back in
 * the same format, then closes the dialog and calls the subclass's onValid.
 */
package com.evvador.dialogs;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.R;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

abstract public class FilterDialog extends MyDialog {


    private AppCompatActivity ctx;
    private Date selectedFrom;
    private Date selectedTo;

    public FilterDialog(AppCompatActivity ctx) {
        super(ctx, View.inflate(ctx, R.layout.filter_dialog, null));
        super.setTitle(R.string.statistic_filter);

        this.ctx = ctx;

        ctx.getSupportFragmentManager();

        try {
            // The stored value is looked up with an empty default; a missing or malformed value
            // makes parse throw and reach the fallback below.
            selectedFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.STATISTIC_FROM, ""));
        } catch (ParseException e) {
            //if failed find the first of this month
            Calendar cal = Calendar.getInstance();
            // Only the day is reset, so the fallback keeps the current time of day.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            selectedFrom = cal.getTime();
        }

        try {
            selectedTo = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.STATISTIC_TO, ""));
        } catch (ParseException e) {
            selectedTo = Calendar.getInstance().getTime();
        }

        setPositiveListener((view) -> {
            onOkButton();
        });


        setNegativeListener((view) -> {
            dismiss();
        });

    }

    /**
     * Both getters format the held dates back to the yyyy-MM-dd pattern the constructor parses.
     */
    public String getFrom() {
        return Tools.secondsToString(selectedFrom.getTime(), "yyyy-MM-dd");
    }

    public String getTo() {
        return Tools.secondsToString(selectedTo.getTime(), "yyyy-MM-dd");
    }


    public void onOkButton() {
        // Preferences are written before onValid runs, so code in onValid that reloads statistics
        // reads the new range.
        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.STATISTIC_FROM, getFrom());
        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.STATISTIC_TO, getTo());
        dismiss();
        onValid();
    }

    abstract public void onValid();


    public static final String TAG = "FilterDialog";
}
