/*
 * Drives a card payment terminal through the FlowManager library for an Android caller. The
 * constructor builds one FlowManager from TransactionParameters, registers a single
 * CallbackTransaction for nine listener kinds, and wraps that same object in a Handler. Each send
 * method first fills instance fields with fixed request values (workstation POS1, French, Swiss
 * francs) and values read from TransactionParameters. It then starts a new thread that runs one
 * blocking flow on the manager, turns the response's overall-result string into a
 * CallbackTransaction message code, and posts it through the Handler, so the callback runs on the
 * thread that built the controller. The constructor must have created manager and handler before
 * any send method is called.
 */
package com.lornerex;

import GALTADEX.OPI.FlowManager;
import GALTADEX.OPI.Message.CardServiceRequest;
import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.CardServiceResponse;
import GALTADEX.OPI.Message.CardServiceResponseOverallResult;
import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.EJournalStatus;
import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;
import GALTADEX.OPI.Message.ServiceResponse;
import GALTADEX.OPI.Message.ServiceResponseOverallResult;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lornerex.utility.RepeatLastMessageResponse;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class ControllerLorneRex {

    private final String TAG = "ControllerLorneRex";

    private String ip, port;

    /**
     * Request values for card-service flows. Each card-service send method rewrites them before
     * starting its thread, and the worker reads them only when it runs. Because of this, a second
     * send call made before an earlier worker reads them changes what that earlier request sends.
     */
    private CardServiceRequestType typePayement;
    private String workstationID;
    private String requestID;
    private LanguageCode languageCode;
    private String referenceNumber;
    private String trxReferenceNumber;
    private String shiftNumber;
    private String clerkID;
    private PrinterStatus printerStatus;
    private JournalPrinterStatus journalPrinterStatus;
    private EJournalStatus eJournalStatus;
    private String printerTicketHeader1, printerTicketHeader2, printerTicketHeader3, printerTicketHeader4, printerTicketHeader5;
    private String printerTicketFooter1, printerTicketFooter2, printerTicketFooter3, printerTicketFooter4, printerTicketFooter5;
    private Currency currency;
    private String totalAmount;
    private String[] cardCircuits;

    private CardServiceRequest request;

    private CallbackTransaction callbackTransaction;
    private Context ctx;
    /**
     * Bound to the Looper of the thread that ran the constructor. Worker threads post their
     * results here so that CallbackTransaction handles them on that thread, not on the worker.
     */
    private Handler handler;
    /**
     * One FlowManager shared by every flow thread and by the abort thread. It stays null when
     * createFile returns false or when the constructor throws before it is assigned.
     */
    protected FlowManager manager;

    /**
     * Source of ip, port, amount and printer statuses. The refund, repeat-last-message and
     * reversal paths write the absolute amount back into it, so later requests through the same
     * object see the positive value.
     */
    private TransactionParameters transactionParameters;

    /**
     * Requires a thread with a Looper, because the Handler created here binds to the current
     * thread. CallbackTransaction must implement Handler.Callback and every listener interface
     * registered below, since the one object is passed to all of them.
     */
    public ControllerLorneRex(Context ctx, TransactionParameters transactionParameters, CallbackTransaction callbackTransaction) {
        this.transactionParameters = transactionParameters;

        try {
            // Manager, handler and callback are set up only when createFile returns true.
            // Otherwise all three stay null and every later send call has nothing to run on.
            if (createFile(ctx, "")) {
                // The terminal's address and port come from TransactionParameters, where the port
                // is read as an integer. The last argument is a file path named test_ccv.txt under
                // the app-specific external files directory, which is a different location from
                // the folder that createFile makes.
                manager = new FlowManager(transactionParameters.getIp(), transactionParameters.getPortInteger(), 4102, 4101, 4103, 85, ctx.getExternalFilesDir(null) + File.separator + "test_ccv.txt");

                // The same callback object receives display, abort, delivery box, flow-ended,
                // printer, unknown, eJournal and journal printer events. These events arrive from
                // the manager directly and are not routed through the Handler.
                manager.addCashierDisplayListener(callbackTransaction);
                manager.addCustomerDisplayListener(callbackTransaction);
                manager.addAbortRequestListener(callbackTransaction);
                manager.addDeliveryBoxListener(callbackTransaction);
                manager.addFlowEndedListener(callbackTransaction);
                manager.addPrinterListener(callbackTransaction);
                manager.addUnknownListener(callbackTransaction);
                manager.addEJournalListener(callbackTransaction);
                manager.addJournalPrinterListener(callbackTransaction);

                manager.SetInitialTimeOut(30, 15, 15);
                // Handler(Callback) uses the constructor thread's Looper. Results posted by the
                // workers are handled by callbackTransaction.handleMessage on that thread.
                handler = new Handler(callbackTransaction);
                this.callbackTransaction = callbackTransaction;
            }
        } catch (IOException e) {
            // If a manager call throws IOException, only the stack trace is printed. The fields
            // that would have been assigned after the failing call stay null, and the caller is
            // not told.
            e.printStackTrace();
        }
    }

    /**
     * Starts a card payment for the amount in transactionParameters. The worker pings the
     * terminal, runs a CardPayment flow, and maps the overall result to SUCCESS (with a bundle),
     * CANCEL, TIMEOUT or ERROR. A LoggedOut result triggers an activation and a retry, and a
     * PrintLastTicket result triggers a ticket reprint and a retry.
     */
    public void sendRequestTransaction() {

        ip = transactionParameters.getIp();
        port = transactionParameters.getPortString();
        // Fixed request values shared by every card-service method. Only the request type differs
        // between them.
        workstationID = "POS1";
        requestID = "0";
        typePayement = CardServiceRequestType.CardPayment;
        referenceNumber = "R01";
        languageCode = LanguageCode.fr;
        trxReferenceNumber = "R01";
        shiftNumber = "0";
        clerkID = "0";
        // Printer and journal printer statuses come from the caller. The service-flow methods
        // later overwrite printerStatus with Available, so the statuses are read again from
        // transactionParameters on each card-service call.
        printerStatus =  transactionParameters.getPrinterStatus();
        journalPrinterStatus =  transactionParameters.getJournalPrinterStatus();
        eJournalStatus = EJournalStatus.Available;
        // Header and footer lines are all blanked here and in the reprint method. The refund,
        // repeat and reversal methods leave whatever the last call stored.
        printerTicketHeader5 = "";
        printerTicketHeader4 = "";
        printerTicketHeader3 = "";
        printerTicketHeader2 = "";
        printerTicketHeader1 = "";
        printerTicketFooter5 = "";
        printerTicketFooter4 = "";
        printerTicketFooter3 = "";
        printerTicketFooter2 = "";
        printerTicketFooter1 = "";
        currency = Currency.CHF;
        totalAmount =  transactionParameters.getTotalAmountString();
        cardCircuits = new String[0];

        // Each call creates a new thread, so the blocking flow never runs on the caller's thread.
        // Two overlapping calls run their flows concurrently on the same manager.
        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The ping result is only logged. The payment flow below starts whether or not
                    // the terminal answered.
                    boolean ping = manager.PingTerminal();
                    if (ping) {
                        android.util.Log.e(TAG, "OK");
                    } else {
                        android.util.Log.e(TAG, "NOT OK");
                    }
                    CardServiceResponse resp;

                    // Blocks this worker until the terminal finishes the flow. The amount goes
                    // through Float.toString before BigDecimal, so 12.5f becomes 12.5 and 0.1f
                    // becomes 0.1 rather than the long binary expansion that new
                    // BigDecimal(double) would give.
                    resp = manager.StartCardServiceFlow(
                            workstationID,
                            typePayement,
                            languageCode,
                            0,
                            0,
                            printerStatus,
                            journalPrinterStatus,
                            eJournalStatus,
                            currency,
                            new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat()))
                    );

                    // The full XML of the response is logged at error level for each payment
                    // attempt, including retries.
                    android.util.Log.e(TAG, resp.getXMLData());

                    // One bundle is created per run and filled only by the branch that needs it.
                    // CANCEL and TIMEOUT are posted without it.
                    Bundle bundle = new Bundle();
                    // Results are compared as strings against the enum names, so the match is
                    // exact and case-sensitive. The only exception is the LoggedOut branch below.
                    if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Success.toString())) {
                        // The amount and currency reported to the callback come from the
                        // terminal's response, not from the request. A response amount of "12.50"
                        // arrives as 12.5f under "amount", and "CHF" arrives under "currencyIso".
                        bundle.putFloat("amount", Float.parseFloat(resp.getTotalAmount()));
                        bundle.putString("currencyIso", resp.getCurrency());
                        // obtainMessage(what, obj) places the bundle in Message.obj, not in the
                        // message's data. The receiver must therefore read msg.obj to get the
                        // values.
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.SUCCESS, bundle));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Aborted.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.CANCEL));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.FlowTimedOut.toString())){
                        // For payments, the timeout result checked is FlowTimedOut. The other
                        // card-service methods test TimedOut instead.
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.TIMEOUT));
                    } else if(resp.getOverallResult().toUpperCase().equals(CardServiceResponseOverallResult.LoggedOut.toString().toUpperCase())) {
                        // This is the only comparison that ignores case, so both "LOGGEDOUT" and
                        // "LoggedOut" take this branch. The pause comes before activation is
                        // attempted.
                        Thread.sleep(5000);
                        // Terminal logged out: activate it, then retry the payment
                        ServiceResponse respAct = manager.StartActivationFlow(workstationID, languageCode, PrinterStatus.Available);
                        android.util.Log.e(TAG, respAct.getXMLData());
                        // Success, Activated and AlreadyActivated all count as a usable terminal.
                        // Any other activation result is reported as ERROR without retrying the
                        // payment.
                        if (respAct.getOverallResult().equals(ServiceResponseOverallResult.Success.toString())
                                || respAct.getOverallResult().equals(ServiceResponseOverallResult.Activated.toString())
                                || respAct.getOverallResult().equals(ServiceResponseOverallResult.AlreadyActivated.toString())) {
                            Thread.sleep(5000);
                            // Re-runs this same Runnable on the same worker thread as a nested
                            // call. The retry pings again and sends a new CardPayment, and a
                            // second LoggedOut result starts another activation.
                            this.run();
                        } else {
                            // Every ERROR message carries type_error 0 and an empty message_error.
                            // The callback cannot tell which failure occurred from the bundle
                            // alone.
                            bundle.putInt("type_error", 0);
                            bundle.putString("message_error", "");
                            handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                        }
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.PrintLastTicket.toString())){
                        // When the terminal answers PrintLastTicket, a TicketReprint flow runs
                        // with the same fields and amount. The payment is retried only if that
                        // reprint returns Success.
                        Thread.sleep(5000);
                        CardServiceResponse respPrintLastTicket;
                        // The reprint type is passed directly instead of through typePayement. The
                        // field therefore stays CardPayment, and the retry below sends a payment
                        // again.
                        respPrintLastTicket = manager.StartCardServiceFlow(
                                workstationID,
                                CardServiceRequestType.TicketReprint,
                                languageCode,
                                0,
                                0,
                                printerStatus,
                                journalPrinterStatus,
                                eJournalStatus,
                                currency,
                                new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat()))
                        );

                        android.util.Log.e(TAG, respPrintLastTicket.getXMLData());

                        if(respPrintLastTicket.getOverallResult().equals(CardServiceResponseOverallResult.Success.toString())) {
                            Thread.sleep(5000);
                            // Same nested retry as after activation. A further PrintLastTicket
                            // answer leads to another reprint and another payment attempt.
                            this.run();
                        } else {
                            bundle.putInt("type_error", 0);
                            bundle.putString("message_error", "");
                            handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                        }
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Failure.toString())){
                        // Failure and any unrecognized result both end in the same ERROR message.
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    } else {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | CloneNotSupportedException | ParserConfigurationException | SAXException | TransformerException | NoSuchAlgorithmException e) {
                    // When a flow throws, only the stack trace is printed. No message is posted,
                    // so the callback receives no result for this request.
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Refunds the amount in transactionParameters with a PaymentRefund flow. It posts
     * REFUNDTRANSACTION on Success and otherwise follows the same CANCEL, TIMEOUT and ERROR
     * mapping, without ping or retries. It is also started from the repeat-last-message worker
     * when the references differ.
     */
    public void sendRequestRefundTransaction() {

        ip = transactionParameters.getIp();
        port = transactionParameters.getPortString();
        workstationID = "POS1";
        requestID = "0";
        typePayement = CardServiceRequestType.PaymentRefund;
        referenceNumber = "R01";
        languageCode = LanguageCode.fr;
        trxReferenceNumber = "R01";
        shiftNumber = "0";
        clerkID = "0";
        printerStatus =  transactionParameters.getPrinterStatus();
        journalPrinterStatus =  transactionParameters.getJournalPrinterStatus();
        eJournalStatus = EJournalStatus.Available;
        currency = Currency.CHF;
        // Forces a positive amount and stores it back into transactionParameters. For example,
        // -20.0 becomes 20.0, and 20.0 stays as it is.
        transactionParameters.setTotalAmount(Math.abs(transactionParameters.getTotalAmountFloat()));
        totalAmount =  transactionParameters.getTotalAmountString();
        cardCircuits = new String[0];

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CardServiceResponse resp;

                    // No ping is sent before refund, reversal, repeat or reprint flows.
                    resp = manager.StartCardServiceFlow(
                            workstationID,
                            typePayement,
                            languageCode,
                            0,
                            0,
                            printerStatus,
                            journalPrinterStatus,
                            eJournalStatus,
                            currency,
                            new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat()))
                    );

                    android.util.Log.e(TAG, resp.getXMLData());

                    Bundle bundle = new Bundle();
                    // Success posts REFUNDTRANSACTION with no bundle, so the callback gets no
                    // amount back.
                    if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Success.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.REFUNDTRANSACTION));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Aborted.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.CANCEL));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.TimedOut.toString())){
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.TIMEOUT));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Failure.toString())){
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    } else {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | CloneNotSupportedException | ParserConfigurationException | SAXException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Asks the terminal to repeat its last message, then decides what to do from the returned
     * transaction reference. With a null or empty reference, the result goes to the callback. With
     * a reference that matches the terminal's last one, a reversal starts; with one that differs,
     * a refund starts.
     */
    public void sendRequestRepeatLastMessage(final String transactionReferenceNumber) {

        ip = transactionParameters.getIp();
        port = transactionParameters.getPortString();
        workstationID = "POS1";
        requestID = "0";
        typePayement = CardServiceRequestType.RepeatLastMessage;
        referenceNumber = "R01";
        languageCode = LanguageCode.fr;
        trxReferenceNumber = "R01";
        shiftNumber = "0";
        clerkID = "0";
        printerStatus =  transactionParameters.getPrinterStatus();
        journalPrinterStatus =  transactionParameters.getJournalPrinterStatus();
        eJournalStatus = EJournalStatus.Available;
        currency = Currency.CHF;
        // As in refund, the amount is made positive and written back before the request is sent.
        // Both follow-up flows therefore reuse the positive amount.
        transactionParameters.setTotalAmount(Math.abs(transactionParameters.getTotalAmountFloat()));
        totalAmount =  transactionParameters.getTotalAmountString();
        cardCircuits = new String[0];

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CardServiceResponse resp;

                    resp = manager.StartCardServiceFlow(
                                workstationID,
                                typePayement,
                                languageCode,
                                0,
                                0,
                                printerStatus,
                                journalPrinterStatus,
                                eJournalStatus,
                                currency,
                                new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat()))
                            );

                    android.util.Log.e(TAG, resp.getXMLData());

                    // The locals totalAmount and currency shadow the fields of the same name.
                    // Assigning them below leaves the request fields unchanged.
                    String overAllResult, trxRefNumber, totalAmount, currency;
                    Bundle bundle = new Bundle();

                    overAllResult = resp.getOverallResult();
                    // The reference, amount and currency are read only on Success. The other
                    // branches post plain CANCEL, TIMEOUT or ERROR messages.
                    if (overAllResult.equals(CardServiceResponseOverallResult.Success.toString()) ) {
                        trxRefNumber = resp.getTrxReferenceNumber();
                        totalAmount = resp.getTotalAmount();
                        currency = resp.getCurrency();
                        // Both null and "" mean no reference was supplied. The response is then
                        // wrapped in a RepeatLastMessageResponse parcelable under
                        // "repeatResponse", and no further flow starts.
                        if (transactionReferenceNumber == null || transactionReferenceNumber.isEmpty() ) {
                            bundle.putParcelable("repeatResponse", new RepeatLastMessageResponse(overAllResult, totalAmount, trxRefNumber, currency));
                            handler.sendMessage(handler.obtainMessage(CallbackTransaction.REPEATLASTMESSAGE, bundle));
                        } else {
                            // Compares the caller's reference with the one the terminal returned.
                            // The follow-up method starts its own thread and rewrites typePayement
                            // and the other shared fields, and this worker ends without posting
                            // anything itself.
                            if (transactionReferenceNumber.equals(trxRefNumber)) {
                                // do reverse transaction
                                sendRequestReversalTransaction();
                            } else {
                                // do refund transaction
                                sendRequestRefundTransaction();
                            }
                        }
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Aborted.toString())) {
                        // These branches are reached only when the repeat request itself did not
                        // succeed. No reversal or refund is attempted in that case.
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.CANCEL));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.TimedOut.toString())){
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.TIMEOUT));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Failure.toString())){
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    } else {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | CloneNotSupportedException | ParserConfigurationException | SAXException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Cancels a transaction with a PaymentReversal flow for the absolute amount. It posts
     * REVERSALTRANSACTION on Success and uses the same CANCEL, TIMEOUT and ERROR mapping as
     * refund.
     */
    public void sendRequestReversalTransaction() {

        ip = transactionParameters.getIp();
        port = transactionParameters.getPortString();
        workstationID = "POS1";
        requestID = "0";
        typePayement = CardServiceRequestType.PaymentReversal;
        referenceNumber = "R01";
        languageCode = LanguageCode.fr;
        trxReferenceNumber = "R01";
        shiftNumber = "0";
        clerkID = "0";
        printerStatus =  transactionParameters.getPrinterStatus();
        journalPrinterStatus =  transactionParameters.getJournalPrinterStatus();
        eJournalStatus = EJournalStatus.Available;
        currency = Currency.CHF;
        // The amount is made positive and stored back, as in refund. Reversing -15.0 therefore
        // sends 15.0.
        transactionParameters.setTotalAmount(Math.abs(transactionParameters.getTotalAmountFloat()));
        totalAmount =  transactionParameters.getTotalAmountString();
        cardCircuits = new String[0];

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CardServiceResponse resp;

                    resp = manager.StartCardServiceFlow(
                            workstationID,
                            typePayement,
                            languageCode,
                            0,
                            0,
                            printerStatus,
                            journalPrinterStatus,
                            eJournalStatus,
                            currency,
                            new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat()))
                    );

                    android.util.Log.e(TAG, resp.getXMLData());

                    Bundle bundle = new Bundle();
                    if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Success.toString())) {
                        // Success carries no bundle. The callback learns only that the reversal
                        // succeeded.
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.REVERSALTRANSACTION));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Aborted.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.CANCEL));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.TimedOut.toString())){
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.TIMEOUT));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Failure.toString())){
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    } else {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | CloneNotSupportedException | ParserConfigurationException | SAXException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Requests a reprint of the last ticket with a TicketReprint flow, sending the current amount.
     * It posts PRINT on Success.
     */
    public void sendRequestReprintTicket() {

        ip = transactionParameters.getIp();
        port = transactionParameters.getPortString();
        workstationID = "POS1";
        requestID = "0";
        typePayement = CardServiceRequestType.TicketReprint;
        referenceNumber = "R01";
        languageCode = LanguageCode.fr;
        trxReferenceNumber = "R01";
        shiftNumber = "0";
        clerkID = "0";
        printerStatus =  transactionParameters.getPrinterStatus();
        journalPrinterStatus =  transactionParameters.getJournalPrinterStatus();
        eJournalStatus = EJournalStatus.Available;
        printerTicketHeader5 = "";
        printerTicketHeader4 = "";
        printerTicketHeader3 = "";
        printerTicketHeader2 = "";
        printerTicketHeader1 = "";
        printerTicketFooter5 = "";
        printerTicketFooter4 = "";
        printerTicketFooter3 = "";
        printerTicketFooter2 = "";
        printerTicketFooter1 = "";
        currency = Currency.CHF;
        totalAmount =  transactionParameters.getTotalAmountString();
        cardCircuits = new String[0];

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CardServiceResponse resp;

                    // Unlike the other card-service methods, the reprint response XML is not
                    // logged.
                    resp = manager.StartCardServiceFlow(
                            workstationID,
                            typePayement,
                            languageCode,
                            0,
                            0,
                            printerStatus,
                            journalPrinterStatus,
                            eJournalStatus,
                            currency,
                            new BigDecimal(Float.toString(transactionParameters.getTotalAmountFloat()))
                    );

                    Bundle bundle = new Bundle();
                    if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Success.toString())) {
                        // Only PRINT is posted on Success. Nothing from the response is forwarded
                        // to the callback.
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.PRINT));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Aborted.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.CANCEL));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.TimedOut.toString())){
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.TIMEOUT));
                    } else if(resp.getOverallResult().equals(CardServiceResponseOverallResult.Failure.toString())){
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    } else {
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | CloneNotSupportedException | ParserConfigurationException | SAXException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Deactivates the terminal. Success, Deactivated and AlreadyDeactivated all post DEACTIVATION,
     * and any other result posts ERROR.
     */
    public void sendDeactivateTerminal() {

        workstationID = "POS1";
        languageCode = LanguageCode.fr;
        // Service flows always pass PrinterStatus.Available and store it in the shared field,
        // whatever transactionParameters reports.
        printerStatus =  PrinterStatus.Available;

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse resp;
                    resp = manager.StartDeactivationFlow(workstationID, languageCode, printerStatus);
                    // Deactivating a terminal that is already inactive is treated as success.
                    if (resp.getOverallResult().equals(ServiceResponseOverallResult.Success.toString())
                            || resp.getOverallResult().equals(ServiceResponseOverallResult.Deactivated.toString())
                            || resp.getOverallResult().equals(ServiceResponseOverallResult.AlreadyDeactivated.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.DEACTIVATION));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Runs the StartContactTMSFlow flow. Only an exact Success result posts CONTACTTMS; every
     * other result posts ERROR.
     */
    public void sendContactTMS() {

        workstationID = "POS1";
        languageCode = LanguageCode.fr;
        printerStatus =  PrinterStatus.Available;

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse resp;
                    resp = manager.StartContactTMSFlow(workstationID, languageCode, printerStatus);
                    if (resp.getOverallResult().equals(ServiceResponseOverallResult.Success.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.CONTACTTMS));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Runs the final balance flow. Both Success and DayClosed post BALANCEFINAL.
     */
    public void sendFinalBalance() {

        workstationID = "POS1";
        languageCode = LanguageCode.fr;
        printerStatus =  PrinterStatus.Available;

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse resp;
                    resp = manager.StartFinalBalanceFlow(workstationID, languageCode, printerStatus);
                    // DayClosed counts as success, so asking for a balance after the day is
                    // already closed still reaches BALANCEFINAL.
                    if (resp.getOverallResult().equals(ServiceResponseOverallResult.Success.toString())
                            || resp.getOverallResult().equals(ServiceResponseOverallResult.DayClosed.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.BALANCEFINAL));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Queries terminal status. Success and DayClosed both post STATUS, and none of the status
     * details are forwarded.
     */
    public void sendGetStatus() {

        workstationID = "POS1";
        languageCode = LanguageCode.fr;
        printerStatus =  PrinterStatus.Available;

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse resp;
                    resp = manager.StartGetStatusFlow(workstationID, languageCode, printerStatus);
                    if (resp.getOverallResult().equals(ServiceResponseOverallResult.Success.toString())
                            || resp.getOverallResult().equals(ServiceResponseOverallResult.DayClosed.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.STATUS));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | SAXException | ParserConfigurationException | TransformerException e) {
                    // This catch list has no NoSuchAlgorithmException, unlike the other service
                    // flows.
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Restarts the terminal. Success and DayClosed both post RESTARTTERMINAL.
     */
    public void sendRestartTerminal() {

        workstationID = "POS1";
        languageCode = LanguageCode.fr;
        printerStatus =  PrinterStatus.Available;

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse resp;
                    resp = manager.StartRestartTerminalFlow(workstationID, languageCode, printerStatus);
                    if (resp.getOverallResult().equals(ServiceResponseOverallResult.Success.toString())
                            || resp.getOverallResult().equals(ServiceResponseOverallResult.DayClosed.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.RESTARTTERMINAL));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Runs the transmission flow. Only Success posts TRANSMITTRX.
     */
    public void sendTramistTrx() {

        workstationID = "POS1";
        languageCode = LanguageCode.fr;
        printerStatus =  PrinterStatus.Available;

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse resp;
                    resp = manager.StartTransmissionFlow(workstationID, languageCode, printerStatus);
                    if (resp.getOverallResult().equals(ServiceResponseOverallResult.Success.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.TRANSMITTRX));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    /**
     * Activates the terminal on request. Success, Activated and AlreadyActivated all post
     * ACTIVATION, matching the results that the payment's LoggedOut branch accepts.
     */
    public void sendActivateTerminal() {

        workstationID = "POS1";
        languageCode = LanguageCode.fr;
        printerStatus =  PrinterStatus.Available;

        final Thread trxThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceResponse respAct;
                    respAct = manager.StartActivationFlow(workstationID, languageCode, printerStatus);
                    // The log line is written after the activation flow has returned, not before
                    // it starts.
                    android.util.Log.e(TAG, "sendActivateTerminal");
                    if (respAct.getOverallResult().equals(ServiceResponseOverallResult.Success.toString())
                            || respAct.getOverallResult().equals(ServiceResponseOverallResult.Activated.toString())
                            || respAct.getOverallResult().equals(ServiceResponseOverallResult.AlreadyActivated.toString())) {
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ACTIVATION));
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type_error", 0);
                        bundle.putString("message_error", "");
                        handler.sendMessage(handler.obtainMessage(CallbackTransaction.ERROR, bundle));
                    }
                } catch (IOException | InterruptedException | NoSuchAlgorithmException | SAXException | ParserConfigurationException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        });
        trxThread.start();
    }

    public void sendStartMenu() {

    }

    /**
     * Calls RequestAbort on its own thread, so the caller does not block. The abort can run while
     * a flow thread is still waiting inside the manager.
     */
    public void sendAbortRequest()
    {
        final Thread abortThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // No result is posted from here. Any outcome reaches the caller through the flow
                // thread's own response or the listeners.
                manager.RequestAbort();
            }
        });
        abortThread.start();
    }

    /**
     * Creates the "test_ccv" folder on external storage if it does not exist yet.
     *
     * @param context
     * @param filename
     * @return true unless an error occurred.
     */
    public boolean createFile(Context context, String filename)
    {
        try {
            // The folder is created under the shared external storage root, not under the
            // app-specific directory used for the FlowManager file path.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "test_ccv");
            // mkdirs returns false both when the folder already exists and when creation fails.
            // The two cases are logged together, and neither stops the method.
            boolean success = folder.mkdirs();
            if (!success) {
                android.util.Log.e(TAG, filename + " / failure or if the directory already existed.");
            }

            // new File only builds a path object; it creates nothing on disk.
            File file = new File(folder.getAbsolutePath(), filename);

            // The method reaches this return even when mkdirs failed. Only an exception thrown
            // above leads to false.
            return true;
        } catch (Exception e) {
            // Any exception, for example a SecurityException from the storage calls, is logged and
            // turned into false. That makes the constructor skip creating the manager and handler.
            android.util.Log.e(TAG, "Erreur d'initialisation du fichier " + filename);
            android.util.Log.e(TAG, "e = " + e.getMessage());
            return false;
        }
    }
}
