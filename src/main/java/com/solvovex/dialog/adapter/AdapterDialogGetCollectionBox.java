/*
 * Shows what a collection box holds, one text row per DenominationInStacker giving its piece
 * count, face value and currency. The list is held by reference and getItemCount reads its size on
 * every call, so changes made by the owner appear once the owner notifies the adapter.
 */
package com.solvovex.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.utility.cash.StackerCollect;

import java.util.List;

public class AdapterDialogGetCollectionBox extends RecyclerView.Adapter<AdapterDialogGetCollectionBox.ViewHolder> {

    private final String TAG = "AdapterDialogGetCollectionBox";

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView pieceInBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pieceInBox = itemView.findViewById(R.id.piece_in_box);
        }
    }

    private Context ctx;
    /**
     * Owned by the caller; rows are read from it by position at bind time and never changed here.
     */
    private List<StackerCollect.DenominationInStacker> denominationInStackers;

    public AdapterDialogGetCollectionBox(Context ctx, List<StackerCollect.DenominationInStacker> denominationInStacker){
        this.ctx = ctx;
        this.denominationInStackers = denominationInStacker;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_get_collection_box_adapter,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StackerCollect.DenominationInStacker denominationInStacker = denominationInStackers.get(holder.getAdapterPosition());
        // Reuses the piece_insertd resource with the count, the face value and the object returned
        // by getDevise, so the resource's placeholder decides how the currency is printed.
        String s = ctx.getResources().getString(R.string.piece_insertd,String.valueOf(denominationInStacker.getNbPiece()), String.valueOf(denominationInStacker.getDenomination().getValue()),denominationInStacker.getDenomination().getDevise());
        holder.pieceInBox.setText(s);
    }

    @Override
    public int getItemCount() {
        return denominationInStackers.size();
    }
}
