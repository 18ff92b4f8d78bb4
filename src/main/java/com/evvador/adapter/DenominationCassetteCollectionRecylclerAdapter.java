/*
 * Feeds a RecyclerView with one card per StackerCollect, inflating adapter_debug_solvovex for
 * every row. The constructor keeps the caller's list and activity. onBindViewHolder reads the
 * entry at the holder's current position and fills in a status icon, a banknote-or-coins label, a
 * quantity/max count and a fill percentage. The activity is used only to resolve string resources.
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
import com.google.android.material.card.MaterialCardView;
import com.solvovex.utility.cash.StackerCollect;

import java.util.List;

public class DenominationCassetteCollectionRecylclerAdapter extends RecyclerView.Adapter<DenominationCassetteCollectionRecylclerAdapter.ViewHolder>  {

    public static String TAG="DenominationCassetteCollectionRecylclerAdapter";

    private Activity activity;
    private List<StackerCollect> list;
    private int layout;

    public DenominationCassetteCollectionRecylclerAdapter(Activity activity, List<StackerCollect> list){
        this.list = list;
        this.activity = activity;
        this.layout = R.layout.adapter_debug_solvovex;
    }

    @Override
    public DenominationCassetteCollectionRecylclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new DenominationCassetteCollectionRecylclerAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(final DenominationCassetteCollectionRecylclerAdapter.ViewHolder holder, final int position)  {

        // The item is looked up through holder.getAdapterPosition() rather than the position
        // argument, so the row shows the entry at the holder's position at bind time.
        final StackerCollect STACKER_COLLECT = list.get(holder.getAdapterPosition());

        holder.ImageView.setImageResource(STACKER_COLLECT.getStatusRessources());

        // The label defaults to the banknote string and switches to coins when the entry does not
        // collect bills.
        int bills = R.string.banknote;
        if (!STACKER_COLLECT.isStackerCollectBills()) {
            bills = R.string.coins;
        }
        holder.TextViewName.setText(activity.getResources().getString(bills));
        holder.TextViewQty.setText(STACKER_COLLECT.getQuantityDenomination() + "/" + STACKER_COLLECT.getQuantityDenominationMax());
        // The percentage uses integer arithmetic and multiplies before dividing so partial fills
        // are kept: 45 of 60 gives 4500/60 = 75%, while 7 of 30 gives 700/30 = 23%, truncated
        // rather than rounded.
        holder.TextViewPercent.setText((STACKER_COLLECT.getQuantityDenomination()*100/STACKER_COLLECT.getQuantityDenominationMax()) + "%");

    }



    class ViewHolder extends RecyclerView.ViewHolder{

        MaterialCardView cardView;
        ImageView ImageView;
        TextView TextViewName;
        TextView TextViewQty;
        TextView TextViewPercent;

        ViewHolder(View itemView) {
            super(itemView);
            cardView =  itemView.findViewById(R.id.cv);
            ImageView =  itemView.findViewById(R.id.ImageView);
            TextViewName =  itemView.findViewById(R.id.TextViewName);
            TextViewQty =  itemView.findViewById(R.id.TextViewQty);
            TextViewPercent =  itemView.findViewById(R.id.TextViewPercent);
        }
    }

}
