/*
 * Shows a client's loyalty data on one screen, with a spinner choosing offers in progress,
 * validated offers or points history. onCreateView reads the "CLIENT" id and looks the client up
 * in the local database. Only when the client is found does it send three GET requests: one for
 * points history, and two to /fidelity_history with filter 0 and 1. Each reply reaches a
 * main-looper Handler whose EditDataHandler callback appends parsed rows to the matching list and
 * notifies its adapter. loadView(position) sets header and empty-view visibility and, for the two
 * offer views, picks which adapter the shared offers RecyclerView shows.
 */
package com.evvador.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.HistoryFidelityAdapter;
import com.evvador.adapter.HistoryFidelityOffersAdapter;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.FidelityRules;
import com.evvador.datas.clients.HistoryFidelity;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditHistoryFidelity extends Fragment {

    private final String TAG = "EditHistoryFidelity";

    private RecyclerView recyclerHistoryFidelity;
    /**
     * A single RecyclerView serves both offer lists; loadView attaches either the in-progress or
     * the validated adapter to it.
     */
    private RecyclerView recycclerFidelityOffers;
    private HistoryFidelityAdapter adapterHistoryFidelity;
    private List<HistoryFidelity> listHistoryFidelity;
    private HistoryFidelityOffersAdapter historyFidelityOffersAdapter;
    /**
     * It is not attached anywhere in onCreateView; it reaches the screen only when loadView
     * handles the validated-offers choice.
     */
    private HistoryFidelityOffersAdapter HistoryFidelityOffersValidateAdapter;
    private List<FidelityRules> listFidelityOffers;
    private List<FidelityRules> listFidelityOffersValidate;
    private Spinner spinnerChoiceFidelity;
    private LinearLayout emptyView;
    private LinearLayout headerHistoryFidelity;
    private LinearLayout headerFidelityOffers;
    /**
     * These three labels are both the spinner entries and the keys loadView compares against, so
     * they must stay distinct for each branch to be reachable.
     */
    private String fidelityOffersInProgress;
    private String fidelityOffersValidate;
    private String historyFidelity;
    private String[] arrayOfOption;

    private Handler handlerPointsFidelity;
    private Handler handlerFidelityHistory;

    private ProgressDialog progressDialog;
    private long argumentIdClient;
    private Context ctx;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_history_fidelity, container, false);

        ctx = getActivity().getBaseContext();

        // The fragment must be created with an arguments bundle; a missing "CLIENT" key reads as
        // 0.
        argumentIdClient = getArguments().getLong("CLIENT");

        // The client record is used only as a gate: when it is null, no request is sent and every
        // list stays empty.
        Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(argumentIdClient);

        recyclerHistoryFidelity = view.findViewById(R.id.listHistory);
        recycclerFidelityOffers = view.findViewById(R.id.listFidelityOffers);
        spinnerChoiceFidelity = view.findViewById(R.id.spinnerChoice);
        emptyView = view.findViewById(R.id.emptyView);
        headerHistoryFidelity = view.findViewById(R.id.headerTabHistoryFidelity);
        headerFidelityOffers = view.findViewById(R.id.headerTabFidelityOffers);

        fidelityOffersInProgress = ctx.getResources().getString(R.string.fidelity_offers_in_progress);
        fidelityOffersValidate = ctx.getResources().getString(R.string.fidelity_offers_validate);
        historyFidelity = ctx.getResources().getString(R.string.history_fidelity);

        // Array order fixes the spinner positions: 0 is offers in progress, 1 is validated offers,
        // 2 is history. loadView(2) and setSelection(2) below rely on index 2 being history.
        arrayOfOption = new String[] { fidelityOffersInProgress, fidelityOffersValidate, historyFidelity };



        ArrayAdapter arrayAdapted = new ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, arrayOfOption);

        spinnerChoiceFidelity.setAdapter(arrayAdapted);
        // Each selection, including one made through setSelection, passes the chosen position to
        // loadView.
        spinnerChoiceFidelity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                loadView(arg2);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
        recyclerHistoryFidelity.setLayoutManager(linearLayoutManager);
        // Only the history list gets divider lines; the offers list has none.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerHistoryFidelity.getContext(), linearLayoutManager.getOrientation());
        recyclerHistoryFidelity.addItemDecoration(dividerItemDecoration);

        listHistoryFidelity = new ArrayList<>();
        adapterHistoryFidelity = new HistoryFidelityAdapter(getActivity(), listHistoryFidelity);
        recyclerHistoryFidelity.setAdapter(adapterHistoryFidelity);

        listFidelityOffers = new ArrayList<>();
        historyFidelityOffersAdapter = new HistoryFidelityOffersAdapter(getActivity(), listFidelityOffers);
        recycclerFidelityOffers.setLayoutManager(new LinearLayoutManager(ctx));
        recycclerFidelityOffers.setAdapter(historyFidelityOffersAdapter);

        listFidelityOffersValidate = new ArrayList<>();
        // Filled by the filter 1 reply but left detached until the validated option is chosen.
        HistoryFidelityOffersValidateAdapter = new HistoryFidelityOffersAdapter(getActivity(), listFidelityOffersValidate);

        // progress bar
        progressDialog = new ProgressDialog(getActivity(), getResources().getString(R.string.synchro_history_fidelity));


        // Both /fidelity_history replies share this handler. It tells them apart by the filter
        // value echoed back under "request", not by the order in which they arrive.
        handlerFidelityHistory = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {
            @Override
            public void onSynchronized(JSONObject response) {}

            @Override
            public void onDeleted(JSONObject response) {}

            @Override
            public void onAdded(JSONObject response) {
                Debug.d(TAG, "onAdded");
                try {

                    Debug.d(TAG, response.toString());

                    JSONArray list = response.getJSONArray("list");
                    // For each entry it reads the percent, the ongoing value, the rule's name and
                    // input value, and the entry id. Example: a reply whose request.filter is 1
                    // with two entries appends two FidelityRules to the validated list and
                    // notifies only the validated adapter.
                    for(int i = 0; i < list.length(); ++i) {
                        int percent = list.getJSONObject(i).getInt("percent");
                        int ongoing_value = list.getJSONObject(i).getInt("ongoing_value");
                        String rule_name = list.getJSONObject(i).getJSONObject("fidelity_rule").getString("name");
                        int rule_input_value = list.getJSONObject(i).getJSONObject("fidelity_rule").getInt("input_value");
                        long idRules = list.getJSONObject(i).getLong("id");

                        // fidelity offer in progress
                        if (response.getJSONObject("request").getInt("filter") == 0) {
                            listFidelityOffers.add(new FidelityRules(ctx, rule_name, ongoing_value, rule_input_value, percent, idRules));
                        }
                        // fidelity offer validate
                        else {
                            listFidelityOffersValidate.add(new FidelityRules(ctx, rule_name, ongoing_value, rule_input_value, percent, idRules));
                        }
                    }
                    // fidelity offer in progress
                    if (response.getJSONObject("request").getInt("filter") == 0) {
                        Debug.d(TAG, "notifyDataSetChanged1");
                        historyFidelityOffersAdapter.notifyDataSetChanged();
                    }
                    // fidelity offer validate
                    else {
                        Debug.d(TAG, "notifyDataSetChanged2");

                        HistoryFidelityOffersValidateAdapter.notifyDataSetChanged();
                    }

                } catch (InflateException e) {
                    // Any failure, including a missing JSON key, is logged and stops parsing. Rows
                    // appended before it stay in their list and their adapter is not notified.
                    Debug.e(TAG, "InflateException " + e.getMessage());
                }
                catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }

            @Override
            public void onShowMessage(int part) {}

            @Override
            public void onSynchronizeError(JSONObject response) {}

            @Override
            public void onAddError(JSONObject response) {}
        });

        // Handles the points-history reply; only onAdded acts, and the other callbacks just log.
        handlerPointsFidelity = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {
            @Override
            public void onSynchronized(JSONObject response) {
                Debug.e(TAG, "onSynchronized");
            }

            @Override
            public void onDeleted(JSONObject response) {
                Debug.e(TAG, "onDeleted");
            }

            @Override
            public void onAdded(JSONObject response) {
                Debug.e(TAG, "onAdded");
                try {
                    JSONArray list = response.getJSONArray("list");

                    for(int i = 0; i < list.length(); ++i) {
                        String dateHistory = list.getJSONObject(i).getString("date");
                        String ticketNumber = list.getJSONObject(i).getJSONObject("ticket").getString("r_ticket");

                        String quantity = "";
                        String name = "";
                        // When "detail" is null, the name comes from fidelity_rule and quantity
                        // stays empty. Otherwise both quantity and name come from detail.
                        if (list.getJSONObject(i).isNull("detail") == true) {
                            name = list.getJSONObject(i).getJSONObject("fidelity_rule").getString("name");
                        }
                        else {
                            quantity = list.getJSONObject(i).getJSONObject("detail").getString("quantity");
                            name = list.getJSONObject(i).getJSONObject("detail").getString("name");
                        }
                        String ticketID = list.getJSONObject(i).getJSONObject("ticket").getString("id");
                        String oldValue = list.getJSONObject(i).getString("old_value");
                        String newValue = list.getJSONObject(i).getString("new_value");
                        String value = list.getJSONObject(i).getString("value");

                        listHistoryFidelity.add(new HistoryFidelity(dateHistory, ticketID, ticketNumber, quantity, name, oldValue, newValue, value));
                    }
                    // Refreshes visibility for the history option after the rows are added,
                    // whichever option the spinner currently shows.
                    loadView(2);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even after a parse failure, so rows appended before the failure are still
                // displayed.
                adapterHistoryFidelity.notifyDataSetChanged();
            }

            @Override
            public void onSynchronizeError(JSONObject response) {
                Debug.e(TAG, "onSynchronizeError");
            }

            @Override
            public void onAddError(JSONObject response) {
                Debug.e(TAG, "onAddError");
            }

            @Override
            public void onShowMessage(int part) {
                Debug.e(TAG, "onShowMessage");
            }
        });


        if (client != null) {
            // request for points fidelity
            JSONObject json = new JSONObject();
            // The points request is sent with an empty JSON object; only the offer requests carry
            // id_client and filter.
            Synchronization.operateNewAPI(ctx, "GET", "/clients/fidelity/" + argumentIdClient, handlerPointsFidelity, json, null);
            // request for fidelity offers in progress
            try {
                json.put("id_client", argumentIdClient);
                json.put("filter", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Synchronization.operateNewAPI(ctx, "GET", "/fidelity_history", handlerFidelityHistory, json, null);
            // request for validated fidelity offers
            try {
                // A new object is built for the filter 1 request rather than changing the filter
                // on the one already passed for filter 0.
                json = new JSONObject();
                json.put("id_client", argumentIdClient);
                json.put("filter", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Synchronization.operateNewAPI(ctx, "GET", "/fidelity_history", handlerFidelityHistory, json, null);
            // Shows history first. Because the replies come later, this selection usually finds
            // the history list empty and shows the empty view until the points reply calls
            // loadView(2).
            spinnerChoiceFidelity.setSelection(2);
        }
        return view;
    }

    /**
     * The position is only used to fetch a label, which is then matched against the three stored
     * labels. Example: arg 1 gives the validated label. With that list empty, both headers are
     * hidden and the empty view is shown; otherwise the offers header is shown and the validated
     * adapter is attached.
     */
    private void loadView(int arg) {

        // history fidelity
        if (arrayOfOption[arg].equals(historyFidelity)) {
            if (listHistoryFidelity.isEmpty()) {
                headerFidelityOffers.setVisibility(View.GONE);
                headerHistoryFidelity.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                headerFidelityOffers.setVisibility(View.GONE);
                headerHistoryFidelity.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
        // fidelity offer in progress
        else if (arrayOfOption[arg].equals(fidelityOffersInProgress)) {

            if (listFidelityOffers.isEmpty()) {
                headerFidelityOffers.setVisibility(View.GONE);
                headerHistoryFidelity.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
                headerFidelityOffers.setVisibility(View.VISIBLE);
                headerHistoryFidelity.setVisibility(View.GONE);
                // Reattaching the in-progress adapter here undoes an earlier switch to the
                // validated adapter on the shared RecyclerView.
                recycclerFidelityOffers.setAdapter(historyFidelityOffersAdapter);
                historyFidelityOffersAdapter.notifyDataSetChanged();
            }
        }
        // fidelity offer validate
        else if (arrayOfOption[arg].equals(fidelityOffersValidate)) {

            if (listFidelityOffersValidate.isEmpty()) {
                headerFidelityOffers.setVisibility(View.GONE);
                headerHistoryFidelity.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.GONE);
                headerFidelityOffers.setVisibility(View.VISIBLE);
                headerHistoryFidelity.setVisibility(View.GONE);
                recycclerFidelityOffers.setAdapter(HistoryFidelityOffersValidateAdapter);
                HistoryFidelityOffersValidateAdapter.notifyDataSetChanged();
            }
        }
    }
}
