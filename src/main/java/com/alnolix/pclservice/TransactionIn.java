package com.alnolix.pclservice;

/**
 * The input of a terminal transaction (C3 fields): amount in cents, ISO currency number, operation
 * ("C" debit of the card, "D" credit), POS number, authorization type, cheque control and user
 * data.
 */
public class TransactionIn {
    /**
     * Every field starts as "" and never null. The amount is in cents as digits: "1250" stands for
     * 12.50.
     */
    private String amount = "";
    /**
     * An ISO 4217 numeric code as text, e.g. "978" for the euro.
     */
    private String currencyCode = "";
    private String operation = "";
    /**
     * The POS number as text. The class gives no format or length for it or for the other fields.
     */
    private String termNum = "";
    private String authorizationType = "";
    private String ctrlCheque = "";
    private String userData1 = "";

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getTermNum() {
        return termNum;
    }

    public void setTermNum(String termNum) {
        this.termNum = termNum;
    }

    public String getAuthorizationType() {
        return authorizationType;
    }

    public void setAuthorizationType(String authorizationType) {
        this.authorizationType = authorizationType;
    }

    public String getCtrlCheque() {
        return ctrlCheque;
    }

    public void setCtrlCheque(String ctrlCheque) {
        this.ctrlCheque = ctrlCheque;
    }

    public String getUserData1() {
        return userData1;
    }

    public void setUserData1(String userData1) {
        this.userData1 = userData1;
    }
}
