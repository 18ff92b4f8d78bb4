package com.sylavex;

import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.util.List;
import java.util.Map;

/**
 * What a transaction carries from its request to its response: the amounts and references asked, the
 * server's messages along the way, and the result, card data and tickets that come back.
 */
public final class TransactionContext {
    /** Version of this client (1.0 in BCD, hex text), sent in the app tags. */
    public static final String APP_VERSION = "0100";

    // asked
    public int transactionType;
    /**
     * One-based index into the message types; getMessageType is called with it minus one.
     */
    public int messageTypeIndex;
    public long amount;
    public int currencyFraction;
    public String currencyAlpha;
    /**
     * Set only by the full constructor; the no-argument one leaves it 0.
     */
    private int currencyCode;
    public String merchantTransactionId;
    public String refMerchantTransactionId;
    public Map<String, String> requestOptions;
    public String privateData;
    public String lastDueDate;
    public String reservationId;
    public int requestType;
    public int paymentType;
    public MerchantConfig merchantConfig;
    public String notificationContact;
    public int notificationType;

    // messages
    public XPDEResponse xpdeResponse;
    public XPDEResponse initialResponse;
    public XPDEResponse intermediateResponse;
    public XPDEResponse authorizationResponse;
    public XPDERequest authorizationRequest;
    public XPDERequest completionRequest;
    public String authorizationAppTags;
    public String completionAppTags;
    public String completionExtraAppTags;
    public String completionTrailingAppTags;
    public TlvList nestedAppTags;

    // result
    public String globalStatus;
    /**
     * Null until set; TransactionContext never fills it itself.
     */
    private List<Integer> extendedResultList;
    public String transactionDateTime;
    public String customerTicket;
    public String merchantTicket;
    public String handwrittenTicket;
    public String refundTicket;
    public String refundHandwrittenTicket;
    public ByteValue authorizationNumber;
    public ByteValue transactionIdentifier;
    public String applicationMessage;
    public String cardScheme;
    public String maskedPan;
    public String cardExpiryDate;
    public String applicationId;
    public String merchantReference;
    public String acquirerId;
    public String cardToken;
    public EntryModeEnumeration entryMode;
    private CardOptions cardOptions;

    /**
     * Leaves every field null or zero.
     */
    public TransactionContext() {
    }

    public TransactionContext(int transactionType, long amount, int currencyFraction, String currencyAlpha, int currencyCode,
                              String merchantTransactionId, String refMerchantTransactionId, Map<String, String> requestOptions,
                              String privateData, String lastDueDate) {
        this.transactionType = transactionType;
        // Starts equal to transactionType. For example, type 1 selects "Debit".
        this.messageTypeIndex = transactionType;
        this.amount = amount;
        this.currencyFraction = currencyFraction;
        this.currencyAlpha = currencyAlpha;
        this.currencyCode = currencyCode;
        this.merchantTransactionId = merchantTransactionId;
        this.refMerchantTransactionId = refMerchantTransactionId;
        this.requestOptions = requestOptions;
        this.privateData = privateData;
        this.lastDueDate = lastDueDate;
    }

    public String getAppVersion() {
        return APP_VERSION;
    }

    public int getCurrencyCode() {
        return currencyCode;
    }

    public List<Integer> getExtendedResultList() {
        return extendedResultList;
    }

    public void setExtendedResultList(List<Integer> extendedResultList) {
        this.extendedResultList = extendedResultList;
    }

    public CardOptions getCardOptions() {
        return cardOptions;
    }
}
