package com.solralio.commerce.payment.reports;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.solralio.commerce.Status;

/*
 * <p>The front facing class that provides report operations on the payment service.</p>
 *
 * <p>Calls are forwarded to the report manager proxy; communication failures are
 * returned as error {@link ReconciliationEvent} objects.</p>
 */
public class ReportManager implements IReportManager {

    /**
     * Capability constant for querying if the terminal can perform a close period.
     * @see #isCapable(String)
     */
    public static final String CLOSE_PERIOD_CAPABILITY
            = "CLOSE_PERIOD_CAPABILITY";
    /**
     * Capability constant for querying if the terminal can perform a terminal reconciliation.
     * @see #isCapable(String)
     */
    public static final String TERMINAL_RECONCILIATION_CAPABILITY
            = "TERMINAL_RECONCILIATION_CAPABILITY";
    /**
     * Capability constant for querying if the terminal can perform acquirer reconciliation.
     * @see #isCapable(String)
     */
    public static final String ACQUIRER_RECONCILIATION_CAPABILITY
            = "ACQUIRER_RECONCILIATION_CAPABILITY";
    /**
     * Capability constant for querying if the terminal can perform a transaction query.
     * @see #isCapable(String)
     */
    public static final String TRANSACTION_QUERY_CAPABILITY
            = "TRANSACTION_QUERY_CAPABILITY";
    /**
     * Capability constant for querying if the terminal can report a previous reconciliation.
     * @see #isCapable(String)
     */
    public static final String PREVIOUS_RECONCILIATION_CAPABILITY 
   		 = "PREVIOUS_RECONCILIATION_CAPABILITY";

    /*The tag associated with messages logged by this class.*/
    private static final String TAG = "ReportManager";
    
    /*The proxy that forwards the calls to the service.*/
    private final IReportManager mProxy;
    
    /**
     * Constructs a new report manager.
     * @param proxy Proxy for the report manager stub.
     * @hide
     */
    public ReportManager(IReportManager proxy) {
        this.mProxy = proxy;
    }
    
    /**
     * Call to determine if a specific query is capable of being performed on this platform.
     * @param query The query to perform. Should be one of the public query constants defined in this class.
     * @return True, if {@code query} is capable; false, otherwise.
     */
    @Override
    public boolean isCapable(String query) {
        // The query value is added to the logged name, so log lines and any failure message show
        // which capability was asked for.
        String nameOfMethod = "isCapable(" + query + ")";
        logStart(nameOfMethod);
        try  {
            return mProxy.isCapable(query);
        }
        catch (RemoteException ex) {
            generalErrorEvent(nameOfMethod, ex);
            // After a communication failure the capability is reported as unsupported rather than
            // thrown, and the error is only logged.
            return false;
        }
    }
    
    /**
     * Call to close a period.
     * This call does not perform reconciliation.
     * @return a {@link Status} object created by the payment application to the result of the call.
     */
    @Override
    public Status closePeriod() {
        String nameOfMethod = "closePeriod";
        logStart(nameOfMethod);
        try {
            return mProxy.closePeriod();
        }
        catch (RemoteException ex) {
            // RemoteException is not passed to the caller. It becomes an error ReconciliationEvent
            // with code -1, so callers always get a Status back after a communication failure.
            return generalErrorEvent(nameOfMethod, ex);
        }
    }
    
    /**
     * Call to close a period and reconcile transactions.
     * @return a {@link Status} object created by the payment application to the result of the call.
     */
    public Status closePeriodAndReconcile() {
        // Passing null selects the default population, per the interface contract.
        return closePeriodAndReconcile(null);
    }
    
