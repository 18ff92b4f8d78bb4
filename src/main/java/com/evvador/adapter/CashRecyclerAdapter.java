/*
 * Lists cash recycler devices taken from EditCashRecyclerFragment items, with the name and
 * description upper-cased and an icon. Items flagged hasSettings also get a button. It opens
 * AskSupportDialog, prefilled with a subject and message that name the device, so the user can ask
 * to be contacted about it.
 */
package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.dialogs.helpdesk.AskSupportDialog;
import com.evvador.fragments.devices.EditCashRecyclerFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Locale;

public class CashRecyclerAdapter extends RecyclerView.Adapter<CashRecyclerAdapter.ViewHolder> {

    private final ArrayList<EditCashRecyclerFragment.CashRecyclerItem> cashRecyclerItems;
    /**
     * The owning fragment. Its host activity is fetched only at click time, for the dialog.
     */
    private final EditCashRecyclerFragment activity;

    public CashRecyclerAdapter(EditCashRecyclerFragment activity, ArrayList<EditCashRecyclerFragment.CashRecyclerItem> cashRecyclerItems) {
        this.cashRecyclerItems = cashRecyclerItems;
        this.activity = activity;
    }

    public static String TAG = "PrinterRecyclerAdapter";

    @NonNull
    @Override
    public CashRecyclerAdapter.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tpe_adapter, parent, false);

        return new CashRecyclerAdapter.ViewHolder(view, activity);
    }

    @Override
    public int getItemCount() {
        return cashRecyclerItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CashRecyclerAdapter.ViewHolder holder, int position)
    {
        EditCashRecyclerFragment.CashRecyclerItem item = cashRecyclerItems.get(position);

        // Upper-casing uses the device locale, so the shown text can differ by language.
        holder.tpeName.setText(item.name.toUpperCase(Locale.getDefault()));
        holder.TPEDescription.setText(item.description.toUpperCase(Locale.getDefault()));

        holder.tpeIcon.setImageResource(item.icon);

        // The button appears only for hasSettings items, and its label is always the "interested"
        // string, whatever the item.
        holder.tpeButton.setVisibility(item.hasSettings ? View.VISIBLE : View.GONE);
        holder.tpeButton.setText(R.string.im_interested);

        // The dialog gets the host activity, the code 2, and a French subject and message built
        // from item.name.
        holder.tpeButton.setOnClickListener(view -> new AskSupportDialog( activity.getActivity(), 2, "Renseignement Solvovex " + item.name, "Je suis interessé par la liaison avec les monnayeurs " + item.name + ". Pouvez vous me recontacter s'il vous plait ?").show());

        holder.itemView.setTag(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView tpeName;
        TextView TPEDescription;
        ImageView tpeIcon;
        MaterialButton tpeButton;

        ViewHolder(View itemView, EditCashRecyclerFragment activity)
        {
            super(itemView);

            tpeName = itemView.findViewById(R.id.TPEName);
            TPEDescription = itemView.findViewById(R.id.TPEDescription);
            tpeIcon = itemView.findViewById(R.id.TPEIcon);
            tpeButton = itemView.findViewById(R.id.TPEButton);
        }
    }
}
