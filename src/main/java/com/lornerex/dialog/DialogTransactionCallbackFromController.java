/*
 * Turns device requests from the payment controller into updates on a DialogTransaction, and
 * passes transaction outcomes on to it. Each request arrives as a FlowManagerEventArgs whose
 * output XML is parsed with DOM. The joined text of the root element's children becomes the
 * customer ticket, merchant ticket, e-journal or cashier subtitle. The e-journal parse also stores
 * the transaction reference number in a field that handleEJournal then forwards. Confirmation
 * requests block the calling thread on a shared lock until another thread calls
 * sendResultGetConfirmation with the user's answer, while outcome callbacks dismiss the dialog and
 * report success or failure.
 */
package com.lornerex.dialog;

import GALTADEX.OPI.FlowManagerEventArgs;
import GALTADEX.OPI.Message.DeviceResponseInputType;

import android.util.Log;

import com.lornerex.CallbackTransaction;
import com.lornerex.utility.EnumDeviceInput;
import com.lornerex.utility.RepeatLastMessageResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

class DialogTransactionCallbackFromController extends CallbackTransaction {

    private final String TAG = "DgTransactionCallback";
    private final DialogTransaction dialogTransaction;
    /**
     * Holds the request that is waiting for a confirmation answer; handleCashierDisplay sets it
     * before blocking, and sendResultGetConfirmation writes the answer onto it.
     */
    private FlowManagerEventArgs posObjectController = null;
    /**
     * Last transaction reference number found by getStringFromFlowManagerEventArgs; it starts
     * empty and keeps its earlier value when a later parse finds none.
     */
    private String TrxRfNo = "";
    /**
     * Monitor shared by the controller thread blocked in handleCashierDisplay and the thread that
     * calls sendResultGetConfirmation.
     */
    private final Object waitingLock = new Object();

    /**
     * Set on the first journal print, so only that first merchant ticket is stored; later journal
     * prints are still acknowledged.
     */
    private boolean merchantTicketHasBeenFound = false;


    public DialogTransactionCallbackFromController(DialogTransaction dialogTransaction) {
        this.dialogTransaction = dialogTransaction;
        this.merchantTicketHasBeenFound = false;

    }

