/*
 * Renders a client account-balance report from a JSON object, using the output calls inherited
 * from PrinterManager in the order the report should read. The report opens with a header, a
 * title, the POS code and the reference date. The args.id_client value then chooses the body. A
 * value above zero prints one client's name, address and detailed documents through printDetail.
 * Zero or below prints every client's remaining credit followed by an overall total. Any missing
 * JSON key stops the body, but the trailing line feeds and the cut still run.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalanceManager extends PrinterManager {

    public static final String TAG = "AccountBalanceManager";

    public AccountBalanceManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
        // Initialises the inherited printer before print issues any content.
        printer.init();
    }

    public void print(JSONObject obj) {
        header(null);
        lineFeed();
        boldOn();
        mediumSize();
        text(ctx.getString(R.string.accounts_credits));
        lineFeed();
        try {
            // Reads args.id_client to choose the layout. For example, 0 prints the "all clients"
            // line here and takes the list branch below, while 42 skips this line and prints the
            // client's details. A missing "args" or "id_client" throws JSONException, which is
            // caught at the end.
            if(obj.getJSONObject("args").getLong("id_client") <= 0) {
                text(ctx.getString(R.string.all_clients));
                lineFeed();
            }
            lineFeed();
            standardSize();
            // The POS prefix comes from local preferences and falls back to 1 when none is stored.
            text(ctx.getString(R.string.code_pos) + " : " + LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1));
            lineFeed();
            text(ctx.getString(R.string.reference_date) + " : " + obj.getString("reference_date"));
            lineFeed();
            // Bold, turned on before the title, covers the title, the POS code and the reference
            // date, and ends here.
            boldOff();
            horizontalLine();
            lineFeed();
            if(obj.getJSONObject("args").getLong("id_client") > 0) {
                mediumSize();
                text(obj.getJSONObject("client").getString("fullname"));
                lineFeed();
                standardSize();
                // Prints the address as "address, postal city" on a single line from three fields
                // of the client object.
                text(obj.getJSONObject("client").getString("address") + ", " + obj.getJSONObject("client").getString("postal") + " " + obj.getJSONObject("client").getString("city"));
                lineFeed();
                lineFeed();
                // printDetail throws on any missing key, so a partial detail falls through to the
                // catch below.
                printDetail(obj);
            } else {
                // Each list entry supplies "client", "address" and "value" strings. The value is
                // printed exactly as received, with no rounding and no currency symbol.
                JSONArray credits = obj.getJSONArray("list");
                for(int i=0; i<credits.length(); i++) {
                    JSONObject credit = credits.getJSONObject(i);
                    boldOn();
                    // An empty string is shown as "N/A". A missing key still throws JSONException.
                    text((credit.getString("client").isEmpty() ? "N/A" : credit.getString("client")));
                    lineFeed();
                    text((credit.getString("address").isEmpty() ? "N/A" : credit.getString("address")));
                    lineFeed();
                    text(ctx.getString(R.string.remaining) + " " + credit.getString("value"));
                    lineFeed();
                    boldOff();
                    horizontalLine();
                }
                // The overall total is read from the top-level "value" and printed medium and
                // right-aligned. Alignment then goes back to left, while the size stays medium.
                mediumSize();
                alignRight();
                text(ctx.getString(R.string.total) + " " + obj.getString("value"));
                lineFeed();
                alignLeft();
            }
        } catch (JSONException e) {
            // Content issued before the failing key stays in place; only the rest of the body is
            // skipped.
            Debug.e(TAG, "JSONException", e);
        }
        // Seven line feeds and a cut follow in every case, including after a JSON error.
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        lineFeed();
        cut();
    }

    /**
     * Prints up to three sections in a fixed order: invoices, partial invoices and orders (advance
     * payments). Each section appears only when its array is non-empty. It lists each document and
     * then a right-aligned net total equal to the section's debit minus its credit. Every array
     * and total key must be present even when a section is empty, or a JSONException is thrown.
     */
    private void printDetail(JSONObject obj) throws JSONException {
        double amount;
        String amountText;
        String totalTTC;
        String totalHT;
        JSONArray invoices = obj.getJSONArray("invoices");
        if(invoices.length() > 0) {
            text(ctx.getString(R.string.credit_invoices));
            lineFeed();
            lineFeed();
            for (int i = 0; i < invoices.length(); i++) {
                JSONObject credit = invoices.getJSONObject(i);
                boldOn();
                text(credit.getString("date_text") + " / " + credit.getString("type_document") + " " +credit.getString("n_document"));
                lineFeed();
                // The document total is negated before rounding, so a total of -25.5 is shown as
                // the amount for 25.5. TTC and HT are shown unchanged.
                amountText = Tools.roundDecimals(ctx, -credit.getDouble("total")) + this.currencySymbol;
                text(ctx.getString(R.string.amount) + " : " + amountText);
                lineFeed();
                boldOff();
                totalTTC = Tools.roundDecimals(ctx, credit.getDouble("total_ttc")) + this.currencySymbol;
                totalHT = Tools.roundDecimals(ctx, credit.getDouble("total_ht")) + this.currencySymbol;
                text(ctx.getString(R.string.total_ttc) + " : " + totalTTC + " / " + ctx.getString(R.string.total_ht) + " : " + totalHT);
                lineFeed();
                lineFeed();
            }
            mediumSize();
            alignRight();
            // Net total equals debit minus credit; for example, invoices_debit 120 and
            // invoices_credit 45 print 75.
            amount = (obj.getDouble("invoices_debit") - obj.getDouble("invoices_credit"));
            text(ctx.getString(R.string.total) + " " + Tools.roundDecimals(ctx, amount) + this.currencySymbol);
            lineFeed();
            alignLeft();
            standardSize();
            // Only the invoices section adds a blank line after its total.
            lineFeed();
        }
        JSONArray partialInvoices = obj.getJSONArray("partial_invoices");
        if(partialInvoices.length() > 0) {
            text(ctx.getString(R.string.partial_credit_invoices));
            lineFeed();
            lineFeed();
            for (int i = 0; i < partialInvoices.length(); i++) {
                JSONObject credit = partialInvoices.getJSONObject(i);
                boldOn();
                text(credit.getString("date_text") + " / " + credit.getString("type_document") + " " +credit.getString("n_document"));
                lineFeed();
                // Like the invoices above, the amount is the negated document total.
                amountText = Tools.roundDecimals(ctx, -credit.getDouble("total")) + this.currencySymbol;
                text(ctx.getString(R.string.amount) + " : " + amountText);
                lineFeed();
                boldOff();
                totalTTC = Tools.roundDecimals(ctx, credit.getDouble("total_ttc")) + this.currencySymbol;
                totalHT = Tools.roundDecimals(ctx, credit.getDouble("total_ht")) + this.currencySymbol;
                text(ctx.getString(R.string.total_ttc) + " : " + totalTTC + " / " + ctx.getString(R.string.total_ht) + " : " + totalHT);
                lineFeed();
                lineFeed();
            }
            mediumSize();
            alignRight();
            // Same debit-minus-credit net, taken from the partial_invoices keys.
            amount = (obj.getDouble("partial_invoices_debit") - obj.getDouble("partial_invoices_credit"));
            text(ctx.getString(R.string.total) + " " + Tools.roundDecimals(ctx, amount) + this.currencySymbol);
            lineFeed();
            alignLeft();
            standardSize();
        }
        // Order lines have no document type and show only the TTC total, with no HT.
        JSONArray orders = obj.getJSONArray("orders");
        if(orders.length() > 0) {
            text(ctx.getString(R.string.audit_add_advance_payment));
            lineFeed();
            lineFeed();
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                boldOn();
                text(order.getString("date_text") + " / " + order.getString("n_document"));
                lineFeed();
                amountText = Tools.roundDecimals(ctx, -order.getDouble("total")) + this.currencySymbol;
                text(ctx.getString(R.string.amount) + " : " + amountText);
                lineFeed();
                boldOff();
                totalTTC = Tools.roundDecimals(ctx, order.getDouble("total_ttc")) + this.currencySymbol;
                text(ctx.getString(R.string.total_ttc) + " : " + totalTTC);
                lineFeed();
                lineFeed();
            }
            mediumSize();
            alignRight();
            // Same debit-minus-credit net, taken from the orders keys.
            amount = (obj.getDouble("orders_debit") - obj.getDouble("orders_credit"));
            text(ctx.getString(R.string.total) + " " + Tools.roundDecimals(ctx, amount) + this.currencySymbol);
            lineFeed();
            alignLeft();
            standardSize();
        }
    }
}
