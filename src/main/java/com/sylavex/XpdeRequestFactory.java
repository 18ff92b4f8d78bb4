package com.sylavex;

import com.sylavex.common.nepsa.xml.simplexml.xpde.AmountData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Property;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the XPDE requests that the client sends to the Nepting server itself, and reads the status of
 * the responses. Each request carries one transaction data whose user holds the login, the token and
 * the named parameters of the request.
 */
public final class XpdeRequestFactory {

    /** Message types, by one-based transaction type. */
    private static final String[] MESSAGE_TYPES = {"Debit", "Refund", "Cancellation", "PreAuthorization",
            "Completion", "Duplicate", "Reconciliation", "ClosingPayment"};

    /**
     * Mutable and shared by everyone who reads it.
     */
    public static PrintControl defaultPrintControl = PrintControl.CRLF;

    private XpdeRequestFactory() {
    }

    public static String getMessageType(int index) {
        // Zero-based: from 0 ("Debit") to 7 ("ClosingPayment"); any other index throws
        // ArrayIndexOutOfBoundsException.
        return MESSAGE_TYPES[index];
    }

    public static XPDERequest buildLoginRequest(Credentials credentials) {
        // Login sends the permanent token. Every other request built from credentials sends the
        // session token from getToken().
        XPDERequest request = request("Login", "Login", credentials.getUsername(), credentials.getUsername(),
                credentials.getPermanentToken());
        property(request, "password", credentials.getPassword());
        return request;
    }

    public static XPDERequest buildDuplicateRequest(Credentials credentials, TransactionContext txContext) {
        // The header type is that of the original transaction, and the subtype is Duplicate.
        XPDERequest request = request(getMessageType(txContext.messageTypeIndex - 1), "Duplicate",
                credentials.getUsername(), credentials.getUsername(), credentials.getToken());
        TransactionData data = request.requestBody.transactionDataList.get(0);
        TlvList tags = new TlvList();
        // The app tags carry the client version and the request type, as TLV text.
        tags.addString(0xDFE302, txContext.getAppVersion());
        tags.addLong(0xDFE21A, txContext.requestType);
        data.appTags = tags.toString();
        property(request, "reservationId", txContext.reservationId);
        completeTransactionData(txContext, data);
        return request;
    }

    public static XPDERequest buildTransactionTicketRequest(String objectIdentifier, String username, String permanentToken,
                                                            String contact, int notificationMode, Credentials credentials) {
        return ticketRequest("Transaction", objectIdentifier, username, permanentToken, contact, notificationMode, credentials);
    }

    public static XPDERequest buildReconciliationTicketRequest(String objectIdentifier, String username, String permanentToken,
                                                               String contact, int notificationMode, Credentials credentials) {
        return ticketRequest("Reconciliation", objectIdentifier, username, permanentToken, contact, notificationMode, credentials);
    }

    public static XPDERequest buildNotificationRequest(Credentials credentials, TransactionContext txContext) {
        XPDERequest request = request("Notification", "Transaction", credentials.getUsername(),
                credentials.getUsername(), credentials.getToken());
        property(request, "contact", txContext.notificationContact);
        property(request, "notificationMode", Integer.toString(txContext.notificationType));
        return request;
    }

    public static XPDERequest buildGetDataRequest(String username, String permanentToken, String viewName, int period,
                                                  int periodType, int page, int pageLength, String objectIdentifier) {
        XPDERequest request = request("GetData", viewName, username, username, permanentToken);
        property(request, "viewName", viewName);
        property(request, "period", Integer.toString(period));
        property(request, "periodType", Integer.toString(periodType));
        property(request, "page", Integer.toString(page));
        property(request, "pageLength", Integer.toString(pageLength));
        property(request, "objectIdentifier", objectIdentifier);
        return request;
    }

    public static XPDERequest buildChangePasswordRequest(String username, String token, String language, String password,
                                                         String newPassword, String secondToken) {
        XPDERequest request = request("User", "ChangePassword", username, username, token);
        property(request, "language", language);
        property(request, "password", password);
        property(request, "newPassword", newPassword);
        property(request, "secondToken", secondToken);
        return request;
    }

