/*
 * Lists a client's ticket history. onCreateView wires a recycler whose adapter reads the shared
 * tickets list, and a row click looks up the local note by "r_ticket" and opens a TicketDialog.
 * The "CLIENT" argument resolves the client through the local client helper by cloud id, then
 * GetClientHistoryTask clears the list and hands doInBackground and onPostExecute to
 * Observable.fromCallable. doInBackground sends a GET to "/tickets" for that client; onPostExecute
 * toggles the empty view, appends tickets and refreshes the adapter.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.TicketRecyclerAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.TicketDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditClientHistoryFragment extends Fragment {

    private Client clientToEdit;

    public final static String TAG = "EditClientHistFrag";
    private RecyclerView historyRecyclerView;
    private View emptyView;
    /**
     * Backs the adapter; it is mutated in place, so notifyDataSetChanged sees additions and
     * clears.
     */
    private ArrayList<JSONObject> tickets;
    private TicketRecyclerAdapter ticketRecyclerAdapter;

    public EditClientHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_client_history, container, false);

        historyRecyclerView = view.findViewById(R.id.historyRecyclerView);
        emptyView = view.findViewById(R.id.emptyView);

        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        tickets = new ArrayList<>();
        ticketRecyclerAdapter = new TicketRecyclerAdapter(getActivity(), tickets);
        historyRecyclerView.setAdapter(ticketRecyclerAdapter);

        // The click position indexes the adapter's items; a row without "r_ticket" is ignored, and
        // a ticket missing locally opens no dialog.
        ItemClickSupport.addTo(historyRecyclerView).setOnItemClickListener((recyclerView, position, v) -> {
            try {
                JSONObject object = (JSONObject) ticketRecyclerAdapter.getItems().get(position);
                NoteTicket ticket = MyApplication.getInstance().getDatabase().noteHelper.get(object.getString("r_ticket"));
                if (ticket != null) {
                    new TicketDialog(getActivity(), ticket).show();
                }
            } catch (JSONException ignored) { }
        });

        // The client is looked up only for a positive id; otherwise clientToEdit stays null.
        long argumentIdClient = getArguments().getLong("CLIENT");
        if (argumentIdClient > 0)
        {
            clientToEdit = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(argumentIdClient);
        }

        GetClientHistoryTask();

        return view;
    }

    protected JSONObject doInBackground() {
        JSONObject params = new JSONObject();
        try {
            // Both values are sent as strings; the limit caps the request at 50 tickets.
            params.put("id_client", String.valueOf(clientToEdit.getId()) );
            params.put("limit", String.valueOf(50));
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        return new MyHttpConnection(getActivity()).apiFulleApps(getContext(), "GET", "/tickets", params);
    }

    /**
     * Returns null as the Unit result the Observable callback expects; a null result shows a
     * connection error toast instead of touching the list.
     */
    protected Unit onPostExecute(JSONObject result) {
        if (result != null) {
            try {
                JSONArray array = result.getJSONArray("list");
                Debug.d(TAG, "result " + result.toString());
                // An empty list shows emptyView and hides the recycler; otherwise the reverse.
                if (array.length() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    historyRecyclerView.setVisibility(View.GONE);
                } else
                {
                    emptyView.setVisibility(View.GONE);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < array.length(); i++) {
                    JSONObject arrayJSONObject = array.getJSONObject(i);
                    tickets.add(arrayJSONObject);
                }
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }

        } else {
            Toast.makeText(getContext().getApplicationContext(), getString(R.string.error_internet_ok), Toast.LENGTH_SHORT).show();
        }
        // Notifies in every case so a list cleared by GetClientHistoryTask is redrawn even when
        // the request fails.
        ticketRecyclerAdapter.notifyDataSetChanged();
        return null;
    }

    public void GetClientHistoryTask() {
        // Hides the empty view and clears old tickets first, so a repeated call does not append
        // duplicates.
        emptyView.setVisibility(View.GONE);
        tickets.clear();

        // Errors thrown while loading are only logged, leaving the list empty.
        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, e -> {
            Debug.e(TAG, "Throwable " + e.getMessage());
            return null;
        });
    }
}
