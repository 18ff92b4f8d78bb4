/*
 * Shows one card per FidelityRules entry with a progress bar, a percentage, the ongoing/input
 * values and the rule name, plus a collapsible nested list of that rule's tickets. Each bind
 * creates a HistoryFidelityAdapter over the rule's ticket list and attaches it to the card's inner
 * RecyclerView. Tapping showTicket toggles the ticket section. When the section opens and the
 * ticket list is empty, setListTicket is called, and its completion callback refreshes the nested
 * adapter on the UI thread.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.clients.FidelityRules;
import com.evvador.tools.FontManager;

import java.util.ArrayList;
import java.util.List;

public class HistoryFidelityOffersAdapter extends RecyclerView.Adapter<HistoryFidelityOffersAdapter.ViewHolder>{

    private String TAG = "HistoryFidelityOffersAdapter";
    private Activity ctx;
    private List<FidelityRules> list;
    private List<HistoryFidelityAdapter> historyFidelityAdapterList;


    public HistoryFidelityOffersAdapter(Activity ctx, List<FidelityRules> list) {
        this.ctx = ctx;
        this.list = list;
        this.historyFidelityAdapterList = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_fidelity_offers, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        historyFidelityAdapterList = new ArrayList<>();
        int pos = holder.getAdapterPosition();
        // A fresh inner adapter is built on every bind, so a recycled card never shows the tickets
        // of the rule it displayed before.
        HistoryFidelityAdapter historyFidelityAdapter = new HistoryFidelityAdapter(ctx, list.get(pos).getListTicket());
        historyFidelityAdapterList.add(historyFidelityAdapter);
        holder.seekBar.setProgress(list.get(pos).getProgress());
        // The bar and the percentage text are both driven by getProgress().
        holder.fidelity_percent.setText(list.get(pos).getProgress()+ "%");
        // The values are shown as ongoing/input; for example, an ongoing value of 3 against an
        // input value of 10 reads "3/10".
        holder.fidelity_ongoing.setText(String.valueOf(list.get(pos).getOngoing_value()) + "/" + String.valueOf(list.get(pos).getInput_value()));
        holder.fidelityRule.setText(list.get(pos).getName());
        holder.showTicket.setOnClickListener(v -> {
            if (holder.headerAllTicket.getVisibility() == View.GONE) {
                holder.headerAllTicket.setVisibility(View.VISIBLE);
                // Tickets are fetched lazily, only when the section is opened while the rule has
                // none; a non-empty list is shown as it is.
                if (list.get(pos).getListTicket().isEmpty())   {
                    // The callback may arrive off the main thread, so the refresh is posted with
                    // runOnUiThread, because adapters must be notified on the UI thread.
                    list.get(pos).setListTicket(() -> ctx.runOnUiThread(historyFidelityAdapter::notifyDataSetChanged));
                }
            } else {
                holder.headerAllTicket.setVisibility(View.GONE);
            }
        });
        historyFidelityAdapter.notifyDataSetChanged();
        holder.allTicket.setAdapter(historyFidelityAdapter);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar seekBar;
        private TextView showTicket;
        private TextView fidelityRule;
        private TextView fidelity_percent;
        private TextView fidelity_ongoing;
        private LinearLayout headerAllTicket;
        private RecyclerView allTicket;

        public ViewHolder(View itemView) {
            super(itemView);
            seekBar = itemView.findViewById(R.id.progress_fidelity_offers);
            // The bar is disabled so it is display-only.
            seekBar.setEnabled(false);
            showTicket = itemView.findViewById(R.id.showTicket);
            showTicket.setTypeface(FontManager.getFontAwesome(HistoryFidelityOffersAdapter.this.ctx.getApplicationContext()));
            fidelityRule = itemView.findViewById(R.id.fidelity_rule);
            fidelity_percent = itemView.findViewById(R.id.fidelity_percent);
            fidelity_ongoing = itemView.findViewById(R.id.fidelity_ongoing);
            headerAllTicket = itemView.findViewById(R.id.headerAllTicket);
            allTicket = itemView.findViewById(R.id.recyclerAllTicket);
            allTicket.setLayoutManager(new LinearLayoutManager(HistoryFidelityOffersAdapter.this.ctx.getApplicationContext()));
            // With nested scrolling off, the inner list lays out inside the outer card list
            // instead of scrolling on its own.
            allTicket.setNestedScrollingEnabled(false);
        }
    }
}
