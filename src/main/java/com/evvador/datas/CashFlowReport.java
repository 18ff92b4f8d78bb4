/*
 * Records one change to a payment: an id, the old and new values, whether it is an output, and the
 * Movement involved. All fields are mutable through setters.
 */
package com.evvador.datas;

import com.evvador.datas.payment.Movement;

public class CashFlowReport {
    private Movement payment;
    private long id;
    private float oldValue;
    private float newValue;
    private boolean output;

    public CashFlowReport(long id, float oldValue, float newValue, boolean output, Movement payment) {
        this.oldValue = oldValue;
        this.id = id;
        this.newValue = newValue;
        this.output = output;
        this.payment = payment;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSequenceID() {
        // The id is zero-padded to six digits after "P", so 42 gives "P000042"; ids above 999999
        // simply get longer.
        return "P" + String.format("%06d", id);
    }

    public boolean isOutput() {
        return output;
    }

    public void setOutput(boolean output) {
        this.output = output;
    }

    public float getNewValue() {
        return newValue;
    }

    public void setNewValue(float newValue) {
        this.newValue = newValue;
    }

    public Movement getPayment() {
        return payment;
    }

    public void setPayment(Movement payment) {
        this.payment = payment;
    }

    public float getOldValue() {
        return oldValue;
    }

    public void setOldValue(float oldValue) {
        this.oldValue = oldValue;
    }
}
