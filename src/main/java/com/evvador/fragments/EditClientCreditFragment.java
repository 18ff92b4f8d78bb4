/*
 * Lists a client's credit history with multi-select and prints the credit account balance for a
 * chosen date. onCreateView resolves the client from the "CLIENT" cloud ID and attaches a
 * CreditRecyclerAdapter that starts with an empty JSONArray and receives the hidden
 * buttonTextView. Each onStart hands that adapter to GetClientCreditTask, so the task runs again
 * whenever the fragment restarts. The credit button opens a date picker; confirming a date
 * requests the balance for that day and passes the response to the print service.
 */
package com.evvador.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.CreditRecyclerAdapter;
import com.evvador.asynctask.clients.GetClientCreditTask;
import com.evvador.datas.clients.Client;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditClientCreditFragment extends Fragment {

    public static final String TAG = "EditClientCredFrag";
    private Context context;
    private Client clientToEdit;
    private CreditRecyclerAdapter creditRecyclerAdapter;
    private Button selectAllBtn;
    /**
     * Select-all flag toggled by selectAllBtn; it is reset to false every time the view is
     * created.
     */
    private boolean selectAll;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_client_credit, container, false);

        // Taken from the inflated view rather than in onAttach, and used later to build the API
        // task.
        this.context = view.getContext();

        RecyclerView historyRecyclerView = view.findViewById(R.id.historyRecyclerView);
        final Button buttonTextView =  view.findViewById(R.id.buttonTextView);
        selectAllBtn =  view.findViewById(R.id.selectAll);
        Button creditBtn =  view.findViewById(R.id.creditBtn);
        creditBtn.setTypeface(FontManager.getFontAwesome(getActivity()));
        // Hidden at start, then passed to the adapter below.
        buttonTextView.setVisibility(View.GONE);
        selectAll = false;

        // 1) get CLIENT
        Bundle bundle = getArguments();
        long clientID = bundle.getLong("CLIENT");

        // Only a positive cloud ID triggers the database lookup; otherwise clientToEdit is not
        // assigned here.
        if(clientID > 0) {
            clientToEdit = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(clientID);
        }

        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // création de l'adapter
        creditRecyclerAdapter = new CreditRecyclerAdapter(getActivity(), clientToEdit, new JSONArray(), buttonTextView, R.layout.credit_history_adapter);
        historyRecyclerView.setAdapter(creditRecyclerAdapter);

        creditBtn.setOnClickListener(view1 -> selectAccountBalanceDate());

        selectAllBtn.setTypeface(FontManager.getFontAwesome(getActivity()));
        selectAllBtn.setOnClickListener(view1 -> {
            // Each tap flips the flag and sends it to both the button's pressed state and the
            // adapter, so the two stay in step.
            selectAll = !selectAll;
            selectAllBtn.setPressed(selectAll);
            creditRecyclerAdapter.selectAll(selectAll);
        });

        return view;
    }

    /**
     * Print de la balance du compte crédit
     * à une date choisie
     */
    private void selectAccountBalanceDate() {

        // The picker opens on today's date in calendar mode, with the accounts label in upper case
        // as its title.
        final MaterialDatePicker datePicker = MaterialDatePicker.Builder.datePicker()
                .setSelection(Calendar.getInstance().getTime().getTime())
                .setTitleText(getString(R.string.accounts_credits).toUpperCase())
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();

        datePicker.addOnPositiveButtonClickListener(
                (MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
                    // Respond to positive button click.
                    Long date = Tools.dateFromUTC(selection).getTime();

                    Calendar d = Calendar.getInstance();
                    d.setTimeInMillis(date);

                    // Requests the balance for the chosen day, formatted yyyy-MM-dd, for the
                    // client's local ID; on success the whole JSON response goes to
                    // accountBalance, and errors are dropped.
                    new ApiFulleAppsAsyncTask(context)  {
                        @Override
                        public void onSuccess(JSONObject object) { MyApplication.getInstance().getPrintService().accountBalance(object); }

                        @Override
                        public void onError() { }
                    }.executeRoutine(new ApiFulleApps(context).getAccountBalanceByID(clientToEdit.getId(), Tools.secondsToString(d.getTime().getTime(), "yyyy-MM-dd")), null);

                });

        datePicker.show(getFragmentManager(), "HomeDatePickerDialog");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so credit history is requested again each time the fragment returns
        // to the foreground.
        new GetClientCreditTask(getActivity(), clientToEdit, creditRecyclerAdapter).execute();
    }
}
