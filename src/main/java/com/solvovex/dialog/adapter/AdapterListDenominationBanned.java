/*
 * Lists denominations with a checkbox each, so that they can be marked for banning. Each click
 * writes the box state into the DenominationToBan entry in the list shared with the dialog. A row
 * whose entry is already checked when it is bound is shown disabled, so it can't be unchecked from
 * here. A box checked during the session stays enabled until its row is bound again.
 */
package com.solvovex.dialog.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.dialog.DialogFragmentCoinToBan;

import java.util.List;

/**
 * Liste les pièces pour pouvoir les bannir
 */
public class AdapterListDenominationBanned extends RecyclerView.Adapter<AdapterListDenominationBanned.ViewHolder> {
    private List<DialogFragmentCoinToBan.DenominationToBan> list;
    private int position;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CheckBox checkedValueDenomination;
        private TextView valueDenomination;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkedValueDenomination = itemView.findViewById(R.id.checkedValueDenomination);
            checkedValueDenomination.setOnClickListener(this);
            valueDenomination = itemView.findViewById(R.id.valueDenomination);
        }

        @Override
        public void onClick(View v) {
            // onClick runs after the toggle, so the entry at this holder's adapter position
            // receives the box's new state.
            list.get(getAdapterPosition()).setChecked(checkedValueDenomination.isChecked());
        }
    }

    public AdapterListDenominationBanned(List<DialogFragmentCoinToBan.DenominationToBan> collectCoins) {
      this.list = collectCoins;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_coin_to_ban_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        this.position = holder.getAdapterPosition();
        DialogFragmentCoinToBan.DenominationToBan d = list.get(holder.getAdapterPosition());
        // Both the checked and enabled states are set on every bind, so a recycled holder never
        // keeps another item's state.
        holder.checkedValueDenomination.setChecked(d.isChecked());
        // Enabled is the inverse of the bound state: an entry with isChecked true gives a checked,
        // disabled box, and one with false gives an unchecked, enabled box.
        holder.checkedValueDenomination.setEnabled(!holder.checkedValueDenomination.isChecked());
        holder.valueDenomination.setText(d.getName());
    }





    @Override
    public int getItemCount() {
        return list.size();
    }

}
