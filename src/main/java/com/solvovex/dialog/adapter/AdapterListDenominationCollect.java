/*
 * Edits, for each denomination, how many pieces to keep in the stacker. Each row is a text input
 * whose hint names the face value and whose text holds the count. Typing updates the
 * NumberDenominationToKeep entry in the shared list. The field's end icon hands the entry to the
 * callback for deletion, and removing it from the list and notifying the adapter is left to the
 * callback's owner. positionAdapter is one field shared by all rows and is set again just before
 * each use.
 */
package com.solvovex.dialog.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.google.android.material.textfield.TextInputLayout;
import com.solvovex.dialog.DialogParametersCollect;

import java.util.List;

/**
 * Configuration des pièces à conserver dans le stacker
 */
public class AdapterListDenominationCollect extends RecyclerView.Adapter<AdapterListDenominationCollect.ViewHolder> {
    private final String TAG = "AdapterListDenominationCollect";

    /**
     * The holder is both the text watcher and the end-icon listener of its own field, attached
     * once at creation; the watcher stays for the holder's whole life, so it also fires on every
     * bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements TextWatcher, View.OnClickListener {
        private TextInputLayout denomination;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            denomination = itemView.findViewById(R.id.denomination);
            denomination.setEndIconOnClickListener(this);
            if(denomination.getEditText()!= null){
                denomination.getEditText().addTextChangedListener(this);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The row's position is read when the edit happens rather than remembered from bind
            // time, because a recycled holder may now show another entry.
            positionAdapter = getAbsoluteAdapterPosition();

            // An empty field counts as 0, so clearing the text stores 0 instead of failing to
            // parse; "" gives 0 and "12" gives 12. Text that is not an int makes parseInt throw
            // NumberFormatException.
            String nb = "0";
            if(s != null && !s.toString().isEmpty()){
                nb = s.toString();
            }
            list.get(positionAdapter).setNbToKeep(Integer.parseInt(nb));
        }

        @Override
        public void onClick(View v) {
            // The entry under the clicked icon is passed to the callback; this adapter does not
            // remove it from the list itself.
            positionAdapter = getAbsoluteAdapterPosition();
            callback.onDelete(list.get(positionAdapter));
        }
    }

    /**
     * Implemented by the adapter's owner to handle deleting an entry when its row's end icon is
     * pressed.
     */
    public interface CallbackDeleteDenominationToCollect{
        void onDelete(DialogParametersCollect.NumberDenominationToKeep number);
    }

    private Context ctx;
    private List<DialogParametersCollect.NumberDenominationToKeep> list;
    /**
     * Scratch index written by bind, by text changes and by clicks alike; it only holds the most
     * recent of these.
     */
    private  int positionAdapter = 0;
    private CallbackDeleteDenominationToCollect callback;

    public AdapterListDenominationCollect(Context ctx, List<DialogParametersCollect.NumberDenominationToKeep> numDenominations, CallbackDeleteDenominationToCollect callback) {
        this.callback = callback;
        this.ctx = ctx;
        this.list = numDenominations;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.dialog_collecte_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterListDenominationCollect.ViewHolder holder, int position) {
        this.positionAdapter = holder.getAbsoluteAdapterPosition();
        // The hint comes from the collect_denomination resource with the entry's face value as its
        // argument.
        holder.denomination.setHint(ctx.getResources().getString(R.string.collect_denomination,String.valueOf(list.get(this.positionAdapter).getDenomination().getValue())));
        if(holder.denomination.getEditText() != null){
            // This setText fires afterTextChanged, which stores the same count back.
            holder.denomination.getEditText().setText(String.valueOf(list.get(this.positionAdapter).getNbToKeep()));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
