/*
 * Prints an end-of-day or period-close report on the receipt printer from an EndOfPeriod snapshot.
 * print reads from local preferences which optional sections to include, then builds the report
 * top to bottom: header and title, one block per service, period totals, optional divisions,
 * payment means, account and voucher movements, tax rates for a closed period, free items and
 * notes, and finally feeds and a cut. All output goes through inherited PrinterManager calls. The
 * style calls (size, alignment, bold) come just before the text they shape, so each block's look
 * depends on the calls that precede it.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.end_of_period.EndOfPeriodDetail;
import com.evvador.datas.end_of_period.EndOfPeriodInvoice;
import com.evvador.datas.end_of_period.EndOfPeriodService;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Report template with no per-instance state of its own; everything printed comes from the
 * EndOfPeriod passed to print and from preferences read on each call.
 */
public class EndOfDayManager extends PrinterManager {

    public static final String TAG = "EndOfDayManager";

    public EndOfDayManager(Context ctx, PrintingTask task) {
        super(ctx, task);
        // printer is provided by the PrinterManager constructor, which is why init can only be
        // called after super returns.
        printer.init();
    }

    /*
     * Print end of day
     */
    public void print(EndOfPeriod endOfPeriod) {

        // Preferences are read once, before any output, so changing a setting during printing does
        // not affect this report; order information and the per-invoice listing both default to
        // off.
        boolean printOrderInformation = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.eOdInfoOrder, false);

