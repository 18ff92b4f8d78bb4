/*
 * Shows a client's credit lines from a JSONArray as selectable rows and turns the selection into
 * one payment action. Each row toggles its flag in mSelectedItem, a sparse map keyed by adapter
 * position. Every toggle runs updateBtn, which sums the selected lines' totals, relabels and shows
 * or hides the shared description button, and redraws the list. Pressing that button starts
 * CreditPaymentActivity with the amount, the comma-joined ids of the selected lines and the client
 * id. setList must run before any binding or selection, because it is the only place the selection
 * map is created.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.CreditPaymentActivity;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.MyListDialog;
import com.evvador.printing.A4Printing;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditRecyclerAdapter extends RecyclerView.Adapter<CreditRecyclerAdapter.ViewHolder> {

    /**
     * Each element is a JSON object. Binding reads credit_type_text, n_document, value and
     * date_text, and printing reads url, r_ticket or invoice_link. The payment button uses id and
     * total.
     */
    private JSONArray list;
    /**
     * This button is optional: when it is null, updateBtn returns at once and no payment action is
     * offered.
     */
    private final Button descriptionButton;

    private SparseBooleanArray mSelectedItem;
    private final Client clientToEdit;
    private final Activity activity;
    /**
     * The layout resource is inflated for every row, so the same adapter can serve layouts with or
     * without a printInvoice button.
     */
    private final int layout;

    public static String TAG = "CreditRecyclerAdapter";


    public CreditRecyclerAdapter(Activity activity, Client clientToEdit, JSONArray items, Button descriptionButton, int layout) {
        list = items;
        this.clientToEdit = clientToEdit;
        this.activity = activity;
        this.layout = layout;
        this.descriptionButton = descriptionButton;
    }

    public JSONArray getList() {
        return list;
    }

    /**
     * Replaces the data and starts a fresh, empty selection sized to the new array, dropping any
     * earlier selection. It does not call notify itself.
     */
    public void setList(JSONArray items) {
        list = items;
        mSelectedItem = new SparseBooleanArray(items.length());

    }

    /**
     * Sets every position to the same flag, then updateBtn recomputes the button and redraws all
     * rows.
     */
    public void selectAll(boolean select){
        for (int i=0; i < list.length(); i++)
            mSelectedItem.put(i, select);
        updateBtn();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                layout, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return list.length();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {


        try {
            // The position is read from the holder rather than from i. The click listeners below
            // read it again at click time, so a row acts on whatever position it holds when
            // tapped.
            final JSONObject item = list.getJSONObject(viewHolder.getAdapterPosition());
            viewHolder.ticketName.setText(item.getString("credit_type_text")+" / "+item.getString("n_document"));
            viewHolder.ticketTotal.setText(item.getString("value"));
            viewHolder.ticketDate.setText(item.getString("date_text"));

            // Colours are reset on each bind because a recycled row may still carry another row's
            // state.
            viewHolder.ticketName.setTextColor(ContextCompat.getColor(activity, R.color.black));
            viewHolder.ticketTotal.setTextColor(ContextCompat.getColor(activity, R.color.black));
            viewHolder.ticketDate.setTextColor(ContextCompat.getColor(activity, R.color.black));


            viewHolder.cardView.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));


            // SparseBooleanArray returns false for positions that were never put, so unselected
            // rows need no entry.
            if (mSelectedItem.get(viewHolder.getAdapterPosition())) {
                viewHolder.checkboxBtn.setVisibility(View.VISIBLE);
                viewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey));

            } else {
                viewHolder.checkboxBtn.setVisibility(View.INVISIBLE);
                viewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }

            // The row and the checkbox share one toggle: flip this position's flag, then call
            // updateBtn. Its notifyDataSetChanged rebinds the row with its new background and
            // checkbox visibility.
            viewHolder.linearLayout.setOnClickListener(view -> {
                mSelectedItem.put(viewHolder.getAdapterPosition(), !mSelectedItem.get(viewHolder.getAdapterPosition()));
                updateBtn();
            });

            viewHolder.checkboxBtn.setOnClickListener(view -> {

                mSelectedItem.put(viewHolder.getAdapterPosition(), !mSelectedItem.get(viewHolder.getAdapterPosition()));
                updateBtn();


            });

            // Only layouts that contain the print button get this listener.
            if(viewHolder.printInvoice != null) {

                viewHolder.printInvoice.setOnClickListener(view -> {

                    try {
                        // ticket local ?
                        final NoteTicket noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(item.getString("n_document"));
                        if (noteTicket != null) {
                            ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
                            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_TICKET, activity.getString(R.string.ticket), null, MyIcons.Companion.getPrint() ));
                            options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.HISTORY_PRINT_A4,  activity.getString(R.string.print_a4), null, MyIcons.Companion.getPrint()));

                            new MyListDialog(activity, options){
                                @Override
                                public void onListItemClick(int id) {
                                    if(id == MyListDialog.MyListOption.HISTORY_PRINT_TICKET) {
                                        MyApplication.getInstance().getPrintService().noteOrTicket(noteTicket);
                                    }
                                    else if(id == MyListDialog.MyListOption.HISTORY_PRINT_A4) {
                                        try {
                                            new A4Printing(CreditRecyclerAdapter.this.activity, item.getString("url"), item.getString("r_ticket")).doWebViewPrint();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }.show();
                        }
                        else
                            new A4Printing(activity, item.getString("invoice_link"), item.getString("r_ticket")).doWebViewPrint();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                });
            }


        }
        catch (JSONException jsonException){
            // A missing key ends binding at that point, and the error is only logged.
            Debug.e(TAG, "JSONException "+jsonException.getMessage());
        }
    }

    /**
     * Collects the id of each selected line in array order and joins them with commas via
     * Tools.implode. Lines whose id is missing are logged and left out. With nothing selected the
     * result is empty.
     */
    private String getSelectedLines(){
        ArrayList<String> list = new ArrayList<>();
        for (int i=0; i<this.list.length(); i++){

            try {
                if(mSelectedItem.get(i))
                    list.add(this.list.getJSONObject(i).getString("id"));
            }
            catch (JSONException jsonException){
                Debug.e(TAG, "JSONException "+jsonException.getMessage());
            }

        }
        return Tools.implode(",", list);
    }


    /**
     * Sums the selected lines' total fields with the sign flipped. For example, selected totals 10
     * and -25 give 0 - 10 - (-25) = 15, so the label reads CASH / 15 plus the currency symbol.
     * Totals 10 and 5 give -15 and REFUND / 15. Totals that cancel out give 0 and LETTER.
     */
    private void updateBtn(){

        if(descriptionButton == null) return;

        float amount = 0f;

        for (int i=0; i<list.length(); i++){
            try {
                if(mSelectedItem.get(i))
                    amount = (float) (amount - list.getJSONObject(i).getDouble("total"));
            }
            catch (JSONException jsonException){
                Debug.e(TAG, "JSONException "+jsonException.getMessage());
            }

        }

        // Visibility follows the id list, not the amount, so a selection whose totals cancel out
        // still shows the button.
        if(getSelectedLines().isEmpty()){
            descriptionButton.setVisibility(View.GONE);
        }
        else {
            descriptionButton.setVisibility(View.VISIBLE);

            if (amount > 0)
                descriptionButton.setText(activity.getString(R.string.cash).toUpperCase() + " / " + Tools.roundDecimals(activity, Math.abs(amount))+ MerchantAccount.Companion.getInstance().currency.getSymbol());
            else if (amount < 0)
                descriptionButton.setText(activity.getString(R.string.refund).toUpperCase() + " / " + Tools.roundDecimals(activity, Math.abs(amount))+ MerchantAccount.Companion.getInstance().currency.getSymbol());
            else
                descriptionButton.setText(activity.getString(R.string.letter).toUpperCase());

            descriptionButton.setOnClickListener(null);

            // The amount is captured at update time, while CONTENT is rebuilt from the selection
            // when the button is pressed. Both match as long as every selection change goes
            // through updateBtn.
            final float finalAmount = amount;
            descriptionButton.setOnClickListener(view -> {

                Intent i = new Intent(activity, CreditPaymentActivity.class);
                i.putExtra("CREDIT", "");
                i.putExtra("AMOUNT", finalAmount);
                i.putExtra("CONTENT", getSelectedLines());
                i.putExtra("CLIENT", clientToEdit.getId());

                activity.startActivity(i);

            });

        }
        // Redraws every row so that backgrounds and checkboxes follow the new selection.
        notifyDataSetChanged();

    }

    /**
     * A field whose id is absent from the chosen layout is null; only printInvoice is checked
     * before use.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        MaterialCardView cardView;
        TextView ticketName, ticketDate, ticketTotal, ticketType;
        LinearLayout invoiceEvent, linearLayout;

        MaterialButton checkboxBtn, printInvoice;

        ViewHolder(View itemView) {
            super(itemView);
            cardView=itemView.findViewById(R.id.cv);
            invoiceEvent=itemView.findViewById(R.id.InvoiceEvent);
            ticketName=itemView.findViewById(R.id.TicketName);
            linearLayout = itemView.findViewById(R.id.LinearLayout);
            ticketDate=itemView.findViewById(R.id.TicketDate);
            ticketTotal=itemView.findViewById(R.id.TicketTotal);
            ticketType =itemView.findViewById(R.id.TicketType);
            printInvoice =itemView.findViewById(R.id.printInvoice);
            checkboxBtn =itemView.findViewById(R.id.checkboxBtn);

        }
    }
}
