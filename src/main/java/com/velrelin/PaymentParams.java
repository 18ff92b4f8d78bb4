/*
 * Holds the inputs of one payment request: payment means, amount, tips, note and operator ids,
 * dates, document and optional contact details.
 */
package com.velrelin;

import com.evvador.datas.payment.PaymentMean;

public class PaymentParams {
    /**
     * These values and the tips are fixed at construction; amount, payment means, mail, phone and
     * comment can change later.
     */
    private final String document, serviceDate, date;
    private final long idNote, idOperator;

    private final float tips;

    private float amount;
    private String mail, phone, comment;

    private PaymentMean paymentMean;

    public PaymentParams(PaymentMean paymentMean, float amount, long idNote, String serviceDate, String date, String document, long idOperator, float tips) {
        this.amount = amount;

        // Mail and phone start empty rather than null, while comment stays null until setComment
        // is called.
        mail = phone = "";

        this.document = document;
        this.paymentMean = paymentMean;
        this.idNote = idNote;
        this.idOperator = idOperator;

        this.serviceDate = serviceDate;
        this.date = date;
        this.tips = tips;
    }

    public long getIdOperator() {
        return idOperator;
    }

    public void setPaymentMean(PaymentMean paymentMean) {
        this.paymentMean = paymentMean;
    }

    public PaymentMean getPaymentMean() {
        return paymentMean;
    }

    public long getIdNote() {
        return idNote;
    }

    public String getDate() {
        return date;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public String getDocument() {
        return document;
    }

    /**
     * The sign matters to callers: ConcertPaymentManager treats a negative amount as a refund,
     * while PayBridgeManager sends only its absolute value.
     */
    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public float getTips() {
        return tips;
    }
}
