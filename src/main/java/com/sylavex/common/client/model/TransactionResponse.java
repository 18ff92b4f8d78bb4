package com.sylavex.common.client.model;

import java.util.List;

/**
 * Outcome of a card transaction, with its tickets; amounts are in minor units.
 */
public class TransactionResponse extends SylavexResponse {
    private final String merchantTransactionId;
    private final String transactionDateTime;
    private final String customerTicket;
    private final String handwrittenTicket;
    private final String refundTicket;
    private final String refundHandwrittenTicket;
    private final String cardScheme;
    private final String maskedPan;
    private final String cardExpiryDate;
    private final String applicationId;
    private final String terminalId;
    private final boolean signatureRequired;
    private final int installmentCount;
    /**
     * Kept as the int code rather than a TransactionType; DEBIT's code is 1.
     */
    private final int transactionType;
    private final int currencyCode;
    private final String merchantReference;
    private final String merchantTicket;
    private final String acquirerId;
    private final String loyaltyData;
    /**
     * Boxed, so it may be null as well as true or false, unlike signatureRequired.
     */
    private final Boolean testCard;
    private final String cardToken;
    private final String privateData;
    private final String reservationId;
    private final String lastDueDate;
    /**
     * amount and entryMode are the only mutable fields. Both are 0 until set after construction.
     */
    private long amount;
    private int entryMode;

    /**
     * Arguments must follow this exact order. Many neighbours are Strings, so a swap still
     * compiles and silently mislabels data.
     */
    public TransactionResponse(String globalStatus, List<Integer> extendedResultList, String merchantTransactionId,
                               String transactionDateTime, String customerTicket, String handwrittenTicket,
                               String refundTicket, String refundHandwrittenTicket, String cardScheme, String maskedPan,
                               String cardExpiryDate, String applicationId, String terminalId, boolean signatureRequired,
                               int installmentCount, int transactionType, int currencyCode, String merchantReference,
                               String merchantTicket, String acquirerId, String loyaltyData, Boolean testCard,
                               String cardToken, String privateData, String reservationId, String lastDueDate) {
        super(globalStatus, extendedResultList);
        this.merchantTransactionId = merchantTransactionId;
        this.transactionDateTime = transactionDateTime;
        this.customerTicket = customerTicket;
        this.handwrittenTicket = handwrittenTicket;
        this.refundTicket = refundTicket;
        this.refundHandwrittenTicket = refundHandwrittenTicket;
        this.cardScheme = cardScheme;
        this.maskedPan = maskedPan;
        this.cardExpiryDate = cardExpiryDate;
        this.applicationId = applicationId;
        this.terminalId = terminalId;
        this.signatureRequired = signatureRequired;
        this.installmentCount = installmentCount;
        this.transactionType = transactionType;
        this.currencyCode = currencyCode;
        this.merchantReference = merchantReference;
        this.merchantTicket = merchantTicket;
        this.acquirerId = acquirerId;
        this.loyaltyData = loyaltyData;
        this.testCard = testCard;
        this.cardToken = cardToken;
        this.privateData = privateData;
        this.reservationId = reservationId;
        this.lastDueDate = lastDueDate;
    }

    public String getCustomerTicket() {
        return customerTicket;
    }

    public String getMerchantTicket() {
        return merchantTicket;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getEntryMode() {
        return entryMode;
    }

    public void setEntryMode(int entryMode) {
        this.entryMode = entryMode;
    }

    @Override
    public String toString() {
        // Only status, codes, type, amount, currency and id are printed. No ticket, card or token
        // data goes into the text.
        return "TransactionResponse{" + getGlobalStatus() + " " + getExtendedResultList() + " type=" + transactionType
                + " amount=" + amount + " currency=" + currencyCode + " id=" + merchantTransactionId + "}";
    }
}
