/*
 * Builds the XPDE request objects for a QR-code transaction in three steps: open with TRM,
 * authorization and completion. Each builder stamps its header through buildMessageHeader, which
 * advances the shared static Defaults.serviceSequenceNumber, so every built request uses up one
 * sequence number. The open request is assembled from the TransactionContext's merchant config,
 * amount and user. The later two reuse the transaction data list from the most recent response
 * stored on the context, rebuild its appTags and record the new request on the context. They
 * therefore need those responses stored before they are called.
 */
package com.sylavex;

import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.AmountData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Customer;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPayment;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SylavexRequestBuilder {
    // region FIELDS

    public String errorCode = null;
    public String errorLabel;
    public String errorMessage = null;
    public String errorDetail = null;

    // endregion FIELDS

    // region CONSTRUCTORS

    /**
     * Builds an instance of the class.
     */
    public SylavexRequestBuilder() { }

    public SylavexRequestBuilder(String errorCode, String errorLabel, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }

    // endregion CONSTRUCTORS

    // region METHODS

    /**
     * Section building the message header.
     * This section contains all the information concerning the request.
     *
     * @param tctx The given transaction context.
     * @param subMessageType The sub-message type.
     * @return A message header for the request.
     */
    public static MessageHeader buildMessageHeader(TransactionContext tctx, String subMessageType) {
        MessageHeader msgHeader = new MessageHeader();
        // The context index is lowered by one before the lookup, so a messageTypeIndex of 3 asks
        // the factory for index 2.
        msgHeader.messageType = XpdeRequestFactory.getMessageType(tctx.messageTypeIndex - 1);
        msgHeader.subMessageType = subMessageType;
        msgHeader.protocolVersion = "1";
        msgHeader.protocolMode = "Production";
        // Post-increment: the header gets the current counter value and the shared counter moves
        // on, so a counter at 5 yields "5" and leaves 6 for the next request of any type.
        msgHeader.serviceSequenceNumber = Integer.toString(Defaults.serviceSequenceNumber++);
        msgHeader.merchantIdentifier = tctx.merchantConfig.getMerchantId();

        return msgHeader;
    }

    /**
     * Builds the first request from scratch. It holds one TransactionData with context, a single
     * scanned QR-code payment means, the amount and an optional user, and the factory fills in the
     * rest.
     */
    public static XPDERequest buildOpenAndTrmRequest(TransactionContext tctx) {
        SylavexLogger.sylavexLogger.info("buildOpenAndTRMRequest() start");

        final XPDERequest request = new XPDERequest();
        request.messageHeader = buildMessageHeader(tctx, "OpenTransactionAndTRM");
        request.requestBody = new RequestBody();
        final ArrayList<TransactionData> trDataList = new ArrayList<>();
        // The list is attached before it is filled; because the request holds the same list
        // object, the add below is visible through the request.
        request.requestBody.transactionDataList = trDataList;

        final TransactionData trData = new TransactionData();
        trDataList.add(trData);

        final TlvList trElements = new TlvList();
        // Tag 0xDFE302 carries the application version, and appTags stores the TlvList in its
        // string form.
        trElements.addString(0xDFE302, tctx.getAppVersion().toString());
        trData.appTags = trElements.toString();

        final Context xdContext = new Context();
        xdContext.merchantIdentifier = tctx.merchantConfig.getMerchantId();
        xdContext.storeIdentifier = tctx.merchantConfig.getStoreId();
        xdContext.posNumber = tctx.merchantConfig.getPosNumber();
        trData.context = xdContext;

        final Customer xdCustomer = new Customer();
        trData.customer = xdCustomer;
        final List<MeanOfPayment> meanOfPaymentList = new ArrayList<>();
        final MeanOfPayment meanOfPayment = new MeanOfPayment();
        meanOfPaymentList.add(meanOfPayment);
        xdCustomer.meanOfPaymentList = meanOfPaymentList;
        meanOfPayment.type = "QRCode";
        meanOfPayment.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED.toString();

        final AmountData amountData = new AmountData();
        // Amount and currency fraction are converted from the context's numbers to BigDecimal, and
        // the currency code is copied as is.
        amountData.amount = BigDecimal.valueOf(tctx.amount);
        amountData.currencyFraction = BigDecimal.valueOf(tctx.currencyFraction);
        amountData.currencyAlpha = tctx.currencyAlpha;
        trData.transactionAmount = amountData;

        String uid = tctx.merchantConfig.getUserId();
        // The user block is added only for a non-empty user id; otherwise trData.user stays unset.
        if(uid != null && !uid.isEmpty()) {
            final User xdUser = new User();
            xdUser.uid = tctx.merchantConfig.getUserId();
            xdUser.token = tctx.merchantConfig.getUserToken();
            trData.user = xdUser;
        }

        // Runs after the local fields are set, so the factory sees and can extend the data built
        // above.
        XpdeRequestFactory.completeTransactionData(tctx, trData);

        return request;
    }

    /**
     * Builds the authorization step by reusing the transaction data of the intermediate response,
     * or of the initial one when there is none. It returns null when either argument is null or
     * the reused data lacks a first entry, a customer or a payment means.
     */
    public static XPDERequest buildAuthorizationRequest(SylavexResponse2 resp1, TransactionContext tctx) {
        if (resp1 == null || tctx == null) {
            return null;
        }

        final XPDERequest request = new XPDERequest();
        // The request is stored on the context before validation, so a later null return still
        // leaves it in tctx.authorizationRequest.
        tctx.authorizationRequest = request;
        request.messageHeader = buildMessageHeader(tctx, "Authorization");
        request.requestBody = new RequestBody();

        // The intermediate response wins whenever it exists; if its body has no list, the initial
        // response is not tried, the list stays null and the method returns null.
        if (tctx.intermediateResponse != null) {
            final ResponseBody responseBody = tctx.intermediateResponse.responseBody;
            if (responseBody != null && responseBody.transactionDataList != null) {
                // The response's own list object is reused, so the edits to td0 below also change
                // the data held in that stored response.
                request.requestBody.transactionDataList = responseBody.transactionDataList;
            }
        } else if (tctx.initialResponse != null) {
            final ResponseBody responseBody = tctx.initialResponse.responseBody;
            if (responseBody != null && responseBody.transactionDataList != null) {
                request.requestBody.transactionDataList = responseBody.transactionDataList;
            }
        }

        TransactionData td0 = null;
        final List<TransactionData> tds = request.requestBody.transactionDataList;
        if (tds != null) {
            if (!tds.isEmpty()) {
                td0 = tds.get(0);
            }
        }
        if (td0 == null) {
            return null;
        }

        final Customer xdCust = td0.customer;
        if (xdCust == null) {
            return null;
        }

        final List<MeanOfPayment> mops = xdCust.meanOfPaymentList;
        if (mops == null || mops.isEmpty()) {
            return null;
        }

        // Parameter files carried over from the response are emptied in place rather than sent
        // back.
        if (td0.parameterFileList != null) {
            td0.parameterFileList.clear();
        }

        TlvList appTags = new TlvList();
        appTags.addString(0xDFE302, tctx.getAppVersion().toString());
        // The appTags received from the response are replaced by a fresh version tag, and any
        // authorizationAppTags string is appended after it unchanged.
        td0.appTags = appTags.toString();
        if (tctx.authorizationAppTags != null) {
            td0.appTags = td0.appTags + tctx.authorizationAppTags;
        }

        return request;
    }

    /**
     * Builds the completion step like the authorization one, but looks for the transaction data in
     * the authorization, intermediate and initial responses, in that order, and adds payment-type
     * and print-control tags.
     */
    public static XPDERequest buildCompletionRequest(SylavexResponse2 resp2, TransactionContext tctx) {
        if (resp2 == null || tctx == null) {
            return null;
        }

        final XPDERequest request = new XPDERequest();
        // Set on the context before validation, so it stays there even when a null is returned
        // below.
        tctx.completionRequest = request;
        request.messageHeader = buildMessageHeader(tctx, "Completion");
        request.requestBody = new RequestBody();

        if (tctx.authorizationResponse != null) {
            final ResponseBody responseBody = tctx.authorizationResponse.responseBody;
            if (responseBody != null && responseBody.transactionDataList != null) {
                request.requestBody.transactionDataList = responseBody.transactionDataList;
            }
        } else if (tctx.intermediateResponse != null) {
            final ResponseBody responseBody = tctx.intermediateResponse.responseBody;
            if (responseBody != null && responseBody.transactionDataList != null) {
                request.requestBody.transactionDataList = responseBody.transactionDataList;
            }
        } else if (tctx.initialResponse != null) {
            final ResponseBody responseBody = tctx.initialResponse.responseBody;
            if (responseBody != null && responseBody.transactionDataList != null) {
                request.requestBody.transactionDataList = responseBody.transactionDataList;
            }
        }

        TransactionData td0 = null;
        final List<TransactionData> tds = request.requestBody.transactionDataList;
        if (tds != null) {
            if (!tds.isEmpty()) {
                td0 = tds.get(0);
            }
        }
        if (td0 == null) {
            return null;
        }

        final Customer xdCust = td0.customer;
        if (xdCust == null) {
            return null;
        }

        final List<MeanOfPayment> mops = xdCust.meanOfPaymentList;
        if (mops == null || mops.isEmpty()) {
            return null;
        }

        if (td0.parameterFileList != null) {
            td0.parameterFileList.clear();
        }

        TlvList appTags = new TlvList();
        appTags.addString(0xDFE302, tctx.getAppVersion().toString());
        // Payment type 0 sends "01"; any other value, for example 3, sends "02".
        appTags.addString(0xDFE219, tctx.paymentType == 0 ? "01" : "02");

        // Printing controls nested under a single tag
        TlvList appTagPrtCtrls = new TlvList();
        appTagPrtCtrls.addAsciiString(0xDFE36E, XpdeRequestFactory.defaultPrintControl.toString());
        appTagPrtCtrls.addAsciiString(0xDFE36F, PrintControl.LF.toString());
        appTagPrtCtrls.addLong(0xDFE270, 24L);
        // The three signature types are added in the order customer, handwritten customer,
        // merchant and sent as one tag string under 0xDFE271.
        TagListBuilder reqSigTags = new TagListBuilder().add(SignatureType.CUSTOMER.tagValue);
        reqSigTags.add(SignatureType.CUSTOMER_HANDWRITTEN.tagValue);
        reqSigTags.add(SignatureType.MERCHANT.tagValue);
        appTagPrtCtrls.addString(0xDFE271, reqSigTags.tags);
        appTagPrtCtrls.addBoolean(0xDFE172, false);
        int printCtrlsTag = 0xFFE36D;
        // All print-control tags above go out inside the single constructed tag 0xFFE36D.
        appTags.addNested(printCtrlsTag, appTagPrtCtrls);

        // Nested context tags are added only when present and non-empty, so an empty string adds
        // no tag 0xDFE38133.
        if (tctx.nestedAppTags != null && !tctx.nestedAppTags.isEmpty()) {
            appTags.appendNested(0xDFE38133, tctx.nestedAppTags);
        }

        // The final string is the built tags followed by the completion, extra and trailing tag
        // strings in that order, each skipped when null.
        td0.appTags = appTags.toString();
        if (tctx.completionAppTags != null) {
            td0.appTags = td0.appTags + tctx.completionAppTags;
        }
        if (tctx.completionExtraAppTags != null) {
            td0.appTags = td0.appTags + tctx.completionExtraAppTags;
        }
        if (tctx.completionTrailingAppTags != null) {
            td0.appTags = td0.appTags + tctx.completionTrailingAppTags;
        }

        // EMV tags from the reused response are dropped before the factory completes the data.
        td0.emvTags = null;
        XpdeRequestFactory.completeTransactionData(tctx, td0);

        return request;
    }

    // endregion METHODS
}
