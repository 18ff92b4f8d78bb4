/*
 * Shows a checklist of denominations, one row per DenominationToActivate entry with its name and a
 * checkbox. Each checkbox click is written back into the matching list entry. The list is held by
 * reference, so the dialog that passed it in reads the checked flags from its own list once the
 * user is done. Binding copies the model into the row and clicking copies the row back into the
 * model, so the list stays the single source of state.
 */
package com.solvovex.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.dialog.DialogEnableCoinBanned;

import java.util.List;

public class AdapterDialogEnableCoinBanned extends RecyclerView.Adapter<AdapterDialogEnableCoinBanned.ViewHolder> {

    private final String TAG = "AdapterDialogEnableCoinBanned";

    /**
     * The holder listens to its own checkbox, so a click can find its list entry through the
     * holder's current adapter position.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
            // The box has already toggled when onClick runs, so isChecked gives the new state, and
            // that is stored on the entry at this row's position.
            denominationToActivates.get(getAdapterPosition()).setChecked(checkedValueDenomination.isChecked());
        }
    }

    private Context ctx;
    /**
     * Shared with the calling dialog; entries are changed in place and never replaced, which is
     * how the selection gets back to the caller.
     */
    private List<DialogEnableCoinBanned.DenominationToActivate> denominationToActivates;

    private int position;

    public AdapterDialogEnableCoinBanned(Context ctx, List<DialogEnableCoinBanned.DenominationToActivate> denominationToActivates) {
        this.ctx = ctx;
        this.denominationToActivates = denominationToActivates;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_enable_coins_banned_adapter,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        this.position = holder.getAdapterPosition();
        DialogEnableCoinBanned.DenominationToActivate d = denominationToActivates.get(this.position);
        holder.valueDenomination.setText(d.getName());
        // The checked state must be set from the model on every bind because holders are recycled;
        // otherwise a reused row would keep the previous item's box state. setChecked does not
        // fire the OnClickListener, so binding never writes back into the list.
        holder.checkedValueDenomination.setChecked(d.isChecked());
    }


    @Override
    public int getItemCount() {
        return denominationToActivates.size();
    }
}
