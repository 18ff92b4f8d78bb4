/*
 * Lists Client objects through data binding. Each row inflates the adapter_client layout into an
 * AdapterClientBinding. onBindViewHolder passes the Client at that position to the binding and
 * stores it as the row's tag. The list given to the constructor is kept by reference and exposed
 * through getClients and getItem. The constructor also reads a boolean preference into
 * accountGestion, which defaults to false.
 */
package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.databinding.AdapterClientBinding;
import com.evvador.datas.clients.Client;
import com.evvador.preferences.LocalPreferenceManager;

import java.util.ArrayList;

public class ClientRecyclerAdapter extends RecyclerView.Adapter<ClientRecyclerAdapter.ViewHolder> {

    private final ArrayList<Client> clients;

    protected boolean accountGestion;
    public static String TAG = "ClientRecyclerAdapter";

    public static final int COUNT = 48;

    public ArrayList<Client> getClients() {
        return clients;
    }

    public ClientRecyclerAdapter(ClientActivity activity, ArrayList<Client> items) {
        clients = items;
        // The preference is read once, at construction, so a later change to it is not seen by
        // this adapter instance.
        accountGestion = LocalPreferenceManager.getInstance(activity)
                .getBoolean("enable_payment_-15", false);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        AdapterClientBinding v = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.adapter_client, viewGroup, false);

        return new ViewHolder(v);
    }

    public Client getItem(int position){
        return clients.get(position);
    }

    @Override
    public int getItemCount() {
        return clients.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        Client client = clients.get(i);

        viewHolder.adapterClientBinding.setClient(client);

        // The tag holds the same Client object that the binding received just above.
        viewHolder.itemView.setTag(clients.get(i));
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        AdapterClientBinding adapterClientBinding;


        /**
         * The holder keeps the binding so that each rebind only swaps the Client variable and does
         * not look views up again.
         */
        ViewHolder(AdapterClientBinding itemView) {
            super(itemView.getRoot());
            adapterClientBinding = itemView;
        }
    }


}
