// Stand-in for the payment service of the Axium terminal (a device; its system app binds it as
// com.alnolix.service/.TransactionService2). A transaction is accepted when its amount is
// positive and its type a sale (0) or a refund (32); the done listener then gets, shortly after, an approved
// result carrying the amounts and currency asked for. Anything else is refused at start. Other
// calls answer that the service has nothing to offer.
package com.alnolix.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.alnolix.sdk.internal.ServiceResult;
import com.alnolix.sdk.transaction.CustomProcessingListener;
import com.alnolix.sdk.transaction.TransactionDoneListener;
import com.alnolix.sdk.transaction.TransactionInterface;
import com.alnolix.sdk.transaction.data.RecoveryInputData;
import com.alnolix.sdk.transaction.data.ReprintInputData;
import com.alnolix.sdk.transaction.data.TransactionInputData;
import com.alnolix.sdk.transaction.data.TransactionRequest;
import com.alnolix.sdk.transaction.data.TransactionResult;
import com.alnolix.sdk.transaction.data.TransactionStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TransactionService2 extends Service {

    private final List<TransactionDoneListener> listeners = new ArrayList<>();
    private int transactionId = 0;

    private final TransactionInterface.Stub binder = new TransactionInterface.Stub() {
        @Override public void registerTransactionDoneListener(TransactionDoneListener listener) { listeners.add(listener); }
        @Override public void unregisterTransactionDoneListener(TransactionDoneListener listener) { listeners.remove(listener); }
        @Override public void setCustomProcessingListener(CustomProcessingListener listener) { }
        @Override public ServiceResult getAvailableCurrencies() { return new ServiceResult<>(new ArrayList<>()); }
        @Override public ServiceResult getAvailableTransactionTypes() { return new ServiceResult<>(new ArrayList<>()); }
        @Override public ServiceResult getAvailableTransactionTypeList() { return new ServiceResult<>(new ArrayList<>()); }
        @Override public ServiceResult getAvailablePaymentMeans() { return new ServiceResult<>(new ArrayList<>()); }
        @Override public ServiceResult getAvailablePaymentMeansList() { return new ServiceResult<>(new ArrayList<>()); }
        @Override public ServiceResult getMerchantsList() { return new ServiceResult<>(new ArrayList<>()); }
        @Override public ServiceResult getAcquirersList() { return new ServiceResult<>(new ArrayList<>()); }
        @Override public ServiceResult reprint(ReprintInputData reprintInputData) { return new ServiceResult<>(-1, "Nothing to reprint"); }
        @Override public ServiceResult abortOngoingTransaction() { return new ServiceResult<>(false); }
        @Override public ServiceResult recover(RecoveryInputData recoveryInputData) { return new ServiceResult<>(-1, "Nothing to recover"); }
        @Override public ServiceResult setVisualImpairmentMode(Boolean enable) { return null; }
        @Override public ServiceResult getVisualImpairmentMode() { return null; }

        @Override
        public ServiceResult start(TransactionInputData data) {
            int type = data.getTransactionType();
            boolean accepted = data.getAmount().signum() > 0 && (type == 0 || type == 32);
            if (!accepted) {
                return new ServiceResult<>(TransactionRequest.create(TransactionStatus.TXN_STATUS_INVALID_INPUT_DATA));
            }
            TransactionResult result = TransactionResult.builder()
                    .setStatus(TransactionStatus.TXN_STATUS_TXN_APPROVED)
                    .setAmount(data.getAmount())
                    .setAuthorizedAmount(data.getAmount())
                    .setTipAmount(data.getTipAmount() == null ? BigDecimal.ZERO : data.getTipAmount())
                    .setCurrency(data.getCurrency())
                    .setTransactionId(String.valueOf(++transactionId))
                    .build();
            // the card is presented while the request is already accepted
            new Thread(() -> {
                try {
                    Thread.sleep(100);
                    for (TransactionDoneListener listener : new ArrayList<>(listeners)) {
                        listener.onTransactionDone(result);
                    }
                } catch (InterruptedException | RemoteException e) {
                    Thread.currentThread().interrupt();
                }
            }).start();
            return new ServiceResult<>(TransactionRequest.create(TransactionStatus.TXN_STATUS_OK));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
