/*
 * Shows the addresses of one client, loaded from the remote API, and lets the user delete or edit
 * them. The client id comes from the "CLIENT" argument. initialize clears the list and fetches it
 * again, and three paths end there: the first display, a completed delete reported through the
 * handler, and a save in the edit dialog. handler wraps an EditDataHandler on the main looper, and
 * only its onDeleted callback acts. It closes the progress dialog opened by delete before the list
 * is reloaded.
 */
package com.evvador.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.ClientAddressRecyclerAdapter;
import com.evvador.datas.clients.Addresse;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.NewAddressDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditClientAddressesFragment  extends Fragment {
    public static final String TAG = "EditClientAddressesFrag";

    private ProgressDialog progressDialog;
    private Activity activity;
    private ArrayList<Addresse> addresses;
    private ClientAddressRecyclerAdapter clientAddressRecyclerAdapter;
    private RecyclerView clientAddressesRecyclerView;

    public EditClientAddressesFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_client_addresses, container, false);
        activity = getActivity();
        progressDialog = new ProgressDialog(activity, null);

        // The adapter is built on this same list object, so later clear and addAll calls on
        // addresses only need notifyDataSetChanged to update the view.
        addresses = new ArrayList<>();

        clientAddressesRecyclerView =  rootView.findViewById(R.id.clientAddressesRecyclerView);
        clientAddressesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        clientAddressRecyclerAdapter = new ClientAddressRecyclerAdapter(this, addresses);
        clientAddressesRecyclerView.setAdapter(clientAddressRecyclerAdapter);

        Bundle arguments = getArguments();
        // getArguments must not be null here. A bundle without "CLIENT" gives 0 from getLong.
        argumentIdClient = arguments.getLong("CLIENT");

        emptyView = rootView.findViewById(R.id.emptyView);

        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(activity, progressDialog) {
            @Override
            public void onAdded(JSONObject data) {

            }

            @Override
            public void onAddError(JSONObject data) {

            }

            @Override
            public void onSynchronized(JSONObject data) {

            }

            @Override
            public void onDeleted(JSONObject data) {
                // The progress dialog shown by delete is closed before the reload, and the check
                // avoids dismissing a dialog that is already hidden.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                initialize();
            }

            @Override
            public void onSynchronizeError(JSONObject data) {

            }

            @Override
            public void onShowMessage(int message) {

            }
        });

        initialize();

        return rootView;
    }
    private long argumentIdClient;
    private LinearLayout emptyView;
    private Handler handler;

    public void initialize(){
        Debug.d(TAG, "initialize() is called");

        // The list is emptied before the request, so it stays empty while loading. If the response
        // is null or malformed, it stays empty and the empty view's visibility is left unchanged.
        addresses.clear();
        clientAddressRecyclerAdapter.notifyDataSetChanged();



        new ApiFulleAppsAsyncTask(activity){
            @Override
            public void onSuccess(JSONObject data) {
                if(data != null) {
                    try {
                        // Entries come from the response's "list" array. The empty view replaces
                        // the recycler only when that array gives no addresses.
                        addresses.addAll(Addresse.fromArrayJSON(data.getJSONArray("list")));
                        clientAddressRecyclerAdapter.notifyDataSetChanged();
                        if (addresses.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            clientAddressesRecyclerView.setVisibility(View.VISIBLE);
                        } else {
                            clientAddressesRecyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                    }
                }
            }

            @Override
            public void onError() {

            }
        }.executeRoutine(new ApiFulleApps(activity).getClientAddresses(argumentIdClient), null);

    }

    /**
     * Nothing is sent until the user confirms. The cancel action is null, so cancelling does
     * nothing.
     */
    public void delete(Addresse addresse){
        AlertView.confirmAlert(
                R.string.ok,
                R.string.action_cancel,
                getString(R.string.delete),
                getString(R.string.confirm_delete),
                activity,
                () -> {
                    progressDialog.setTitle(getString(R.string.is_removing));
                    progressDialog.show();

                    JSONObject object = new JSONObject();
                    try {
                        // Only the address id goes in the body. If put fails, the error is logged
                        // and the DELETE is still sent, with an empty object.
                        object.put("id", addresse.getId());
                    } catch (JSONException e) {
                        Debug.e(TAG, "JSONException " + e.getMessage());
                    }

                    // The handler passed here is the one whose onDeleted closes the progress
                    // dialog and reloads the list.
                    Synchronization.operateNewAPI(
                            activity,
                            "DELETE",
                            "/client_addresses",
                            handler,
                            object,
                            null);

                    // Returning null satisfies the callback's return type.
                    return null;
                },
                null
                );
    }

    public void editAddress(Addresse address){
        // The dialog gets the client id and the address to edit. Each successful save reloads the
        // whole list from the API, and a failed save is ignored.
        NewAddressDialog newAddressDialog = new NewAddressDialog(getActivity(), argumentIdClient, address) {
            @Override
            public void onAddressAdded() {
                initialize();
            }

            @Override
            public void onAddressAddError() {

            }

        };

        newAddressDialog.show();
    }



}
