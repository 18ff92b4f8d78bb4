/*
 * Displays a non-cancelable dialog for one coin-acceptor transaction of amountToPay and hands its
 * outcome to subclass hooks. The constructor registers an inner HandlerPayment with the acceptor
 * and picks a layout by acceptor type. For GLORY with a positive amount it binds an UpdateUiThread
 * model and a denomination list. show() starts the transaction with payment(amountToPay) and, for
 * GLORY or RENVOVEX, a background thread that polls the acceptor for as long as the dialog is
 * showing. Acceptor callbacks arrive in HandlerPayment, which dismisses the dialog where needed,
 * and that dismissal ends the polling loops.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.databinding.DialogTransactionPaymentBinding;
import com.solvovex.CoinAcceptor;
import com.solvovex.HandlerPaymentCoinAcceptor;
import com.solvovex.glory.Tools;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.cash.StackerCollect;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the six abstract hooks at the end and receive every result through them; this
 * class owns the view wiring, polling and acceptor calls.
 */
public abstract class DialogTransactionPayment  extends Dialog {

    /**
     * Prefix for every Tools.writeLogCoinAcceptor line in the outer class; the inner classes log
     * with their own TAG where they declare one.
     */
    private String TAG = "DialogTransactionPayment";

    protected final Activity ctx;
    protected final float amountToPay;
    /**
     * The polling threads write this and restoToPayByCustomer, and the button and HandlerPayment
     * callbacks read them; both stay 0 until a poll runs.
     */
    protected float amountInsertedByCustomer = 0;
    protected float restoToPayByCustomer = 0;

    /**
     * Created only in the GLORY branch, so it is null for other acceptor types; status() checks
     * for that before using it.
     */
    protected UpdateUiThread amountCoinsInserted;
    protected CoinAcceptor coinAcceptorFromPrincipaleModule;

    private Button cancel, accept, showListDenomination;
    private LinearLayout listCoinInserted;
    private RecyclerView recyclerView;
    private AdapterListDenominationInserted adapter;
    private HandlerPayment handlerPayment;

    /**
     * Built only when the type is GLORY and amountToPay is above 0, which are the same conditions
     * under which show() starts it on a thread.
     */
    private asyncTask asyncTask;

