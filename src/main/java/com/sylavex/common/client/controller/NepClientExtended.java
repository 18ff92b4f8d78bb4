/*
 * Bridges a payment client's extended commands to a remote server, turning each request into an
 * XPDE request sent through a shared NepwebClient and reporting the result to UI callbacks.
 * Get-data and notification requests are queued by synchronized entry points that append to
 * pendingRequests and call notify(); the processGetRequest and processNotificationRequest2 methods
 * then build requests, lazily create the shared client from the request's URLs, and parse the
 * table-like rows into Transaction or Reconciliation models. A closing request asks the operator
 * for a reservation reference when none is given, sends a duplicate request, and folds its TLV
 * application tags into a TransactionContext that buildTransactionResponse maps to a
 * TransactionResponse. Password reset and change use a one-off client instead of the shared one.
 * Every processing path reports exactly one ended callback, with extended code 108 on an
 * exception.
 */
package com.sylavex.common.client.controller;

import android.content.Context;

import com.sylavex.Crc16;
import com.sylavex.ByteValue;
import com.sylavex.CardOption;
import com.sylavex.Credentials;
import com.sylavex.NepwebClient;
import com.sylavex.TlvEntry;
import com.sylavex.TlvList;
import com.sylavex.TransactionContext;
import com.sylavex.XpdeRequestFactory;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UIExtendedCallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.GetDataRequest;
import com.sylavex.common.client.model.LoadBalancingAlgorithm;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.SylavexRequest;
import com.sylavex.common.client.model.SylavexResponse;
import com.sylavex.common.client.model.NotificationMode;
import com.sylavex.common.client.model.NotificationRequest;
import com.sylavex.common.client.model.Reconciliation;
import com.sylavex.common.client.model.TimePeriod;
import com.sylavex.common.client.model.Transaction;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.client.model.ViewName;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.PrintOutput;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Property;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Row;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowField;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Extended interface with special remote commands and data.
 *
 */
public abstract class NepClientExtended extends NepClient {

    // requests waiting list
    protected List<SylavexRequest> pendingRequests = Collections.synchronizedList(new ArrayList<SylavexRequest>());
    /**
     * Shared server client, created on first use by the get and notification paths from that
     * request's URL list and credentials and then reused by later requests, including the closing
     * path, which reads its credentials.
     */
    protected NepwebClient nepWebClient;
    /**
     * Receives get-data and notification results; when null, the get and notification paths abort
     * before any server call.
     */
    protected UIExtendedCallback extendedCallback;
    /**
     * Platform context handed to every NepwebClient constructor; the password paths reply with
     * extended code 13 instead of contacting the server when it is null.
     */
    protected Context context;


    private static String validLabel = "VALIDER";
    private static String cancelLabel = "ANNULER";
    /**
     * Single-button label set used by the informational QUESTION prompts shown after a password
     * reset or change.
     */
    private static String[] validOnlyLabels = {validLabel};

