/*
 * Lists how many pieces of each denomination were inserted, one text row per map entry. clear
 * flattens the map into two parallel arrays indexed by row position. onBindViewHolder formats the
 * count, the face value and the currency's ISO 4217 code into a string resource. The constructor
 * calls clear, so both arrays are never null; a later call to clear replaces the contents but does
 * not notify the RecyclerView.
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
import com.solvovex.utility.cash.Denomination;

import java.util.Map;

public class AdapterDialogFillCoins extends RecyclerView.Adapter<AdapterDialogFillCoins.ViewHolder> {

    private final String TAG = "AdapterDialogFillCoins";

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView pieceInserted;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pieceInserted = itemView.findViewById(R.id.piece_inserted);
        }
    }

    private Context ctx;
    /**
     * Parallel to nbPieces: denominations[i] and nbPieces[i] describe the same row i.
     */
    private Denomination[] denominations;
    private int[] nbPieces;

    public AdapterDialogFillCoins(Context ctx, Map<Denomination, Integer> pieces) {
        this.ctx = ctx;
        this.clear(pieces);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view  = LayoutInflater.from(ctx).inflate(R.layout.dialog_fill_coins_adapter,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Denomination currentD = denominations[holder.getAdapterPosition()];
        int nb = nbPieces[holder.getAdapterPosition()];

        // The piece_insertd resource takes three arguments in order: the piece count, the face
        // value and the ISO 4217 currency code.
        String s = ctx.getResources().getString(R.string.piece_insertd,String.valueOf(nb), String.valueOf(currentD.getValue()), currentD.getDevise().getISO4217());
        holder.pieceInserted.setText(s);
    }

    /**
     * A null or empty map yields zero-length arrays, so getItemCount returns 0. Otherwise rows
     * follow the map's keySet iteration order; for example, a map iterated as A→3 then B→1 gives
     * denominations [A, B] and nbPieces [3, 1].
     */
    public void clear(Map<Denomination,Integer> pieces){
        if(pieces != null && pieces.size() > 0){
            this.denominations = new Denomination[pieces.size()];
            this.nbPieces = new int[pieces.size()];

            int i = 0;

            for (Denomination d: pieces.keySet()) {
                this.denominations[i] = d;
                // The Integer value is unboxed here, so a null count in the map would throw
                // NullPointerException.
                this.nbPieces[i] = pieces.get(d);
                i++;
            }
        } else {
            this.denominations = new Denomination[0];
            this.nbPieces = new int[0];
        }
    }

    @Override
    public int getItemCount() {
        return denominations.length;
    }
}
