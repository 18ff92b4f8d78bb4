/*
 * Closes a business day for selectedDate. execute shows a progress dialog and, unless the run is
 * manual, logs an AUDIT_PERIOD_CLOSING tracing event; it then hands doInBackground and
 * onPostExecute to Observable.fromCallable. doInBackground loads the day's notes, and
 * onPostExecute totals them in an EndOfPeriod. For non-manual runs, onPostExecute also stores a
 * daily TotalPeriod and generates an archive before reaching onSuccess. onSuccess either starts a
 * day-close request through DialogTransaction or opens the end-of-day dialog, and it is the only
 * place the progress dialog is dismissed.
 */
package com.evvador.asynctask;

import android.app.Activity;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.ScEndOfDayDialog;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.archives.ArchiveGenerator;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.lornerex.dialog.DialogTransaction;
import com.lornerex.dialog.DialogTransactionInterface;
import com.lornerex.utility.PreferencesManager;
import com.lornerex.utility.RepeatLastMessageResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;

public class EndDayTask {

    public static final String TAG = "EndDayTask";

    /**
     * Held weakly so the task does not keep the activity reachable; every use goes through
     * ctx.get().
     */
    private final WeakReference<Activity> ctx;

    private final String selectedDate;

    private final ProgressDialog progressDialog;

    private EndOfPeriod endOfDay;

    /**
     * Filled by doInBackground and read again by onPostExecute, which builds EndOfPeriod from this
     * field rather than from its result parameter; both hold the same list.
     */
    private ArrayList<NoteTicket> notes;

    /**
     * When true, execute skips the tracing event, onPostExecute skips the TotalPeriod and the
     * archive, and onSuccess skips the day-close request; an empty day then produces a toast.
     */
    private final boolean manualOperation;

    public EndDayTask(Activity ctx, ProgressDialog progressDialog, String selectedDate, boolean manualOperation) {
        Debug.d(TAG, "EndDayTask is called / " + selectedDate);
        this.selectedDate = selectedDate;
        this.manualOperation = manualOperation;
        this.ctx = new WeakReference<Activity>(ctx);
        this.progressDialog = progressDialog;
    }

    public void execute() {
        this.progressDialog.setTitle(ctx.get().getString(R.string.is_handling));
        this.progressDialog.show();

        if(!this.manualOperation) {
            HashMap<String, String> data = new HashMap<>();
            data.put("data_1", selectedDate);
            MyApplication.getInstance().getTracing().addNF525Operation(this.ctx.get(), NF525_Events.AUDIT_PERIOD_CLOSING, TracingDatabaseManager.getJsonLine(this.ctx.get(), NF525_Events.AUDIT_PERIOD_CLOSING, data).toString());
        }

        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }

    private ArrayList<NoteTicket> doInBackground(Integer... params) {
        Debug.d(TAG, "doInBackground() is called");

        // Restricts the query to selectedDate and to the condition string " >= " +
        // NoteTicket.CLOSED; the other arguments are -1, zeros and nulls.
        GetTicketsFilter getTicketsFilter = new GetTicketsFilter(null, this.selectedDate, -1, " >= " + NoteTicket.CLOSED, -1, true, 0L, 0L, 0L, null, new int[]{0, 0}, 0);

        notes = MyApplication.getInstance().getDatabase().noteHelper.getAll(getTicketsFilter);
        return notes;
    }

