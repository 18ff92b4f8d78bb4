/*
 * Represents a history search as a type code plus a query string; Gson serializes them under the
 * short keys "a" and "b". getChoices looks at free text typed by the user and offers the search
 * types it could mean, each with a label built by getTypeText. A comma in an amount query is
 * turned into a dot so that the later float parsing works.
 */
package com.evvador.datas;

import android.content.Context;
import android.content.res.Resources;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.MyListDialog;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;

import java.util.ArrayList;

public class CustomSearch {
    public static final int TYPE_TICKET = 0;
    public static final int TYPE_INVOICE = 1;
    public static final int TYPE_AMOUNT = 2;
    public static final int TYPE_FULLNAME = 3;
    public static final int TYPE_TABLE = 4;

    /**
     * The JSON keys are "a" and "b", not the field names, so renaming the fields does not change
     * the stored format.
     */
    @Expose
    @SerializedName(value = "a")
    private int type;
    @Expose
    @SerializedName(value = "b")
    private String query;

    public CustomSearch(int type, String query) {
        this.type = type;
        this.query = query;
        if(type == TYPE_AMOUNT) {
            // "12,50" becomes "12.50", the form Float.parseFloat accepts.
            this.query = query.replaceAll(",", ".");
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Builds the label for a type; on a parse failure (for example a ticket number too large for
     * int) or an unknown type, it returns an empty string.
     */
    public static String getTypeText(Context context, int type, String query) {
        Resources resources = context.getResources();
        try {
            switch (type) {
                case TYPE_TICKET:
                    return String.format(resources.getString(R.string.search_ticket_history), NoteTicket.generateRTicket(context, Integer.parseInt(query)));
                case TYPE_INVOICE:
                    return String.format(resources.getString(R.string.search_invoice_history), NoteTicket.generateRInvoice(context, Integer.parseInt(query)));
                case TYPE_AMOUNT:
                    // The amount is rounded by Tools.roundDecimals and the account currency symbol
                    // is added after it.
                    return String.format(resources.getString(R.string.search_amount_history), Tools.roundDecimals(context, Float.parseFloat(query)) +
                            MerchantAccount.Companion.getInstance().currency.getSymbol());
                case TYPE_FULLNAME:
                    return String.format(resources.getString(R.string.search_customer_fullname_history), query);
                case TYPE_TABLE:
                    return String.format(resources.getString(R.string.search_table), query);
            }
        } catch (Exception expt) {
            Debug.d("CustomSearch", "Exception " + expt.getMessage());
            return "";
        }
        return "";
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public static final String TAG = "CustomSearch";

    public static ArrayList<MyListDialog.MyListOption> getChoices(Context context, String query) {
        ArrayList<MyListDialog.MyListOption> choices = new ArrayList<>();

        // Matches digits with at most one separator and optional digits after it: "12", "12.5" and
        // "12," match, while ".5", "1.2.3" and "" do not and are treated as names.
        if(query.matches("\\d+[.,]?\\d*")) { // isDecimal
            query = query.replaceAll(",", ".");
            // After the swap, "12," becomes "12.", which Float.parseFloat reads as 12.0, so only
            // the amount choice is offered.
            if (query.contains(".")) { // should be amount
                choices.add(new MyListDialog.MyListOption(TYPE_AMOUNT, getTypeText(context, TYPE_AMOUNT, query), null, new IconicsImageHolder(FontAwesome.Icon.faw_search)));
            } else { // could be an amount, a ticket, an invoice or a table
                choices.add(new MyListDialog.MyListOption(TYPE_AMOUNT, getTypeText(context, TYPE_AMOUNT, query), null, new IconicsImageHolder(FontAwesome.Icon.faw_search)));
                choices.add(new MyListDialog.MyListOption(TYPE_TICKET, getTypeText(context, TYPE_TICKET, query), null, new IconicsImageHolder(FontAwesome.Icon.faw_search)));
                choices.add(new MyListDialog.MyListOption(TYPE_INVOICE, getTypeText(context, TYPE_INVOICE, query), null, new IconicsImageHolder(FontAwesome.Icon.faw_search)));
                if(MerchantAccount.Companion.getInstance().getID_TableAttribute() > 0) {
                    choices.add(new MyListDialog.MyListOption(TYPE_TABLE, getTypeText(context, TYPE_TABLE, query), null, new IconicsImageHolder(FontAwesome.Icon.faw_search)));
                }
            }
        } else {
            // Any text with letters, spaces or extra separators is offered only as a customer
            // full-name search.
            choices.add(new MyListDialog.MyListOption(TYPE_FULLNAME, getTypeText(context, TYPE_FULLNAME, query), null, new IconicsImageHolder(FontAwesome.Icon.faw_search)));
        }

        return choices;
    }
}
