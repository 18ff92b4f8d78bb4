/*
 * Groups a date with two lists of Movement, one for incoming and one for outgoing payments, so
 * that a cash-flow edit can be passed around as one object. The lists are stored and returned as
 * given, not copied, so changes made through a getter show up in this object.
 */
package com.evvador.datas;

import com.evvador.datas.payment.Movement;

import java.util.List;

public class CashFlowEdit  {

    private String date;
    private List<Movement> inputPayments;
    private List<Movement> outputPayments;

    public List<Movement> getInputPayments() {
        return inputPayments;
    }

    public void setInputPayments(List<Movement> inputPayments) {
        this.inputPayments = inputPayments;
    }

    public List<Movement> getOutputPayments() {
        return outputPayments;
    }

    public void setOutputPayments(List<Movement> outputPayments) {
        this.outputPayments = outputPayments;
    }

    public CashFlowEdit(String date, List<Movement> inputPayments, List<Movement> outputPayments) {
        this.date = date;
        this.inputPayments = inputPayments;
        this.outputPayments = outputPayments;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
