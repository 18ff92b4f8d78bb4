package com.sylavex.common.client.model;

/**
 * A card transaction as the server's journal lists it.
 */
public class Transaction {
    /**
     * A plain holder filled field by field. Unset strings stay null, and amountInCents stays 0.
     */
    private String identifier;
    private String type;
    private String amountAlpha;
    /**
     * Minor units, whatever the fraction; with a fraction of 3, 1500 means 1.500.
     */
    private long amountInCents;
    /**
     * May be null. Its fraction gives the scale of amountInCents.
     */
    private Currency currency;
    /**
     * Statuses stay the server's raw text and are not mapped to GlobalStatus.
     */
    private String status;
    private String detailedStatus;
    private String reconciliationStatus;
    private String dateTime;
    private String userLogin;
    private String scheme;
    private String terminalSerialNumber;
    /**
     * Ticket texts are kept exactly as the server lists them.
     */
    private String customerTicket;
    private String handwrittenTicket;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAmountAlpha() {
        return amountAlpha;
    }

    public void setAmountAlpha(String amountAlpha) {
        this.amountAlpha = amountAlpha;
    }

    public long getAmountInCents() {
        return amountInCents;
    }

    public void setAmountInCents(long amountInCents) {
        this.amountInCents = amountInCents;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDetailedStatus() {
        return detailedStatus;
    }

    public void setDetailedStatus(String detailedStatus) {
        this.detailedStatus = detailedStatus;
    }

    public String getReconciliationStatus() {
        return reconciliationStatus;
    }

    public void setReconciliationStatus(String reconciliationStatus) {
        this.reconciliationStatus = reconciliationStatus;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getTerminalSerialNumber() {
        return terminalSerialNumber;
    }

    public void setTerminalSerialNumber(String terminalSerialNumber) {
        this.terminalSerialNumber = terminalSerialNumber;
    }

    public String getCustomerTicket() {
        return customerTicket;
    }

    public void setCustomerTicket(String customerTicket) {
        this.customerTicket = customerTicket;
    }

    public String getHandwrittenTicket() {
        return handwrittenTicket;
    }

    public void setHandwrittenTicket(String handwrittenTicket) {
        this.handwrittenTicket = handwrittenTicket;
    }
}
