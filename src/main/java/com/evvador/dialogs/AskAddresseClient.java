/*
 * Abstract dialog that lists one client's addresses fetched from the server and passes the tapped
 * one to onValid before dismissing. The constructor wires the buttons and calls loadData. loadData
 * shows a loading message, requests the client's addresses, and on success installs a fresh
 * ListClientAdapter while switching between the list and an empty-state message. The positive
 * button opens a NewAddressDialog for the same client, whose onAddressAdded calls loadData again
 * so the new address appears.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskAddresseClient extends MyDialog {

    private static final String TAG = "AskAddresseClient";

    public abstract void onValid(Addresse address);

    private final TextView textError;
    private final RecyclerView recyclerViewAddress;
    private final Client client;
    private final Context ctx;

    protected AskAddresseClient(final Context ctx, final Client client) {
        super(ctx, View.inflate(ctx, R.layout.dialog_ask_addresse_client, null), R.string.address_new, R.string.back, R.string.back, Gravity.CENTER);

        setTitle(ctx.getResources().getString(R.string.choose_addresse_client));
        setSubTitle(client.toString());
        this.ctx = ctx;
        this.client = client;
        this.recyclerViewAddress = (RecyclerView) findViewById(R.id.recyclerViewAddress);
        this.recyclerViewAddress.setLayoutManager(new LinearLayoutManager(ctx));

        textError = (TextView) findViewById(R.id.text_error);

        // The neutral button is hidden, leaving the new-address and back buttons.
        setNeutralVisibility(View.GONE);

        setNegativeListener(v -> dismiss());
        // Only a successful add triggers a reload; onAddressAddError does nothing.
        setPositiveListener(v -> new NewAddressDialog(ctx, client.getId(), null) {

            @Override
            public void onAddressAddError() {

            }

            @Override
            public void onAddressAdded() {
                AskAddresseClient.this.loadData();
            }
        }.show());
        loadData();
    }

    private void loadData() {
        // Each load starts by showing the loading text and hiding the list. Only a non-null
        // success result changes this state, so after an error or a null result the loading
        // message stays.
        textError.setVisibility(View.VISIBLE);
        textError.setText(ctx.getString(R.string.is_loading));
        recyclerViewAddress.setVisibility(View.GONE);
        new ApiFulleAppsAsyncTask(ctx) {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    try {
                        // The response must contain a "list" array. A missing key throws
                        // JSONException, which is logged and leaves the loading state on screen.
                        List<Addresse> list = Addresse.fromArrayJSON(result.getJSONArray("list"));
                        // A new adapter is built on every load, so reloading after an address is
                        // added replaces the old rows completely.
                        ListClientAdapter listClientAdapter = new ListClientAdapter(list);
                        recyclerViewAddress.setAdapter(listClientAdapter);
                        listClientAdapter.notifyDataSetChanged();
                        // empty
                        if (list.isEmpty()) {
                            textError.setText(ctx.getString(R.string.addresse_empty));
                            textError.setVisibility(View.VISIBLE);
                            recyclerViewAddress.setVisibility(View.GONE);
                            // display list
                        } else {
                            textError.setVisibility(View.GONE);
                            recyclerViewAddress.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                    }
                }
            }

        }.executeRoutine(new ApiFulleApps(ctx).getClientAddresses(client.getId()), null);
    }

    /**
     * Adapter over the fetched addresses. Each row's click handler reads from the list held by
     * this adapter, so a reload must install a new adapter rather than change an old list.
     */
    private class ListClientAdapter extends RecyclerView.Adapter<ListClientAdapter.ViewHolder> {
        private final List<Addresse> listAddresse;

        private ListClientAdapter(List<Addresse> listAddresses) {
            listAddresse = listAddresses;
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_choose_addresse_client_recycler, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * Binds an address row
         * @param viewHolder viewHolder
         * @param position position
         */
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            // The position passed in is replaced by the holder's current adapter position, and all
            // fields below are read at that index.
            position = viewHolder.getAdapterPosition();
            viewHolder.nameAddresse.setText(listAddresse.get(position).getName());
            viewHolder.addresse.setText(listAddresse.get(position).getAddress());
            // Postal code and city are joined with a comma; for example, postal 75001 and city
            // "Lyon" show as "75001, Lyon".
            String city = listAddresse.get(position).getPostal() + ", " + listAddresse.get(position).getCity();
            viewHolder.city.setText(city);

                // The comment view is shown only for a non-null, non-empty comment. Otherwise it
                // is hidden explicitly, because recycled holders may still show the previous row's
                // comment.
                if (listAddresse.get(position).getComment() != null && !listAddresse.get(position).getComment().isEmpty()) {
                    viewHolder.commentary.setVisibility(View.VISIBLE);
                    viewHolder.commentary.setText(listAddresse.get(position).getComment());
                } else {
                    viewHolder.commentary.setVisibility(View.GONE);
                }

        }

        @Override
        public int getItemCount() {
            return listAddresse.size();
        }

        /**
         * Holds the row views; the whole row container acts as the click target.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout selectAll;
            TextView nameAddresse;
            TextView addresse;
            TextView city;
            TextView commentary;

            ViewHolder(View view) {
                super(view);
                selectAll = (LinearLayout) view.findViewById(R.id.selectAll);
                nameAddresse = (TextView) view.findViewById(R.id.nameChoosAddresseClient);
                addresse = (TextView) view.findViewById(R.id.AddressClient);
                city = (TextView) view.findViewById(R.id.CityClient);
                commentary = (TextView) view.findViewById(R.id.CommentaryClient);

                //Gestion du clic single
                selectAll.setClickable(true);
                // A tap reads the address at the holder's current position, calls onValid with it,
                // and only then dismisses the dialog.
                selectAll.setOnClickListener(v-> {
                    onValid(ListClientAdapter.this.listAddresse.get(getAdapterPosition()));
                    dismiss();
                });

            }
        }
    }
}
