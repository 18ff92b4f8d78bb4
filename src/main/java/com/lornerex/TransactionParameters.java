/*
 * Holds the settings for one card terminal transaction, such as the connection address, amount,
 * currency, payment type and printer states, as plain fields with getters and setters. The amount
 * is kept as a string with a comma decimal separator and is turned back into a float on demand.
 * getCardServiceRequest returns an empty string.
 */
package com.lornerex;

import GALTADEX.OPI.Message.CardServiceRequest;
import GALTADEX.OPI.Message.CardServiceRequestType;
import GALTADEX.OPI.Message.Currency;
import GALTADEX.OPI.Message.EJournalStatus;
import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.LanguageCode;
import GALTADEX.OPI.Message.PrinterStatus;

import android.util.Log;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class TransactionParameters {
    private final String TAG = "TransactionParameters";

    private String ip = "";
    private String port = "";

    // PE
    private String workstationID = "POS1";
    private String requestID = "R01";
    private CardServiceRequestType typePayement = CardServiceRequestType.CardPayment;
    private CardServiceRequest request;
    private String referenceNumber = "R01";
    private LanguageCode languageCode = LanguageCode.fr;

    // PErsp
    private String trxReferenceNumber = "R01";
    private String shiftNumber = "";
    private String clerkID = "";

    private PrinterStatus printerStatus = PrinterStatus.Available;
    private JournalPrinterStatus journalPrinterStatus = JournalPrinterStatus.Available;
    private EJournalStatus eJournalStatus = EJournalStatus.Available;
    private String printerTicketHeader5 = "", printerTicketHeader4 = "", printerTicketHeader3 = "", printerTicketHeader2 = "",
            printerTicketHeader1 = "";
    private String printerTicketFooter5 = "", printerTicketFooter4 = "", printerTicketFooter3 = "", printerTicketFooter2 = "",
            printerTicketFooter1 = "";

    private String totalAmount = "";
    private Currency currency = Currency.CHF;
    private String[] cardCircuits = null;

    /**
     * The isRefund argument is not used; the payment type stays CardPayment until setRefund is
     * called.
     */
    public TransactionParameters(boolean isRefund) {

    }

    /**
     * Fonction permettant de changer l'état de l'imprimante
     *
     * @param state de l'imprimante
     */
    public void setPrinterStatus(PrinterStatus state) {
        this.printerStatus = state;
        // The journal printer status is derived from the name of the given state, so a
        // PrinterStatus constant with no JournalPrinterStatus of the same name throws
        // IllegalArgumentException, and a null state throws NullPointerException.
        journalPrinterStatus = JournalPrinterStatus.valueOf(state.toString());
    }

    public JournalPrinterStatus getJournalPrinterStatus() {
        return this.journalPrinterStatus;
    }

    public PrinterStatus getPrinterStatus() {
        return this.printerStatus;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPortString() {
        return port;
    }

    public int getPortInteger() {
        // Integer.valueOf throws NumberFormatException while port is still the empty default or
        // holds non-digits.
        return Integer.valueOf(port);
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setTotalAmount(float montant) {
        // For example, 12.5f becomes 12.5 and then 12,5, and a large value such as 1.0E10f becomes
        // 1,0E10.
        this.totalAmount = String.valueOf(montant);
        this.totalAmount = this.totalAmount.replace(".", ",");
        Log.e(TAG, "TotalAmount : " + totalAmount);
    }

    public String getTotalAmountString() {
        return totalAmount;
    }

    public float getTotalAmountFloat() {
        String amount = String.valueOf(this.totalAmount);
        // Reverses setTotalAmount: 12,5 becomes 12.5 and parses to 12.5f. Before any amount is
        // set, the empty string makes Float.parseFloat throw NumberFormatException.
        amount = amount.replace(",", ".");
        return Float.parseFloat(amount);
    }

    public void setRefund(boolean isRefund) {
        // Refund requests use PaymentRefund; every other request uses CardPayment.
        this.typePayement = isRefund ? CardServiceRequestType.PaymentRefund : CardServiceRequestType.CardPayment;
    }

    public void setCurrency(Currency devise) {
        currency = devise;
    }

    public Currency getCurrency() {
        return this.currency;
    }


    public String getCardServiceRequest() throws TransformerException, ParserConfigurationException {
        String message = "";

        return message;
    }
}
