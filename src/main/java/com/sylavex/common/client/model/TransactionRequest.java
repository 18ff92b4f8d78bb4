package com.sylavex.common.client.model;

import java.util.Map;

/**
 * A card transaction to run on the terminal; the amount is in minor units.
 */
public class TransactionRequest extends SylavexRequest {
    private final TransactionType transactionType;
    private final long amount;
    private final Currency currency;
    private final boolean forceOnline;
    private final String merchantTransactionId;
    private String refMerchantTransactionId;
    private String privateData;
    private String lastDueDate;
    private String reservationId;
    private boolean printAcceptedMerchantTicket;
    private boolean printRefusedMerchantTicket;
    public Map<String, String> requestOptions;

    public TransactionRequest(TransactionType transactionType, long amount, Currency currency, boolean forceOnline, String merchantTransactionId) {
        this.transactionType = transactionType;
        this.amount = amount;
        this.currency = currency;
        this.forceOnline = forceOnline;
        this.merchantTransactionId = merchantTransactionId;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public long getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getMerchantTransactionId() {
        return merchantTransactionId;
    }

    public String getRefMerchantTransactionId() {
        return refMerchantTransactionId;
    }

    public void setRefMerchantTransactionId(String refMerchantTransactionId) {
        this.refMerchantTransactionId = refMerchantTransactionId;
    }

    public String getPrivateData() {
        return privateData;
    }

    public void setPrivateData(String privateData) {
        this.privateData = privateData;
    }

    public String getLastDueDate() {
        return lastDueDate;
    }

    public void setLastDueDate(String lastDueDate) {
        this.lastDueDate = lastDueDate;
    }

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public boolean isPrintAcceptedMerchantTicket() {
        return printAcceptedMerchantTicket;
    }

    public void setPrintAcceptedMerchantTicket(boolean print) {
        this.printAcceptedMerchantTicket = print;
    }

    public boolean isPrintRefusedMerchantTicket() {
        return printRefusedMerchantTicket;
    }

    public void setPrintRefusedMerchantTicket(boolean print) {
        this.printRefusedMerchantTicket = print;
    }
}
