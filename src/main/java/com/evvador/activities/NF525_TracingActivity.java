/*
 * Screen that lists NF525 tracing events for one chosen day, ten at a time, and can run an
 * integrity check on the tracing database. Opening it logs an AUDIT_FISCAL_CONTROL operation. The
 * array arrayLimit holds {offset, limit} and is shared by reference with each TracingTask.
 * Load-more advances the offset, while a new date or a failed check resets it to 0 and clears the
 * list. TracingTask and VerifyTask show the progress dialog, run their work through
 * Observable.fromCallable and hand the result to display or to a toast or alert, holding the
 * activity and dialog only through weak references.
 */
package com.evvador.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.TracingRecyclerAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.nf_525.tracing.Event;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

public class NF525_TracingActivity extends MyAppCompatActivity{
    public static final String TAG = "NF525_TracingActivity";
    private RecyclerView tracingListView;
    private TracingRecyclerAdapter tracingAdapter;
    private Button dateFromFilter;
    /**
     * This screen's own dialog, kept apart from the base class's private one.
     */
    private ProgressDialog progressDialog;
    /**
     * Day filter in yyyy-MM-dd form; it starts as today and is replaced by each confirmed picker
     * selection.
     */
    private String selectedDate;
    private View emptyView;
    /**
     * Backing list given to the adapter; display appends to it and resetRecyclerView clears it,
     * and each is followed by notifyDataSetChanged.
     */
    private ArrayList<com.nf_525.tracing.Event> audits;
    /**
     * {offset, limit}; the array is passed to TracingTask as a reference, so the task reads
     * whatever values it holds when it queries.
     */
    private int[] arrayLimit;
    private MaterialDatePicker<Long> datePickerDialog;
    private final int REQUEST_OFFSET = 0;
    private final int REQUEST_LIMIT = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracing);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.nf_525);
        // Logs an AUDIT_FISCAL_CONTROL operation each time the screen is created, with an empty
        // parameter map given to getJsonLine.
        MyApplication.getInstance().getTracing().addNF525Operation(this, NF525_Events.AUDIT_FISCAL_CONTROL, TracingDatabaseManager.getJsonLine(this, NF525_Events.AUDIT_FISCAL_CONTROL, new HashMap<String, String>()).toString());
        // Must run before the first getData, because it sets selectedDate.
        initializeDateButton();
        emptyView = findViewById(R.id.emptyView);

        //hide the extra filter button
        Button moreFilter = findViewById(R.id.moreFilter);

        if (moreFilter != null) {
            moreFilter.setVisibility(View.GONE);
        }

        progressDialog = new ProgressDialog(this, null);

        audits = new ArrayList<>();
        arrayLimit = new int[]{REQUEST_OFFSET, REQUEST_LIMIT};
        tracingListView = findViewById(R.id.tracingListView);
        tracingListView.setLayoutManager(new LinearLayoutManager(this));
        tracingAdapter = new TracingRecyclerAdapter(audits, tracingListView);
        tracingAdapter.setOnLoadMoreListener(() -> {
            // Each load-more advances the offset by 10: the first page starts at 0, then 10, then
            // 20, while the limit stays at 10.
            arrayLimit[0] = arrayLimit[0] + REQUEST_LIMIT;
            getData();
        });
        tracingListView.setAdapter(tracingAdapter);
        getData();

    }

    private void getData() {
        new TracingTask(this, progressDialog, selectedDate, arrayLimit).execute();
    }

    private void initializeDateButton(){
        Calendar calendar = Calendar.getInstance();
        Calendar dateFromCalendar = Calendar.getInstance();
        dateFromCalendar.add(Calendar.MONTH,-1);
        dateFromFilter = findViewById(R.id.dateFromFilter);
        // The picker opens preselected on the current time, in calendar input mode.
        datePickerDialog = MaterialDatePicker.Builder.datePicker()
                .setSelection(Calendar.getInstance().getTime().getTime())
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();
        datePickerDialog.addOnPositiveButtonClickListener(selection -> {
            final Calendar newDate = Calendar.getInstance();
            // The picked value goes through Tools.dateFromUTC first; the resulting day becomes
            // both the query filter and the button label.
            newDate.setTimeInMillis(Tools.dateFromUTC(selection).getTime());
            selectedDate = Tools.secondsToString(newDate.getTime().getTime(), "yyyy-MM-dd");
            dateFromFilter.setText(StringUtils.capitalize(Tools.secondsToString(newDate.getTime().getTime(), Tools.STRING_SHORT_DATE_PATTERN)));
            // The list is reset before fetching, so the new day's first page starts at offset 0 in
            // an empty list instead of being appended.
            resetRecyclerView();
            getData();
        });

        selectedDate = Tools.secondsToString(calendar.getTime().getTime(), "yyyy-MM-dd");
        dateFromFilter.setText(StringUtils.capitalize(Tools.secondsToString(calendar.getTime().getTime(), Tools.STRING_SHORT_DATE_PATTERN)));
        dateFromFilter.setOnClickListener(v -> _chooseDate());
        if (getSupportActionBar() != null){
            // The subtitle shows today's full date and is not updated when another day is picked.
            getSupportActionBar().setSubtitle(StringUtils.capitalize(Tools.secondsToString(calendar.getTime().getTime(),Tools.STRING_FULL_DATE_PATTERN)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_nf525_tracing, menu);
        return true;
    }

    public void resetRecyclerView(){
        // Only the offset goes back to 0; the limit is left unchanged.
        arrayLimit[0] = REQUEST_OFFSET;
        audits.clear();
        tracingAdapter.notifyDataSetChanged();
    }

    public void display(ArrayList<com.nf_525.tracing.Event> events) {
        // For an empty result: if the list is also empty, the day has no events and the empty view
        // replaces the list; if earlier pages are already shown, they stay as they are.
        if (events.isEmpty()) {
            if(audits.isEmpty()){
                tracingListView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            tracingListView.setVisibility(View.VISIBLE);
            // A non-empty page is added after the rows already shown.
            audits.addAll(events);
            tracingAdapter.notifyDataSetChanged();
            tracingAdapter.setLoading();
        }
    }

    private void _chooseDate(){
        datePickerDialog.show(getSupportFragmentManager(), "Datepickerdialog");
    }

    /**
     * Global buttons for menu in actionbar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Respond to the action bar's Up/Home button
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // This menu item starts the integrity check on the tracing database.
        if (itemId == R.id.verifiy_integrity) {
            new VerifyTask(this, progressDialog).execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A new instance is made for each getData call and runs one paged query.
     */
    private static class TracingTask{
        private final WeakReference<NF525_TracingActivity> tracingActivityWeakReference;
        private final WeakReference<ProgressDialog> progressDialogWeakReference;
        private final String selectedDate;
        private final int[] arrayLimit;

        TracingTask(NF525_TracingActivity tracingActivity, ProgressDialog progressDialog, String selectedDate, int[] arrayLimit) {
            this.progressDialogWeakReference = new WeakReference<>(progressDialog);
            this.tracingActivityWeakReference = new WeakReference<>(tracingActivity);
            this.selectedDate = selectedDate;
            this.arrayLimit = arrayLimit;
        }

        protected void execute() {
            // Only onPostExecute and the error path check the weak references for null; this
            // method dereferences them directly and relies on being called from the live activity.
            progressDialogWeakReference.get().setTitle(tracingActivityWeakReference.get().getString(R.string.is_handling));
            progressDialogWeakReference.get().show();
            // On error the dialog is dismissed and the throwable is logged.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
                Debug.e("NF525_TracingActivity", "Throwable " + throwable.getMessage());
                ProgressDialog dialog = progressDialogWeakReference.get();
                if (dialog != null) dialog.dismiss();
                return null;
            });
        }

        protected ArrayList<Event> doInBackground() {
            // Queries the selected day using the offset and limit currently held in the shared
            // array.
            return MyApplication.getInstance().getTracing().get(selectedDate, arrayLimit);
        }

        protected Unit onPostExecute(ArrayList<Event> list) {
            ProgressDialog dialog = progressDialogWeakReference.get();
            NF525_TracingActivity activity = tracingActivityWeakReference.get();
            if (dialog != null) dialog.dismiss();
            // The list is shown only if the activity is still reachable.
            if (activity != null) activity.display(list);
            return null;
        }

    }

    private static class VerifyTask{
        private final WeakReference<NF525_TracingActivity> tracingActivityWeakReference;
        private final WeakReference<ProgressDialog> progressDialogWeakReference;

        VerifyTask(NF525_TracingActivity tracingActivity, ProgressDialog progressDialog) {
            this.tracingActivityWeakReference = new WeakReference<>(tracingActivity);
            this.progressDialogWeakReference = new WeakReference<>(progressDialog);
        }

        protected void execute() {
            progressDialogWeakReference.get().setTitle(tracingActivityWeakReference.get().getString(R.string.is_handling));
            progressDialogWeakReference.get().show();
            // Unlike TracingTask, no error callback is passed here.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected Boolean doInBackground() {
            // verify receives the activity taken from the weak reference.
            return MyApplication.getInstance().getTracing().getDatabase().verify(tracingActivityWeakReference.get());
        }

        protected Unit onPostExecute(Boolean verified) {
            ProgressDialog dialog = progressDialogWeakReference.get();
            NF525_TracingActivity activity = tracingActivityWeakReference.get();
            if (dialog != null) dialog.dismiss();
            if (activity == null) return null;
            // On success, a toast is shown on the application context. On failure, an error alert
            // is shown and the list is reloaded from offset 0.
            if (verified) {
                Toast.makeText(activity.getApplicationContext(), R.string.operation_success, Toast.LENGTH_LONG).show();
            } else {
                AlertView.showError(R.string.integrity_error, activity);
                activity.resetRecyclerView();
                activity.getData();
            }
            return null;
        }

    }
}
