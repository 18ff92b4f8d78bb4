/*
 * Lists Stacker entries as cards in the adapter_debug_solvovex layout and reports taps back to the
 * owner. Each bind shows the stacker's status icon and its denomination value, rounded by
 * Tools.roundDecimals and followed by the currency symbol. It also shows a quantity/max count, an
 * integer fill percentage and a warning marker when the error flag is set. Clicking a card passes
 * the Stacker at that position to the CallbackDenominationRecyclerAdapterClicked supplied in the
 * constructor.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.google.android.material.card.MaterialCardView;
import com.solvovex.utility.cash.Stacker;

import java.util.List;

public class DenominationRecyclerAdapter extends RecyclerView.Adapter<DenominationRecyclerAdapter.ViewHolder>  {

    public static String TAG="CreditRecyclerAdapter";

    protected List<Stacker> list;
    /**
     * Receives the tapped Stacker from the holder's click listener, so it must be non-null
     * whenever cards can be clicked.
     */
    protected CallbackDenominationRecyclerAdapterClicked callback;
    private Activity activity;
    private int layout;

    public DenominationRecyclerAdapter(Activity activity, List<Stacker> list, CallbackDenominationRecyclerAdapterClicked callback){
        this.list = list;
        this.activity = activity;
        this.layout = R.layout.adapter_debug_solvovex;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)  {

        final Stacker STACKER = list.get(holder.getAbsoluteAdapterPosition());

        holder.ImageView.setImageResource(STACKER.getStatusRessources());
        holder.TextViewName.setText(Tools.roundDecimals(activity, STACKER.getDenomination().getValue()) + STACKER.getDenomination().getCurrencySymbol());
        holder.TextViewQty.setText(STACKER.getQuantityDenomination() + "/" + STACKER.getQuantityDenominationMax());
        // The code multiplies before dividing to keep integer precision: 3 of 40 gives 300/40 =
        // 7%, truncated.
        holder.TextViewPercent.setText((STACKER.getQuantityDenomination()*100/STACKER.getQuantityDenominationMax()) + "%");
        // Visibility is set in both branches because holders are reused; without the GONE branch,
        // a row recycled from a faulty stacker would keep showing the warning.
        if (STACKER.getHasErrorOccur()) {
            // The warning is a FontAwesome glyph, so the text only renders as an icon once that
            // typeface is applied.
            holder.TextViewErrorOccur.setTypeface(FontManager.getFontAwesome(activity));
            holder.TextViewErrorOccur.setText(R.string.fa_exclamation_triangle);
            holder.TextViewErrorOccur.setVisibility(View.VISIBLE);
        } else {
            holder.TextViewErrorOccur.setVisibility(View.GONE);
        }

    }



    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        MaterialCardView cardView;
        ImageView ImageView;
        TextView TextViewName;
        TextView TextViewQty;
        TextView TextViewPercent;
        TextView TextViewErrorOccur;

        ViewHolder(View itemView) {
            super(itemView);
            cardView =  itemView.findViewById(R.id.cv);
            cardView.setOnClickListener(this);
            ImageView =  itemView.findViewById(R.id.ImageView);
            TextViewName =  itemView.findViewById(R.id.TextViewName);
            TextViewQty =  itemView.findViewById(R.id.TextViewQty);
            TextViewPercent =  itemView.findViewById(R.id.TextViewPercent);
            TextViewErrorOccur =  itemView.findViewById(R.id.TextViewErrorOccur);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the tap happens, not when the row was bound, so the
            // callback gets the item this holder currently shows.
            callback.getDenominationClicked(list.get(getAbsoluteAdapterPosition()));
        }
    }

    public interface CallbackDenominationRecyclerAdapterClicked {
        void getDenominationClicked(Stacker denomination);
    }

}
