/*
 * Hosts one pay-terminal flow in a non-cancelable dialog. Which flow it hosts depends on the
 * constructor: a transaction flow, an NFC card-read flow, or a bare connection state.
 * onViewCreated puts that flow's child fragment into fragment_child, and those fragments report
 * back through the two response interfaces. Transaction results and card reads close the dialog
 * first and then pass the outcome to the caller's callback. askConfirmation and onFinish swap the
 * child pane between a question screen and the same SendTransaction instance.
 */
package com.fenmeza.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenmeza.Manager;
import com.fenmeza.R;
import com.fenmeza.ReceiptResponse;
import com.fenmeza.TransactionObject;
import com.fenmeza.dialog.fragment.global.NFCFragment;
import com.fenmeza.dialog.fragment.transaction.AskPostRequest;
import com.fenmeza.dialog.fragment.transaction.SendTransaction;
import com.fenmeza.dialog.interfaces.responses.ResponseToMainDialogGlobal;
import com.fenmeza.dialog.interfaces.responses.ResponseToMainDialogTransaction;
import com.fenmeza.dialog.interfaces.results.ResultGlobalPax;
import com.fenmeza.dialog.interfaces.results.ResultTransactionPax;

public class MainDialog extends DialogFragment implements ResponseToMainDialogTransaction, ResponseToMainDialogGlobal {

    /**
     * Selects the child fragment in onViewCreated. A dialog recreated through the no-argument
     * constructor has no state.
     */
    private enum STATE {
        TRANSACTION,
        GLOBAL,
        CONNECTION
    }

    private Manager fenmeza;
    private FrameLayout fragment;
    private Activity ctx;
    private final String TAG = "MainDialog";
    private TransactionObject transactionObject;
    private ResultTransactionPax callbackTransactionEvvador;
    /**
     * Kept in a field so onFinish can put the same instance back after a confirmation screen.
     */
    private SendTransaction sendTransaction;
    private ResultGlobalPax callbackGlobalEvvador;
    private STATE state;

    public MainDialog(Activity ctx) {
        this.ctx = ctx;
        state = STATE.CONNECTION;
    }

    public MainDialog(Activity ctx, TransactionObject transactionObject, Manager fenmeza, ResultTransactionPax callbackTransactionEvvador) {

        this.ctx = ctx;
        this.fenmeza = fenmeza;
        this.transactionObject = transactionObject;
        this.callbackTransactionEvvador = callbackTransactionEvvador;
        state = STATE.TRANSACTION;
    }

    public MainDialog(Activity ctx, ResultGlobalPax callbackGlobalEvvador) {

        this.ctx = ctx;
        this.callbackGlobalEvvador = callbackGlobalEvvador;
        state = STATE.GLOBAL;
    }

    /**
     * Constructor used by the system when the dialog is recreated: it then has neither its flow
     * nor its caller's callback, and closes in onCreate without restoring its panes.
     */
    public MainDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A recreated dialog passes null to super, so saved child fragments are not restored.
        super.onCreate(state == null ? null : savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.PaxAlertDialogStyle);
        // The state-loss-allowing variant lets this dismissal commit even when the host has
        // already saved its state.
        if (savedInstanceState != null && state == null)
            dismissAllowingStateLoss();
    }

    /* a dialog gone with its screen (turned) while the terminal worked has nothing left to close */
    @Override
    public void dismiss() {
        if (isAdded())
            super.dismiss();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        // Back presses and outside taps do not close the dialog. It closes only through the result
        // callbacks below.
        setCancelable(false);

        return inflater.inflate(R.layout.fenmeza_main_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        fragment = view.findViewById(R.id.fragment_child);
        // CONNECTION has no branch, so that dialog shows an empty container.
        switch (state) {
            case TRANSACTION:
                sendTransaction = new SendTransaction(ctx, transactionObject, fenmeza, this);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(fragment.getId(), sendTransaction);
                transaction.commit();
                break;

            case GLOBAL:
                NFCFragment nfcFragment = new NFCFragment(ctx, this);
                FragmentTransaction transaction_global = getChildFragmentManager().beginTransaction();
                transaction_global.replace(fragment.getId(), nfcFragment);
                transaction_global.commit();
                break;
        }
    }

    @Override
    public void onSuccess(ReceiptResponse responseReceipt) {
        // Closes before notifying, so the callback runs once the dialog is gone. dismiss() skips
        // this when the dialog is no longer attached.
        dismiss();
        callbackTransactionEvvador.onSuccess(responseReceipt);
    }

    @Override
    public void onFailed(ReceiptResponse responseReceipt) {
        dismiss();
        callbackTransactionEvvador.onFailed(responseReceipt);
    }

    @Override
    public void askConfirmation(String text, String[] buttons) {
        // With two or more labels, the first two become the answer buttons. With one label, the
        // second button gets an empty label. An empty array fails at buttons[0].
        if (buttons.length > 1) {
            AskPostRequest askPostRequest = new AskPostRequest(ctx, buttons[0], buttons[1], "", text, this);
            askPostRequest.setNeutralVisibility(View.GONE);
            FragmentTransaction transactionFragment = getChildFragmentManager().beginTransaction();
            transactionFragment.replace(fragment.getId(), askPostRequest);
            transactionFragment.commit();
        } else {
            AskPostRequest askPostRequest = new AskPostRequest(ctx, buttons[0], "", "", text, this);
            askPostRequest.setNeutralVisibility(View.GONE);
            FragmentTransaction transactionFragment = getChildFragmentManager().beginTransaction();
            transactionFragment.replace(fragment.getId(), askPostRequest);
            transactionFragment.commit();
        }
    }

    @Override
    public void onFinish() {
        // Returns to the kept SendTransaction instance, so the transaction continues in the same
        // fragment instead of a new one.
        FragmentTransaction transactionFragment = getChildFragmentManager().beginTransaction();
        transactionFragment.replace(fragment.getId(), sendTransaction);
        transactionFragment.commit();
    }

    @Override
    public void onRead(String data) {
        dismiss();
        // Dismissal comes before the global callback, in the same order as the transaction
        // results.
        callbackGlobalEvvador.cardRead(data);
    }

    @Override
    public void onFailed() {
        Log.e(TAG, "onFAILED");
        dismiss();
        // Reports the failure to the global callback as timeout().
        callbackGlobalEvvador.timeout();
    }
}