    /**
     * Call to close a period and reconcile transactions.
     * @param populations An optional array containing one or more of the {@code COMM_POPULATION_}
     *                    field constants defined in the {@code Payment} class.<br>
     *                    Each element in this parameter indicates a host to which the reconciliation
     *                    message will be sent.<br>
     *                    {@code null} indicates that the {@code COMM_POPULATION_DEFAULT} will be used.
     * @return a {@link Status} object created by the payment application to the result of the call.
     */
    @Override
    public Status closePeriodAndReconcile(int[] populations) {
        String nameOfMethod = "closePeriodAndReconcile";
        logStart(nameOfMethod);
        try {
            return mProxy.closePeriodAndReconcile(populations);
        }
        catch (RemoteException ex) {
            return generalErrorEvent(nameOfMethod, ex);
        }
    }
    
    /**
     * Call to reconcile transactions with acquirer without closing a period.
     * @return a {@link Status} object created by the payment application to the result of the call.
     */
    public Status reconcileWithAcquirer() {
        return reconcileWithAcquirer(null);
    }
    
    /**
     * Call to reconcile transactions with acquirer without closing a period.
     * @param populations An optional array containing one or more of the {@code COMM_POPULATION_}
     *                    field constants defined in the {@code Payment} class.<br>
     *                    Each element in this parameter indicates a host to which the reconciliation
     *                    message will be sent.<br>
     *                    {@code null} indicates that the {@code COMM_POPULATION_DEFAULT} will be used.
     * @return a {@link Status} object created by the payment application to the result of the call.
     */
    @Override
    public Status reconcileWithAcquirer(int[] populations) {
        String nameOfMethod = "reconcileWithAcquirer";
        logStart(nameOfMethod);
        try {
            return mProxy.reconcileWithAcquirer(populations);
        }
        catch (RemoteException ex) {
            return generalErrorEvent(nameOfMethod, ex);
        }
    }
    
    /**
     * Call to get status and report previous transaction reconciliation while in-progress.
     * @param reconciliationId unique id to trigger status update.
     * @return a {@link Status} object created by the payment application to the result of the call.
     */
    @Override
    public Status getPreviousReconciliation(String reconciliationId) {
        String nameOfMethod = "getPreviousReconciliation(" + reconciliationId + ")";
        logStart(nameOfMethod);
        try {
            return mProxy.getPreviousReconciliation(reconciliationId);
        }
        catch (RemoteException ex) {
            return generalErrorEvent(nameOfMethod, ex);
        }
    }

    /**
     * Perform a query on the transactions.
     * @return a {@link Status} object created by the payment application to the result of the call.
     */
    @Override
    public Status queryTransactions(TransactionQuery query) {
        // query.getQueryId() is called without a null check, so a null query throws
        // NullPointerException here before any remote call is made.
        String nameOfMethod= "queryTransactions(" + query.getQueryId() + ")";
        logStart(nameOfMethod);
        try {
            return mProxy.queryTransactions(query);
        }
        catch (RemoteException ex) {
            return generalErrorEvent(nameOfMethod, ex);
        }
    }

    @Override
    public IBinder asBinder() {
        // This returns the proxy's binder, not a binder for this wrapper object.
        return this.mProxy.asBinder();
    }
    
    /**
     * Logs an SDK method call.
     * @param method The name of the method being started.
     */
    private static void logStart(String method) {
        Log.i(TAG, "SDK VFITS " + method + ".");
    }

    /**
     * Creates an event with an error status.
     * @param message The error message to use.
     * @return An event with an error status and message.
     */
    private static ReconciliationEvent generalErrorEvent(String message) {
        // The reconciliation id is null because no remote reconciliation was started. Code -1
        // marks a locally created error.
        return new ReconciliationEvent(-1, message, null);
    }
    
    /**
     * Creates an event with an error status and specific exception information.
     * @param method The related payment service method.
     * @param ex The exception that failed.
     * @return An event with an error status and message.
     */
    private static ReconciliationEvent generalErrorEvent(String method,
                                                   Exception ex) {
        // Example: "closePeriod failed. " followed by the exception's message. The message text is
        // null if the exception had none.
        String errorMsg = method + " failed. " + ex.getMessage();
        Log.w(TAG, "SDK VFITS " + errorMsg);
        return generalErrorEvent(errorMsg);
    }
}
