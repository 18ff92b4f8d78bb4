/*
 * Shows past tickets, each held as a JSONObject, as RecyclerView rows with a reference, a total
 * and a date, and lets the user print one. Binding reads the row's fields from the JSON. The print
 * button looks up the stored note by r_ticket: if one is found it offers a ticket print or an A4
 * print, and if not it goes straight to an A4 print of the ticket's url.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.MyListDialog;
import com.evvador.printing.A4Printing;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketRecyclerAdapter extends RecyclerView.Adapter<TicketRecyclerAdapter.ViewHolder> {

    public static String TAG = "TicketRecyclerAdapter";

    /**
     * Returns the adapter's own list rather than a copy, so changes made through it need an
     * adapter notification before they show.
     */
    public ArrayList<JSONObject> getItems() {

        return tickets;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invoice_history_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {

        return tickets.size();
    }
    
    /**
     * Le tableau contenant les données
     */
    private final ArrayList<JSONObject> tickets;

    private final Activity activity;

    public TicketRecyclerAdapter(Activity activity, ArrayList<JSONObject> ticketList) {

        this.tickets = ticketList;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final JSONObject ticket = tickets.get(position);

        try {

            // Uses r_invoice when it is non-empty and r_ticket otherwise, so with r_invoice "" the
            // row shows the r_ticket value; a missing r_invoice key throws JSONException.
            String staff_account = ticket.getString("r_invoice").isEmpty() ? "r_ticket" : "r_invoice";
            holder.ticketName.setText(ticket.getString(staff_account));

            // total_ttc is stored as a string; it is parsed to a float, rounded by
            // Tools.roundDecimals and followed by the account's currency symbol.
            String starterString = Tools.roundDecimals(activity, Float.parseFloat(ticket.getString("total_ttc"))) + MerchantAccount.Companion.getInstance().currency.getSymbol();
            holder.ticketTotal.setText(starterString);

            holder.ticketDate.setText(ticket.getString("date"));

            // Layouts without the print button bind only the text.
            if (holder.printInvoice != null) {

                holder.printInvoice.setOnClickListener(v -> {

                    try {

                        // The note is looked up when the button is tapped, not at bind time, so
                        // the choice follows what the database holds at that moment.
                        NoteTicket noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(ticket.getString("r_ticket"));

                        if (noteTicket != null) {

                            ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
                            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_TICKET, activity.getString(R.string.ticket), null, MyIcons.Companion.getPrint()));
                            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_A4, activity.getString(R.string.print_a4), null, MyIcons.Companion.getPrint()));

                            MyListDialog dialogOptions = new MyListDialog(activity, options) {

                                @Override
                                public void onListItemClick(int _actionid) {

                                    if (_actionid == MyListDialog.MyListOption.HISTORY_PRINT_TICKET) {

                                        MyApplication.getInstance().getPrintService().noteOrTicket(noteTicket);
                                    }
                                    else if (_actionid == MyListDialog.MyListOption.HISTORY_PRINT_A4) {

                                        try {

                                            // A4 printing needs both url and r_ticket; if either
                                            // key is missing, the exception is caught here and
                                            // nothing prints.
                                            new A4Printing(activity, ticket.getString("url"), ticket.getString("r_ticket")).doWebViewPrint();
                                        }
                                        catch (JSONException e) {

                                            e.printStackTrace();
                                        }
                                    }
                                }
                            };
                            dialogOptions.show();
                        }
                        else {

                            // With no stored note, only the A4 print is possible, so it starts
                            // without the choice dialog.
                            new A4Printing(activity, ticket.getString("url"), ticket.getString("r_ticket")).doWebViewPrint();
                        }
                    }
                    catch (JSONException e) {

                        e.printStackTrace();
                    }
                });
            }
        } catch (JSONException e) {

            // A missing key stops the binding at that field, so later fields keep whatever the
            // holder last showed; the tag below is still set.
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        holder.itemView.setTag(ticket);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView ticketName;
        TextView ticketTotal;
        TextView ticketDate;
        MaterialButton printInvoice;

        ViewHolder(View itemView) {
            super(itemView);

            ticketName = itemView.findViewById(R.id.TicketName);
            ticketTotal = itemView.findViewById(R.id.TicketTotal);
            ticketDate = itemView.findViewById(R.id.TicketDate);
            printInvoice = itemView.findViewById(R.id.printInvoice);
        }
    }
}
