package com.sylavex.common.client.controller;

import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.GetDataRequest;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.NotificationRequest;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;

import java.util.ArrayList;
import java.util.List;

/**
 * The Nepting payment client as the point of sale sees it: every request is queued and its end comes back
 * through the UI callback.
 */
public abstract class NepClient {

    /**
     * Subclasses set this; each request's end is delivered through it.
     */
    protected UICallback uiCallback;

    public abstract void login(LoginRequest request);

    public abstract void startTransaction(TransactionRequest request);

    /** Shows a message on the terminal. */
    public abstract void startUIRequest(UIRequest request);

    /**
     * This answers at once, unlike the queued requests.
     */
    public abstract List<String> getPairedDevices();

    public abstract void getReconciliation(GetDataRequest request);

    public abstract void getReconciliationList(GetDataRequest request);

    public abstract void getTransaction(GetDataRequest request);

    public abstract void getTransactionList(GetDataRequest request);

    public abstract void sendNotification(NotificationRequest request);

    /**
     * The result is returned directly rather than through the callback.
     */
    public abstract boolean sendPrintCommand(String printerName, String commandCode);

    /** A failed transaction with one extended result code. */
    protected final TransactionResponse buildErrorResponse(int extendedResult) {
        // Capacity 1, because the list only ever holds this one code.
        List<Integer> extendedResultList = new ArrayList<>(1);
        extendedResultList.add(extendedResult);
        // Every other field is null, false or 0, and amount and entry mode stay 0. The status is
        // mapped by GlobalStatus.fromValue.
        return new TransactionResponse(ResultEnumeration.ERROR.value, extendedResultList, null, null, null, null, null,
                null, null, null, null, null, null, false, 0, 0, 0, null, null, null, null, null, null, null, null, null);
    }
}
