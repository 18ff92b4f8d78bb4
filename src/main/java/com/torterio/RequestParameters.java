package com.torterio;

import com.torterio.utility.ConcertModel;

/**
 * The data of one Concert transaction, as the dialog collects it and the Controller turns it
 * into request tags: amount in cents, action type "0" for a payment and "1" for a refund,
 * currency as its ISO number ("978").
 */
public class RequestParameters {
    private String ipAddress;
    private String port;
    private ConcertModel modelTpe;
    private String email = "";
    private String phoneNumber = "";
    private int amount;
    private boolean refund;
    private String currency;
    private String privateData = "";

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public ConcertModel getModelTpe() {
        return modelTpe;
    }

    public void setModelTpe(ConcertModel modelTpe) {
        this.modelTpe = modelTpe;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /** The amount in cents, e.g. "1250" for 12.50. */
    public String getAmountString() {
        return String.valueOf(amount);
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** The Concert action type: "1" for a refund, "0" for a payment. */
    public String isRefundString() {
        return refund ? "1" : "0";
    }

    public void setRefund(boolean refund) {
        this.refund = refund;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrivateData() {
        return privateData;
    }

    public void setPrivateData(String privateData) {
        this.privateData = privateData;
    }
}