    /**
     * Ask for a reservation reference.
     * @return A pair <Reservation reference,no show info> or null.
     */
    private AbstractMap.SimpleEntry<String,Boolean> askReservationEntry() {
        // The UI answer starts with the label of the pressed button, so these strings must match
        // the comparisons below exactly for an entry to be accepted.
        String[] texts = {"VALIDER", "VALIDER (NO SHOW)","ANNULER"};
        Set<String> properties = new HashSet<String>();
        properties.add("AlphaNum");
        // The "AlphaNum" property set on the next line is attached to this keys-entry request
        // before it is posted, so it must be set before postUIRequest.
        UIRequest request = new UIRequest(ActionType.KEYS_ENTRY, "ENTRER NUMERO DE DOSSIER / RRN", 300000L, false ,texts, 5, 32, MessageCode.RESERVATION_REFERENCE);
        request.setProperties(properties);
        // Blocks on the UI callback; the returned string is expected in the form "label;entered
        // text".
        String keyEntry = uiCallback.postUIRequest(request);

        // A missing answer (timeout or dismissal) yields null, which the closing path turns into
        // error response 31.
        if(keyEntry == null || keyEntry.isEmpty()) {
            if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("askReservationReference() key entry: is null or empty");
            }
            return null;
        } else {
            if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info("key entry: "+keyEntry);
            }
            // Only the text between the first and second ';' is kept, so an entry containing ';'
            // is truncated at that character.
            String[] strs = keyEntry.split(";");
            if(strs.length < 2) {
                if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                    SylavexLogger.sylavexLogger.severe("askReservationReference() key entry bad result" +keyEntry);
                }
                return null;
            } else {

                // Exact, case-sensitive comparison; the ANNULER label or any other first part
                // falls through to the refusal branch and returns null.
                boolean validEntry = strs[0].contentEquals("VALIDER");
                boolean validEntryNoShow = strs[0].contentEquals("VALIDER (NO SHOW)");
                if( validEntry || validEntryNoShow) {
                    String ret = strs[1];
                    // For example "VALIDER (NO SHOW);AB123" gives the pair ("AB123", true), while
                    // "VALIDER;AB123" gives ("AB123", false).
                    return (new AbstractMap.SimpleEntry<String,Boolean>( ret, validEntryNoShow));
                }  else {
                    if(SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
                        SylavexLogger.sylavexLogger.warning("askReservationReference() key entry refused");
                    }
                    return null;
                }
            }
        }
    }

    /**
     * Parse a response to a transaction list query.
     * @param xpdeResponse the response to parse
     * @return the transaction list
     */
    private static List<Transaction> parseTransactions(XPDEResponse xpdeResponse) {
        // Stays null when the response carries no getDataResponse or no body, which callers must
        // distinguish from an empty list returned for zero rows.
        List<Transaction> ret = null;
        if(    xpdeResponse.responseBody.getDataResponse != null
                && xpdeResponse.responseBody.getDataResponse.body != null) {
            // One Transaction is produced per row, in row order, with capacity sized to the row
            // count.
            List<Row> rows = xpdeResponse.responseBody.getDataResponse.body.rowList;
            ret = new ArrayList<Transaction>(rows.size());
            for (Row row : rows) {
                Transaction t = new Transaction();
                // Each field id is compared case-insensitively against every known column; null or
                // empty values are skipped so an earlier value survives, and a repeated id with a
                // value overwrites the previous one.
                for (RowField field:row.fieldList) {
                    if(field.id.equalsIgnoreCase("merchantTransactionIdentifier") && field.val != null && !field.val.isEmpty()) {
                        t.setIdentifier(field.val);
                    }
                    if(field.id.equalsIgnoreCase("transactionType") && field.val != null && !field.val.isEmpty()) {
                        t.setType(field.val);
                    }
                    if(field.id.equalsIgnoreCase("transactionAmountFormated") && field.val != null && !field.val.isEmpty()) {
                        t.setAmountAlpha(field.val);
                    }
                    if(field.id.equalsIgnoreCase("transactionStatus") && field.val != null && !field.val.isEmpty()) {
                        t.setStatus(field.val);
                    }
                    if(field.id.equalsIgnoreCase("transactionAppliLocalTime") && field.val != null && !field.val.isEmpty()) {
                        t.setDateTime(field.val);
                    }
                    if(field.id.equalsIgnoreCase("login") && field.val != null && !field.val.isEmpty()) {
                        t.setUserLogin(field.val);
                    }
                    if(field.id.equalsIgnoreCase("scheme") && field.val != null && !field.val.isEmpty()) {
                        t.setScheme(field.val);
                    }
                    if(field.id.equalsIgnoreCase("terminal") && field.val != null && !field.val.isEmpty()) {
                        t.setTerminalSerialNumber(field.val);
                    }
                    if(field.id.equalsIgnoreCase("realisationMode") && field.val != null && !field.val.isEmpty()) {
                        t.setDetailedStatus(field.val);
                    }
                    if(field.id.equalsIgnoreCase("transactionUploadStatus") && field.val != null && !field.val.isEmpty()) {
                        t.setReconciliationStatus(field.val);
                    }
                    if(field.id.equalsIgnoreCase("transactionAmount") && field.val != null && !field.val.isEmpty()) {
                        // A non-numeric amount throws NumberFormatException out of this method; in
                        // processGetRequest that lands in the catch and becomes the error response
                        // with code 108.
                        t.setAmountInCents(Long.parseLong(field.val));
                    }
                    // Only "EUR" (any case) sets a currency, built with 2 fraction digits and ISO
                    // 4217 numeric code 978; any other currency leaves the transaction's currency
                    // unset.
                    if(field.id.equalsIgnoreCase("transactionCurrencyAlpha") && field.val != null && !field.val.isEmpty() && field.val.equalsIgnoreCase("EUR")) {
                        t.setCurrency(new Currency(field.val, 2, 978));
                    }
                }
                // Rows are added even when no field matched, giving a Transaction with only
                // default values.
                ret.add(t);
            }
        }
        if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            if (ret != null)
                SylavexLogger.sylavexLogger.info("Transaction list size : " + ret.size());
            else
                SylavexLogger.sylavexLogger.info("Transaction list is null");
        }
        return ret;
    }

    /**
     * Extract the reconciliation report in the XPDE response in a reconciliation.
     * @param xpdeResponse the response to parse.
     * @param ret the reconciliation to fill
     */
    private static void setReconciliationReport(XPDEResponse xpdeResponse, Reconciliation ret) {
        // The report stays null unless the response body has a print output, and ret.setReport is
        // called either way so a previous report is replaced.
        String print = null;
        if(xpdeResponse.responseBody != null) {
            PrintOutput printOutput = xpdeResponse.responseBody.printOutput;
            if(printOutput != null) {
                byte[] bytes = printOutput.getContent();
                // Bytes are turned into text with the platform default charset.
                print = new String(bytes);
            }
        }
        // Called only for the single-result reconciliation detail case, where ret is the one
        // reconciliation in the list.
        ret.setReport(print);
    }

    /**
     * Extract the ticket in the transaction response and insert in the transaction.
     * @param response transaction response
     * @param t the transaction
     */
    private static void fillTransactionTickets(XPDEResponse response, Transaction t) {

        String copy = null;
        String dup = null;
        String hand = null;

        if(     response.responseBody != null) {
            // Only the first transaction data entry is examined; later entries are ignored.
            TransactionData transactionData = response.responseBody.transactionDataList.get(0);
            if(transactionData != null) {
                String appTags = transactionData.appTags;
                if(appTags != null && !appTags.isEmpty()) {
                    try {
                        // The application tag string is parsed into TLV entries; a parse failure
                        // jumps to the catch below and leaves all three tickets null.
                        TlvList tlvList = new TlvList(appTags);
                        byte[] value;
                        for(TlvEntry tlvEntry: tlvList) {

                            // Each ticket tag's value is decoded with Crc16.decode; a null decode
                            // result leaves that ticket unchanged, and a repeated tag overwrites
                            // the earlier ticket.
                            switch(tlvEntry.tag) {
                                // customer ticket
                                case 14672663:
                                    value = Crc16.decode(new String(tlvEntry.value));
                                    if(value != null) {
                                        dup = new String(value);
                                    }
                                    break;
                                // merchant ticket, decoded but not kept
                                case 14672664:
                                    value = Crc16.decode(new String(tlvEntry.value));
                                    if(value != null) {
                                        copy = new String(value);
                                    }
                                    break;
                                // handwritten ticket
                                case 14672755:
                                    value = Crc16.decode(new String(tlvEntry.value));
                                    if(value != null) {
                                        hand = new String(value);
                                    }
                                    break;
                            }
                        }

                    }catch( Exception e) {
                        // Exceptions are only logged, so tickets decoded before the failing entry
                        // are still applied below.
                        e.printStackTrace();
                        SylavexLogger.sylavexLogger.info("fillTicketsFromDuplicateResponse() "+e);
                    }
                }
            }
        }

        // Both setters run even when nothing was found, clearing any previous customer or
        // handwritten ticket on t to null.
        t.setCustomerTicket(dup);
        t.setHandwrittenTicket(hand);


    }

    /**
     * Apply the duplicate response toward the transaction model.
     * @param credentials transaction credentials
     * @param txContext transaction context
     * @throws Exception if the duplicate request fails
     */
    private void applyDuplicateResponse(Credentials credentials, TransactionContext txContext) throws Exception {
        // Requires the context's reservationId and requestType to be set first, since the closing
        // path fills them before calling this method.
        XPDERequest xpdeRequest = XpdeRequestFactory.buildDuplicateRequest(credentials, txContext);
        // Any failure of the send propagates to the caller as the declared exception; the response
        // is stored on the context before any parsing.
        txContext.xpdeResponse = this.nepWebClient.sendRequest(xpdeRequest);
        ResponseBody responseBody = txContext.xpdeResponse.responseBody;
        if(responseBody != null) {
            // set global status
            if(responseBody.globalStatus != null) {
                // The server's global status is copied first; a transaction-result tag parsed
                // later in the application tags replaces it.
                txContext.globalStatus = responseBody.globalStatus.result;
                txContext.setExtendedResultList(responseBody.globalStatus.extendedResultList);
            }

            // set application origin transaction ticket
            PrintOutput printOutput = responseBody.printOutput;
            if(printOutput != null) {
                byte[] bytes = printOutput.getContent();
                // This print-output ticket is provisional: a customer-ticket tag in the
                // application tags below overwrites it.
                txContext.customerTicket = new String(bytes);
            }
        }

        // fill the transaction context from the transaction data
        if( responseBody != null &&
                responseBody.transactionDataList != null) {
            // Only the first transaction data entry feeds the context.
            TransactionData transactionData = responseBody.transactionDataList.get(0);
            if(transactionData != null) {

                try{
                    String appTags = transactionData.appTags;
                    if(appTags != null && !appTags.isEmpty()) {

                        // A malformed tag string throws here and is caught by the outer handler,
                        // leaving the fields set above untouched.
                        TlvList tlvList = new TlvList(appTags);
                        byte[] ticketBytes;
                        int transactionResult;
                        for(TlvEntry tlvEntry: tlvList) {
                            // Each entry is processed in its own try, so one bad tag value is
                            // logged and skipped without stopping the remaining tags.
                            try {
                                switch(tlvEntry.tag) {
                                    // transaction result
                                    case 14672409:
                                        transactionResult = TlvList.decodeInt(tlvEntry.value);
                                        // Decoded result 1 maps to SUCCESS, 2 to REFUSED, and any
                                        // other value, such as 0 or 3, to ERROR.
                                        txContext.globalStatus = (transactionResult == 1) ?
                                                ResultEnumeration.SUCCESS.value :
                                                (transactionResult == 2) ? ResultEnumeration.REFUSED.value: ResultEnumeration.ERROR.value;
                                        break;

                                    // authorization number
                                    case 14672642:
                                        // Binary values are turned into text with Crc16.encode and
                                        // wrapped in a ByteValue for the context.
                                        String authorizationNumber = Crc16.encode(tlvEntry.value);
                                        txContext.authorizationNumber = new ByteValue(authorizationNumber);
                                        break;

                                    // transaction identifier
                                    case -538738378:
                                        String identifier = Crc16.encode(tlvEntry.value);
                                        txContext.transactionIdentifier = new ByteValue(identifier);
                                        break;

                                    // customer ticket
                                    case 14672663:
                                        // Unlike fillTransactionTickets, a null decode result is
                                        // not checked here, so it throws inside the per-entry try
                                        // and that ticket is skipped.
                                        ticketBytes = Crc16.decode(new String(tlvEntry.value));
                                        txContext.customerTicket = new String(ticketBytes);
                                        break;

                                    // handwritten ticket
                                    case 14672755:
                                        ticketBytes = Crc16.decode(new String(tlvEntry.value));
                                        txContext.handwrittenTicket = new String(ticketBytes);
                                        break;

                                    // merchant ticket
                                    case 14672664:
                                        ticketBytes = Crc16.decode(new String(tlvEntry.value));
                                        txContext.merchantTicket = new String(ticketBytes);
                                        break;

                                    // Stored raw as text with the platform default charset,
                                    // without any Crc16 decoding.
                                    case 14672716:
                                        txContext.applicationMessage = new String(tlvEntry.value);
                                        break;

                                    default:
                                        // Unknown tags are logged only when the logger accepts
                                        // Level.ALL, then ignored.
                                        if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
                                            SylavexLogger.sylavexLogger.info("setDuplicateResponse(): ignore APP tag:"+ Integer.toHexString(tlvEntry.tag));
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                                if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
                                    SylavexLogger.sylavexLogger.severe("setDuplicateResponse() 1 : Exception "+e);
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches failures outside the per-entry loop, chiefly from TlvList parsing;
                    // the method still returns normally, so the closing path treats it as success.
                    if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
                        SylavexLogger.sylavexLogger.severe("setDuplicateResponse(): Exception "+e);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parse a response to a list of reconciliation request.
     * @param xpdeResponse the response to parse
     * @return the list of reconciliations, or null if the response has no data
     */
    private static List<Reconciliation> parseReconciliations(XPDEResponse xpdeResponse) {
        List<Reconciliation> ret = null;
        if(xpdeResponse.responseBody.getDataResponse != null
                && xpdeResponse.responseBody.getDataResponse.body != null) {
            List<Row> rows = xpdeResponse.responseBody.getDataResponse.body.rowList;
            ret = new ArrayList<Reconciliation>(rows.size());
            for (Row row: rows) {
                Reconciliation r = new Reconciliation();
                for (RowField field: row.fieldList) {
                    if(field.id.equalsIgnoreCase("sessionNumber") && field.val != null && !field.val.isEmpty()) {
                        boolean identifierEmpty = true;
                        if(r.getIdentifier() != null && !r.getIdentifier().isEmpty()) {
                            identifierEmpty = false;
                            r.setIdentifier(field.val + "-" + r.getIdentifier());
                        }
                        if(identifierEmpty) {
                            r.setIdentifier(field.val);
                        }
                    }
                    if(field.id.equalsIgnoreCase("applicationIdentifier") && field.val != null && !field.val.isEmpty()) {
                        boolean identifierEmpty = true;
                        if(r.getIdentifier() != null && !r.getIdentifier().isEmpty()) {
                            identifierEmpty = false;
                            r.setIdentifier(r.getIdentifier() + "-" + field.val);
                        }
                        if(identifierEmpty) {
                            r.setIdentifier(field.val);
                        }
                    }
                    if(field.id.equalsIgnoreCase("sessionAppliLocalTime") && field.val != null && !field.val.isEmpty()) {
                        r.setDateTime(field.val);
                    }
                    if(field.id.equalsIgnoreCase("status") && field.val != null && !field.val.isEmpty()) {
                        r.setStatus(field.val);
                    }
                    if(field.id.equalsIgnoreCase("nbDebit") && field.val != null && !field.val.isEmpty()) {
                        r.setDebitCount(field.val);
                    }
                    if(field.id.equalsIgnoreCase("totalAmountDebit") && field.val != null && !field.val.isEmpty()) {
                        r.setDebitAmountAlpha(field.val);
                    }
                    if(field.id.equalsIgnoreCase("nbReversalDebit") && field.val != null && !field.val.isEmpty()) {
                        r.setReversalCount(field.val);
                    }
                    if(field.id.equalsIgnoreCase("totalAmountReversalDebit") && field.val != null && !field.val.isEmpty()) {
                        r.setReversalAmountAlpha(field.val);
                    }
                    if(field.id.equalsIgnoreCase("nbRefund") && field.val != null && !field.val.isEmpty()) {
                        r.setRefundCount(field.val);
                    }
                    if(field.id.equalsIgnoreCase("totalAmountRefund") && field.val != null && !field.val.isEmpty()) {
                        r.setRefundAmountAlpha(field.val);
                    }
                }

                // deal with dual closing response
                if( r.getDebitCount() != null &&
                        r.getRefundCount() != null &&
                        r.getReversalCount() != null &&
                        r.getDebitCount().contentEquals("0") &&
                        r.getRefundCount().contentEquals("0") &&
                        r.getReversalCount().contentEquals("0")) {

                    for (RowField field: row.fieldList) {
                        if(field.id.equalsIgnoreCase("nbCLOSING_PAYMENT")) {
                            r.setDebitCount(field.val);
                        }
                        if(field.id.equalsIgnoreCase("totalAmountCLOSING_PAYMENT")) {
                            r.setDebitAmountAlpha(field.val);
                        }
                    }


                }

                ret.add(r);
            }
        }

        if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            if (ret != null)
                SylavexLogger.sylavexLogger.info("Reconciliation list size : " + ret.size());
            else
                SylavexLogger.sylavexLogger.info("Reconciliation list is null");
        }
        return ret;
    }

    /**
     * Convert the transaction context into a transaction response.
     * @param txContext the transaction context.
     * @return the non-null transaction response.
     */
    protected final TransactionResponse buildTransactionResponse(TransactionContext txContext) {
        // Test-card flag stays null, rather than false, when the context has no card options, so
        // the response can distinguish "unknown" from "not a test card".
        Boolean tmp = null;
        if(txContext.getCardOptions() != null) {
            tmp = txContext.getCardOptions().hasOption(CardOption.TEST_CARD);
        }

        String terminalId = null;
        // Terminal id comes from the shared client's credentials and is null when no client has
        // been created yet.
        if(nepWebClient != null && nepWebClient.credentials != null) {
            terminalId = nepWebClient.credentials.getTerminalId();
        }

        String merchantTicket = txContext.merchantTicket;
        if(merchantTicket != null && txContext.maskedPan != null && !txContext.maskedPan.isEmpty()) {
            // The masked PAN becomes a regex in which each '#', '*' or '.' matches one digit; for
            // example "4970****1234" becomes "4970\d\d\d\d1234", so a full number such as
            // "497056781234" in the merchant ticket is replaced by the masked form.
            String pattern = txContext.maskedPan.replace("#", "\\d").replace("*", "\\d").replace(".", "\\d");
            merchantTicket = merchantTicket.replaceAll(pattern, txContext.maskedPan);
        }

        // Arguments are positional and must follow the TransactionResponse constructor order; the
        // literals false, 0 and null are passed unchanged for every response.
        TransactionResponse response = new TransactionResponse(txContext.globalStatus,
                txContext.getExtendedResultList(), txContext.merchantTransactionId, txContext.transactionDateTime, txContext.customerTicket,
                txContext.handwrittenTicket, txContext.refundTicket, txContext.refundHandwrittenTicket,
                txContext.cardScheme, txContext.maskedPan,
                txContext.cardExpiryDate, txContext.applicationId, terminalId,
                false, 0, txContext.transactionType, txContext.getCurrencyCode(),
                txContext.merchantReference, merchantTicket, txContext.acquirerId,
                null, tmp, txContext.cardToken,
                txContext.privateData,
                txContext.reservationId, txContext.lastDueDate);

        // Amount is set separately because the constructor does not receive it.
        response.setAmount(txContext.amount);

        if(txContext.entryMode != null) {
            // Entry modes are numbered 1 to 13 in the order listed below; a mode not listed leaves
            // 0.
            int entryMethod = 0;
            switch(txContext.entryMode) {
                case ENTRY_MODE_MANUAL:
                    entryMethod = 1;
                    break;
                case ENTRY_MODE_KEYED:
                    entryMethod = 2;
                    break;
                case ENTRY_MODE_FILE:
                    entryMethod = 3;
                    break;
                case ENTRY_MODE_SCANNED:
                    entryMethod = 4;
                    break;
                case ENTRY_MODE_MAGSTRIPE:
                    entryMethod = 5;
                    break;
                case ENTRY_MODE_MAGSTRIPE_FALLBACK:
                    entryMethod = 6;
                    break;
                case ENTRY_MODE_ICC:
                    entryMethod = 7;
                    break;
                case ENTRY_MODE_SYNC_ICC:
                    entryMethod = 8;
                    break;
                case ENTRY_MODE_NFC:
                    entryMethod = 9;
                    break;
                case ENTRY_MODE_TAPPED:
                    entryMethod = 10;
                    break;
                case ENTRY_MODE_EMV_CONTACTLESS:
                    entryMethod = 11;
                    break;
                case ENTRY_MODE_MOBILE:
                    entryMethod = 12;
                    break;
                case ENTRY_MODE_RFID:
                    entryMethod = 13;
                    break;

            }

            response.setEntryMode(entryMethod);
        }

        // Logging is wrapped so an exception from toString cannot prevent the response from being
        // returned.
        try {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info(response.toString());
            }
        } catch (Exception e) {

        }
        return  response;
    }

    /**
     * Get transaction, transaction list, reconciliation or reconciliation list request.
     * @param req the request to process.
     * @param password password
     * @param permanentToken permanent token associated to the password
     */
    protected final void processGetRequest(GetDataRequest req, String password, String permanentToken) {
        if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("Processing get request...");
        }

        // Set by any failure below; when true at the end, a single error response is routed to the
        // matching callback.
        boolean abort = false;

        if (extendedCallback == null) {
            if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("The extended callback is null!");
            }
            abort = true;
        }

        if (!abort) {
            // A loading message is shown before any network work so the UI reflects the pending
            // request.
            UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, "Loading data...", MessageCode.LOADING_DATA);
            uiCallback.postUIRequest(uiRequest);
            String[] urls = req.getNepWebUrlList();
            LoadBalancingAlgorithm loadBalancingAlgorithm = req.getLoadBalancingAlgorithm();
            if(urls.length > 0) {
                // Created only once; later requests reuse this client with its first URL list and
                // credentials even if they carry different ones.
                if (nepWebClient == null) {
                    nepWebClient =
                            new NepwebClient(
                                    urls,
                                    loadBalancingAlgorithm.code,
                                    context, true);
                    nepWebClient.credentials = new Credentials(req.getUsername(), password, permanentToken, null,null, null);
                }
                try {
                    // process get request using the nepWebClient
                    int page = -1;
                    int pageLength = -1;

                    int period = -1;
                    int periodType = -1;
                    if(req.getRequestFilter() != null) {
                        page = req.getRequestFilter().getPage();
                        pageLength = req.getRequestFilter().getPerPage();
                        period = req.getRequestFilter().getPeriodCount();
                        TimePeriod timePeriod = req.getRequestFilter().getTimePeriod();
                        // period type follows the declaration order of the time periods
                        switch(timePeriod.ordinal()) {
                            case 0:
                                periodType = 1;
                                break;
                            case 1:
                                periodType = 2;
                                break;
                            case 2:
                                periodType = 3;
                                break;
                        }
                    }

                    String viewName = null;
                    // Only the transaction and reconciliation views have server view names; the
                    // result handling below is keyed on the same two views.
                    switch (req.getViewName()) {
                        case Transaction_View:
                            viewName = "View_Transaction";
                            break;
                        case Reconciliation_View:
                            viewName = "View_Session";
                            break;
                    }

                    String objectIdentifier = req.getObjectIdentifier();

                    // an object identifier of -1 is not handled
                    if(objectIdentifier != null) {
                        if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                            SylavexLogger.sylavexLogger.info("objectIdentifier: "+objectIdentifier);
                        }
                        // "-1" as an object identifier aborts the request, which then reports
                        // error 108 instead of querying the server.
                        if(objectIdentifier.equalsIgnoreCase("-1")) {
                            abort = true;
                        }
                    }

                    if(!abort) {
                        // Username and permanent token are taken from the request, while the
                        // client was built with the password and token parameters.
                        XPDERequest xpdeRequest = XpdeRequestFactory.buildGetDataRequest(req.getUsername(), req.getPermanentToken(), viewName, period, periodType, page, pageLength, objectIdentifier);
                        XPDEResponse xpdeResponse = nepWebClient.sendRequest(xpdeRequest);
                        // Global status and extended codes from the list query become the initial
                        // values of the response.
                        String globalStatus = XpdeRequestFactory.getGlobalStatus(xpdeResponse);
                        List<Integer> extendedResultList = XpdeRequestFactory.getExtendedResultList(xpdeResponse);

                        com.sylavex.common.client.model.GetDataResponse response =
                                new com.sylavex.common.client.model.GetDataResponse(globalStatus, extendedResultList);

                        // A non-null object identifier means a single-object query, which selects
                        // getTransactionEnded instead of getTransactionListEnded below.
                        if (req.getViewName() == ViewName.Transaction_View) {
                            List<Transaction> transactions = parseTransactions(xpdeResponse);
                            response.setTransactionList(transactions);

                            // only if object identifier is not null and only one transaction is returned
                            if(transactions != null &&
                                    transactions.size() == 1 &&
                                    objectIdentifier != null) {
                                // A second request fetches the ticket data only when exactly one
                                // transaction came back for a specific identifier; its contact is
                                // null and its mode -1.
                                xpdeRequest = XpdeRequestFactory.buildTransactionTicketRequest(objectIdentifier,
                                        req.getUsername(), req.getPermanentToken(), null, -1, nepWebClient.credentials);
                                xpdeResponse = nepWebClient.sendRequest(xpdeRequest);
                                String detailStatus = XpdeRequestFactory.getGlobalStatus(xpdeResponse);
                                List<Integer> detailResultList = XpdeRequestFactory.getExtendedResultList(xpdeResponse);
                                // A non-success detail status replaces the list status and its
                                // codes are appended; for example list codes [5] and detail codes
                                // [9] give [5, 9] in the response.
                                if(!detailStatus.equalsIgnoreCase(ResultEnumeration.SUCCESS.value)) {
                                    response.setGlobalStatus(detailStatus);
                                    if( extendedResultList != null) {
                                        extendedResultList.addAll(detailResultList);
                                        response.setExtendedResultList(extendedResultList);
                                    } else {
                                        response.setExtendedResultList(detailResultList);
                                    }
                                }

                                // now extract duplicate tickets
                                fillTransactionTickets(xpdeResponse, transactions.get(0));

                            }

                            // The callback is chosen by whether a specific object was asked for,
                            // not by the number of rows returned.
                            if (objectIdentifier != null)
                                extendedCallback.getTransactionEnded(response);
                            else
                                extendedCallback.getTransactionListEnded(response);

                        } else if (req.getViewName() == ViewName.Reconciliation_View) {
                            // Null when the server sent no data body; the single-result detail
                            // lookup below is skipped in that case.
                            List<Reconciliation> reconciliations = parseReconciliations(xpdeResponse);
                            response.setReconciliationList(reconciliations);

                            // only if object identifier is not null and only one reconciliation is returned
                            if(reconciliations != null &&
                                    reconciliations.size() == 1 &&
                                    objectIdentifier != null) {
                                // Same two-step pattern as for transactions: the report request is
                                // sent only for a single reconciliation matching a specific
                                // identifier.
                                xpdeRequest = XpdeRequestFactory.buildReconciliationTicketRequest(objectIdentifier, req.getUsername(), req.getPermanentToken(),
                                        null, -1, nepWebClient.credentials);
                                xpdeResponse = nepWebClient.sendRequest(xpdeRequest);
                                String detailStatus = XpdeRequestFactory.getGlobalStatus(xpdeResponse);
                                List<Integer> detailResultList = XpdeRequestFactory.getExtendedResultList(xpdeResponse);
                                if(!detailStatus.equalsIgnoreCase(ResultEnumeration.SUCCESS.value)) {
                                    response.setGlobalStatus(detailStatus);
                                    if( extendedResultList != null) {
                                        extendedResultList.addAll(detailResultList);
                                        response.setExtendedResultList(extendedResultList);
                                    } else {
                                        response.setExtendedResultList(detailResultList);
                                    }
                                }

                                // now extract the report
                                setReconciliationReport(xpdeResponse, reconciliations.get(0));
                            }

                            // Callback choice mirrors the transaction branch, keyed on a non-null
                            // object identifier.
                            if (objectIdentifier != null)
                                extendedCallback.getReconciliationEnded(response);
                            else
                                extendedCallback.getReconciliationListEnded(response);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including parse and network failures, is turned into the
                    // error response below instead of propagating.
                    abort = true;
                    e.printStackTrace();
                }
            }
        }
        // The error response is only sent when a callback exists, so a null extended callback
        // produces no reply at all.
        if (abort && extendedCallback != null) {
            List<Integer> extendedResultList = new ArrayList<Integer>(1);
            // Every error from this method reports the single extended code 108, whatever the
            // cause.
            extendedResultList.add(108);
            com.sylavex.common.client.model.GetDataResponse respErr = new com.sylavex.common.client.model.GetDataResponse(ResultEnumeration.ERROR.value, extendedResultList);
            switch (req.getViewName()) {
                case Transaction_View:
                    if (req.getObjectIdentifier() != null)
                        extendedCallback.getTransactionEnded(respErr);
                    else
                        extendedCallback.getTransactionListEnded(respErr);
                    break;
                case Reconciliation_View:
                    if (req.getObjectIdentifier() != null)
                        extendedCallback.getReconciliationEnded(respErr);
                    else
                        extendedCallback.getReconciliationListEnded(respErr);
                    break;
            }
        }
    }

    /**
     * Send a reset password request.
     * @param req the request to proceed.
     * @param password password
     * @param permanentToken permanent token associated to the password
     * @param oldPassword the password of the user
     */
    protected final void processResetPasswordRequest2(LoginRequest req, String password, String permanentToken, String oldPassword) {
        if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("Processing reset password request...");
        }
        // Without a platform context no client can be built, so the reply is an ERROR login
        // response with code 13 and no server call.
        if (context == null) {
            List<Integer> extendedResultList = new ArrayList<Integer>(1);
            extendedResultList.add(13);
            LoginResponse respErr = new LoginResponse(ResultEnumeration.ERROR.value, extendedResultList, null, null,
                    null, -1, null, null, -1, null);
            this.uiCallback.loginEnded(respErr);
        } else {
            // Defaults to REFUSED; only an explicit SUCCESS global status from the server changes
            // it.
            String result = ResultEnumeration.REFUSED.value;
            List<Integer> extended = new ArrayList<Integer>(1);
            try {
                String[] urls = req.getNepwebUrlList();
                // Missing or empty URL list ends with ERROR and extended code 7.
                if (urls == null || urls.length == 0) {
                    extended.add(7);
                   this.uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value,extended, null, null, null, -1,null, null,-1,null));

                } else {
                    LoadBalancingAlgorithm loadBalancingAlgorithm = req.getLoadBalancingAlgorithm();

                    // A dedicated client is built for this request and discarded afterwards; the
                    // shared nepWebClient is not touched.
                    NepwebClient client = new NepwebClient(urls, loadBalancingAlgorithm.code, context, true);
                    client.credentials = new Credentials(req.getUsername(), password, permanentToken, null,null, null);

                    UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, "Authentification serveur Monétique...",MessageCode.SYLAVEX_SERVER_AUTHENTICATION);
                    this.uiCallback.postUIRequest(uiRequest);
                    // Pauses with Crc16.pause(1000) after showing the authentication message and
                    // before the request is built and sent.
                    Crc16.pause(1000);


                    // Sends username, password and old password to the reset request builder.
                    XPDERequest xpdeRequest = XpdeRequestFactory.buildResetPasswordRequest(req.getUsername(), password, oldPassword);

                    XPDEResponse response = client.sendRequest(xpdeRequest);
                    // A null response, or any status other than SUCCESS, keeps the REFUSED result.
                    if (response != null && response.responseBody.globalStatus.result.contentEquals(ResultEnumeration.SUCCESS.value)) {
                        result = ResultEnumeration.SUCCESS.value;
                    }

                    // The same neutral message is shown whatever the server answered, and only the
                    // VALIDER button is offered.
                    uiRequest = new UIRequest(ActionType.QUESTION, "Si ce compte existe, un mot de passe temporaire sera envoyé à l'adresse email associée à ce compte.", 30000, false,  validOnlyLabels, MessageCode.UNKNOWN);
                    this.uiCallback.postUIRequest(uiRequest);

                    // The extended list is empty on this path; the result alone carries success or
                    // refusal.
                    LoginResponse loginResponse = new LoginResponse(result, extended, null, null, null, -1, null, null, -1, null);
                    this.uiCallback.loginEnded(loginResponse);
                }
            } catch (Exception e) {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                    SylavexLogger.sylavexLogger.severe("processResetPasswordRequest(): Exception " + e);
                }
                // Any exception, including a null response body or global status, ends with ERROR
                // and code 108.
                extended.add(108);
               this.uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value,extended, null, null, null, -1, null, null,-1, null));
            }
        }
    }


    /**
     * Request to send a transaction, transaction list, reconciliation or reconciliation notification.
     * @param notificationRequest the notification request to proceed.
     * @param password password
     * @param permanentToken permanent token associated to the password
     */
    protected final void processNotificationRequest2(NotificationRequest notificationRequest, String password, String permanentToken) {
        if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("Processing notification request...");
        }

        // Stays null when the extended callback is missing and nothing aborts before the final
        // send.
        SylavexResponse response = null;
        boolean abort = false;
        
        try{

        	
        	 // Without an extended callback there is nowhere to deliver the result, so the request
        	 // aborts before any server call.
        	 if (extendedCallback == null) {
                 if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                     SylavexLogger.sylavexLogger.severe("The extended callback is null!");
                 }
                 abort = true;
        	 }

        	 if (!abort) { 
        		 UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, "Envoi notification...", MessageCode.SENDING_NOTIFICATION);
        		 uiCallback.postUIRequest(uiRequest);

        		 // Reuses the shared client when it exists; otherwise it is created only if the
        		 // request has at least one URL.
        		 if(nepWebClient == null ) {
        			 String[] urls = notificationRequest.getNepWebUrlList();
                 LoadBalancingAlgorithm loadBalancingAlgorithm = notificationRequest.getLoadBalancingAlgorithm();
                 if(urls.length > 0) {

                     nepWebClient =  new NepwebClient(urls, loadBalancingAlgorithm.code, context, true);
                     nepWebClient.credentials = new Credentials(notificationRequest.getUsername(), password, permanentToken, null,null, null);
					}
                	 
                }
                // process get request using the nepWebClient
                XPDERequest xpdeRequest = null;
                XPDEResponse xpdeResponse = null;

                // email or sms mode
                if (notificationRequest.getNotificationMode() == NotificationMode.EMAIL || notificationRequest.getNotificationMode() == NotificationMode.SMS) {
                    // Content must be "objectType;objectIdentifier" with exactly two parts, such
                    // as "transaction;12345" or "reconciliation;42".
                    String[] contentItems = notificationRequest.getNotificationContent().split(";");
                    if (contentItems.length == 2) {
                    	if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                            SylavexLogger.sylavexLogger.info("Content: "+notificationRequest.getNotificationContent());
                    	}
                        // get the notification mode: 1 for email, 2 for sms
                        int nepWebNotificationMode = (notificationRequest.getNotificationMode() == NotificationMode.EMAIL) ? 1 : 2;

                        // get the object type an the corresponding identifier
                        String objectType = contentItems[0];
                        String objectIdentifier = contentItems[1];

                            if(objectType.equalsIgnoreCase("transaction")) {
                                // Identifier "0" takes a separate path: a fresh TransactionContext
                                // carrying only the contact and type is sent as a notification
                                // request.
                                if(objectIdentifier.contentEquals("0")) {
                                    TransactionContext txContext = new TransactionContext();

                                    // set contact
                                    txContext.notificationContact = notificationRequest.getNotificationContact();
                                    // set contact type
                                    switch(nepWebNotificationMode) {
                                        case 1:
                                            txContext.notificationType = 1;
                                            break;

                                        case 2:
                                            txContext.notificationType = 2;
                                            break;
                                    }

                                    // Uses the shared client's credentials, so this throws into
                                    // the catch and reports 108 if no client could be created.
                                    xpdeRequest = XpdeRequestFactory.buildNotificationRequest(nepWebClient.credentials, txContext);

                                } else {
                                    // Any other transaction identifier requests its ticket with
                                    // the contact and mode (1 email, 2 SMS) so the server sends
                                    // it.
                                    xpdeRequest = XpdeRequestFactory.buildTransactionTicketRequest(objectIdentifier, notificationRequest.getUsername(),
                                            notificationRequest.getPermanentToken(), notificationRequest.getNotificationContact(), nepWebNotificationMode, nepWebClient.credentials);
                                }
                                // The response feeds the status evaluation after the mode checks.
                                xpdeResponse = nepWebClient.sendRequest(xpdeRequest);

                            } else if (objectType.equalsIgnoreCase("reconciliation")) {
                                // Reconciliations are always sent through the ticket request
                                // regardless of the identifier value.
                                xpdeRequest = XpdeRequestFactory.buildReconciliationTicketRequest(objectIdentifier, notificationRequest.getUsername(), notificationRequest.getPermanentToken(), notificationRequest.getNotificationContact(), nepWebNotificationMode, nepWebClient.credentials);
                                xpdeResponse = nepWebClient.sendRequest(xpdeRequest);
                            } else {
                                if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                                    SylavexLogger.sylavexLogger.severe("The following object is not supported: "+ objectType);
                                }
                                // Unknown object types abort and end with error 108.
                                abort = true;
                            }
                        } else {
                            if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                                SylavexLogger.sylavexLogger.severe("The content has an incorrect format :" + notificationRequest.getNotificationContent());
                            }
                        }
                    } else {
                        if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                            SylavexLogger.sylavexLogger.severe("The following notification mode is not supported: "+ notificationRequest.getNotificationMode());
                        }
                        abort = true;
                    }

                // manage response and send result
                // get globalStatus and extendedResultList
                String globalStatus = XpdeRequestFactory.getGlobalStatus(xpdeResponse);
                // Global status and extended codes are read from whichever response the branch
                // above produced.
                List<Integer> extendedResultList = XpdeRequestFactory.getExtendedResultList(xpdeResponse);
                // Any non-success status, refused included, is reported as ERROR while keeping the
                // server's extended codes.
                if(globalStatus.equalsIgnoreCase(ResultEnumeration.SUCCESS.value)) {
                    response = new SylavexResponse(ResultEnumeration.SUCCESS.value, extendedResultList);
                } else {
                    response = new SylavexResponse(ResultEnumeration.ERROR.value, extendedResultList);
                }
            }

        } catch (Exception e) {
            if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
                SylavexLogger.sylavexLogger.severe("processNotificationRequest(): Exception "+e);
            e.printStackTrace();
            abort = true;
        }

        // An abort replaces any response built above with ERROR and code 108.
        if(abort) {
            List<Integer> extendedResultList = new ArrayList<Integer>(1);
            extendedResultList.add(108);
            response = new SylavexResponse(ResultEnumeration.ERROR.value, extendedResultList);
        }

        // Exactly one notification-ended callback is sent when a callback exists.
        if (extendedCallback != null) {
            extendedCallback.sendNotificationEnded(response);
        }
    }

    /**
     * Process the closing request of the terminal.
     */
    protected final void processClosingRequest2(TransactionRequest request) {
    	
        if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("Closing Request...");
        }

        UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, "Closing Request...", MessageCode.HARDWARE_REPORT_CALL);
        uiCallback.postUIRequest(uiRequest);

        // Builds the closing context from the request's amount, currency fraction and codes,
        // merchant ids, options, private data and last due date, with 8 as the first argument.
        TransactionContext txContext = new TransactionContext(8, request.getAmount(), request.getCurrency().getFraction(),  request.getCurrency().getAlphaCode(), request.getCurrency().getNumericalCode(), request.getMerchantTransactionId(), request.getRefMerchantTransactionId(), request.requestOptions, request.getPrivateData(), request.getLastDueDate());


        boolean success = false;

        try {
            String reservationId = request.getReservationId();
            // A reservation id supplied in the request skips the operator prompt entirely.
            if(reservationId == null || reservationId.isEmpty()) {

                // ask reservation reference
                AbstractMap.SimpleEntry<String,Boolean> entry = askReservationEntry();

                // Cancellation, timeout or an empty reference ends the request with error 31 and
                // returns before any server call.
                if(entry == null || entry.getKey() == null || entry.getKey().isEmpty() || entry.getValue() == null) {
                    uiCallback.transactionEnded(buildErrorResponse(31));
                    return;
                }
                reservationId = entry.getKey();
                // The no-show button switches the request type to 2 before the duplicate request
                // is built.
                if(entry.getValue()) {
                    /*
                     * NO SHOW CASE
                     */
                    txContext.requestType = 2;
                }
            }

            // The reservation id must be on the context before applyDuplicateResponse builds the
            // request from it.
            txContext.reservationId = reservationId;
            // Depends on the shared client already existing; if it is null, the exception is
            // caught below and error 4 is reported.
            applyDuplicateResponse(nepWebClient.credentials,txContext);
            success = true;
        } catch (Exception e) {
            if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("processClosingRequest(): Exception " + e);
            }
            e.printStackTrace();
        }

        // Success only means no exception reached this method; the server's refusal still comes
        // back as a built transaction response carrying its status.
        uiCallback.transactionEnded( success ? buildTransactionResponse( txContext) : buildErrorResponse(4));
    }

    
    /**
     * Process the change password request.
     */
    protected final void processChangePasswordRequest2(LoginRequest req, String password, String permanentToken, String newPassword) {
        if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("Processing change password request...");
        }
        List<Integer> extendedResultList = new ArrayList<Integer>(1);
        // Same guards as the reset path: code 13 without a context, code 7 without URLs, 108 on
        // exceptions.
        if(context == null) {
            extendedResultList.add(13);
            this.uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, extendedResultList, null, null,
                    null,-1, null, null,-1, null));
        } else {
            try {
                String[] urls = req.getNepwebUrlList();
                if (urls == null || urls.length == 0) {
                    extendedResultList.add(7);
                    this.uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value,extendedResultList, null, null, null, -1,null, null,-1, null));
                } else {
                    LoadBalancingAlgorithm loadBalancingAlgorithm = req.getLoadBalancingAlgorithm();
                    // One-off client for this request; the shared nepWebClient is not created or
                    // reused here.
                    NepwebClient client = new NepwebClient(urls, loadBalancingAlgorithm.code, context, true);
                    client.credentials = new Credentials(req.getUsername(), password, permanentToken, null,null, null);
                    UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, "Authentification serveur Monétique...",MessageCode.SYLAVEX_SERVER_AUTHENTICATION);
                    this.uiCallback.postUIRequest(uiRequest);
                    Crc16.pause(1000);

                    // The change is only attempted when the login token starts with the fixed
                    // prefix; any other token ends with ERROR and code 7.
                    if (req.getToken() != null && req.getToken().startsWith("__CH@NG3_P@SSW0RD__")) {
                        // The token remaining after the prefix is removed is passed to the request
                        // builder as the second token.
                        String secondToken = req.getToken().replace("__CH@NG3_P@SSW0RD__", "");


                        XPDERequest xpdeRequest =
                                XpdeRequestFactory.buildChangePasswordRequest(req.getUsername(), req.getPassword(), "fr", password, newPassword, secondToken);

                        XPDEResponse response = client.sendRequest(xpdeRequest);

                        // Starts as REFUSED with a failure message; a SUCCESS status upgrades
                        // both.
                        String result = ResultEnumeration.REFUSED.value;
                        String info = "Echec modification";
                        if (response != null && response.responseBody.globalStatus.result.contentEquals(ResultEnumeration.SUCCESS.value)) {
                            result = ResultEnumeration.SUCCESS.value;
                            info = "Modification OK";
                        }

                        //check the description to know if the modification has succeeded
                        if(response != null) {
                            // A server-supplied "info" user property replaces the default message,
                            // whatever the status, so the user sees the server's wording when
                            // present.
                            ResponseBody body = response.responseBody;
                            if(body != null && !body.transactionDataList.isEmpty()) {
                                TransactionData txData = body.transactionDataList.get(0);
                                if(txData != null) {
                                    List<Property> properties = txData.user.propertyList;
                                    // The first property with key "info" wins; later ones are
                                    // ignored.
                                    for(Property property : properties) {
                                        if(property.key.contentEquals("info")) {
                                            info = property.value;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // informer l'user du resultat
                        uiRequest = new UIRequest(ActionType.QUESTION, info, 30000, false, validOnlyLabels, MessageCode.UNKNOWN);
                        // The outcome message is shown before loginEnded so the user sees it
                        // before the login flow continues.
                        this.uiCallback.postUIRequest(uiRequest);

                        // The extended list is empty on this path.
                        LoginResponse loginResponse = new LoginResponse(result, extendedResultList, null, null, null, -1, null, null, -1, null);
                        this.uiCallback.loginEnded(loginResponse);

                    } else {
                        extendedResultList.add(7);
                        this.uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, extendedResultList,null, null, null, -1, null, null,-1, null));
                    }
                }
            } catch (Exception e) {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                    SylavexLogger.sylavexLogger.severe("processChangePasswordRequest(): Exception " + e);
                }
                // Any exception ends the change with ERROR and code 108.
                extendedResultList.add(108);
                this.uiCallback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value,extendedResultList, null, null, null, -1, null, null,-1, null));
            }

        }
    }

    /**
     * Cleanup all resources properly.
     */
    public abstract void close();

    @Override
    public synchronized List<String> getPairedDevices() {
        if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
            SylavexLogger.sylavexLogger.severe("getPairedDevices() not done");
        // Returns the same fixed one-entry list on every call.
        List<String> ret = new ArrayList<String>();
        ret.add("Device@Device");
        return ret;
    }

    @Override
    public synchronized void getReconciliation(GetDataRequest request) {
        // Logged at SEVERE unconditionally, unlike most other log calls in the class.
        SylavexLogger.sylavexLogger.severe("getReconciliation()");
        if(!this.pendingRequests.isEmpty()) {
            if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("[NepClientExtended] - getReconciliation() there is already a request in the list!!!");
            }
        }
        // The request is queued even when another is pending; the check above only logs.
        pendingRequests.add(request);
        // Wakes one thread waiting on this instance's monitor; allowed only because the method is
        // synchronized on the same object.
        notify();
    }

    @Override
    public synchronized void getReconciliationList(GetDataRequest request) {
        SylavexLogger.sylavexLogger.severe("getReconciliationList()");
        if(!this.pendingRequests.isEmpty()) {
            if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("[NepClientExtended] - getReconciliationList() there is already a request in the list!!!");
            }
        }
        // Queued the same way as single reconciliation requests.
        pendingRequests.add(request);
        notify();
    }

    @Override
    public synchronized void getTransaction(GetDataRequest request) {
        SylavexLogger.sylavexLogger.severe("getTransaction()");
        if(!this.pendingRequests.isEmpty()) {
            if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("[NepClientExtended] - getTransaction() there is already a request in the list!!!");
            }
        }
        // Queued behind any pending request; the view and object identifier in the request decide
        // how processGetRequest handles it.
        pendingRequests.add(request);
        notify();
    }

    @Override
    public synchronized void getTransactionList(GetDataRequest request) {
        SylavexLogger.sylavexLogger.severe("getTransactionList()");
        if(!this.pendingRequests.isEmpty()) {
            if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("[NepClientExtended] - getTransactionList() there is already a request in the list!!!");
            }
        }
        // Same queueing rule as the other get-data entry points.
        pendingRequests.add(request);
        notify();
    }

    @Override
    public synchronized void sendNotification(NotificationRequest request) {
        SylavexLogger.sylavexLogger.severe("sendNotification()");
        if(!this.pendingRequests.isEmpty()) {
            if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("[NepClientExtended] - sendNotification() there is already a request in the list!!!");
            }
        }
        // Notification requests share the same pending list as get-data requests.
        pendingRequests.add(request);
        notify();
    }

    @Override
    public synchronized boolean sendPrintCommand(String printerName, String commandCode) {
        if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
            SylavexLogger.sylavexLogger.severe("sendPrintCommand() not done");
        // Always returns false without sending anything.
        return false;
    }


}
