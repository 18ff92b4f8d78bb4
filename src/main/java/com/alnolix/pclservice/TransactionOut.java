package com.alnolix.pclservice;

/**
 * The output of a terminal transaction: the C3 error code ("0000" when the transaction was
 * approved) and the amount charged, in cents.
 */
public class TransactionOut {
    /**
     * Stays "" until set; compare it with "0000" as a string.
     */
    private String c3Error = "";
    private String amount = "";

    public String getC3Error() {
        return c3Error;
    }

    public void setC3Error(String c3Error) {
        this.c3Error = c3Error;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
