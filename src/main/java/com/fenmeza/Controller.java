/*
 * Connects an Android UI, through a Handler, to a payment terminal client. It logs in with a URL
 * and merchant ID read from default shared preferences, starts payment requests, and turns the
 * client's callbacks into Handler messages: 0 for login success, 1 for login failure or not logged
 * in, 2 and 3 for transaction outcomes, 4 for plain messages, and 5 and 6 for question prompts.
 * For a question, postUIRequest blocks on this object's monitor until
 * exitInfiniteLoopPostUiRequest supplies an answer or the timeout passes. The two PostUiRequest
 * fields carry that handshake between threads.
 */
package com.fenmeza;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sylavex.allpos.controller.AllPosClient;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClient;
import com.sylavex.common.client.model.GlobalStatus;
import com.sylavex.common.client.model.LoadBalancingAlgorithm;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;

import java.util.logging.Logger;

public class Controller implements UICallback {

    private Handler handler;
    private final Context ctx;
    private Logger log;
    private NepClient client;
    private final String TAG = "Controller";
    /**
     * Set only by loginEnded, so it stays false until the asynchronous login reports success.
     */
    private boolean isLogin = false;
    private String chaine;
    /**
     * Both handshake fields are written under this object's monitor by postUIRequest and
     * exitInfiniteLoopPostUiRequest.
     */
    private boolean toExitPostUiRequest = false;
    private String toReturnPostUiRequest = "";
    private final BroadcastCredit broadcastCredit = new BroadcastCredit(this);

    private TransactionObject transactionObject;

