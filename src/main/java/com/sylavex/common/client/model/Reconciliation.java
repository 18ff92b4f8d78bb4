package com.sylavex.common.client.model;

/**
 * A reconciliation (closing of a terminal session) as the server lists it.
 */
public class Reconciliation {
    /**
     * Every field is kept as the server's text, counts and amounts included, and none is parsed
     * here. Any field not yet set reads as null.
     */
    private String identifier;
    private String dateTime;
    private String status;
    /**
     * Counts are text too, so an empty or non-numeric value passes through unchanged.
     */
    private String debitCount;
    /**
     * Amounts are text here; totals must be parsed before any arithmetic.
     */
    private String debitAmountAlpha;
    private String reversalCount;
    private String reversalAmountAlpha;
    private String refundCount;
    private String refundAmountAlpha;
    /**
     * The report text, kept unparsed.
     */
    private String report;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDebitCount() {
        return debitCount;
    }

    public void setDebitCount(String debitCount) {
        this.debitCount = debitCount;
    }

    public String getDebitAmountAlpha() {
        return debitAmountAlpha;
    }

    public void setDebitAmountAlpha(String debitAmountAlpha) {
        this.debitAmountAlpha = debitAmountAlpha;
    }

    public String getReversalCount() {
        return reversalCount;
    }

    public void setReversalCount(String reversalCount) {
        this.reversalCount = reversalCount;
    }

    public String getReversalAmountAlpha() {
        return reversalAmountAlpha;
    }

    public void setReversalAmountAlpha(String reversalAmountAlpha) {
        this.reversalAmountAlpha = reversalAmountAlpha;
    }

    public String getRefundCount() {
        return refundCount;
    }

    public void setRefundCount(String refundCount) {
        this.refundCount = refundCount;
    }

    public String getRefundAmountAlpha() {
        return refundAmountAlpha;
    }

    public void setRefundAmountAlpha(String refundAmountAlpha) {
        this.refundAmountAlpha = refundAmountAlpha;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }
}