    public DialogTransactionPayment(Activity context, float amountToPay, CoinAcceptor coinAcceptorFromPrincipaleModule) {
        super(context);
        Tools.writeLogCoinAcceptor(TAG + " in DialogTransactionPayment()");
        this.ctx = context;
        // The dialog cannot be dismissed by the back key or an outside touch; only HandlerPayment
        // callbacks call dismiss().
        setCancelable(false);
        this.amountToPay = amountToPay;
        this.coinAcceptorFromPrincipaleModule = coinAcceptorFromPrincipaleModule;
        handlerPayment = new HandlerPayment(context, coinAcceptorFromPrincipaleModule);
        // Must happen before show() calls payment(), so the acceptor already has this handler when
        // it begins reporting events.
        this.coinAcceptorFromPrincipaleModule.setHandlerCoinAccpetor(handlerPayment);

        // Acceptor types with no case here set no content view in the constructor, but setRatio()
        // still runs for them.
        switch (this.coinAcceptorFromPrincipaleModule.getTypeCoinAcceptor()){

            case GLORY:
                Tools.writeLogCoinAcceptor(TAG + " in Switch Glory");
                restoToPayByCustomer = amountToPay;
                amountCoinsInserted = new UpdateUiThread();
                // Zero or a negative amount takes the dialog_refund layout, with no buttons wired
                // and no polling thread later.
                if(amountToPay > 0) {
                    Tools.writeLogCoinAcceptor(TAG + " in Switch Glory > payment");
                    DialogTransactionPaymentBinding dialogTransactionPaymentBinding = DataBindingUtil.inflate(LayoutInflater.from(this.getContext()), R.layout.dialog_transaction_payment, null, false);
                    setContentView(dialogTransactionPaymentBinding.getRoot());

                    listCoinInserted = findViewById(R.id.listDenominationInserted);
                    listCoinInserted.setVisibility(View.GONE);

                    accept = findViewById(R.id.accept);
                    accept.setOnClickListener(this::validatePayment);

                    cancel = findViewById(R.id.cancel);
                    cancel.setOnClickListener(this::cancelPayment);

                    showListDenomination = findViewById(R.id.showListDenomination);
                    showListDenomination.setOnClickListener(this::setShowListDenomination);

                    // Seeds both bound texts with the controller's current inserted amount, before
                    // the polling thread replaces them with stacker and rest values.
                    final String amount = String.valueOf(this.coinAcceptorFromPrincipaleModule.getControllerGlory().getAmountPieceInserted());
                    amountCoinsInserted.coinInserted.set(context.getString(R.string.coins_inserted_transaction, amount));
                    amountCoinsInserted.restoToPay.set(context.getResources().getString(R.string.rest_to_pay, amount));

                    amountCoinsInserted.statusOfPayment.set("");
                    dialogTransactionPaymentBinding.setAmountCoinInserted(amountCoinsInserted);

                    recyclerView = findViewById(R.id.recyclerViewDenominationInserted);
                    recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
                    // The adapter starts on the list the controller returns; the polling thread
                    // later refreshes its contents from copies of that list.
                    adapter = new AdapterListDenominationInserted(this.coinAcceptorFromPrincipaleModule.getControllerGlory().getPieceInserted());
                    recyclerView.setAdapter(adapter);

                    /** thread pour mise à jour des montants dans le layout **/
                    asyncTask = new asyncTask();
                }else{
                    Tools.writeLogCoinAcceptor(TAG + " in Switch Glory > refund");
                    setContentView(R.layout.dialog_refund);
                }
                break;

            // SolviTec shows only the refund layout and a cancel button that calls cancelPayment
            // with no idle check.
            case SolviTec:
                setContentView(R.layout.dialog_refund);
                    findViewById(R.id.cancel_on_refund).setVisibility(View.VISIBLE);
                    findViewById(com.lornerex.R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            coinAcceptorFromPrincipaleModule.cancelPayment();
                        }
                    });
                    ((TextView) findViewById(com.lornerex.R.id.text)).setText(ctx.getResources().getString(R.string.coinacceptor_in_transaction));
                break;
        }
        // Runs for every acceptor type, after the content view is set, so the width rule applies
        // to whichever layout was chosen.
        setRatio();
    }

    /**
     * Sizes the window as a percentage of the display width, for example width_dialog_percent 80
     * on a 1280 px wide display gives (int)(1280 * 0.8) = 1024 px. Height wraps its content, and
     * the window is centered, offset 5 in y, with the background dimmed to 0.5.
     */
    private void setRatio() {
        Window window = getWindow();
        if (window == null) {
            return;
        }

        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        float width = ctx.getResources().getInteger(R.integer.width_dialog_percent);
        // Dividing by 100 as a float keeps fractional ratios; integer division would turn any
        // percentage below 100 into 0.
        float widthRatio = width / 100;
        layoutParams.width = (int) (size.x * widthRatio);

        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.y = 5;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * Toggles the denomination panel between GONE and VISIBLE, but only once the adapter holds at
     * least one entry; with a null or empty list, clicks do nothing.
     */
    private void setShowListDenomination(View view){
        if(adapter.listCoinInserted != null && !adapter.listCoinInserted.isEmpty()){
            final int isVisible = listCoinInserted.getVisibility();
            listCoinInserted.setVisibility(isVisible == View.GONE ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void show() {
        // super.show() runs first so isShowing() is already true when the polling loops below test
        // it; otherwise they would exit at once.
        super.show();
        Tools.writeLogCoinAcceptor(TAG + " in show()");
        this.coinAcceptorFromPrincipaleModule.payment(amountToPay);
        // The GLORY case skips amounts of 0 or below, matching the constructor, where asyncTask
        // was never created for them.
        if(coinAcceptorFromPrincipaleModule.getTypeCoinAcceptor() == CoinAcceptorTypeConstant.GLORY && amountToPay > 0) {
            Tools.writeLogCoinAcceptor(TAG + " in show()/ start thread Event transaction");
            new Thread(asyncTask).start();

        }else if(coinAcceptorFromPrincipaleModule.getTypeCoinAcceptor()  == CoinAcceptorTypeConstant.RENVOVEX) {

            // RENVOVEX polling loops without pausing and posts coinsInserted to the UI thread only
            // when the stacker value differs from the last one seen. For example, readings 0, 0.5,
            // 0.5, 1.0 post twice.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    float tempAmount = 0;
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            coinsInserted(amountInsertedByCustomer, "");
                        }
                    };
                    // dismiss() from any HandlerPayment callback makes isShowing() false and ends
                    // this loop.
                    while (isShowing()) {
                        amountInsertedByCustomer = coinAcceptorFromPrincipaleModule.getValueInStackerCollect();
                        if(tempAmount != amountInsertedByCustomer){
                            tempAmount = amountInsertedByCustomer;
                            ctx.runOnUiThread(run);
                        }
                        // Stores the acceptor's remaining amount each pass; this branch does not
                        // display it.
                        restoToPayByCustomer = coinAcceptorFromPrincipaleModule.getRestToPay();
                    }
                }
            }).start();
        }

    }

    /**
     * With a positive inserted amount, accept is forwarded only when the acceptor reports idle;
     * otherwise the click is ignored. With nothing inserted, the cancel hook is told directly with
     * an empty result and the acceptor is not called.
     */
    private void validatePayment(View view){
        Tools.writeLogCoinAcceptor(TAG + " in validatePayment()");
        if(amountInsertedByCustomer > 0){

            if(coinAcceptorFromPrincipaleModule.isIdle()){
                coinAcceptorFromPrincipaleModule.acceptPayment();
            }
        }else{
            cancel("");
        }

    }

    /**
     * Clicks while the acceptor is busy are ignored; an idle acceptor receives cancelPayment and
     * later reports through HandlerPayment.cancel().
     */
    private void cancelPayment(View view){
        Tools.writeLogCoinAcceptor(TAG + " in cancelPayment()");
        if(coinAcceptorFromPrincipaleModule.isIdle()){
            Tools.writeLogCoinAcceptor(TAG + " in cancelPayment() / idle");
            coinAcceptorFromPrincipaleModule.cancelPayment();
        }
    }

    /**
     * GLORY polling loop: each pass copies the stacker total and rest into the fields and the
     * bound texts. It locks the buttons once rest goes negative, and rebuilds the denomination
     * list when the total rises.
     */
    private class asyncTask implements Runnable{

        private final String TAG = "asyncTask";

        @Override
        public void run() {
            float amountInsertedTemp = 0;
            Tools.writeLogCoinAcceptor(TAG + " in AsyncTask.run() start");
            while(isShowing()){

                final float amountInsertedTempFinal = coinAcceptorFromPrincipaleModule.getValueInStackerCollect();
                amountInsertedByCustomer = amountInsertedTempFinal;
                final String amount = ctx.getString(R.string.coins_inserted_transaction, String.valueOf(amountInsertedTempFinal));
                final float restToPayTemp = coinAcceptorFromPrincipaleModule.getRestToPay();
                restoToPayByCustomer = restToPayTemp;
                final String rest = ctx.getString(R.string.rest_to_pay, String.valueOf(restToPayTemp));
                amountCoinsInserted.coinInserted.set(amount);
                amountCoinsInserted.restoToPay.set(rest);

                // A negative rest means more was inserted than amountToPay. For example, 5.0 due
                // and 6.0 inserted gives -1.0, and both buttons are disabled so neither can be
                // sent.
                if (restToPayTemp < 0) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancel.setEnabled(false);
                            accept.setEnabled(false);
                        }
                    });

                }
                // Once anything is inserted, a null or empty adapter list is replaced with a new
                // ArrayList, so the later UI refresh always has a non-null list to clear and fill.
                if (amountInsertedTempFinal != 0) {
                    if((adapter.listCoinInserted == null || adapter.listCoinInserted.isEmpty())){
                        adapter.listCoinInserted = new ArrayList<>();
                    }
                }

                // The list refreshes only on a strict rise. amountInsertedTemp starts at 0, so 0.5
                // then 1.5 refresh twice, while a drop to 1.0 does not refresh.
                if (amountInsertedTempFinal > amountInsertedTemp) {
                    // The snapshot is taken on this thread. If getPieceInserted returns the list
                    // the adapter holds, the clear() below would otherwise empty the source before
                    // addAll.
                    final List<StackerCollect.DenominationInStacker> pieces = new ArrayList<>(coinAcceptorFromPrincipaleModule.getControllerGlory().getPieceInserted());
                    amountInsertedTemp = amountInsertedTempFinal;

                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Replacing the contents and then calling notifyDataSetChanged
                            // together on the UI thread keeps the RecyclerView in step with the
                            // list it reads.
                            adapter.listCoinInserted.clear();
                            adapter.listCoinInserted.addAll(pieces);
                            coinsInserted(amountInsertedTempFinal, "");
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
            Tools.writeLogCoinAcceptor(TAG + " in AsyncTask.run() end");
        }
    }

    /**
     * Reads listCoinInserted directly; the polling thread mutates it, always through
     * runOnUiThread.
     */
    private class AdapterListDenominationInserted extends RecyclerView.Adapter<AdapterListDenominationInserted.ViewHolder>{

        private List<StackerCollect.DenominationInStacker> listCoinInserted;
        private class ViewHolder extends RecyclerView.ViewHolder{

            TextView pieceInserted;
            public ViewHolder(View itemView) {
                super(itemView);
                pieceInserted = itemView.findViewById(R.id.piece_inserted);
            }
        }

        public AdapterListDenominationInserted(List<StackerCollect.DenominationInStacker> listCoinInserted) {
            this.listCoinInserted = listCoinInserted;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_transaction_payment_adapter, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AdapterListDenominationInserted.ViewHolder viewHolder, int i) {
            // The position is read from the holder rather than the index argument i; both identify
            // the row being bound.
            int position = viewHolder.getAdapterPosition();
            final int nb = listCoinInserted.get(position).getNbPiece();
            final float type = listCoinInserted.get(position).getDenomination().getValue();
            final String devise = listCoinInserted.get(position).getDenomination().getDevise().getISO4217();

            // Each row shows the piece count, the denomination value and the currency's ISO 4217
            // code, formatted by the piece_insertd string.
            viewHolder.pieceInserted.setText(DialogTransactionPayment.this.ctx.getResources().getString(R.string.piece_insertd, String.valueOf(nb), String.valueOf(type), devise));
        }

        @Override
        public int getItemCount() {
            return listCoinInserted.size();
        }
    }

    /**
     * Holds the three observable strings bound to the GLORY layout through setAmountCoinInserted;
     * setting any of them updates its bound view.
     */
    public static class UpdateUiThread{
        public final ObservableField<String> coinInserted = new ObservableField<>();
        public final ObservableField<String> restoToPay = new ObservableField<>();
        public final ObservableField<String> statusOfPayment = new ObservableField<>();
    }

    /**
     * Receives acceptor events and forwards them to the outer hooks. payment, cancel and reset
     * dismiss the dialog first, which also stops the polling loops; error, incompleteTransaction,
     * stackerInformations and status leave it open.
     */
    private class HandlerPayment extends HandlerPaymentCoinAcceptor{

        public HandlerPayment(Activity a, CoinAcceptor coinAcceptor) {
            super(a, coinAcceptor);
        }

        @Override
        public void payment(String message, float amount, float rest) {
            dismiss();
            Tools.writeLogCoinAcceptor(TAG + " in payment()");
            DialogTransactionPayment.this.payment(message, amount, rest);
        }

        @Override
        public void cancel(String result) {
            dismiss();
            Tools.writeLogCoinAcceptor(TAG + " in cancel()");
            // Reports the last polled inserted amount together with the cancel result before
            // calling the cancel hook, so a subclass sees both.
            DialogTransactionPayment.this.coinsInserted(amountInsertedByCustomer, result);
            DialogTransactionPayment.this.cancel(result);
        }

        @Override
        public void error(Bundle params) {
            Tools.writeLogCoinAcceptor(TAG + " in error()");
            // The error path reports the last polled amount with the exclusive_error text, then
            // passes the raw Bundle to the hook unchanged.
            DialogTransactionPayment.this.coinsInserted(amountInsertedByCustomer, ctx.getResources().getString(R.string.exclusive_error));

            DialogTransactionPayment.this.error(params);
        }

        @Override
        public void incompleteTransaction(float amount, float inserted, float toPay, float paid) {
            Tools.writeLogCoinAcceptor(TAG + " in incompleteTransaction()");
            // The first argument from the acceptor, amount, is not forwarded; the hook receives
            // only inserted, toPay and paid.
            DialogTransactionPayment.this.incompleteTransaction(inserted, toPay, paid);
        }

        @Override
        public void reset() {
            Tools.writeLogCoinAcceptor(TAG + " in payment()");
            dismiss();
        }

        @Override
        public void stackerInformations(List<Stacker> listStacker) {
            Tools.writeLogCoinAcceptor(TAG + " in stackerInformations()");
            DialogTransactionPayment.this.listStackerInformations(listStacker);
        }

        @Override
        public void status(int state, String result) {
            Tools.writeLogCoinAcceptor(TAG + " in status()");
            // A null or empty result is ignored entirely, whatever the state.
            if(result != null && !result.isEmpty()){
                if (amountCoinsInserted != null) {
                    amountCoinsInserted.statusOfPayment.set(result);
                }
                // Only state 7 is also forwarded to coinsInserted, with the last polled amount;
                // other states just update the status text when the model exists.
                if(state == 7){
                    DialogTransactionPayment.this.coinsInserted(amountInsertedByCustomer, result);
                }
            }
        }
    }

    /**
     * Subclass hooks called from HandlerPayment, except cancel and coinsInserted, which are also
     * called from validatePayment and the polling threads. coinsInserted runs on the UI thread
     * when polling calls it.
     */
    public abstract void payment(String message, float amount, float rest);
    public abstract void cancel(String result);
    public abstract void error(Bundle params);
    public abstract void coinsInserted(float inserted, String result);
    public abstract void listStackerInformations(List<Stacker> listStacker);
    public abstract void incompleteTransaction(float inserted, float toPay, float paid);
}