    /**
     * If any step throws, the stack trace is printed and the later assignments are skipped, so
     * client or handler may stay null.
     */
    public Controller(Context context, Handler handler) {
        this.ctx = context;
        try {
            log = Logger.getAnonymousLogger();

            client = new AllPosClient(this, log, context, true);
            // From Android 13 on, a receiver registered at runtime needs an export flag, and
            // RECEIVER_NOT_EXPORTED keeps other apps from reaching it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                ctx.registerReceiver(broadcastCredit,new IntentFilter("com.service.CreditPaxService"), Context.RECEIVER_NOT_EXPORTED);
            else
                ctx.registerReceiver(broadcastCredit,new IntentFilter("com.service.CreditPaxService"));
            this.handler = handler;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public void cancelTransaction() {
        if (client != null) {
            ((AllPosClient) client).abort();
        }
    }

    /**
     * The login result arrives later in loginEnded; the client is returned before that. Missing
     * preferences send empty strings.
     */
    public NepClient logging() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String nepUrl = sharedPref.getString("SYLAVEX_URL", "");
        String nepMerchantId = sharedPref.getString("SYLAVEX_MERCHANT_ID", "");
        Log.d(TAG, "logging() is called " + nepUrl + " / " + nepMerchantId);

        String[] url = new String[1];
        url[0] = nepUrl;
        LoginRequest loginRequest = new LoginRequest(
                nepMerchantId,
                url,
                LoadBalancingAlgorithm.FIRST_ALIVE, null);
        client.login(loginRequest);
        return client;
    }

    /**
     * The answer is stored before notifyAll, so the thread waked in postUIRequest returns this
     * value.
     */
    public void exitInfiniteLoopPostUiRequest(String answer) {
        synchronized (this) {
            this.toExitPostUiRequest = true;
            this.toReturnPostUiRequest = answer;
            this.notifyAll();
        }
        Log.e(TAG, "exit : " + toExitPostUiRequest);
        Log.e(TAG, "return : " + toReturnPostUiRequest);
    }


    //Method to send command to display UI
    public void dataToScreen(String data) {
        this.chaine = data;
        sendString();
    }

    public void startTransaction(TransactionObject transObj) {

        Log.d(TAG, "startTransaction() is called");
        this.transactionObject = transObj;
        // When not logged in, the request is stored but not sent; the caller must call again after
        // message 0. For example, a first call triggers login, and a second call with amount 500
        // sends the request.
        if (isLogin == false) {
            logging();
            handler.sendMessage(handler.obtainMessage(1));
        } else if (transObj != null && transObj.getAmount() != 0) {
            Log.d(TAG, "transactionObject !=  null");
            TransactionRequest transactionRequest = new TransactionRequest(
                    transactionObject.getTransactionType(),
                    transactionObject.getAmount(),
                    transactionObject.getCurrency(),
                    false,
                    Long.toString(System.currentTimeMillis()));

            transactionRequest.setPrintAcceptedMerchantTicket(true);
            transactionRequest.setPrintRefusedMerchantTicket(true);
            Log.d(TAG, "client startTransaction() is called");
            client.startTransaction(transactionRequest);
            Log.d(TAG, "client startTransaction() is finished");
        }
    }

    public void deconnect() {
        if (client != null) {
            // The receiver was registered only after the client was created, so the client null
            // check also guards this unregister call.
            ctx.unregisterReceiver(broadcastCredit);
            ((AllPosClient) client).shutdown();
        }
    }

    //Method to send command to display UI
    private void sendString() {
        // The client is asked to show the last text from dataToScreen for up to 30000 ms.
        client.startUIRequest(new UIRequest(ActionType.MESSAGE, chaine, 30000, MessageCode.UNKNOWN));
    }

    @Override
    public String postUIRequest(final UIRequest uiRequest) {

        if (handler != null) {
            if (uiRequest.getActionType() == ActionType.QUESTION) {

                Bundle b = new Bundle();

                long timer = uiRequest.getTimeoutMs();
                b.putString("msg", uiRequest.getMessage());
                b.putStringArray("libelle", uiRequest.getLabelList());

                synchronized (this) {
                    // Resetting before message 5 keeps an earlier answer from ending this wait at
                    // once.
                    toExitPostUiRequest = false;
                    toReturnPostUiRequest = "";
                }
                handler.sendMessage(handler.obtainMessage(5, b));

                synchronized (this) {
                    while (toExitPostUiRequest == false) {
                        try {
                            // wait returns on notifyAll, on timeout or spuriously. In each case
                            // message 6 is sent and the flag is set, so the loop body runs once. A
                            // timeout of 0 waits with no limit.
                            this.wait(timer);
                            handler.sendMessage(handler.obtainMessage(6, b));
                            toExitPostUiRequest = true;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.e(TAG, "while in exit : " + toExitPostUiRequest);
                    }
                }
                Log.e(TAG, "while after exit  : " + toExitPostUiRequest);
                Log.e(TAG, "while : return : " + toReturnPostUiRequest);
                toExitPostUiRequest = false;

                // Stays empty if the wait ended by timeout with no answer.
                return toReturnPostUiRequest;
            } else {
                handler.sendMessage(handler.obtainMessage(4, uiRequest.getMessage()));
            }
        }
        // Non-question requests, and every request when handler is null, return the message text
        // unchanged.
        return uiRequest.getMessage();
    }

    @Override
    public void loginEnded(final LoginResponse loginResponse) {

        if (loginResponse.getGlobalStatus() == GlobalStatus.SUCCESS) {
            Log.i(TAG, handler.toString());
            isLogin = true;
            handler.sendMessage(handler.obtainMessage(0));
        } else {
            isLogin = false;
            handler.sendMessage(handler.obtainMessage(1));
        }

    }

    @Override
    public void getTerminalInformationEnded(TerminalInformation terminalInformation) {

    }

    @Override
    public void transactionEnded(final TransactionResponse tr) {

        if (tr != null) {

            Log.d(TAG, "getAmount " + String.valueOf(tr.getAmount()));

            // Clears any answer left over from a prompt in this transaction.
            toReturnPostUiRequest = "";

            // Both outcomes carry the customer and merchant tickets; only the message code, 2 or
            // 3, differs.
            if(tr.getGlobalStatus() == GlobalStatus.SUCCESS){
                Message messageSuccess = handler.obtainMessage(2);
                messageSuccess.obj = new ReceiptResponse(tr.getCustomerTicket(), tr.getMerchantTicket());
                handler.sendMessage(messageSuccess);

            }else{
                Message messageFaills = handler.obtainMessage(3);
                messageFaills.obj = new ReceiptResponse(tr.getCustomerTicket(), tr.getMerchantTicket());
                handler.sendMessage(messageFaills);
            }
        }
    }

    @Override
    public void fetchLocalTransactionListEnded(int i) {

    }
}
