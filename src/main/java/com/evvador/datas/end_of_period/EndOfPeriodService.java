/*
 * Holds one service's invoices and totals for the end-of-period report. The constructor reads the
 * service's payment-mean totals, its deleted line, note and order counts, and its note statistics
 * by service number and date. EndOfPeriod fills the invoice list through getInvoices and then
 * calls setUp. setUp derives counts, TTC and HT sums, cash sums, tips and the average, and until
 * then every derived getter returns 0.
 */
package com.evvador.datas.end_of_period;

import android.content.Context;

import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class EndOfPeriodService {
    public int number;
    public float cashFlowBegin;
    public float cashFlowEnd;

    private final ArrayList<EndOfPeriodInvoice> invoices;
    public List<TicketHelper.TotalPerPaymentMean> payments;

    private float cashTotal = 0;
    private float cashNet = 0;
    private float cashMoney = 0;
    private float cashCashback = 0;
    private float tips = 0;

    private int sizeReversed = 0;
    private int sizeTickets = 0;
    private float amountHT = 0;
    private float amountTTC = 0;
    private float amountAbsoluteTTC = 0;
    private float averageTTC = 0;

    private final int nDeletedLines;
    private final int nDeletedNotes;
    private final int nDeletedOrders;

    public String infosNote;

    /**
     * payments and the deleted counts are read at construction and do not depend on the invoices
     * added later.
     */
    public EndOfPeriodService(Context ctx, int number, float cashFlowBegin, float cashFlowEnd, String date){
        this.number = number;
        this.cashFlowBegin = cashFlowBegin;
        this.cashFlowEnd = cashFlowEnd;
        this.invoices = new ArrayList<>();
        this.payments = MyApplication.getInstance().getDatabase().noteHelper.getTotalPerPaymentMeanPerService(number, date);
        this.nDeletedLines = MyApplication.getInstance().getDatabase().serviceHelper.getNDeletedLinesFromServiceNumber(number, date);
        this.nDeletedNotes = MyApplication.getInstance().getDatabase().serviceHelper.getNDeletedNotesFromServiceNumber(number, date);
        this.nDeletedOrders = MyApplication.getInstance().getDatabase().serviceHelper.getNDeletedOrdersFromServiceNumber(number, date);
        this.infosNote = MyApplication.getInstance().getDatabase().noteHelper.getNoteInformationStatistic(ctx, date, true, number);
    }

    /**
     * Recomputes every derived field from the current invoices and resets them first, so repeated
     * calls give the same result.
     */
    public void setUp(){
        sizeTickets = 0;
        sizeReversed = 0;

        this.amountTTC = 0;
        this.amountHT = 0;
        this.amountAbsoluteTTC = 0;
        this.averageTTC = 0;
        // The cash fields are reset too, so a second setUp call does not add the same cash
        // amounts again.
        this.cashTotal = 0;
        this.cashMoney = 0;
        this.cashCashback = 0;
        this.cashNet = 0;
        this.tips = 0;

        for (EndOfPeriodInvoice invoice : this.invoices){
            // Each invoice counts exactly once, either as reversed or as a ticket.
            if(invoice.reversed) sizeReversed++;
            if(!invoice.reversed) sizeTickets++;

            this.amountTTC += invoice.totalTTC;
            this.amountHT += invoice.totalHT;
            // Signed and absolute sums differ for negative totals: invoices of 20 and -20 give
            // amountTTC 0 and amountAbsoluteTTC 40.
            this.amountAbsoluteTTC += Math.abs(invoice.totalTTC);

            for (Movement payment : invoice.payments){
                // Uses the same cash classification as EndOfPeriod but without the marker-based
                // sum.
                if (payment.getPaymentMean().getId()==MovementConstant.CONSTANT_CASH)
                    this.cashTotal += payment.getSum();
                else if (payment.getPaymentMean().getId()==MovementConstant.CONSTANT_MONEY)
                    this.cashMoney += payment.getSum();
                else if (payment.getPaymentMean().getId()==MovementConstant.CONSTANT_CASHBACK)
                    this.cashCashback += payment.getSum();
                tips += payment.getSumForTips();
            }
        }

        // cashNet is the sum of the three cash means, e.g. 40 + 10 + 0 = 50.
        this.cashNet = this.cashTotal + this.cashMoney + this.cashCashback;
        // The signed total, reversals included, is divided by non-reversed tickets only. Totals of
        // 30 and 10 plus a reversed -10 give 30 / 2 = 15. With no tickets the average stays 0.
        if(sizeTickets != 0)
            this.averageTTC = this.amountTTC / sizeTickets;
    }

    public ArrayList<EndOfPeriodInvoice> getInvoices() {
        return invoices;
    }

    public int getnDeletedLines() {
        return nDeletedLines;
    }

    public int getnDeletedOrders() {
        return nDeletedOrders;
    }

    public int getnDeletedNotes() {
        return nDeletedNotes;
    }

    public float getAmountTTC() {
        return amountTTC;
    }

    public float getAmountHT() {
        return amountHT;
    }

    public float getAmountAbsoluteTTC() {
        return amountAbsoluteTTC;
    }

    public float getAverageTTC() {
        return averageTTC;
    }

    /**
     * Counts all invoices, reversed or not; sizeTickets and sizeReversed hold values only after
     * setUp.
     */
    public int size(){
        return this.invoices.size();
    }

    public int sizeTickets() {
        return sizeTickets;
    }

    public int sizeReversed() {
        return sizeReversed;
    }

    public float getCashNet() {
        return cashNet;
    }

    public float getCashTotal() {
        return cashTotal;
    }

    public float getCashMoney() {
        return cashMoney;
    }

    public float getCashCashback() {
        return cashCashback;
    }

    public float getTips() {
        return tips;
    }
}
