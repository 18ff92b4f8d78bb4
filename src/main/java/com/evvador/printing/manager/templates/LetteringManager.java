/*
 * Prints a receipt described by a lettering JSON object. print reads the top-level total,
 * n_document, date and client.fullname, then prints the tickets, orders and payments arrays, each
 * section only when its array is non-empty, followed by a right-aligned total and the footer. A
 * missing key raises JSONException, which is logged and stops the content early; the trailing
 * feeds and cut still run.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LetteringManager extends PrinterManager {

    public LetteringManager(Context ctx, PrintingTask task) {
        super(ctx, task);
        Debug.d("PrinterManager", "TicketManager is called");
        printer.init();
    }

    /**
     * Expected input: total, n_document, date, client.fullname, and the arrays tickets, orders and
     * payments. All three arrays must be present even when empty, because getJSONArray throws for
     * a missing key.
     */
    public void print(JSONObject jsonLettering) {
        header(null);

        try {
            mediumSize();
            alignCenter();
            // A negative total prints the refund title; a total of zero or more prints the cash
            // title.
            if(jsonLettering.getDouble("total") < 0)
                text(ctx.getString(R.string.lettering_refund));
            else
                text(ctx.getString(R.string.lettering_cash));
            lineFeed();
            text(jsonLettering.getString("n_document"));
            lineFeed();
            standardSize();
            text(jsonLettering.getString("date"));
            lineFeed();
            text(ctx.getString(R.string.client) + " : " + jsonLettering.getJSONObject("client").getString("fullname"));
            lineFeed();
            lineFeed();

            alignLeft();

            //Tickets
            if(jsonLettering.getJSONArray("tickets").length() > 0) {
                boldOn();
                text(ctx.getString(R.string.tickets));
                boldOff();
                lineFeed();

                // Each ticket entry holds an inner object with r_ticket, total_ttc and total_ht as
                // numeric strings, plus its own total, which is printed under the client credit
                // label.
                for (int i = 0; i < jsonLettering.getJSONArray("tickets").length(); i++) {
                    JSONObject ticket = jsonLettering.getJSONArray("tickets").getJSONObject(i);
                    text(ticket.getJSONObject("object").getString("r_ticket"));
                    lineFeed();
                    // Amounts are parsed with Float.parseFloat, so a non-numeric string throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    text(ctx.getString(R.string.ttc) + " : " + Tools.roundDecimals(ctx, Float.parseFloat(ticket.getJSONObject("object").getString("total_ttc"))) + currencySymbol + " / " + ctx.getString(R.string.ht) + " : " + Tools.roundDecimals(ctx, Float.parseFloat(ticket.getJSONObject("object").getString("total_ht"))) + currencySymbol);
                    lineFeed();
                    text(ctx.getString(R.string.client_credit) + " : " + Tools.roundDecimals(ctx, Float.parseFloat(ticket.getString("total"))) + currencySymbol);
                    lineFeed();
                }
                lineFeed();
            }

            //Orders
            if(jsonLettering.getJSONArray("orders").length() > 0) {
                boldOn();
                text(ctx.getString(R.string.orders));
                boldOff();
                lineFeed();

                for (int i = 0; i < jsonLettering.getJSONArray("orders").length(); i++) {
                    JSONObject order = jsonLettering.getJSONArray("orders").getJSONObject(i);
                    // Orders read object.reference and object.total, plus the entry's own total
                    // under the client credit label.
                    text(order.getJSONObject("object").getString("reference"));
                    lineFeed();
                    text(ctx.getString(R.string.total) + Tools.roundDecimals(ctx, Float.parseFloat(order.getJSONObject("object").getString("total"))) + currencySymbol);
                    lineFeed();
                    text(ctx.getString(R.string.client_credit) + " : " + Tools.roundDecimals(ctx, Float.parseFloat(order.getString("total"))) + currencySymbol);
                    lineFeed();
                }
                lineFeed();
            }

            //Payments means
            if(jsonLettering.getJSONArray("payments").length() > 0) {
                boldOn();
                text(ctx.getString(R.string.payment_means));
                boldOff();
                lineFeed();

                for (int i = 0; i < jsonLettering.getJSONArray("payments").length(); i++) {
                    JSONObject payment = jsonLettering.getJSONArray("payments").getJSONObject(i);
                    text(payment.getJSONObject("payment_mean").getString("name") + " : " + Tools.roundDecimals(ctx, Float.parseFloat(payment.getString("total"))) + currencySymbol);
                    lineFeed();
                }
                lineFeed();
            }

            horizontalLine();
            mediumSize();
            alignRight();
            // The grand total is right-aligned at medium size; the size goes back to standard
            // before the closing rule and the footer.
            text(ctx.getString(R.string.total) + Tools.roundDecimals(ctx, Float.parseFloat(jsonLettering.getString("total"))) + currencySymbol);
            lineFeed();
            standardSize();
            horizontalLine();
            lineFeed();
            footer(null, "", MyApplication.getInstance().getAppName(), false);

        } catch (JSONException e) {
            // After a JSON error, the rest of the content is skipped and the message only logged;
            // execution carries on to the feeds and cut, so a partial receipt is still printed and
            // cut.
            Debug.e("PrinterManager","JSONException " + e.getMessage());
        }
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();
    }
}
