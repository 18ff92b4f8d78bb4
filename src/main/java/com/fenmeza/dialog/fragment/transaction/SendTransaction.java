/*
 * Shows a progress view while a transaction runs on a background thread, and relays the manager's
 * results to the dialog. The constructor wraps a ResultTransaction in a Handler. onViewCreated
 * registers that Handler with the manager and starts the transaction off the UI thread.
 * ResultTransaction forwards errors, approvals and confirmation requests to the dialog and writes
 * status text into the subtitle.
 */
package com.fenmeza.dialog.fragment.transaction;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenmeza.HandlerPax;
import com.fenmeza.Manager;
import com.fenmeza.R;
import com.fenmeza.ReceiptResponse;
import com.fenmeza.TransactionObject;
import com.fenmeza.dialog.interfaces.responses.ResponseToMainDialogTransaction;

public class SendTransaction extends Fragment {
    private final String TAG = "SendTransaction";

    private Activity ctx;
    private ResponseToMainDialogTransaction mainDialog;

    private TransactionObject transactionObject;
    private Manager fenmeza;

    private Handler callbackFromPax;
    private TextView subTitle;
    private LinearLayout progressFragment;

    public SendTransaction(
            Activity ctx,
            TransactionObject transactionObject,
            Manager fenmeza,
            ResponseToMainDialogTransaction mainDialog) {

        super();
        this.ctx = ctx;
        this.mainDialog = mainDialog;
        this.transactionObject = transactionObject;
        this.fenmeza = fenmeza;
        // Handler(Callback) binds to the Looper of the thread running this constructor, so the
        // fragment must be created on a thread that has one.
        callbackFromPax = new Handler(new ResultTransaction());

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        super.onCreateView(inflater , container , savedInstanceState);
        return inflater.inflate(R.layout.fenmeza_send_transaction, container, false);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view , savedInstanceState);
        subTitle = view.findViewById(R.id.sub_title);
        progressFragment = view.findViewById(R.id.progress_fragment);
        // subTitle and progressFragment are assigned before this thread starts, so onPostUIRequest
        // can use them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // setHandler comes before beginTransaction, so the manager already has this
                // Handler when the transaction starts reporting.
                fenmeza.setHandler(callbackFromPax);
                fenmeza.beginTransaction(transactionObject);
            }
        }).start();

    }

    private class ResultTransaction extends HandlerPax {

        @Override
        public void onError(ReceiptResponse response) {
            mainDialog.onFailed(response);
        }

        @Override
        public void onValid(ReceiptResponse response) {
            mainDialog.onSuccess(response);
        }

        @Override
        public void onLogin() {
            Log.e(TAG , "onLogin");
        }

        @Override
        public void onCredit(String text, String[] options) {
            mainDialog.askConfirmation(text,options);
        }

        @Override
        public void onPostUIRequest(String text) {
           // Status text is shown only while the progress view is visible; otherwise it is
           // dropped, not queued.
           if(progressFragment.getVisibility() == View.VISIBLE) {
                subTitle.setText(text);

            }
        }
    }
}