        boolean printELements = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.eOdPrintInvoices, false);

        //Division
        boolean division_by_rubric = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_DIVISION_BY_RUBRIC, false);
        // Sale methods is the only division that defaults to on, and it is honoured only for a
        // period close, because its block sits inside the totalPeriod check near the tax section.
        boolean division_by_sale_methods = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_DIVISION_BY_SALE_METHODS, true);
        boolean division_by_sellers_collection = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_DIVISION_BY_SELLERS_COLLECTION, false);
        boolean division_by_sellers_sales = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_DIVISION_BY_SELLERS_SALES, false);

        //Init
        initialization();

        //Header
        header(null);

        //Title
        mediumSize();
        alignCenter();
        // A non-null totalPeriod marks a period close: the title switches from the end-of-day
        // label and date to the audit-close label and period text, and the same test later decides
        // whether the tax section is printed.
        if(endOfPeriod.totalPeriod != null) {
            text(e(ctx.getString(R.string.audit_close_period)));
            lineFeed();
            text(endOfPeriod.totalPeriod.getPeriod());
            lineFeed();
        } else {
            text(e(ctx.getString(R.string.end_of_day)));
            lineFeed();
            text(endOfPeriod.date);
            lineFeed();
        }
        standardSize();
        text(Tools.now());
        lineFeed();
        
        // Terminal identification line: the device name (empty if never set), a slash, then the
        // POS code label and the prefix, which falls back to 1.
        int posPrefix = LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1);
        text(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.DEVICE_NAME, "") + " / " + ctx.getString(R.string.code_pos) + " " + posPrefix);
        lineFeed();

        //Services
        fontA();
        horizontalLine();
        alignLeft();
        // One block per service, in the order getServices returns them; each block starts with its
        // own centered title, so alignment is set again at the top of every iteration.
        for(EndOfPeriodService service : endOfPeriod.getServices()) {
            alignCenter();
            mediumSize();
            text(ctx.getString(R.string.service) + " " + service.number);
            lineFeed();
            horizontalLine();
            alignLeft();

            //Cash flow
            if(service.cashFlowEnd >= 0) {
                text(ctx.getString(R.string.cashflow_initial) + " : " + Tools.roundDecimals(ctx, service.cashFlowBegin) + currencySymbol);
                lineFeed();
                text(ctx.getString(R.string.cashflow_final) + " : " + Tools.roundDecimals(ctx, service.cashFlowEnd) + currencySymbol);
                lineFeed();
                horizontalLine();
            }

            //Print invoice
            if(printELements) {
                for (EndOfPeriodInvoice invoice : service.getInvoices()) {

                    String name = invoice.name + " (" + invoice.hour + ")";
                    String total = e(Tools.roundDecimals(ctx, invoice.totalTTC) + endOfPeriod.MONEY_CHAR);
                    // The total's length is subtracted from the printer width so the padded name
                    // leaves room for the total on the same line: with a width of 48 and a
                    // 7-character total, the name is padded to 41 and the total ends at the right
                    // edge.
                    name = Tools.padRight(name, printer.device.getWidth() - total.length());
                    boldOn();
                    text(name + total);
                    boldOff();
                    lineFeed();

                    // Information lines need both the eOdInfoOrder preference and a non-empty
                    // list; informations must not be null, since isEmpty is called on it directly.
                    if (printOrderInformation && !(invoice.informations.isEmpty())) {
                        for (String info : invoice.informations) {
                            text(info);
                            lineFeed();
                        }
                    }

                    for (EndOfPeriodDetail detail : invoice.details) {
                        // Detail lines use the same right-alignment with detail.right as the
                        // right-hand column; name is reused here as a scratch variable.
                        name = Tools.padRight(detail.left, printer.device.getWidth() - detail.right.length());
                        text(name + detail.right);
                        lineFeed();
                    }
                    lineFeed();

                    // Payment lines use the same right-alignment, one line per movement, showing
                    // its payment mean's name and the rounded amount.
                    for (Movement m : invoice.payments) {
                        name = m.getPaymentMean().getName();
                        total = Tools.roundDecimals(ctx, m.getAmount()) + endOfPeriod.MONEY_CHAR;
                        name = Tools.padRight(name, printer.device.getWidth() - total.length());
                        text(name + total);
                        lineFeed();
                    }
                    horizontalLine();
                }
            }

            //Service total
            if((endOfPeriod.getServices().size() > 1 || Debug.debug)) {
                alignLeft();
                text(ctx.getString(R.string.total_service_ttc) + " " + Tools.roundDecimals(ctx, service.getAmountTTC()) + endOfPeriod.MONEY_CHAR);
                lineFeed();
                text(service.size() + " " + ctx.getString(R.string.tickets) + "   " + ctx.getString(R.string.average_s) + " : " + Tools.roundDecimals(ctx, service.getAverageTTC()) + endOfPeriod.MONEY_CHAR);
                lineFeed();
                lineFeed();

                text(ctx.getResources().getString(R.string.n_deleted_notes) + " " + service.getnDeletedNotes());
                lineFeed();

                text(ctx.getResources().getString(R.string.n_deleted_orders) + " " + service.getnDeletedOrders());
                lineFeed();

                text(ctx.getResources().getString(R.string.n_deleted_lines) + " " + service.getnDeletedLines());
                lineFeed();
                lineFeed();

                // The three cash-like means (cash, money, cashback) each get their own line,
                // followed by a bold net figure; the loop below skips their ids so they are not
                // printed twice.
                text(e(MovementConstant.getCash(ctx).getName() + " : " + Tools.roundDecimals(ctx, service.getCashTotal()) + endOfPeriod.MONEY_CHAR));
                lineFeed();

                text(e(MovementConstant.getMoney(ctx).getName() + " : " + Tools.roundDecimals(ctx, service.getCashMoney()) + endOfPeriod.MONEY_CHAR));
                lineFeed();

                text(e(MovementConstant.getCashback(ctx).getName() + " : " + Tools.roundDecimals(ctx, service.getCashCashback()) + endOfPeriod.MONEY_CHAR));
                lineFeed();

                boldOn();
                text(e(MovementConstant.getCash(ctx).getName() + " NET : " + Tools.roundDecimals(ctx, service.getCashNet()) + endOfPeriod.MONEY_CHAR));
                boldOff();
                lineFeed();
                lineFeed();

                // service.payments is iterated before the null test used for tips, so it has to be
                // non-null whenever this branch runs.
                for (TicketHelper.TotalPerPaymentMean payment : service.payments) {
                    if(payment.getIdPaymentMean() != MovementConstant.CONSTANT_CASH &&
                            payment.getIdPaymentMean() != MovementConstant.CONSTANT_MONEY &&
                            payment.getIdPaymentMean() != MovementConstant.CONSTANT_CASHBACK) {
                        text(payment.getNbPaymentMean() + " " + payment.getNamePayementMean() +
                                " : " + payment.getTotalPaymentMeanString() + endOfPeriod.MONEY_CHAR);
                        lineFeed();
                    }
                }

                //Tips
                if(service.payments != null && service.payments.size() > 0) {
                    // Tips appear only when the service has at least one payment and a positive
                    // tip total, rounded to two places with Tools.round rather than roundDecimals.
                    if(service.getTips() > 0F) {
                        text(ctx.getResources().getString(R.string.tips).toUpperCase(Locale.ROOT) +
                                " : " + Tools.round(service.getTips(), 2) + endOfPeriod.MONEY_CHAR);
                        lineFeed();
                    }
                }

                if(service.infosNote != null && !service.infosNote.isEmpty()) {
                    text(service.infosNote);
                    lineFeed();
                }

                horizontalLine();
            } else {
                // Reached only with debug off and at most one service; inside the loop there is at
                // least one service, so this means exactly one, and its deletion counts are still
                // printed.
                if(endOfPeriod.getServices().size() == 1) {
                    text(ctx.getResources().getString(R.string.n_deleted_notes) + " " + service.getnDeletedNotes());
                    lineFeed();

                    text(ctx.getResources().getString(R.string.n_deleted_orders) + " " + service.getnDeletedOrders());
                    lineFeed();

                    text(ctx.getResources().getString(R.string.n_deleted_lines) + " " + service.getnDeletedLines());
                    lineFeed();
                    lineFeed();
                }
            }
        }

        //Period
        alignCenter();
        mediumSize();
        text(ctx.getString(R.string.period));
        lineFeed();
        horizontalLine();
        alignLeft();
        boldOn();
        text(e(endOfPeriod.getTotalDay()));
        lineFeed();
        text(e(endOfPeriod.getDetailDay()));
        lineFeed();
        text(e(endOfPeriod.getReversedDay()));
        lineFeed();
        boldOff();
        horizontalLine();

        /** DIVISIONS **/
        
        if(division_by_rubric) {
            boldOn();
            text(e(ctx.getString(R.string.rubrics)));
            boldOff();
            lineFeed();
            lineFeed();

            List<NoteDetailHelper.RubricTotalAndPrice> list_rubrics = endOfPeriod.getListRubricTotalAndPrice();
            for(NoteDetailHelper.RubricTotalAndPrice rubricTotalAndPrice : list_rubrics){
                // Each rubric line is the helper's toString directly followed by its total price
                // and the POS currency symbol, so any separator must come from toString.
                text(e(rubricTotalAndPrice.toString()+ rubricTotalAndPrice.getTotalPrice() + currencySymbol));
                lineFeed();
            }
            horizontalLine();
        }

        if(division_by_sellers_collection) {
            boldOn();
            text(e(ctx.getString(R.string.users_sellers)));
            boldOff();
            lineFeed();
            lineFeed();

            List<TicketHelper.TotalPerSellers> list = endOfPeriod.getListSellers();
            for(TicketHelper.TotalPerSellers seller : list){
                // Each seller gets a summary line and then one indented line per payment mean, in
                // the iteration order of the returned map; these amounts go through String.valueOf
                // rather than roundDecimals, so a Float of 12.5 prints as 12.5.
                text(e(seller.getNameSellers() + " : "+ seller.getTotalSellers()));
                lineFeed();

                Map<String, Float> listTotalPerPaymentMean = seller.getListTotalPerPaymentMean();
                for (String paymentMean : listTotalPerPaymentMean.keySet()) {
                    text(e("     "));
                    text(e(paymentMean+ " : "));
                    text(e(String.valueOf(listTotalPerPaymentMean.get(paymentMean))));
                    lineFeed();
                }
            }
            horizontalLine();
        }

        if(division_by_sellers_sales) {
            boldOn();
            text(e(ctx.getString(R.string.users_per_details_ticket)));
            boldOff();
            lineFeed();
            lineFeed();

            List<NoteDetailHelper.TotalPerSellers> list = endOfPeriod.getListTotalPerSellers();
            for(NoteDetailHelper.TotalPerSellers seller : list){
                text(e(seller.toString()+ seller.getTotal()));
                lineFeed();
            }
            horizontalLine();
        }

        /** PAYMENTS MEAN **/
        boldOn();
        text(e(ctx.getString(R.string.payment_means)));
        boldOff();
        lineFeed();
        lineFeed();

        //Cash (espece, money, cashback)
        text(e(MovementConstant.getCash(ctx).getName() + " : " + Tools.roundDecimals(ctx, endOfPeriod.cashTotal) + endOfPeriod.MONEY_CHAR));
        lineFeed();

        text(e(MovementConstant.getMoney(ctx).getName() + " : " + Tools.roundDecimals(ctx, endOfPeriod.cashMoney) + endOfPeriod.MONEY_CHAR));
        lineFeed();

        text(e(MovementConstant.getCashback(ctx).getName() + " : " + Tools.roundDecimals(ctx, endOfPeriod.cashCashback) + endOfPeriod.MONEY_CHAR));
        lineFeed();

        boldOn();
        text(e(MovementConstant.getCash(ctx).getName() + " NET : " + Tools.roundDecimals(ctx, endOfPeriod.cashNet) + endOfPeriod.MONEY_CHAR));
        boldOff();
        lineFeed();

        // The cash recycler total prints only when it is non-zero, upper-cased with the default
        // locale.
        if (endOfPeriod.cashRecyclerCash != 0) {
            text(e(ctx.getString(R.string.cumul_cash_recycler).toUpperCase() + " : " + Tools.roundDecimals(ctx, endOfPeriod.cashRecyclerCash) + endOfPeriod.MONEY_CHAR));
            lineFeed();
        }
        lineFeed();

        // Only non-cash means are printed. When a mean's conversion is neither 1 nor 0, its float
        // total divided by the conversion is added in brackets: a total of 100 with a conversion
        // of 4 adds the roundDecimals form of 25. Leaving out 0 avoids dividing by zero.
        List<TicketHelper.TotalPerPaymentMean> totalPerPaymentMeanList = endOfPeriod.getTotalPerPaymentMeanList();
        for (TicketHelper.TotalPerPaymentMean totalPerPaymentMean : totalPerPaymentMeanList) {
            if(totalPerPaymentMean.getIdPaymentMean() != MovementConstant.CONSTANT_CASH &&
                    totalPerPaymentMean.getIdPaymentMean() != MovementConstant.CONSTANT_MONEY &&
                    totalPerPaymentMean.getIdPaymentMean() != MovementConstant.CONSTANT_CASHBACK) {
                String text = totalPerPaymentMean.getNbPaymentMean() + " " + totalPerPaymentMean.getNamePayementMean() + " : " + totalPerPaymentMean.getTotalPaymentMeanString();
                if (totalPerPaymentMean.getConversion() != 1 && totalPerPaymentMean.getConversion() != 0)
                    text += " (" + Tools.roundDecimals(ctx, totalPerPaymentMean.getTotalPaymentMeanFloat() / totalPerPaymentMean.getConversion()) + ")";
                text(e(text));
                lineFeed();
            }
        }

        //Tips
        if(totalPerPaymentMeanList != null && !totalPerPaymentMeanList.isEmpty()) {
            if(endOfPeriod.getTips() > 0F) {
                text(ctx.getResources().getString(R.string.tips).toUpperCase(Locale.ROOT) + " : " + Tools.round(endOfPeriod.getTips(), 2) + endOfPeriod.MONEY_CHAR);
                lineFeed();
            }
        }

        horizontalLine();
        // Each movement list below gets a section only when it is non-empty, and the lists must
        // not be null, since isEmpty is called directly; each entry shows the payment mean's name
        // and its rounded amount.
        if(!endOfPeriod.advancePayments.isEmpty()){
            boldOn();
            text(e(ctx.getString(R.string.client_account)));
            boldOff();
            lineFeed();
            lineFeed();

            for (Movement m : endOfPeriod.advancePayments) {
                text(e(m.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, m.getAmount()) + endOfPeriod.MONEY_CHAR));
                lineFeed();
            }
            horizontalLine();
        }


        if(!endOfPeriod.giftChecks.isEmpty()) {
            boldOn();
            text(e(ctx.getString(R.string.check_cards)));
            boldOff();
            lineFeed();
            lineFeed();

            for (Movement m : endOfPeriod.giftChecks) {
                text(e(m.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, m.getAmount()) + endOfPeriod.MONEY_CHAR));
                lineFeed();
            }
            horizontalLine();
        }


        if(!endOfPeriod.creditPayments.isEmpty()) {
            boldOn();
            text(e(ctx.getString(R.string.client_credit)));
            boldOff();
            lineFeed();
            lineFeed();
            for (Movement m : endOfPeriod.creditPayments) {
                text(e(m.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, m.getAmount()) + endOfPeriod.MONEY_CHAR));
                lineFeed();
            }
        }

        if(!endOfPeriod.orderPayments.isEmpty()) {
            boldOn();
            text(e(ctx.getString(R.string.audit_add_advance_payment)));
            boldOff();
            lineFeed();
            lineFeed();

            for (Movement m : endOfPeriod.orderPayments) {
                text(e(m.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, m.getAmount()) + endOfPeriod.MONEY_CHAR));
                lineFeed();
            }
        }

        /** TVA **/

        if(endOfPeriod.totalPeriod != null) {
            boldOn();
            text(e(ctx.getString(R.string.tva_rates, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName())));
            boldOff();
            lineFeed();
            lineFeed();

            List<TicketHelper.Tva> listTva = endOfPeriod.getListTva();
            for (TicketHelper.Tva tva : listTva) {
                boldOn();
                text(e(tva.getName() + " " + tva.getRate() + " : " + tva.getTotalTVA() + currencySymbol));
                boldOff();
                lineFeed();
                text(e(ctx.getString(R.string.ht) + " = " + tva.getTotalHT() + currencySymbol + " / " + ctx.getString(R.string.ttc) + " = " + tva.getTotalTTC() + currencySymbol ));
                lineFeed();
            }

            //Sale methods
            if(division_by_sale_methods) {
                horizontalLine();
                boldOn();
                text(e(ctx.getString(R.string.sale_methods)));
                boldOff();
                lineFeed();
                lineFeed();

                List<TicketHelper.TotalPointOfSale> listTotalSaleMethod = endOfPeriod.getListTotalSaleMethod();
                // Each sale method prints a bold name and total line, then its own per-rate tax
                // lines, and these carry no currency symbol, unlike the period tax lines above.
                for (TicketHelper.TotalPointOfSale pointOfSaleTVA : listTotalSaleMethod) {
                    boldOn();
                    text(e(pointOfSaleTVA.getName() + " : " + pointOfSaleTVA.getTotal()));
                    boldOff();
                    lineFeed();

                    for (TicketHelper.Tva tva : pointOfSaleTVA.getListTvaOfPointOfSale()) {
                        boldOn();
                        text(e(tva.getName() + " " + tva.getRate() + " : " + tva.getTotalTVA()));
                        boldOff();
                        lineFeed();
                        text(e(ctx.getString(R.string.ht) + " = " + tva.getTotalHT() + " / " + ctx.getString(R.string.ttc) + " = " + tva.getTotalTTC()));
                        lineFeed();
                    }
                    lineFeed();
                }
                lineFeed();
            }

            horizontalLine();
        }

        /** FREES */
        if(endOfPeriod.frees.quantity > 0) {
            boldOn();
            text(e(ctx.getString(R.string.frees)));
            boldOff();
            lineFeed();
            lineFeed();
            text(e(ctx.getString(R.string.quantity) + " : " + endOfPeriod.frees.quantity));
            lineFeed();
            text(e(ctx.getString(R.string.total_amount) + " : " + Tools.roundDecimals(ctx, endOfPeriod.frees.amount) + endOfPeriod.MONEY_CHAR));
            lineFeed();
        }
        

        /** INFOS ****/
        if(endOfPeriod.infosNote != null && !endOfPeriod.infosNote.isEmpty()) {
            text(endOfPeriod.infosNote);
            lineFeed();
        }
        //Cut end of day
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();
    }
}
