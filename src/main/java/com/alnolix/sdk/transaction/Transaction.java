/*
 * A client-side facade over a remote transaction service, kept as one process-wide instance. When
 * the connection base class reports the service ready, it wraps the binder and registers two local
 * callback stubs. Each query then calls the remote method and unwraps its ServiceResult, turning
 * RemoteException into the SDK exception. Results of finished transactions fan out to every
 * registered app listener. An accepted start sets a flag and the done callback clears it, so
 * unbinding can report an internal-error result if a transaction was still open.
 */
package com.alnolix.sdk.transaction;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;
import com.alnolix.sdk.exceptions.UnavailableApiException;
import com.alnolix.sdk.internal.ServiceResult;
import com.alnolix.sdk.transaction.data.AcquirerResponseData;
import com.alnolix.sdk.transaction.data.Currency;
import com.alnolix.sdk.transaction.data.CustomProcessingData;
import com.alnolix.sdk.transaction.data.Merchant;
import com.alnolix.sdk.transaction.data.PaymentMean;
import com.alnolix.sdk.transaction.data.RecoveryInputData;
import com.alnolix.sdk.transaction.data.ReprintInputData;
import com.alnolix.sdk.transaction.data.TransactionInputData;
import com.alnolix.sdk.transaction.data.TransactionRequest;
import com.alnolix.sdk.transaction.data.TransactionResult;
import com.alnolix.sdk.transaction.data.TransactionStatus;
import com.alnolix.sdk.transaction.data.TransactionType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class Transaction extends ServiceConnector implements ITransaction {

    private static final String TAG = "Transaction";
    private static ITransaction instance;
    private TransactionInterface binder;
    /**
     * Copy-on-write iteration lets the binder thread deliver results while app threads add or
     * remove listeners, without a concurrent modification failure.
     */
    private final List<ITransactionDoneListener> transactionListenerList = new CopyOnWriteArrayList<>();
    private ICustomProcessingListener iCustomProcessingListener = null;

    /**
     * True between an accepted start() and the next done callback or unbind. It is atomic because
     * those run on different threads.
     */
    private final AtomicBoolean transactionOngoing = new AtomicBoolean(false);

    private final TransactionDoneListener transactionDoneListener = new TransactionDoneListener.Stub() {
        @Override
        public void onTransactionDone(TransactionResult ingenico_transactionResult) {
            Log.d(TAG, "onTransactionDone: " + ingenico_transactionResult);
            // Listeners run in registration order on the delivering binder thread, before the
            // ongoing flag is cleared.
            for (ITransactionDoneListener tdl : transactionListenerList) {
                tdl.onTransactionDone(ingenico_transactionResult);
            }
            transactionOngoing.set(false);
        }
    };

    private final CustomProcessingListener customProcessingListener = new CustomProcessingListener.Stub() {
        @Override
        public ServiceResult onCustomProcessing(CustomProcessingData in) {
            // The app listener's int code is wrapped into a ServiceResult. With no listener set,
            // the service gets a fixed error code and message instead.
            if (iCustomProcessingListener != null)
                return new ServiceResult(iCustomProcessingListener.onCustomProcessing(in));
            else return new ServiceResult(-1000000, "No listener set");
        }
    };

    private Transaction(Context context) {
        super(context);
    }

    /**
     * The first caller's context is kept, and later calls return the same object whatever context
     * they pass.
     */
    public static ITransaction getInstance(Context context) {
        if (instance == null) {
            instance = new Transaction(context);
        }
        return instance;
    }

    @Override
    protected void onServiceReady(IBinder service) {
        binder = TransactionInterface.Stub.asInterface(service);
        try {
            // Registration happens on every service-ready event, so a reconnect attaches both
            // callbacks to the new binder.
            binder.registerTransactionDoneListener(transactionDoneListener);
            binder.setCustomProcessingListener(customProcessingListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error registering listener for onTransactionDone", e);
        }
    }

    @Override
    protected void onServiceUnbinded() {

        try {
            binder.unregisterTransactionDoneListener(transactionDoneListener);
            binder.setCustomProcessingListener(null);
        } catch (RemoteException e) {
            Log.e(TAG, "Error unregistering listeners for Transaction", e);
        }
        // If the service goes away after an accepted start but before its done callback, listeners
        // would never hear back. So a result carrying only an internal-error status is delivered
        // and the flag is reset.
        if (transactionOngoing.get()) {
            TransactionResult ingenico_transactionResult = TransactionResult.builder()
                    .setStatus(TransactionStatus.TXN_STATUS_INTERNAL_ERROR).build();
            for (ITransactionDoneListener tdl : transactionListenerList) {
                tdl.onTransactionDone(ingenico_transactionResult);
            }
            transactionOngoing.set(false);
        }
        // Cleared last so the unregister calls above can still use the old binder.
        binder = null;
    }

    @Override
    protected String getServiceName() {
        return "TransactionService2";
    }

    @Override
    public List<Currency> getAvailableCurrencies() throws IngenicoException {
        // binder is null until onServiceReady and after unbinding, so each remote call first runs
        // the readiness check.
        ensureServiceIsReady();
        try {
            // The cast assumes the service put a list of currencies in the result content.
            return (List<Currency>) binder.getAvailableCurrencies().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "getAvailableCurrencies() failed", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public List<Integer> getAvailableTransactionTypes() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return (List<Integer>) binder.getAvailableTransactionTypes().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "getAvailableTransactionTypes() failed", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public List<TransactionType> getAvailableTransactionTypeList() throws IngenicoException {
        ensureServiceIsReady();
        try {
            ServiceResult serviceResult = binder.getAvailableTransactionTypeList();
            // A null result is reported as an unavailable API instead of being dereferenced, which
            // lets callers tell an unsupported service apart from a remote failure.
            if (serviceResult == null) {
                throw new UnavailableApiException("getAvailableTransactionTypeList is unavailable");
            }
            return (List<TransactionType>) serviceResult.getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "getAvailableTransactionTypeList() failed", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public List<Integer> getAvailablePaymentMeans() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return (List<Integer>) binder.getAvailablePaymentMeans().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "getAvailablePaymentMeans() failed", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public List<PaymentMean> getAvailablePaymentMeansList() throws IngenicoException {
        ensureServiceIsReady();
        try {
            ServiceResult serviceResult = binder.getAvailablePaymentMeansList();
            if (serviceResult == null) {
                throw new UnavailableApiException("getAvailablePaymentMeansList is unavailable");
            }
            return (List<PaymentMean>) serviceResult.getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "getAvailablePaymentMeansList() failed", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public List<Merchant> getMerchantsList() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return (List<Merchant>) binder.getMerchantsList().getContentOrException();
        } catch (RemoteException e) {
            // Unlike the queries above, this failure is rethrown without being logged.
            throw new IngenicoException(e);
        }
    }

    @Override
    public List<AcquirerResponseData> getAcquirersList() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return (List<AcquirerResponseData>) binder.getAcquirersList().getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public TransactionResult reprint(ReprintInputData ingenico_reprintInputData) throws IngenicoException {
        ensureServiceIsReady();
        try {
            return (TransactionResult) binder.reprint(ingenico_reprintInputData).getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public boolean abortOngoingTransaction() throws IngenicoException {
        ensureServiceIsReady();
        try {
            // The content is unboxed to a primitive boolean, so the service must have stored a
            // Boolean.
            return (boolean) binder.abortOngoingTransaction().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "abortOngoingTransaction() failed", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public TransactionRequest start(TransactionInputData ingenico_transactionInputData) throws IngenicoException {
        ensureServiceIsReady();
        try {
            TransactionRequest ingenico_transactionRequest = (TransactionRequest) binder.start(ingenico_transactionInputData).getContentOrException();
            // Only an accepted request marks a transaction as ongoing, and a refused one leaves
            // the flag as it was.
            if (ingenico_transactionRequest.isRequestAccepted()) transactionOngoing.set(true);
            return ingenico_transactionRequest;
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public TransactionResult recover(RecoveryInputData ingenico_recoveryInputData) throws IngenicoException {
        ensureServiceIsReady();
        try {
            return (TransactionResult) binder.recover(ingenico_recoveryInputData).getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void setVisualImpairmentMode(Boolean enable) throws IngenicoException {
        ensureServiceIsReady();
        try {
            ServiceResult serviceResult = binder.setVisualImpairmentMode(enable);
            // Success needs a non-null result whose content, read as a long, is 0. A null result
            // or any other value, for example 1, throws UnavailableApiException.
            if (serviceResult != null && (long) serviceResult.getContentOrException() == 0)
                return;
            else
                throw new UnavailableApiException("setVisualImpairmentMode is unavailable");
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public Boolean getVisualImpairmentMode() throws IngenicoException {
        ensureServiceIsReady();
        try {
            ServiceResult serviceResult = binder.getVisualImpairmentMode();
            if (serviceResult != null) {
                return (Boolean) serviceResult.getContentOrException();
            } else {
                throw new UnavailableApiException("getVisualImpairmentMode is unavailable");
            }

        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void registerTransactionDoneListener(ITransactionDoneListener tdl) {
        // The contains check keeps a listener from being added twice, so it is called once per
        // result.
        if (!transactionListenerList.contains(tdl)) {
            transactionListenerList.add(tdl);
        }
    }

    @Override
    public void unregisterTransactionDoneListener(ITransactionDoneListener tdl) {
        transactionListenerList.remove(tdl);
    }

    @Override
    public void setCustomProcessingListener(ICustomProcessingListener iCustomProcessingListener) {
        Log.d(TAG, "setCustomProcessingListener");
        // Replaces any previous listener. Null makes later requests get the no-listener error
        // result.
        this.iCustomProcessingListener = iCustomProcessingListener;
    }
}
