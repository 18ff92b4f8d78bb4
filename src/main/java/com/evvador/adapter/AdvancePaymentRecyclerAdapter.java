/*
 * Shows a client's advance payments and lets the user print or reverse each one. Each row shows
 * the stored date reformatted for the device locale, the amount followed by the merchant currency
 * symbol, and the names of the payment means used, one per line. Reversing a payment needs an open
 * service, enough client credit and a confirmation. Local changes are made only when
 * SyncAdvancePaymentTask reports success: the reversal is saved, the original is marked cancelled,
 * the client's credit is re-read from the database and the owning fragment reloads the list.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.asynctask.SyncAdvancePaymentTask;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.fragments.EditClientAdvancePaymentFragment;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AdvancePaymentRecyclerAdapter extends RecyclerView.Adapter<AdvancePaymentRecyclerAdapter.ViewHolder> {

    /**
     * Not final because setAdvancePayments swaps it. The adapter reads this list directly at bind
     * time.
     */
    private ArrayList<AdvancePayment> advancePayments;
    private final EditClientAdvancePaymentFragment fragment;
    private final Activity activity;
    private final Client client;

    public AdvancePaymentRecyclerAdapter(EditClientAdvancePaymentFragment fragment, Client client, ArrayList<AdvancePayment> advancePayments) {
        this.advancePayments = advancePayments;
        this.fragment = fragment;
        // The host activity is read once here and reused for dialogs, strings, amount formatting
        // and the sync task.
        activity = fragment.getActivity();
        this.client = client;


    }

    /**
     * Only replaces the reference. Neither this nor clear() notifies the RecyclerView, so the
     * caller has to.
     */
    public void setAdvancePayments(ArrayList<AdvancePayment> advancePayments) {
        this.advancePayments = advancePayments;
    }

    public static String TAG = "AdvPaytRecyclerAdapter";

    @NonNull
    @Override
    public AdvancePaymentRecyclerAdapter.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_advance_payment, parent, false);

        return new AdvancePaymentRecyclerAdapter.ViewHolder(view);
    }

    /**
     * Empties the backing list in place, so the list the caller passed in is emptied as well.
     */
    public void clear() {
        advancePayments.clear();
    }

    @Override
    public int getItemCount() {
        return advancePayments.size();
    }

    @Override
    public void onBindViewHolder(
            @NonNull AdvancePaymentRecyclerAdapter.ViewHolder holder,
            int position)
    {
        AdvancePayment item = advancePayments.get(position);

        try {
            // Stored dates must match "yyyy-MM-dd HH:mm:ss". Any other text throws ParseException,
            // which is only logged. The date view then keeps whatever text the recycled holder had
            // before.
            Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(item.getDate());
            String myDate = new SimpleDateFormat("EEEE d MMMM yyyy - HH:mm:ss", Locale.getDefault()).format(d);
            holder.advancePaymentDate.setText("" + myDate);
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        // Tools.roundDecimals formats the amount, and the currency symbol is appended with no
        // space.
        holder.advancePaymentTotal.setText(Tools.roundDecimals(activity, item.getAmount()) +
                MerchantAccount.Companion.getInstance().currency.getSymbol());

        ArrayList<String> paymentsMean = new ArrayList<>();
        // Adds one line per Movement, in list order. A payment with no movements gives an empty
        // detail text.
        for(Movement mvt : item.getPayments()) {
            paymentsMean.add( mvt.getPaymentMean().getName());
        }
        holder.advancePaymentDetail.setText(TextUtils.join("\n", paymentsMean));
        holder.printIcon.setOnClickListener(view -> MyApplication.getInstance().getPrintService().advancePayment(item));

        // Delete is offered only for positive amounts. INVISIBLE keeps the button's space, so rows
        // stay aligned.
        holder.deleteIcon.setVisibility(item.getAmount() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.deleteIcon.setOnClickListener(view -> {

            // The checks run in order. With no current service, an error is shown. With client
            // credit below this payment's amount, a sold-out error is shown. Only otherwise is
            // confirmation asked.
            if(ServiceManager.getInstance().getCurrent() == null) {
                new MyAlertDialog(R.string.error, R.string.error_open_service, activity, null).show();
            } else if(client.getCreditAmount() < item.getAmount()) {
                new MyAlertDialog(R.string.error, R.string.sold_out_client, activity, null).show();
            } else {

                new ConfirmDialog(R.string.valid, R.string.action_cancel,
                        activity.getString(R.string.removing),
                        activity.getString(R.string.confirm_delete),
                        activity) {

                    @Override
                    public void onValid() {
                        Debug.d("ConfirmDialog", "delete() is called");
                        // item.reverse(client) builds the reversing advance payment. If it carries
                        // no payments, nothing is synced or changed; the case is only logged.
                        AdvancePayment advancePayment = item.reverse(client);
                        if(advancePayment.getPayments().isEmpty()) {
                            Debug.d("ConfirmDialog", "advancePayment.getPayments().isEmpty()");
                        } else {
                            // The third argument, true, is passed to the sync task, and the same
                            // flag is passed to AdvancePayment.create below.
                            new SyncAdvancePaymentTask(activity, advancePayment, true) {

                                @Override
                                public void onSuccess() {

                                    // This order matters: the reversal is created and the original
                                    // flagged cancelled before the credit is re-read from the
                                    // stored client (looked up by cloud id). fragment.load() then
                                    // rebuilds the list from the updated data.
                                    AdvancePayment.create(activity, advancePayment, true);
                                    MyApplication.getInstance().getDatabase().advancePaymentHelper.setCancelled(activity, item);
                                    client.setCreditAmount(MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(client.getId()).getCreditAmount());
                                    fragment.load();
                                }
                            }.execute();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }.show();
            }
        });

        holder.itemView.setTag(item);
    }

    /**
     * Non-static so the constructor can use the adapter's activity to load the icon font.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView advancePaymentDate;
        TextView advancePaymentDetail;
        TextView advancePaymentTotal;
        MaterialButton printIcon;
        MaterialButton deleteIcon;

        ViewHolder(View itemView)
        {
            super(itemView);

            advancePaymentDate = itemView.findViewById(R.id.AdvancePaymentDate);
            printIcon = itemView.findViewById(R.id.PrintIcon);
            deleteIcon = itemView.findViewById(R.id.DeleteIcon);
            advancePaymentDetail = itemView.findViewById(R.id.AdvancePaymentDetail);
            // The delete button uses the Font Awesome typeface, so its text renders as an icon
            // glyph.
            deleteIcon.setTypeface(FontManager.getFontAwesome(activity));
            advancePaymentTotal = itemView.findViewById(R.id.AdvancePaymentTotal);
        }
    }
}
