/*
 * Prints sales statistics tickets from JSON responses: a top-product report grouped by rubric, and
 * an overview of tickets, payment means, sale methods and tax rates. Both methods print the
 * inherited header, read every field by a fixed key and wrap the body in one try block. A
 * JSONException stops the body at the failing field, but the trailing line feeds and cut still
 * run, so a partial ticket is still cut.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager extends PrinterManager {

    public static final String TAG = "StatisticManager";

    public StatisticManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
        printingTask.getPrinter().init();
    }

    /**
     * Expects request.from_date and request.to_date, a rubrics array whose entries hold name,
     * amount, percent and a products array, and total_ttc at the top level. Both dates are
     * converted from Tools.DATE_PATTERN to Tools.STRING_FULL_DATE_PATTERN and printed centred on
     * one line.
     */
    public void printTopProduct(JSONObject object) {

        // HEADER
        header(null);

        try {
            // Information
            boldOn();
            alignCenter();
            text(Tools.datePatternToPattern(object.getJSONObject("request").getString("from_date"), Tools.DATE_PATTERN, Tools.STRING_FULL_DATE_PATTERN)+" / "+Tools.datePatternToPattern(object.getJSONObject("request").getString("to_date"), Tools.DATE_PATTERN, Tools.STRING_FULL_DATE_PATTERN));
            lineFeed();
            lineFeed();
            boldOff();

            alignLeft();

            // RUBRIQUES
            JSONArray rubrics = object.getJSONArray("rubrics");
            for(int i=0; i<rubrics.length(); i++) {
                JSONObject rubric = rubrics.getJSONObject(i);

                JSONArray products = rubric.getJSONArray("products");

                // Rubric name
                boldOn();
                alignLeft();
                text(rubric.getString("name"));
                standardSize();
                boldOff();
                lineFeed();
                horizontalLine();
                for(int j=0; j<products.length(); j++) {
                    JSONObject product = products.getJSONObject(j);
                    String name = product.getString("quantity")+" "+product.getString("name");
                    String amount = Tools.roundDecimals(ctx, Float.valueOf(product.getString("amount")));

                    // Each product line is "quantity name" passed to Tools.padRight with the
                    // printer width minus the amount's length, then the amount; with width 32 and
                    // amount "12.50", "3 Coffee" gets 27 columns.
                    text(Tools.padRight(name, printingTask.getPrinter().device.getWidth()-amount.length())+amount);
                    lineFeed();
                }

                lineFeed();

                boldOn();
                alignRight();
                // The rubric summary is right-aligned: the amount formatted by
                // Tools.roundDecimals, the merchant's currency code, and the formatted percent in
                // brackets.
                text(Tools.roundDecimals(ctx, Float.valueOf(rubric.getString("amount")))+" "+MerchantAccount.Companion.getInstance().currency.getCode()+" ("+Tools.roundDecimals(ctx, Float.valueOf(rubric.getString("percent")))+"%)");
                boldOff();
                lineFeed();
                lineFeed();

                alignLeft();
            }
            // TOTAL
            lineFeed();
            mediumSize();
            alignRight();
            // The grand total is printed right-aligned in medium size, followed by the merchant's
            // currency code.
            text(Tools.roundDecimals(ctx, Float.valueOf(object.getString("total_ttc")))+" "+MerchantAccount.Companion.getInstance().currency.getCode());
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();
    }

    /**
     * Reads three JSON objects by position: index 0 is the overview, 1 the payments, 2 the taxes.
     * The list needs at least three elements, and a shorter one throws before the header is
     * printed.
     */
    public void printOverview(ArrayList<JSONObject> objects) {
        JSONObject overview = objects.get(0);
        JSONObject payment = objects.get(1);
        JSONObject tax = objects.get(2);

        // HEADER
        header(null);

        try {
            // Information
            boldOn();
            alignCenter();
            text(overview.getString("period"));
            alignLeft();
            boldOff();
            lineFeed();
            lineFeed();

            // TICKETS INFORMATION
            alignLeft();
            mediumSize();
            // The ticket count is printed in medium size, with the totals and average below it in
            // bold standard size; these values are printed as received, without
            // Tools.roundDecimals.
            text(overview.getString("n_tickets")+" "+ctx.getString(R.string.invoices));
            standardSize();
            boldOn();
            lineFeed();
            text(ctx.getString(R.string.total_ttc)+" "+overview.getString("total_ttc_value"));
            lineFeed();
            text(ctx.getString(R.string.total_ht)+" "+overview.getString("total_ht_value"));
            lineFeed();
            text(ctx.getString(R.string.average)+" : "+overview.getString("average_value")+" / "+ctx.getString(R.string.invoice));
            lineFeed();
            lineFeed();
            boldOff();

            // PAYMENTS
            boldOn();
            text(ctx.getString(R.string.payment_means));
            standardSize();
            boldOff();
            lineFeed();

            // Cash is printed first from the cash object, followed by its subs lines prefixed with
            // the whose string. Then come each regular payment and each credit payment; every
            // amount is formatted by Tools.roundDecimals and gets currencySymbol appended.
            JSONArray payments = payment.getJSONArray("payments");
            JSONArray credits = payment.getJSONArray("credit_payments");
            // CASH PAYMENT
            text(getDetailLine(payment.getJSONObject("cash").getString("quantity")+" "+ctx.getString(R.string.payment_mean_cash).toUpperCase(),
                    Tools.roundDecimals(ctx, Float.parseFloat(payment.getJSONObject("cash").getString("total")))+currencySymbol));
            lineFeed();

            // Each sub of the cash total is indented two spaces under the cash line.
            for(int i=0; i<payment.getJSONObject("cash").getJSONArray("subs").length(); i++) {
                JSONObject cashSub = payment.getJSONObject("cash").getJSONArray("subs").getJSONObject(i);
                text(getDetailLine("  "+ctx.getString(R.string.whose).toUpperCase()+" "+cashSub.getString("name"),
                        Tools.roundDecimals(ctx, Float.parseFloat(cashSub.getString("total")))+currencySymbol));
                lineFeed();
            }

            // OTHER PAYMENT
            for(int i=0; i<payments.length(); i++) {
                JSONObject subPayment = payments.getJSONObject(i);
                text(getDetailLine(subPayment.getString("quantity")+" "+subPayment.getString("name"),
                        Tools.roundDecimals(ctx, Float.parseFloat(subPayment.getString("total")))+currencySymbol));
                lineFeed();
            }
            // CREDIT PAYMENT
            for(int i=0; i<credits.length(); i++) {
                JSONObject credit = credits.getJSONObject(i);
                text(getDetailLine(credit.getString("quantity")+" "+credit.getString("name"),
                        Tools.roundDecimals(ctx, Float.parseFloat(credit.getString("total")))+currencySymbol));
                lineFeed();
            }
            // PAYMENT TOTAL
            boldOn();
            mediumSize();
            alignRight();
            // The payment total stands alone in bold, medium size and right-aligned, after which
            // alignment and size go back to left and standard.
            text(Tools.roundDecimals(ctx, Float.parseFloat(payment.getString("total")))+currencySymbol);
            lineFeed();
            alignLeft();
            standardSize();
            boldOff();

            // SALE METHODS
            horizontalLine();
            boldOn();
            alignLeft();
            text(ctx.getString(R.string.sale_methods));
            standardSize();
            boldOff();
            lineFeed();
            // Sale method totals are printed as received from total_ttc_value, without
            // Tools.roundDecimals or currencySymbol, each through getDetailLine with its name.
            JSONArray products = overview.getJSONArray("sale_methods");
            for(int i=0; i<products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                String name = product.getString("name");
                String total = product.getString("total_ttc_value");

                text(getDetailLine(name, total));
                lineFeed();
            }
            // TOTAL
            boldOn();
            mediumSize();
            alignRight();
            text(overview.getString("total_ttc_value"));
            lineFeed();
            alignLeft();
            standardSize();
            boldOff();

            // TAX
            horizontalLine();
            boldOn();
            alignLeft();
            // The section title is a formatted string resource filled with the country tax name
            // from the point-of-sale database helper.
            text(ctx.getString(R.string.tva_rates, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName()));
            standardSize();
            boldOff();
            lineFeed();
            JSONArray taxes = tax.getJSONArray("taxes");
            for(int i=0; i<taxes.length(); i++) {
                JSONObject taxDetail = taxes.getJSONObject(i);
                // Each tax rate takes two lines: the bold "tax_name : total_tax", then the HT and
                // TTC totals, each formatted by Tools.roundDecimals with currencySymbol appended.
                String name = taxDetail.getString("tax_name") +
                        " : " +
                        Tools.roundDecimals(ctx, Float.valueOf(taxDetail.getString("total_tax")))+currencySymbol;

                boldOn();
                text(e(name));
                boldOff();
                lineFeed();
                text(e(ctx.getString(R.string.ht)+" = "+Tools.roundDecimals(ctx, Float.valueOf(taxDetail.getString("total_ht")))+currencySymbol +
                        " / " +
                        ctx.getString(R.string.ttc)+" = "+Tools.roundDecimals(ctx, Float.valueOf(taxDetail.getString("total_ttc")))+currencySymbol));
                lineFeed();
            }
            lineFeed();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();
    }
}
