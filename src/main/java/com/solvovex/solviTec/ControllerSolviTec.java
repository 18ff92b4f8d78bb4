/*
 * Builds text requests and runs each one on its own new RunnableSocketSolviTec thread, which
 * reports back through a Handler wrapping the caller's HandlerSolviTec. Construction sends a
 * connection test straight away. sendTransaction keeps the transaction, and sendRequest keeps the
 * latest runnable, so cancelTranasaction can flag that runnable while it polls.
 */
package com.solvovex.solviTec;

import android.content.Context;
import android.os.Handler;

public class ControllerSolviTec {
    private final String TAG = "ControllerSolviTec";
    public enum TypeRequest {
        CONNECT,
        STATE_TICKET,
        TRANSACTION
    }
    private final String ip;
    private final int port;
    private final Handler callback;
    private Thread thread;
    private RunnableSocketSolviTec runnable;
    private TransactionParametersSolviTec parametersTransaction;
    private Context ctx;

    public ControllerSolviTec(Context ctx, String ip, int port, HandlerSolviTec callback) {
        this.ctx = ctx;
        this.ip = ip;
        this.port = port;
        // Handler(Callback) binds to the current thread's Looper, so worker results are delivered
        // on the constructing thread, which must have one.
        this.callback = new Handler(callback);
        this.thread = null;
        testConnection();
    }

    private void sendRequest(TypeRequest typeRequest, String request, TransactionParametersSolviTec transaction) {
        runnable = new RunnableSocketSolviTec(ctx, ip, port, callback);
        runnable.setRequest(typeRequest, request, transaction);
        thread = new Thread(runnable);
        thread.start();
    }
    public void testConnection() {
        sendRequest(TypeRequest.CONNECT, "S|1", null);
    }
    public void sendTransaction(TransactionParametersSolviTec transaction) {
        // For id AB12C3 and amount 2.5 this gives C|AB12C3|250.
        String request = "C|" + transaction.getIdTransaction() + "|" + transaction.getAmountInCentimes();
        parametersTransaction = transaction;
        sendRequest(TypeRequest.TRANSACTION, request, transaction);
    }
    public void cancelTranasaction() {
        // Acts only after a transaction with a positive centime amount was sent, and it flags only
        // the most recently started runnable.
        if(thread != null && parametersTransaction != null) {
            if(parametersTransaction.getAmountInCentimes() > 0) {
                runnable.toCancel();
            }
        }
    }
}