    private Unit onPostExecute(ArrayList<NoteTicket> result) {
        Debug.d(TAG, "onPostExecute() is called");
        // The point-of-sale name falls back to an empty string when no point-of-sale information
        // is loaded.
        this.endOfDay = new EndOfPeriod(this.ctx.get(), this.selectedDate, MyApplication.getPointOfSaleInfos() != null ? MyApplication.getPointOfSaleInfos().getName() : "", this.notes);

        if(!this.manualOperation) {
            this.progressDialog.setTitle(this.ctx.get().getString(R.string.create_archive));

            // The total is labelled "D-" followed by the date and copies the note count, amount,
            // amount HT, absolute TTC amount and taxes computed by EndOfPeriod; setDatePeriod then
            // stores the plain date.
            this.endOfDay.totalPeriod = new TotalPeriod(-99L, 1, Calendar.getInstance(Locale.getDefault()), "D-" + selectedDate, this.endOfDay.getNotesCount(), this.endOfDay.getAmount(), this.endOfDay.getAmountHT(), this.endOfDay.getAmountAbsoluteTTC(), this.endOfDay.getNoteTaxes());
            this.endOfDay.totalPeriod.setDatePeriod(selectedDate);

            // insertDaily returns the new row id, which is written back onto totalPeriod before
            // endOfDay is passed to ArchiveGenerator.
            long id_total = MyApplication.getInstance().getDatabase().totalPeriodHelper.insertDaily(this.endOfDay.totalPeriod);
            endOfDay.totalPeriod.setId(id_total);

            // Only a positive id starts ArchiveGenerator, which receives onSuccess as its
            // completion callback; with an id of 0 or less, or in manual mode, control falls
            // through to onSuccess with no archive.
            if (id_total > 0) {
                new ArchiveGenerator(this.ctx.get(), this.endOfDay, this::onSuccess);
                return null;
            }
        }

        onSuccess();
        return null;
    }

    private void onSuccess() {
        this.progressDialog.dismiss();

        // The automatic day-close path needs all three conditions: a non-manual run, the protocol
        // enabled, and closeDayAutomatically set in the JSON stored under
        // PROTOCOL_CCV_PREFERENCES, which is read as "" when absent.
        if(!this.manualOperation && MyApplication.getInstance().isProtocolCCVActivated()) {
            String preferenceJsonObject = LocalPreferenceManager.getInstance(this.ctx.get()).getString(LocalPreferenceConstant.PROTOCOL_CCV_PREFERENCES, "");

            PreferencesManager preferences = new PreferencesManager(preferenceJsonObject);

            if (preferences.isCloseDayAutomatically()) {
                DialogTransactionInterface callback = new DialogTransactionInterface() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(ctx.get(), "CCV SUCCESS", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void toPrint(String receipt, String receipt1, String receipt2) {
                        // Each of the three receipts is printed separately and in order, and a
                        // null or empty one is skipped.
                        if (receipt != null && !receipt.isEmpty()) {
                            MyApplication.getInstance().getPrintService().launchCBReceipt(receipt);
                        }

                        if (receipt1 != null && !receipt1.isEmpty()) {
                            MyApplication.getInstance().getPrintService().launchCBReceipt(receipt1);
                        }

                        if (receipt2 != null && !receipt2.isEmpty()) {
                            MyApplication.getInstance().getPrintService().launchCBReceipt(receipt2);
                        }
                    }

                    @Override
                    public void onFailed(int code, String responseComment) {
                        // The failure code and responseComment are not shown; the user sees a
                        // fixed message instead.
                        String msg = Html.fromHtml(ctx.get().getResources().getString(R.string.ccv_error_cloture_day)).toString();
                        new MyAlertDialog("LORNEREX", msg, ctx.get(), null).show();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onPayment(float total, String transactionNumber, String responseComment, String paidAmount, String cardType, String receipt) {

                    }

                    @Override
                    public void onRepeatLastMessage(RepeatLastMessageResponse request) {

                    }
                };

                Activity activity = this.ctx.get();
                // The activity must be an AppCompatActivity, because the dialog is shown through
                // its support fragment manager.
                FragmentManager supportFragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
                DialogTransaction transactionDialog = new DialogTransaction(activity, preferences);
                transactionDialog.setCallbackResult(callback);
                transactionDialog.sendCloseDayRequest();
                transactionDialog.show(supportFragmentManager, "lornerex_dialog_transaction");
                // Returning here means the end-of-day summary dialog is not opened on this path.
                return;
            }
        }

        // With no services there is nothing to show: manual runs get a no-data toast, and
        // automatic runs end without any message.
        if (endOfDay.getServices().isEmpty()) {
            if(manualOperation) {
                Toast.makeText(this.ctx.get().getApplicationContext(), R.string.no_data_for_this_day, Toast.LENGTH_LONG).show();
            }
        } else {
            // ScEndOfDayDialog opens only once PermissionManager.execute, called with argument 4,
            // runs the callback.
            PermissionManager.execute(this.ctx.get(), 4, () -> {
                new ScEndOfDayDialog(ctx.get(), this.selectedDate, this.endOfDay).show();
            });
        }
    }
}
