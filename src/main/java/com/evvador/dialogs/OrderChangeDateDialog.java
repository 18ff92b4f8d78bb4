/*
 * Lets the user change the execution date and hour of an existing order and sends the change to
 * the server. A Calendar seeded from the order is edited by a Material date picker (day only) and
 * a time picker (hour and minute), and refreshTimeDate copies it into the two button labels. On
 * confirm, updateOrderDate posts the formatted date and hour to the order's endpoint through
 * Observable.fromCallable; a non-null reply calls the subclass's onValid, and a null one shows a
 * network error. The static isValid is a separate check that a ticket has a date, a client, and a
 * shipping address when its sale method delivers.
 */
package com.evvador.dialogs;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.http.MyHttpConnection;
import com.evvador.tools.DateFormatter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OrderChangeDateDialog extends MyDialog {
    public static final String TAG = "OrderChangeDateDialog";
    private final MyAppCompatActivity ctx;
    /**
     * Stays null until the order supplies a date or a picker is confirmed; each picker creates it
     * from the current time if needed.
     */
    private Calendar dateExecution = null;
    private final Order order;

    /*
     * DATE TIME
     */
    public CheckBox switchChooseTime;
    private final Button dateFilterBtn;
    private final Button hourFilterBtn;
    private final LinearLayout linearLayoutTimeSlot;
    private final TextView textViewChooseDate;
    private final TextView textViewChooseHour;

    @SuppressLint("NewApi")
    public OrderChangeDateDialog(MyAppCompatActivity ctx, Order order) {
        super(ctx, View.inflate(ctx, R.layout.partial_view_order_date, null), Gravity.CENTER);
        this.ctx = ctx;
        this.order = order;

        setTitle(R.string.date_order);
        setSubTitle(order.getReference());

        dateFilterBtn = (Button) getView().findViewById(R.id.dateFilter);
        hourFilterBtn = (Button) getView().findViewById(R.id.hourFilter);
        linearLayoutTimeSlot = (LinearLayout) getView().findViewById(R.id.linearLayoutTimeSlot);
        textViewChooseDate = (TextView) getView().findViewById(R.id.textViewChooseDate);
        textViewChooseHour = (TextView) getView().findViewById(R.id.textViewChooseHour);
        switchChooseTime = (CheckBox) getView().findViewById(R.id.switchChooseTime);

        dateFilterBtn.setOnClickListener(view -> selectDate());

        hourFilterBtn.setOnClickListener(view -> selectHour());

        switchChooseTime.setOnCheckedChangeListener((view, isChecked) -> upswitchChooseTime(isChecked));

        // The slot row and the checkbox start hidden, but the checkbox listener still controls
        // whether the hour button is shown.
        linearLayoutTimeSlot.setVisibility(View.GONE);
        switchChooseTime.setVisibility(View.GONE);

        textViewChooseDate.setText(ctx.getString(R.string.date) + " "+order.getSaleMethod().getName());
        textViewChooseHour.setText(ctx.getString(R.string.hour)+ " "+order.getSaleMethod().getName());
        dateExecution = order.getDateCalendarExecution();

        // The picker opens on today's date, not on the order's current date.
        dpd = MaterialDatePicker.Builder.datePicker()
                .setSelection(Calendar.getInstance().getTime().getTime())
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();

        // The picker returns a UTC epoch in milliseconds, which Tools.dateFromUTC converts. Only
        // year, month and day are copied, so an order set for 18:30 keeps 18:30 on the newly
        // picked day.
        dpd.addOnPositiveButtonClickListener(selection -> {
            Long d = Tools.dateFromUTC(selection).getTime();
            Log.d("DatePicker Activity", "Date String = ${picker.headerText}:: Date epoch value = ${it}");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(d);
            if(dateExecution == null) {
                dateExecution = Calendar.getInstance();
            }
            // keep the chosen hour, take the picked day
            dateExecution.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            refreshTimeDate();
        });

        tpd = new MaterialTimePicker.Builder()
                .setTimeFormat(TimeFormat.CLOCK_24H)
                .build();

        // Sets only the hour and minute in 24-hour form; the seconds and the day stay as they
        // were.
        tpd.addOnPositiveButtonClickListener(v -> {
            if(dateExecution == null) {
                dateExecution = Calendar.getInstance();
            }
            dateExecution.set(Calendar.HOUR_OF_DAY, tpd.getHour());
            dateExecution.set(Calendar.MINUTE, tpd.getMinute());
            refreshTimeDate();
        });
        // Leaves the buttons' default text while dateExecution is null.
        refreshTimeDate();

        upswitchChooseTime(switchChooseTime.isChecked());
        // The dialog is not dismissed here; a successful reply goes to onValid, a null reply shows
        // the error alert, and a thrown error is only logged.
        setPositiveListener((v) -> {
            Observable.Companion.fromCallable(this::updateOrderDate, result -> {
                if(result != null) {
                    Debug.d(TAG, "result " + result);
                    onValid();
                } else {
                    AlertView.showError(R.string.error_internet_ok, ctx);
                }
                return null;
            }, throwable -> {
                Debug.e(TAG, "Throwable " + throwable.getMessage());
                return null;
            });
        });
        setNegativeListener(v -> dismiss());

        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public MaterialDatePicker<Long> dpd;

    public MaterialTimePicker tpd;

    /**
     * Sends the date and hour as two separately formatted fields; a JSONException yields null,
     * which the caller reports as a network error.
     */
    private JSONObject updateOrderDate() {
        try {
            MyHttpConnection myHttpConnection = new MyHttpConnection(ctx);

            JSONObject params = new JSONObject();
            params.put("date_execution", DateFormatter.format(DateFormatter.DATE, dateExecution.getTime()));
            params.put("hour_execution", DateFormatter.format(DateFormatter.HOUR, dateExecution.getTime()));

            return myHttpConnection.apiFulleApps(ctx, "POST", "/orders/" + order.getId() , params);
        } catch (JSONException ignored) {
            Debug.d(TAG, "JSONException " + ignored.getMessage());
        }
        return null;
    }

    private void refreshTimeDate() {
        if (dateExecution == null) {
            return;
        }

        dateFilterBtn.setText(StringUtils.capitalize(Tools.secondsToString(dateExecution.getTime().getTime(), Tools.STRING_FULL_DATE_PATTERN)));
        hourFilterBtn.setText(StringUtils.capitalize(Tools.secondsToString(dateExecution.getTime().getTime(), Tools.HOUR_PATTERN)));
    }

    private void selectHour() {
        tpd.show(ctx.getSupportFragmentManager(), "Timepickerdialog");
    }

    private void selectDate() {
        dpd.show(ctx.getSupportFragmentManager(), "Datepickerdialog");
    }

    public abstract void onValid();

    /**
     * Checks run in order, and the first missing piece returns false; for example, a delivery sale
     * method with a date and a client but no shippingAddress fails.
     */
    public static boolean isValid(NoteTicket note) {
         if(note.getDateExecution() == null)
            return false;
        else if(note.getClient() == null)
            return false;
        else if(note.getSaleMethod().isEnableDelivery() && note.shippingAddress == null)
            return false;
        return true;
    }

    /**
     * A checked box hides the hour button and an unchecked one shows it; this is also called once
     * at construction to match the box's initial state.
     */
    private void upswitchChooseTime(boolean isChecked) {
        hourFilterBtn.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }
}
