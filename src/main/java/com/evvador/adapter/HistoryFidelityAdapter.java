/*
 * Shows a customer's fidelity history as one row per HistoryFidelity, with the date, previous and
 * current cashflow, amount and description. Each row's button prints the related ticket. It asks
 * Tools.getA4Link for the document link of the entry's ticket id and hands that link, with the
 * entry's identification, to A4Printing, which prints through a WebView.
 * HistoryFidelityOffersAdapter creates one of these per fidelity rule to fill its nested ticket
 * list.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.clients.HistoryFidelity;
import com.evvador.printing.A4Printing;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;

import java.util.List;

public class HistoryFidelityAdapter extends RecyclerView.Adapter<HistoryFidelityAdapter.ViewHolder> {

    private String TAG = "HistoryFidelityAdapter";
    private Activity ctx;
    private List<HistoryFidelity> list;


    public HistoryFidelityAdapter(Activity ctx, List<HistoryFidelity> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @Override 
    public HistoryFidelityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_history_fidelity, parent, false);
        return new HistoryFidelityAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryFidelityAdapter.ViewHolder holder, final int position) {
        // The click lambda below captures this value, so a tap prints the entry that was at this
        // position when the row was bound.
        int pos = holder.getAdapterPosition();
        holder.date.setText(list.get(pos).getDate());
        holder.cashflow_old.setText(list.get(pos).getCashflow_old());
        holder.cashflow_now.setText(list.get(pos).getCashflow_now());
        holder.amount.setText(list.get(pos).getAmount());
        holder.description.setText(list.get(pos).getDescription());
        holder.printInvoice.setOnClickListener(v -> {
            // Printing is only attempted on API 19 (KitKat) and later; on older devices the button
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                A4Printing A4Printing = new A4Printing(ctx, Tools.getA4Link(ctx, Long.valueOf(list.get(pos).getIdTicket())), list.get(pos).getIdentification());
                A4Printing.doWebViewPrint();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView date;
        private TextView cashflow_old;
        private TextView cashflow_now;
        private TextView amount;
        private TextView description;
        private Button printInvoice;

        private ViewHolder(View itemView) {
            super(itemView);
            date =  itemView.findViewById(R.id.date);
            cashflow_old =  itemView.findViewById(R.id.cashflow_old);
            cashflow_now =  itemView.findViewById(R.id.cashflow_new);
            amount =  itemView.findViewById(R.id.amount);
            description =  itemView.findViewById(R.id.description);
            printInvoice =  itemView.findViewById(R.id.printInvoice);

            // The button label is drawn with the FontAwesome typeface. It is set once per holder
            // because holders are reused across rows.
            printInvoice.setTypeface(FontManager.getFontAwesome(HistoryFidelityAdapter.this.ctx));

        }
    }
}