    /**
     * Returns the text content of every child of the root element, joined in document order. While
     * scanning, it stores the text of E-Journal/TransactionInfo/TransactionRefNumber in TrxRfNo.
     * If parsing or encoding fails, the stack trace is printed and whatever text was gathered so
     * far is returned, which may be an empty string.
     */
    private String getStringFromFlowManagerEventArgs(FlowManagerEventArgs flowManagerEventArgs) {
        StringBuilder message = new StringBuilder();
        try {

            final String output = flowManagerEventArgs.getDeviceRequest().getOutputXML();
            InputStream input = new ByteArrayInputStream(output.getBytes("UTF-8"));
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(input);
            Node root = doc.getDocumentElement();
            for (int i = 0; i < root.getChildNodes().getLength(); i++) {
                Node node = root.getChildNodes().item(i);
                // The E-Journal node's own text is still appended below; the reference search only
                // adds the TrxRfNo side effect.
                if (node.getNodeName().equals("E-Journal")) {
                    for (int z = 0; z < node.getChildNodes().getLength(); z++) {
                        if (node.getChildNodes().item(z).getNodeName().equals("TransactionInfo")) {
                            for (int x = 0; x < node.getChildNodes().item(z).getChildNodes().getLength(); x++) {
                                if (node.getChildNodes().item(z).getChildNodes().item(x).getNodeName().equals("TransactionRefNumber")) {
                                    Log.e(TAG, "TransactionRefNumber : " + node.getChildNodes().item(z).getChildNodes().item(x).getTextContent());
                                    TrxRfNo = node.getChildNodes().item(z).getChildNodes().item(x).getTextContent();
                                    break;
                                }
                            }
                            // Leaves the search after the first TransactionInfo, even if it held
                            // no reference number.
                            break;
                        }
                    }
                }
                message.append(node.getTextContent());
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        return message.toString();
    }

    @Override
    public void handleUnknown(FlowManagerEventArgs flowManagerEventArgs) {
        Log.e(TAG, "handleUnknown =>" + flowManagerEventArgs.getDeviceRequest().getOutputXML());
    }

    @Override
    public void handlePrinter(FlowManagerEventArgs flowManagerEventArgs) {
        Log.e(TAG, "handlePrinter =>" + flowManagerEventArgs.getDeviceRequest().getOutputXML());
        // A request with a null or empty ticket type is taken as the customer receipt; any other
        // ticket type goes down the merchant-ticket path.
        if (flowManagerEventArgs.getDeviceRequest().getTicketType() == null || flowManagerEventArgs.getDeviceRequest().getTicketType().isEmpty()) {
            final String customerTicket = getStringFromFlowManagerEventArgs(flowManagerEventArgs);
            dialogTransaction.setCustomerTicket(customerTicket);
        } else {
            handleJournalPrinter(flowManagerEventArgs);
        }
        // Both branches report success, whether or not parsing produced any text.
        flowManagerEventArgs.setSuccess(true);
    }

    @Override
    public void handleJournalPrinter(FlowManagerEventArgs flowManagerEventArgs) {
        // Only the first call on this instance parses and stores a ticket, since nothing in this
        // class clears the flag.
        if (!merchantTicketHasBeenFound) {
            merchantTicketHasBeenFound = true;
            Log.e(TAG, "handleJournalPrinter =>" + flowManagerEventArgs.getDeviceRequest().getOutputXML());
            StringBuilder message = new StringBuilder();
            try {
                final String output = flowManagerEventArgs.getDeviceRequest().getOutputXML();
                InputStream input = new ByteArrayInputStream(output.getBytes("UTF-8"));
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                Document doc = builder.parse(input);
                Node root = doc.getDocumentElement();
                // Unlike getStringFromFlowManagerEventArgs, this loop does not look for a
                // transaction reference.
                for (int i = 0; i < root.getChildNodes().getLength(); i++) {
                    Node node = root.getChildNodes().item(i);
                    message.append(node.getTextContent());
                }
            } catch (ParserConfigurationException | SAXException | IOException e) {
                e.printStackTrace();
            }
            dialogTransaction.setMerchantTicket(message.toString());
        }
        flowManagerEventArgs.setSuccess(true);
    }

    @Override
    public void handleFlowEnded(FlowManagerEventArgs flowManagerEventArgs) {
        Log.e(TAG, "handleFlowEnded =>" + flowManagerEventArgs.getDeviceRequest().getOutputXML());
    }

    @Override
    public void handleEJournal(FlowManagerEventArgs flowManagerEventArgs) {
        Log.e(TAG, "handleEJournal =>" + flowManagerEventArgs.getDeviceRequest().getOutputXML());
        // Runs before the setter, so TrxRfNo holds the reference parsed from this same journal, or
        // the earlier value when this journal has none.
        final String extendedJournal = getStringFromFlowManagerEventArgs(flowManagerEventArgs);
        dialogTransaction.setEJournalTicket(extendedJournal, TrxRfNo);
        flowManagerEventArgs.setSuccess(true);
    }

    @Override
    public void handleDeliveryBox(FlowManagerEventArgs flowManagerEventArgs) {
        Log.e(TAG, "handleDeliveryBox =>" + flowManagerEventArgs.getDeviceRequest().getOutputXML());
    }

    @Override
    public void handleCustomerDisplay(FlowManagerEventArgs flowManagerEventArgs) {
        Log.e(TAG, "handleCustomerDisplay =>" + flowManagerEventArgs.getDeviceRequest().getOutputXML());
    }

    @Override
    public void handleAbortRequest(FlowManagerEventArgs flowManagerEventArgs) {
        Log.e(TAG, "handleAbortRequest =>" + flowManagerEventArgs.getDeviceRequest().getOutputXML());
    }

    @Override
    public void handleCashierDisplay(FlowManagerEventArgs flowManagerEventArgs) {
        // Logs the raw XML data, not the output XML used for the subtitle below.
        Log.e(TAG, flowManagerEventArgs.getDeviceRequest().getXMLData());
        // The request's command name selects the input type; when the result is null the switch is
        // skipped and the request is only acknowledged.
        EnumDeviceInput enumDeviceInput = EnumDeviceInput.fromName(flowManagerEventArgs.getDeviceRequest().getCommand());

        StringBuilder message = new StringBuilder();
        try {
            final String output = flowManagerEventArgs.getDeviceRequest().getOutputXML();
            InputStream input = new ByteArrayInputStream(output.getBytes("UTF-8"));
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document doc = builder.parse(input);
            Node root = doc.getDocumentElement();
            for (int i = 0; i < root.getChildNodes().getLength(); i++) {
                Node node = root.getChildNodes().item(i);
                message.append(node.getTextContent());
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            e.printStackTrace();
        }
        // The subtitle is updated on every cashier display request, before any input handling.
        dialogTransaction.setMessageSubTitle(message.toString());
        if (enumDeviceInput != null) {
            switch (enumDeviceInput) {
                case CHAR: {
                    Log.e(TAG, "CHAR");
                    //TODO CHAR INPUT TYPE NOT IMPLEMENTED
                    break;
                }
                case DECIMALS: {
                    //TODO DECIMAL INPUT TYPE NOT IMPLEMENTED
                    Log.e(TAG, "DECIMALS");
                    break;
                }
                case CONFIRMATION: {
                    // Stored before the dialog is asked, so the answer can be written back to this
                    // exact request.
                    posObjectController = flowManagerEventArgs;
                    dialogTransaction.getConfirmation();
                    // Block until sendResultGetConfirmation delivers the user's answer
                    synchronized (waitingLock) {
                        try {
                            // If the wait is interrupted, the stack trace is printed and the
                            // request is acknowledged without an answer having been set.
                            waitingLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case MENU: {
                    //TODO MENU SELECTION INPUT TYPE NOT IMPLEMENTED
                    Log.e(TAG, "MENU");
                    break;
                }
            }
        }

        // For a confirmation this runs only after the wait returns, so the Boolean answer is
        // already set on the request.
        flowManagerEventArgs.setSuccess(true);
    }

    /**
     * Writes the user's answer onto the pending request as a Boolean device response and wakes the
     * controller thread waiting in handleCashierDisplay. Call it only after a confirmation request
     * has been stored.
     */
    public void sendResultGetConfirmation(boolean value) {
        synchronized (waitingLock) {
            posObjectController.setDeviceResponseInputType(DeviceResponseInputType.Boolean);
            posObjectController.setDeviceResponseInBoolean(value);
            // Called inside the same monitor and after both setters, so the woken thread sees the
            // full response.
            waitingLock.notifyAll();
        }
    }

    @Override
    public void onPayment(float amount, String receipt, String checksum) {
        // The checksum is not passed on; the dialog receives only the amount and receipt.
        dialogTransaction.dismiss();
        dialogTransaction.success(amount, receipt);
    }

    @Override
    public void onCancel() {
        // Unlike most outcomes, cancel does not dismiss the dialog first.
        dialogTransaction.cancel();
    }

    @Override
    public void onFailed(int errorType, String errorMessage) {
        dialogTransaction.dismiss();
        dialogTransaction.failed(errorType, errorMessage);
    }

    @Override
    public void onTimeout() {
        // The timeout goes to the dialog without the dialog being dismissed here.
        dialogTransaction.getTimeout();
    }

    @Override
    public void onActivation() {
        // Activation and the maintenance outcomes below all dismiss and report plain success with
        // no data.
        dialogTransaction.dismiss();
        dialogTransaction.success();
    }

    @Override
    public void onDeactivation() {
        dialogTransaction.dismiss();
        dialogTransaction.success();
    }

    @Override
    public void onContactTMS() {
        dialogTransaction.dismiss();
        dialogTransaction.success();
    }

    @Override
    public void onTransmitTrx() {
        dialogTransaction.dismiss();
        dialogTransaction.success();
    }

    @Override
    public void onFinalBalance() {
        dialogTransaction.dismiss();
        dialogTransaction.success();
    }

    @Override
    public void onRestartTerminal() {
        dialogTransaction.dismiss();
        dialogTransaction.success();
    }

    @Override
    public void onRefundTransaction() {
        dialogTransaction.dismiss();
        dialogTransaction.success();
    }

    @Override
    public void onReversalTransaction() {
        dialogTransaction.dismiss();
        dialogTransaction.success();
    }

    @Override
    public void onRepeatLastMessage(RepeatLastMessageResponse repeatLastMessageResponse) {
        // Passed straight to the dialog's result callback, without dismissing the dialog.
        dialogTransaction.getCallbackResult().onRepeatLastMessage(repeatLastMessageResponse);
    }

    @Override
    public void onPrint() {
        dialogTransaction.dismiss();
        dialogTransaction.success();
    }

    @Override
    public void onStatus() {
        dialogTransaction.dismiss();
        dialogTransaction.success();
    }
}
