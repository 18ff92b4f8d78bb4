/*
 * Builds the end-of-period report for one date. The constructor reads period-wide totals and
 * statistics from the database helpers and wraps each service of the date in an
 * EndOfPeriodService. Only then does it call setUp, which needs those services. setUp turns every
 * ticket into an EndOfPeriodInvoice, accumulates frees, per-rate taxes, cash sums and tips, files
 * each invoice under the service with the matching number, and lets each service compute its own
 * totals. The count and amount getters sum over the services, so a ticket that matches no service
 * still feeds frees, taxes, cash and tips but not those getters.
 */
package com.evvador.datas.end_of_period;

import android.content.Context;

import com.evvador.R;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.CumulFree;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTaxe;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Service;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EndOfPeriod {
    public static final String TAG = "EndOfPeriod";
    public ArrayList<NoteTicket> tickets;
    /**
     * Running total of free lines. amount sums their rounded base value and quantity sums their
     * integer quantities. It is filled only by setUp.
     */
    public CumulFree frees = new CumulFree(0, 0);
    private final ArrayList<NoteTaxe> noteTaxes = new ArrayList<>();
    /**
     * Cash sums over every ticket payment. cashTotal, cashMoney and cashCashback each collect one
     * payment mean, and cashNet is their sum, e.g. 50 + 20 + 5 gives 75. All stay 0 when there are
     * no tickets.
     */
    public float cashTotal = 0, cashMoney = 0, cashCashback = 0, cashNet = 0;

    /**
     * Sum of payments of the three cash means whose comment equals the fixed marker. It overlaps
     * the cash sums above and is not part of cashNet.
     */
    public float cashRecyclerCash = 0;
    public float tips = 0;

    private final Context ctx;
    public String date, denomination;
    public TotalPeriod totalPeriod;
    public ArrayList<Movement> advancePayments, giftChecks, orderPayments, creditPayments;
    private final List<NoteDetailHelper.RubricTotalAndPrice> listRubricTotalAndPrice;
    private final List<NoteDetailHelper.TotalPerSellers> listTotalPerSellers;
    private final List<TicketHelper.TotalPointOfSale> listTotalSaleMethod;
    public String infosNote;
    private final List<TicketHelper.Tva> listTva;
    private final List<TicketHelper.TotalPerSellers> listSellers;
    private final List<EndOfPeriodService> services;
    private final List<TicketHelper.TotalPerPaymentMean> totalPerPaymentMeanList;

    /**
     * Currency symbol of the merchant account, appended to every amount string built by the text
     * getters.
     */
    public String MONEY_CHAR;

    /**
     * Every database-backed field is read once here for the given date and is never refreshed. The
     * tickets list is used as passed.
     */
    public EndOfPeriod(Context ctx, String date, String denomination, ArrayList<NoteTicket> tickets) {
        Debug.d(TAG, "EndOfPeriod is called");

        this.tickets = tickets;
        this.ctx = ctx;
        this.date = date;
        this.denomination = denomination;

        // on récupère le total de la période
        this.totalPeriod = MyApplication.getInstance().getDatabase().totalPeriodHelper.get(date);
        this.advancePayments = MyApplication.getInstance().getDatabase().advancePaymentHelper.get(date);
        this.giftChecks = MyApplication.getInstance().getDatabase().paymentHelper.getGiftChecks(date);
        this.orderPayments = MyApplication.getInstance().getDatabase().paymentHelper.getOrderPayments(date);
        this.creditPayments = MyApplication.getInstance().getDatabase().paymentHelper.getCreditPayments(date);
        this.listRubricTotalAndPrice = MyApplication.getInstance().getDatabase().noteDetailHelper.getTotalPerRubric(date);
        this.listTotalPerSellers = MyApplication.getInstance().getDatabase().noteDetailHelper.getTotalPerSellers(date);
        this.listTotalSaleMethod = MyApplication.getInstance().getDatabase().noteHelper.getTotalSaleMethod(date);
        this.infosNote = MyApplication.getInstance().getDatabase().noteHelper.getNoteInformationStatistic(ctx, date, true, 0);
        this.listTva = MyApplication.getInstance().getDatabase().noteHelper.getListTVA(date);
        this.listSellers = MyApplication.getInstance().getDatabase().noteHelper.getTotalPerSellers(date);
        // Each service of the date becomes an EndOfPeriodService that runs its own per-service
        // queries. These services must exist before setUp so that invoices can be filed under
        // them.
        ArrayList<Service> services = MyApplication.getInstance().getDatabase().serviceHelper.getForDate(date);
        this.services = new ArrayList<>();
        for (Service s : services)
            this.services.add(new EndOfPeriodService(ctx, s.getNumber(), s.getCashFlowBegin(), s.getCashFlowEnd(), s.getDate()));
        this.totalPerPaymentMeanList = MyApplication.getInstance().getDatabase().noteHelper.getTotalsPerPaymentMean(date);
        this.MONEY_CHAR = MerchantAccount.Companion.getInstance().currency.getSymbol();

        setUp();
    }

    private void setUp(){
        // With no tickets, setUp returns before the services compute anything, so all their
        // totals, counts and cash fields keep their initial zero values.
        if(this.tickets.isEmpty())
            return;

        for (NoteTicket note : this.tickets){
            EndOfPeriodInvoice invoice = new EndOfPeriodInvoice();
            invoice.name = note.getIdentification();
            // A ticket counts as reversed when its reversal invoice id is above zero; this flag
            // later splits ticket counts from reversal counts.
            invoice.reversed = note.getReversalInvoiceId() > 0;
            invoice.totalTTC = note.getTotalTTC();
            invoice.totalHT = note.getTotalHT();
            try{
                // The stored date is parsed with the default pattern and reformatted as hours and
                // minutes. Any exception while doing so leaves the hour empty instead of aborting
                // the report.
                SimpleDateFormat sdfFulldate = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
                SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm", Locale.getDefault());
                invoice.hour = sdfHour.format(sdfFulldate.parse(note.getDate()));
            }catch (Exception e){
                invoice.hour = "";
            }

            // on ajoute les infos facultatives de la note s'il y en a
            if(note.getComment() != null && !note.getComment().isEmpty())
                invoice.informations.add(ctx.getString(R.string.comment)+" : "+note.getComment());
            for(InfoNote info : note.getInfoNotes())
                invoice.informations.add(info.getName()+" : "+info.getFirstValue());

            for(OrderDetail detail : note.getDetails()){
                Orderable orderable = detail.getOrderable();
                // A free line adds basePrice × quantity × quantityDecimal rounded to 2 decimals,
                // e.g. 2.5 × 3 × 1 = 7.5. Its quantity grows by the integer quantity only.
                if(detail.isFree()){
                    this.frees.amount += Tools.round(orderable.getBasePrice() * detail.getQuantity() * detail.getQuantityDecimal(), 2);
                    this.frees.quantity += detail.getQuantity();
                }

                // Free lines are still listed; EndOfPeriodDetail shows the free label for them
                // instead of the price.
                invoice.details.add(new EndOfPeriodDetail(ctx, detail.getQuantity() + "  " + orderable.getShortName(), detail.getDynamicTotalTTC(true), detail.isFree()));
            }
            // Taxes of every ticket are merged by rate into noteTaxes.
            for (NoteTaxe taxes : note.getTaxes())
                this.addCumul(taxes);

            // on ajoute tous les payments
            for (Movement payment : note.getPayments()){
                invoice.payments.add(payment);
                // The comment string must equal "solvovex" exactly, and getComment must be
                // non-null for these three payment means, or this check throws.
                if((payment.getPaymentMean().getId()==MovementConstant.CONSTANT_CASH || payment.getPaymentMean().getId()==MovementConstant.CONSTANT_MONEY || payment.getPaymentMean().getId()==MovementConstant.CONSTANT_CASHBACK) && payment.getComment().equals("solvovex"))
                    this.cashRecyclerCash += payment.getSum();
                // The chain sends a payment to at most one of the three cash sums, while tips are
                // added for every payment whatever its mean.
                if (payment.getPaymentMean().getId()==MovementConstant.CONSTANT_CASH)
                    this.cashTotal += payment.getSum();
                else if (payment.getPaymentMean().getId()==MovementConstant.CONSTANT_MONEY)
                    this.cashMoney += payment.getSum();
                else if (payment.getPaymentMean().getId()==MovementConstant.CONSTANT_CASHBACK)
                    this.cashCashback += payment.getSum();
                tips += payment.getSumForTips();
            }

            // The invoice is added to every service with the same number. With no match it belongs
            // to no service and is left out of the count and amount getters.
            for (EndOfPeriodService service : this.services)
                if(note.getService().getNumber() == service.number)
                    service.getInvoices().add(invoice);
        }

        // calcul du net de caisse
        this.cashNet = this.cashTotal + this.cashMoney + this.cashCashback;

        // Services compute their totals only now, after every invoice has been filed under them.
        for (EndOfPeriodService service : services)
            service.setUp();
    }

    public float getTips() {
        return tips;
    }

    public List<TicketHelper.TotalPerPaymentMean> getTotalPerPaymentMeanList() {
        return totalPerPaymentMeanList;
    }

    public List<TicketHelper.Tva> getListTva() {
        return listTva;
    }

    public List<TicketHelper.TotalPointOfSale> getListTotalSaleMethod() {
        return listTotalSaleMethod;
    }

    public List<NoteDetailHelper.RubricTotalAndPrice> getListRubricTotalAndPrice() {
        return listRubricTotalAndPrice;
    }

    public List<NoteDetailHelper.TotalPerSellers> getListTotalPerSellers() {
        return listTotalPerSellers;
    }

    public List<TicketHelper.TotalPerSellers> getListSellers() {
        return listSellers;
    }

    public ArrayList<NoteTaxe> getNoteTaxes() {
        return noteTaxes;
    }

    public String getTotalDay(){
        return ctx.getString(R.string.total_ttc) + " : " + Tools.roundDecimals(ctx, getAmount()) + MONEY_CHAR;
    }

    /**
     * The count shown includes reversals, while the average divides by non-reversed tickets only.
     * For example, 3 invoices with one reversal and a total of 100 show 3 tickets and an average
     * of 50. A count of 0 or 1 picks the singular label.
     */
    public String getDetailDay(){
        int count = this.getNotesCount();
        return count + " " + ctx.getString(count>1 ? R.string.tickets : R.string.ticket) + "    " + ctx.getString(R.string.average_s) + " : " + getAverage() + MONEY_CHAR;
    }

    public String getReversedDay(){
        int count = this.getReversedNotesCount();
        return count + " " + ctx.getString(count>1 ? R.string.reversals : R.string.reversal);
    }

    private int getTicketsCount(){
        int n = 0;
        for (EndOfPeriodService service : this.services)
            n += service.sizeTickets();
        return n;
    }

    /**
     * Counts all invoices filed under services, reversed ones included; getTicketsCount counts
     * only non-reversed ones.
     */
    public int getNotesCount(){
        int n = 0;
        for (EndOfPeriodService service : this.services)
            n += service.size();
        return n;
    }

    private int getReversedNotesCount(){
        int n = 0;
        for (EndOfPeriodService service : this.services)
            n += service.sizeReversed();
        return n;
    }

    /**
     * Signed sum of the services' TTC totals, so negative invoice totals reduce it;
     * getAmountAbsoluteTTC sums absolute values instead.
     */
    public float getAmount(){
        float n = 0;
        for (EndOfPeriodService service : this.services)
            n += service.getAmountTTC();
        return n;
    }

    public float getAmountHT(){
        float n = 0;
        for (EndOfPeriodService service : this.services)
            n += service.getAmountHT();
        return n;
    }

    public float getAmountAbsoluteTTC(){
        float n = 0;
        for (EndOfPeriodService service : this.services)
            n += service.getAmountAbsoluteTTC();
        return n;
    }

    /**
     * Divides by the non-reversed ticket count and returns 0 when that count is zero.
     */
    private String getAverage(){
        int count = this.getTicketsCount();
        // pas de ticket : moyenne nulle
        return Tools.roundDecimals(ctx, count != 0 ? this.getAmount() / count : 0);
    }

    /**
     * Merges one ticket tax into noteTaxes. The first entry with the same rate percent gets each
     * total added and rounded to 2 decimals, e.g. 10.10 + 5.05 = 15.15, and the method stops
     * there. A new rate is stored as a clone, so there is at most one entry per percent.
     */
    private void addCumul(NoteTaxe note){
        for (NoteTaxe noteTaxe : noteTaxes) {
            if (noteTaxe.getTvaRate().getPercent() == note.getTvaRate().getPercent()) {
                noteTaxe.setTotalTTC(Tools.round(note.getTotalTTC() + noteTaxe.getTotalTTC(), 2));
                noteTaxe.setTotalTVA(Tools.round(note.getTotalTVA() + noteTaxe.getTotalTVA(), 2));
                noteTaxe.setTotalHT(Tools.round(note.getTotalHT() + noteTaxe.getTotalHT(), 2));
                noteTaxe.setTotalDiscount(Tools.round(note.getTotalDiscount() + noteTaxe.getTotalDiscount(), 2));
                return;
            }
        }
        // If cloning fails, the rate is only logged and skipped; its next occurrence tries the
        // insert again.
        try {
            noteTaxes.add(note.clone());
        }catch (CloneNotSupportedException e){
            Debug.e(TAG, "CloneNotSupportedException "+e.getMessage());
        }
    }

    public List<EndOfPeriodService> getServices() {
        return services;
    }
}