    public static XPDERequest buildResetPasswordRequest(String username, String password, String oldPassword) {
        // Sent with no token in the user.
        XPDERequest request = request("User", "ResetPassword", username, username, null);
        property(request, "password", password);
        property(request, "oldPassword", oldPassword);
        return request;
    }

    /** The result value of a response; an empty response is an error. */
    public static String getGlobalStatus(XPDEResponse response) {
        // Any missing level, including a null response, counts as an error rather than throwing.
        if (response == null || response.responseBody == null || response.responseBody.globalStatus == null
                || response.responseBody.globalStatus.result == null) {
            return ResultEnumeration.ERROR.value;
        }
        return response.responseBody.globalStatus.result;
    }

    public static List<Integer> getExtendedResultList(XPDEResponse response) {
        if (response == null || response.responseBody == null || response.responseBody.globalStatus == null
                || response.responseBody.globalStatus.extendedResultList == null) {
            // Never returns null; the list is a fresh copy that the caller may change.
            return new ArrayList<>();
        }
        return new ArrayList<>(response.responseBody.globalStatus.extendedResultList);
    }

    /** Fills what a transaction data lacks from the context: where it is made and its amount. */
    public static void completeTransactionData(TransactionContext txContext, TransactionData data) {
        // Fields already present are kept. A context is made only when a merchant config is known.
        if (data.context == null && txContext.merchantConfig != null) {
            data.context = new Context();
            data.context.merchantIdentifier = txContext.merchantConfig.getMerchantId();
            data.context.storeIdentifier = txContext.merchantConfig.getStoreId();
            data.context.posNumber = txContext.merchantConfig.getPosNumber();
        }
        if (data.transactionAmount == null) {
            data.transactionAmount = new AmountData();
            // Sent as a whole number, with the fraction digit count given beside it.
            data.transactionAmount.amount = BigDecimal.valueOf(txContext.amount);
            data.transactionAmount.currencyFraction = BigDecimal.valueOf(txContext.currencyFraction);
            data.transactionAmount.currencyAlpha = txContext.currencyAlpha;
        }
    }

    private static XPDERequest ticketRequest(String object, String objectIdentifier, String username, String permanentToken,
                                             String contact, int notificationMode, Credentials credentials) {
        // The header names the credentials' user when credentials are given. The user entry always
        // uses username.
        XPDERequest request = request("Ticket", object, credentials != null ? credentials.getUsername() : username,
                username, permanentToken);
        property(request, "objectIdentifier", objectIdentifier);
        // Contact and mode are sent only when a notification is asked, that is, with a mode above
        // zero.
        if (notificationMode > 0) {
            property(request, "contact", contact);
            property(request, "notificationMode", Integer.toString(notificationMode));
        }
        return request;
    }

    private static XPDERequest request(String messageType, String subMessageType, String merchantIdentifier,
                                       String uid, String token) {
        XPDERequest request = new XPDERequest();
        MessageHeader header = new MessageHeader();
        header.messageType = messageType;
        header.subMessageType = subMessageType;
        header.protocolVersion = "1";
        header.protocolMode = "Production";
        // The number goes up with every request built, whether or not it is sent.
        header.serviceSequenceNumber = Integer.toString(Defaults.serviceSequenceNumber++);
        header.merchantIdentifier = merchantIdentifier;
        request.messageHeader = header;
        request.requestBody = new RequestBody();
        request.requestBody.transactionDataList = new ArrayList<>();
        TransactionData data = new TransactionData();
        data.user = new User();
        data.user.uid = uid;
        data.user.token = token;
        data.user.propertyList = new ArrayList<>();
        // Exactly one transaction data. property() and the callers all rely on index 0.
        request.requestBody.transactionDataList.add(data);
        return request;
    }

    private static void property(XPDERequest request, String key, String value) {
        // A null value leaves the property out instead of sending it empty.
        if (value == null) return;
        Property property = new Property();
        property.key = key;
        property.value = value;
        request.requestBody.transactionDataList.get(0).user.propertyList.add(property);
    }
}
