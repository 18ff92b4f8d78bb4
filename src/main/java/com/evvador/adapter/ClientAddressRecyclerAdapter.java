/*
 * Lists a client's addresses, with the name on the first line and "address, postal city"
 * upper-cased on the second. The default address has its edit and delete buttons hidden. Other
 * rows pass edit and delete taps to EditClientAddressesFragment, which handles them.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.clients.Addresse;
import com.evvador.fragments.EditClientAddressesFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

public class ClientAddressRecyclerAdapter extends RecyclerView.Adapter<ClientAddressRecyclerAdapter.ViewHolder> {

    private final ArrayList<Addresse> addresses;
    private final EditClientAddressesFragment fragment;
    private final Activity activity;

    public ClientAddressRecyclerAdapter(EditClientAddressesFragment fragment, ArrayList<Addresse> addresses) {
        this.addresses = addresses;
        this.fragment = fragment;
        // The host activity is read once and passed to each holder to load the address icon.
        activity = fragment.getActivity();
    }

    public static String TAG = "ClientAddressRecyclerAdapter";

    @NonNull
    @Override
    public ClientAddressRecyclerAdapter.ViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent,
            int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_datas_2_lines_2_buttons, parent, false);

        return new ClientAddressRecyclerAdapter.ViewHolder(view, activity);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public void onBindViewHolder(
            @NonNull ClientAddressRecyclerAdapter.ViewHolder holder,
            int position) {
        Addresse addresse = addresses.get(position);
        holder.textView.setText(addresse.getName().toUpperCase());

        // The second line is built as "ADDRESS, POSTAL CITY", with each part upper-cased using the
        // default locale.
        holder.textView2.setText(String.format("%s, %s %s", addresse.getAddress().toUpperCase(), addresse.getPostal().toUpperCase(), addresse.getCity().toUpperCase()));

        // Default rows clear the delete listener. The edit listener may remain from a recycled
        // holder, but the GONE button can't be tapped.
        if(addresse.isDefault()) {
            holder.deleteLog.setVisibility(Button.GONE);
            holder.editLog.setVisibility(Button.GONE);
            holder.deleteLog.setOnClickListener(null);
        } else {
            holder.deleteLog.setVisibility(Button.VISIBLE);
            holder.editLog.setVisibility(Button.VISIBLE);

            holder.editLog.setOnClickListener(view -> fragment.editAddress(addresse));
            holder.deleteLog.setOnClickListener(view -> fragment.delete(addresse));
        }

        holder.itemView.setTag(addresse);
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView textView;
        public TextView textView2;
        public ImageView imageView;
        public MaterialButton editLog;
        public MaterialButton deleteLog;

        public ViewHolder(View itemView, Context context)
        {
            super(itemView);

            textView = itemView.findViewById(R.id.adapter_datas_title);
            textView2 = itemView.findViewById(R.id.adapter_datas_subtitle);
            imageView = itemView.findViewById(R.id.imageView1);
            // The icon is the same for every row, so it is set once per holder and binding never
            // changes it.
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_list_addresse));

            editLog = itemView.findViewById(R.id.editLog);
            deleteLog = itemView.findViewById(R.id.deleteLog);
        }
    }
}
