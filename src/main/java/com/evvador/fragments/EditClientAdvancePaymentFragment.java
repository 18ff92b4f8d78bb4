/*
 * Shows a client's advance payments in a data-bound list and reloads them from the server.
 * onCreateView resolves the client from the cloud ID in the "CLIENT" argument and wraps an empty
 * AdvancePaymentRecyclerAdapter in a FragmentBinding. It loads at once if the client has a local
 * ID. load, also run by the refresh button, restyles the account label, clears the list, fetches
 * payments asynchronously and pushes the parsed list through FragmentBinding into the adapter.
 */
package com.evvador.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.EditClientActivity;
import com.evvador.adapter.AdvancePaymentRecyclerAdapter;
import com.evvador.databinding.FragmentAdvancePaymentBinding;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditClientAdvancePaymentFragment extends Fragment {

    public static final String TAG = "EditClientAdvancePFrag";
    /**
     * Set in onAttach and used by load for the async task and API builder, so load must run only
     * after attachment.
     */
    private Context context;

    private RecyclerView advancePaymentRecyclerView;
    private Button refreshIcon;
    private Client clientToEdit;
    private TextView clientAccountText;

    /**
     * Created only when the "CLIENT" argument is positive; load uses it to clear and fill the
     * list.
     */
    private FragmentBinding fragmentBinding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        FragmentAdvancePaymentBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_advance_payment, container,false);
        View view = binding.getRoot();

        refreshIcon = view.findViewById(R.id.refreshIcon);
        clientAccountText = view.findViewById(R.id.clientAccountText);

        advancePaymentRecyclerView = view.findViewById(R.id.advancePaymentRecyclerView);
        advancePaymentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshIcon.setOnClickListener(view1 -> load());

        Bundle bundle = getArguments();
        long clientID = bundle.getLong("CLIENT");

        if(clientID > 0) {
            clientToEdit = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(clientID);

            fragmentBinding = new FragmentBinding(new AdvancePaymentRecyclerAdapter(this, clientToEdit, new ArrayList<>()));
            binding.setFragmentBinding(fragmentBinding);
            advancePaymentRecyclerView.setAdapter(fragmentBinding.getAdvancePaymentRecyclerAdapter());

            // The first request is sent only when the client also has a positive local ID, because
            // load sends that ID to the server.
            if(clientToEdit.getId() > 0)
                load();
        }

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The host must be an EditClientActivity, because the activity is cast before initialize is
     * called.
     */
    public void load() {
        ((EditClientActivity)getActivity()).initialize();

        clientAccountText.setText(clientToEdit.getAccountText(getActivity()));
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.round_corner, null);
        // SRC_ATOP tints only the opaque rounded shape dark green, which sits behind the white
        // text.
        drawable.setColorFilter(getResources().getColor(R.color.dark_green), PorterDuff.Mode.SRC_ATOP);
        clientAccountText.setBackground(drawable);
        clientAccountText.setTextColor(Color.WHITE);

        // Emptying the list first makes old rows disappear while the request runs; if the request
        // fails or parsing throws, the list stays empty.
        fragmentBinding.setAdvancePayments(new ArrayList<>());

        new ApiFulleAppsAsyncTask(context)  {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // The response must hold a "list" array; each element becomes one
                    // AdvancePayment in server order, so three objects give three rows.
                    JSONArray result = object.getJSONArray("list");

                    ArrayList<AdvancePayment> advancePayments = new ArrayList<>();
                    for(int i = 0; i < result.length(); ++i) {
                        advancePayments.add(new AdvancePayment(result.getJSONObject(i)));
                    }

                    // The list is published only after every element has parsed, so one bad entry
                    // drops the whole batch.
                    fragmentBinding.setAdvancePayments(advancePayments);

                } catch (Exception e) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException "+e.getMessage());
                }
            }

            @Override
            public void onError() {

            }
        }.executeRoutine(new ApiFulleApps(context).getAdvancePayments(clientToEdit.getId(), 20), null);
    }

    /**
     * Bindable holder shared with the layout: it exposes the adapter and is the one path by which
     * new payment lists reach it.
     */
    public static class FragmentBinding extends BaseObservable {

        private final AdvancePaymentRecyclerAdapter advancePaymentRecyclerAdapter;

        public FragmentBinding (AdvancePaymentRecyclerAdapter advancePaymentRecyclerAdapter) {
            this.advancePaymentRecyclerAdapter = advancePaymentRecyclerAdapter;
        }

        @Bindable
        public AdvancePaymentRecyclerAdapter getAdvancePaymentRecyclerAdapter() {
            return advancePaymentRecyclerAdapter;
        }

        /**
         * Replaces the adapter's data, redraws every row with notifyDataSetChanged, then notifies
         * binding observers of property 5.
         */
        public void setAdvancePayments(ArrayList<AdvancePayment> advancePayments) {
            advancePaymentRecyclerAdapter.setAdvancePayments(advancePayments);
            advancePaymentRecyclerAdapter.notifyDataSetChanged();

            notifyPropertyChanged(5);
        }
    }
}
