/*
 * Shows a ticket's payments in a RecyclerView, grouped under one header per payer, and turns a tap
 * on a payment row into a refund or a removal. notifyDataSetChanged(int) may sort the shared
 * PaymentArrayList by payer. updateData then flattens it into listLineItem, a list of header and
 * content rows that getItemViewType, onCreateViewHolder and onBindViewHolder read. A tap on a
 * content row maps back to the payment's index in the list and goes to confirmDelete.
 * confirmDelete either leaves the payment alone, refunds cash through the coin acceptor dialog, or
 * refunds through CreditCardPaymentManager and falls back to performDelete. Each change this class
 * makes to the payment list is followed by activity.update() on the hosting CashInterface.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.CashInterface;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.Payer;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.velrelin.PaymentResult;
import com.velrelin.RunnableArg;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.DialogErrorGif;
import com.solvovex.dialog.DialogStatusCoinAcceptor;
import com.solvovex.dialog.DialogTransactionPayment;
import com.solvovex.utility.cash.Stacker;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class PaymentAdapter extends RecyclerView.Adapter{

    public static final String TAG = "PaymentAdapter";
    /**
     * Display rows built by updateData: payer header rows with one content row per payment after
     * them, so its indexes differ from those of list once headers exist. It stays empty after
     * construction, and getItemCount returns 0, until notifyDataSetChanged(int) or
     * notifyDataChanged runs.
     */
    private List<LineItem> listLineItem;
    private final Activity ctx;
    /**
     * Payment list shared with the caller. It is sorted in place, appended to on coin refunds and
     * shrunk by remove. confirmDelete, performDelete and remove take indexes into it, not into
     * listLineItem.
     */
    private final PaymentArrayList list;

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    /**
     * The host seen as CashInterface: it supplies the ticket for the delete rules and refunds, and
     * its update() is called after each change this class makes to the payments.
     */
    private final CashInterface activity;

    /**
     * Ticket used only by bindViewHolderHeader to look up each payer; while it is null, no header
     * text, colors or click listener are set.
     */
    private NoteTicket ticketFromActivity = null;

    public PaymentAdapter(Activity ctx, CashInterface cashActivity, PaymentArrayList list) {
        super();
        this.activity = cashActivity;
        this.ctx = ctx;
        this.list = list;
        this.listLineItem = new ArrayList<>();
    }

    public void setTicketFromActivity(NoteTicket ticket){
        ticketFromActivity = ticket;
    }

    /**
     * Walks data in order and starts a new section each time the payer title changes. A payer
     * number above 0 gives a title; anything else gives an empty one, which adds no header row.
     * Example with payers [1, 1, 2]: header at 0, rows at 1 and 2, then the header for payer 2 at
     * 3, with sectionFirstPosition 2 + 1 = 3 and sectionManager 1.
     */
    private void updateData(PaymentArrayList data) {

        listLineItem = new ArrayList<>();
        LineItem lineItem = null;
        String realTitle = "";
        // Alternates 0, 1, 0 and so on at each title change; leading payments without a payer
        // never cause a change, so they keep -1.
        int sectionManager = -1;
        // Counts title changes so far, changes to an empty title included, and is added to the
        // payment index to get the section's start in listLineItem.
        int decInSectionManager = 0;
        int sectionFirstPosition = 0;

        for (int i = 0; i < data.size(); i++) {

            String title = "";

            if (data.get(i).getnPayer() > 0 && data.get(i).getnPayer() != 0)
                title = ctx.getString(R.string.payer) + " : " + data.get(i).getnPayer();

            if (!TextUtils.equals(realTitle, title)) {
                sectionManager++;
                sectionManager = sectionManager % 2;
                sectionFirstPosition = i + decInSectionManager;
                ++decInSectionManager;

                if (!title.isEmpty()) {
                    lineItem = new LineItem(data.get(i), true, sectionManager, sectionFirstPosition);
                    listLineItem.add(lineItem);
                }

                realTitle = title;
            }

            // Adds one to the quantity of the latest header created, for this row and every later
            // one, until a new header replaces it; content rows keep quantity 0.
            if(lineItem != null)
                lineItem.quantity += 1;

            LineItem item = new LineItem(data.get(i), false, sectionManager, sectionFirstPosition);
            listLineItem.add(item);
        }
        // Tells the RecyclerView that every row may have changed, so all rows are rebound from the
        // new listLineItem.
        super.notifyDataSetChanged();
    }

    public PaymentArrayList getList() {
        return list;
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * Handles a tap on the payment at this index of list, which must be a valid index. Two cases
     * are left untouched with no dialog: a credit-client payment on a ticket whose orderId is
     * above 0, and a credit-client or client-account payment on a ticket above PAYABLE. Cash goes
     * to payWithCoinAcceptor through PermissionManager when a coin acceptor exists and the online
     * preference is true. Any other payment asks for confirmation first.
     */
    public void confirmDelete(int position) {
        if(activity.getTicket() != null && activity.getTicket().orderId > 0 && list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CLIENT){
            Debug.d(TAG, "Ne pas supprimer les arrhes");
            return;
        }
        else if(activity.getTicket() != null && activity.getTicket().getLevel() > NoteTicket.PAYABLE && list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CLIENT){
            return;
        }
        else if(activity.getTicket() != null && activity.getTicket().getLevel() > NoteTicket.PAYABLE && list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT){
            return;
        }
        //retournée de pièce
        else if(list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_CASH && MyApplication.getInstance().getCoinAcceptor(ctx) != null && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false)){

            PermissionManager.execute(ctx, 26, () -> {
                payWithCoinAcceptor(position);
            });
        }
        else{
            new ConfirmDialog( R.string.ok, R.string.refund, null, ctx.getString(R.string.confirm_refund), ctx) {
                @Override
                public void onValid() {

                    // Remboursement via le terminal de paiement, sinon suppression directe
                    PaymentParams params = new PaymentParams(list.get(position).getPaymentMean(), -list.get(position).getAmount(), activity.getTicket().getIdNote(), activity.getTicket().getServiceDate(), activity.getTicket().getDate(), activity.getTicket().getIdentification(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), list.get(position).getTips());
                    // The paid line's comment holds the terminal's reference that its refund needs.
                    params.setComment(list.get(position).getComment());

                    // When launch returns false, the payment manager did not take this request, so
                    // the line is removed through performDelete. When it returns true, the outcome
                    // arrives in the callbacks below.
                    if (!CreditCardPaymentManager.getInstance().launch(ctx, params,  new RunnableArg() {
                        @Override
                        public void success(PaymentResult paymentResult) {
                            // Each movement returned in the result is added to the ticket's
                            // payments with the ticket identification and 0, and only then is the
                            // host refreshed.
                            for(Movement m : paymentResult.getMovements()){
                                activity.getTicket().getPayments().add(activity.getTicket().getIdentification(), 0, m);
                            }
                            activity.update();
                        }

                        // Cancellation and failure only log, so the payment stays in the list.
                        @Override
                        public void cancelled(PaymentResult paymentResult) {
                            Debug.d("ConfirmDialog", "cancelled is false");
                        }

                        @Override
                        public void failed(PaymentResult paymentResult) {
                            Debug.d("ConfirmDialog", "failed is false");
                        }
                    })) {
                        Debug.d("ConfirmDialog", "paymentHandled is false");
                        performDelete(position);
                    }
                }

                @Override
                public void onCancel() {
                }
            }.show();
        }
    }

    /**
     * Refunds a cash payment through the coin acceptor by opening the transaction dialog for the
     * negated amount. Success is recorded by appending a clone of the payment with quantity -1 to
     * list; the original line is kept.
     */
    private void payWithCoinAcceptor(final int position){
        CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor(ctx);
        if(coinAcceptor != null){
            new DialogTransactionPayment(ctx, -list.get(position).getAmount(), coinAcceptor) {
                @Override
                public void coinsInserted(float total, String currency) {

                }

                @Override
                public void payment(String name, float amount, float refundByCoinAcceptor) {
                    // A completed transaction shows that the acceptor answered, so the online
                    // preference is set back to true before the refund line is added.
                    LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
                    try {
                        // If cloning throws, the exception is only printed: no refund line is
                        // added and the host is not updated.
                        Movement paiement = list.get(position).clone();
                        paiement.setQuantity(-1);
                        list.add(paiement);
                        activity.update();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(Bundle bundle) {
                    // Dispatches on the error type read from the bundle; any type without a case
                    // here is ignored and leaves the transaction dialog open.
                    int typeError = bundle.getInt("TypeError");
                    String typeErrorMessage = bundle.getString("TypeErrorMessage");
                    HashMap<String, String> data = new HashMap<>();

                    // Each case that writes to tracing logs a CASH_RECYCLER event with its message
                    // stored under data_1.
                    switch (typeError){
                        case 3:
                            dismiss();
                            new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_occupy_by_other)).toString() , ctx, null).show();
                            break;
                        case 23:
                            dismiss();
                            // Offers to switch the acceptor offline only while the preference
                            // still reads true (true when unset). Confirming sets it to false
                            // through PermissionManager; cancelling only shows a toast.
                            if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true)){
                                new ConfirmDialog(R.string.valid, R.string.action_cancel, ctx.getResources().getString(R.string.coin_acceptor), Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_disable_from_error)).toString(), ctx, true) {
                                    @Override
                                    public void onValid() {
                                        PermissionManager.execute(ctx, 28, () -> {
                                            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
                                        });
                                    }

                                    @Override
                                    public void onCancel() {
                                        Toast.makeText(ctx, "Solvovex déconnecté", Toast.LENGTH_LONG).show();
                                    }
                                }.show();
                            }

                            break;
                        case 10:
                            dismiss();

                            // Not enough change: the alert receives this callable, which records
                            // the refund line the same way payment() does, and the shortage amount
                            // is also written to tracing.
                            Callable cancel1 = new Callable<Void>() {
                                public Void call() throws Exception {
                                    try {
                                        Movement paiement = list.get(position).clone();
                                        paiement.setQuantity(-1);
                                        list.add(paiement);
                                        activity.update();
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }
                            };

                            data.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_change_shortage_error, String.valueOf(Math.abs(amountToPay))));
                            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, data).toString());
                            new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_no_enough_change, String.valueOf(Math.abs(amountToPay)))).toString() , ctx, cancel1).show();
                            break;
                        case 11:
                            dismiss();
                            data.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction));
                            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, data).toString());
                            new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction)).toString(), ctx, null).show();
                            break;
                        // Unlike the other cases, the transaction dialog is not dismissed before
                        // the error dialog with the bundle's error code and animation URL is
                        // shown.
                        case 99:
                            String errorCode = bundle.getString("errorCode");
                            String urlOfGif = bundle.getString("urlOfGif");
                            data.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_error));
                            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, data).toString());
                            new DialogErrorGif(ctx, coinAcceptorFromPrincipaleModule, errorCode, urlOfGif).show();
                            break;
                    }
                }

                // Inside this method the parameter named list hides the payment list field; it is
                // the stacker list handed to the status dialog.
                @Override
                public void listStackerInformations(List<Stacker> list) {
                    new DialogStatusCoinAcceptor(ctx, list).show();
                }

                // An incomplete transaction is recorded like a completed one. The alert's callable
                // calls payment() with the amounts reached, which also marks the acceptor online.
                @Override
                public void incompleteTransaction(float amount, float refundByCoinAcceptor, float amountToPay) {

                    Callable cancel = new Callable<Void>() {
                        public Void call() throws Exception {
                            payment("", amount, refundByCoinAcceptor);
                            return null;
                        }
                    };

                    HashMap<String, String> data = new HashMap<>();
                    // The tracing entry stores the message with its HTML markup removed by
                    // Html.fromHtml, while the alert shows the raw resource string.
                    data.put("data_1", Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_incomplete_transaction, String.valueOf(amountToPay), MerchantAccount.Companion.getInstance().currency.getCode())).toString());
                    MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, data).toString());
                    new MyAlertDialog(R.string.coin_acceptor, ctx.getResources().getString(R.string.coin_acceptor_incomplete_transaction, String.valueOf(amountToPay), MerchantAccount.Companion.getInstance().currency.getCode()) , ctx, cancel).show();
                }

                @Override
                public void cancel(String message) {
                }
            }.show();
        }
        else{
            // Only confirmDelete calls this method, after checking for an acceptor, so this branch
            // runs only if no acceptor is returned by the time the permission callback runs.
            Toast.makeText(ctx, ctx.getResources().getString(R.string.coin_acceptor), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the payment at this index unless it is a deposit, or a client-account payment on a
     * ticket above PAYABLE; those are kept. It returns true in every case, so the result does not
     * show whether anything was removed.
     */
    public boolean performDelete(int position){

        if(list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_DEPOSIT){
            return true;
        }
        else if(activity.getTicket() != null && activity.getTicket().getLevel() > NoteTicket.PAYABLE && list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT){
            return true;
        }
        else{
            remove(position);
            return true;
        }
    }

    /**
     * Removes by index from the shared list and lets the host refresh. listLineItem is rebuilt
     * only by notifyDataSetChanged(int) or notifyDataChanged.
     */
    public void remove(final int item){
        list.remove(item);

        activity.update();
    }

    //Calcul le total des paiements
    public float getSum(){
        float result = 0;
        for (Movement paiement : list){
            result = result + paiement.getSumForOrder();
        }

        result = Tools.round(result, 2);
        return result;
    }

    //Get paiement count
    public int getCount(){
        return this.list.size();
    }

    public void notifyDataChanged(){
        // Same as notifyDataSetChanged(0): sorts when needed, then rebuilds listLineItem.
        notifyDataSetChanged(0);
    }

    /**
     * When the first payment has a payer number, the list is sorted by payer so that each payer's
     * rows are contiguous and get one header each. Payments with no payer are placed after all
     * payers, and because the sort is stable rows with the same payer keep their order.
     */
    public void notifyDataSetChanged(int defaultSelectedPosition) {

        // The sort runs only when there are at least two payments and the first already has a
        // payer above 0. So payers [0, 2, 1] keep their order, while [2, 0, 1] becomes [1, 2, 0].
        // Sorting the shared list in place shifts the indexes later passed to confirmDelete and
        // remove.
        if(this.list != null && !this.list.isEmpty() && this.list.size() > 1 && this.list.get(0).getnPayer() > 0) {
            Collections.sort(this.list, (payment, payment2) -> {

                // Payer numbers of 0 or below get Integer.MAX_VALUE as their key; Integer.compare
                // orders that key without the overflow a subtraction would risk.
                int payer1 = payment.getnPayer() > 0 ? payment.getnPayer() : Integer.MAX_VALUE;
                int payer2 = payment2.getnPayer() > 0 ? payment2.getnPayer() : Integer.MAX_VALUE;
                return Integer.compare(payer1, payer2);
            });
        }

        updateData(this.list);
    }

    /**
     * One display row: either a payer header or the row of a single payment, each pointing at a
     * movement (for a header, the first payment of its section).
     */
    public static class LineItem {
        public Movement movement;
        public boolean isHeader;
        /**
         * 0 or 1, alternating from one section to the next, or -1 for payments before the first
         * title change.
         */
        public int sectionManager;
        /**
         * Index in listLineItem where the section starts; for a payer section this is its header
         * row.
         */
        public int sectionFirstPosition;
        /**
         * Rows counted under a header by updateData; stays 0 on content rows.
         */
        public int quantity;

        public LineItem(Movement movement, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.sectionManager = sectionManager;
            this.quantity = 0;
            this.sectionFirstPosition = sectionFirstPosition;
            this.movement = movement;
        }
    }


    @Override
    public int getItemViewType(int position) {
        return listLineItem.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    /**
     * Both layouts get the same holder type. The header layout is read only through textView and
     * the payment layout only through the other views.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Here we create View which would be used in List.
        // Depending on view type we will create header or list item
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grid_kitchen, parent, false);
            return new PaymentViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_payment, parent, false);
            return new PaymentViewHolder(v);
        }
    }

    /**
     * findViewById returns null for ids the inflated layout lacks, so each holder has only the
     * views of its own layout set.
     */
    public static class PaymentViewHolder extends RecyclerView.ViewHolder{

        private final TextView name, quantity, total, comment, tips;
        private final LinearLayout linearLayout;
        private final TextView textView;

        public PaymentViewHolder(View convertView) {
            super(convertView);

            quantity = convertView.findViewById(R.id.adapter_payment_quantity);
            name = convertView.findViewById(R.id.adapter_payment_name);
            comment = convertView.findViewById(R.id.adapter_payment_comment);
            tips = convertView.findViewById(R.id.adapter_payment_tips);
            total = convertView.findViewById(R.id.adapter_payment_total);
            linearLayout = convertView.findViewById(R.id.linearLayoutPayementAdapter);
            textView = convertView.findViewById(android.R.id.text1);

        }
    }

    private void bindViewHolder(RecyclerView.ViewHolder holder) {

        PaymentViewHolder holderItem = (PaymentViewHolder) holder;
        // Reads the holder's current adapter position, which indexes listLineItem as rebuilt by
        // the latest notify.
        int position = holder.getAdapterPosition();

        holderItem.quantity.setText(String.valueOf(listLineItem.get(position).movement.getQuantity()));

        holderItem.name.setText(listLineItem.get(position).movement.getPaymentMean().getName());

        // The comment line shows only for a non-empty comment and never for the payment mean
        // excluded by id. Visibility is set in both branches because holders are recycled.
        if (listLineItem.get(position).movement.getComment() != null
                && !listLineItem.get(position).movement.getComment().isEmpty()
                && listLineItem.get(position).movement.getPaymentMean().getId() != MovementConstant.CONSTANT_SUMUP) {
            holderItem.comment.setText(listLineItem.get(position).movement.getComment());
            holderItem.comment.setVisibility(View.VISIBLE);
        } else {
            holderItem.comment.setVisibility(View.GONE);
        }

        // Tips appear only above 0, formatted by Tools.roundDecimals and followed by the currency
        // symbol.
        if (listLineItem.get(position).movement.getTips() > 0) {
            holderItem.tips.setText(ctx.getResources().getString(R.string.payment_tips, Tools.roundDecimals(ctx, listLineItem.get(position).movement.getTips())) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            holderItem.tips.setVisibility(View.VISIBLE);
        } else {
            holderItem.tips.setVisibility(View.GONE);
        }

        holderItem.total.setText(Tools.roundDecimals(ctx, listLineItem.get(position).movement.getSum()) + MerchantAccount.Companion.getInstance().currency.getSymbol());

        // Tap and long tap both map the display row back to the payment through list.indexOf on
        // its Movement, since list and listLineItem indexes differ once headers exist. The
        // position is read at click time, so it follows later rebuilds.
        holderItem.linearLayout.setOnClickListener(view -> {
            confirmDelete(list.indexOf(listLineItem.get(holderItem.getAdapterPosition()).movement));
        });
        holderItem.linearLayout.setOnLongClickListener(view -> {
            confirmDelete(list.indexOf(listLineItem.get(holderItem.getAdapterPosition()).movement));
            return true;
        });
    }

    private void bindViewHolderHeader(RecyclerView.ViewHolder holder) {

        PaymentViewHolder holderItem = (PaymentViewHolder) holder;
        int position = holderItem.getAdapterPosition();

        Movement movement = listLineItem.get(position).movement;

        // The payer comes from ticketFromActivity, not activity.getTicket(). Without a ticket or a
        // matching payer, nothing is set and a recycled header keeps what it showed before.
        Payer payer = ticketFromActivity != null ? ticketFromActivity.getPayer(movement.getnPayer()) : null;

        if(payer != null){
            String title = payer.getName();

            // Green with white text marks a payer whose hasPayed() is true; light grey with black
            // text marks the others.
            if (payer.hasPayed()) {
                holderItem.textView.setBackgroundColor(ctx.getResources().getColor(R.color.green));
                holderItem.textView.setTextColor(ctx.getResources().getColor(R.color.white));
            } else {
                holderItem.textView.setBackgroundColor(ctx.getResources().getColor(R.color.light_grey));
                holderItem.textView.setTextColor(ctx.getResources().getColor(R.color.black));
            }

            // The remaining amount is rounded to 2 decimals and clamped at 0, so a payer who
            // overpaid by 1.20 shows 0 over their total instead of -1.20.
            float resteAPayer = Tools.round(ticketFromActivity.getPayments().getRestTotalToPay(payer), 2);

            resteAPayer = resteAPayer < 0 ? 0 : resteAPayer;

            holderItem.textView.setText(title + " ( " + payer.getNumberPayerInCharge() + " " + ctx.getResources().getString(R.string.part_payer) + " ) " + Tools.roundDecimals(ctx, resteAPayer) + "/" + Tools.roundDecimals(ctx, payer.getTotalToPay()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            // Tapping a header asks the host to remove that payer by number.
            holderItem.textView.setOnClickListener(view -> activity.removePayer(payer.getNumberPayer()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chooses the binder by the holder's adapter position rather than the position argument;
        // each binder reads that position again itself.
        if(listLineItem.get(holder.getAdapterPosition()).isHeader){
            bindViewHolderHeader(holder);
        }
        else{
            bindViewHolder(holder);
        }
    }

    @Override
    public int getItemCount() {
        return listLineItem.size();
    }


}
