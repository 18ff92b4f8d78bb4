/*
 * Shows a day's closed tickets in a paged, pull-to-refresh list, filtered by date, hour slot, the
 * filter dialog's criteria or a typed search. Every reload goes through loadData, which resets
 * paging, empties the adapter, bumps loadGeneration and starts a LoadHistoryTask. Scrolling to the
 * end starts further tasks at offsets 20, 40 and so on. Each task copies the filters when it is
 * built, fetches through GetTicketsTask, and appends results on the list's queue only if no newer
 * reload has started since. onRefresh drops any custom search before reloading, while
 * onClickOnSearch sets one and calls loadData directly so that the search is kept.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.activities_procedure.HistoryProcedure;
import com.evvador.adapter.TicketAdapter;
import com.evvador.asynctask.multipos.GetTicketTask;
import com.evvador.asynctask.multipos.GetTicketsTask;
import com.evvador.datas.CustomSearch;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.FilterTicketDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.TicketDialog;
import com.evvador.manager.OrientationManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.Values;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe permettant d'afficher l'historique des ventes
 * Elle contient la liste des commandes fermées sous forme de liste
 */
public class HistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "HistoryFragment";

    /**
     * Gestion du recycler view
     */
    private RecyclerView listViewForTickets;
    private TicketAdapter adapterForTickets;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page size; each load-more request moves the offset on by this many tickets.
     */
    private final int REQUEST_LIMIT = 20;
    private final int REQUEST_LIMIT_OFFSET = 0;

    private Spinner spinner;

    private FilterTicketDialog filterTicketDialog;

    /**
     * Makes the spinner listener ignore one selection callback: the one fired after setSelection
     * in onCreateView, and the one after LoadHistoryTask forces position 0.
     */
    private boolean firstLaunch = true;

    private MyAppCompatActivity ctx;
    /**
     * Day whose tickets are listed; set to now in onCreateView and replaced by the date picker, so
     * it must be set before the first loadData.
     */
    private Date selected;
    private Button dateFromFilter;

    /**
     * When non-null, the active typed search; it replaces the date in the subtitle and goes into
     * every request's filter.
     */
    private CustomSearch customSearch;

    private HistoryProcedure historyProcedure;

    /**
     * Holds the page size at index 0 and the current offset at index 1; loadData swaps in a fresh
     * array, while load-more and onError change index 1 in place.
     */
    private int[] arrayLimit = {REQUEST_LIMIT, REQUEST_LIMIT_OFFSET};

    private View emptyView;

    /**
     * Incremented by loadData so that responses to an earlier query are ignored.
     */
    private int loadGeneration = 0;


    public static NoteTicket current = null;

    public HistoryFragment(){
        super();
    }

    public HistoryProcedure getHistoryProcedure(){
        return historyProcedure;
    }

    public TicketAdapter getAdapterForTickets(){
        return adapterForTickets;
    }


    @Override
    public void onRefresh() {
        Debug.d(TAG, "onRefresh() is called");
        // Pull-to-refresh, the filter dialog, the hour spinner and the date picker all come
        // through here, so each of them ends a custom search.
        customSearch = null;
        loadData();
    }

    private void loadData(){
        // The date button only gets its text on the landscape 720p layout.
        if (OrientationManager.isLandscape720p(ctx)) {
            dateFromFilter.setText(StringUtils.capitalize(Tools.secondsToString(selected.getTime(), Tools.STRING_SHORT_DATE_PATTERN)));
        }

        // The subtitle names the search when one is active, otherwise the selected day in full.
        if (customSearch!=null)
            ((AppCompatActivity)requireActivity()).getSupportActionBar().setSubtitle(CustomSearch.getTypeText(getActivity(), customSearch.getType(), customSearch.getQuery()));
        else
            ((AppCompatActivity)requireActivity()).getSupportActionBar().setSubtitle(StringUtils.capitalize(Tools.secondsToString(selected.getTime(), Tools.STRING_FULL_DATE_PATTERN)));

        // Back to offset 0 with an empty list, so that a reload never appends to the previous
        // query's tickets.
        arrayLimit = new int[]{REQUEST_LIMIT, REQUEST_LIMIT_OFFSET};
        adapterForTickets.getItems().clear();
        adapterForTickets.notifyDataSetChanged();
        // Must be bumped before the task is built, because LoadHistoryTask copies loadGeneration
        // in its constructor and its results are applied only while the two still match.
        loadGeneration++;

        new LoadHistoryTask().execute();
    }

    private void _chooseDate() {
        // The picker opens on today rather than on the date already selected.
        MaterialDatePicker.Builder datepickerBuilder = MaterialDatePicker.Builder.datePicker();
        datepickerBuilder.setSelection(Calendar.getInstance().getTime().getTime());

        datepickerBuilder.setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR);

        final MaterialDatePicker dPicker = datepickerBuilder.build();
        dPicker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
            // la sélection est en UTC, on la ramène à la date locale
            Long date = Tools.dateFromUTC(selection).getTime();
            // Rebuilds selected from the local millis; onRefresh then reloads that day and drops
            // any custom search.
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(date);
            selected = c.getTime();
            onRefresh();

        });

        dPicker.show(ctx.getSupportFragmentManager(), "HomeDatePickerDialog");
    }



    /**
     * Crée une nouvelle instance du fragment
     * @return une nouvelle instance
     */
    public static HistoryFragment newInstance() {
        // The arguments bundle is empty, so the fragment takes no parameters.
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Permet de créer l'affichage
     *
     * @param inflater           : inflater
     * @param container          : groupe de la vue
     * @param savedInstanceState : instance state
     * @return une View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Debug.d(TAG, "onCreateView is called / savedInstanceState " + (savedInstanceState != null));

        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        this.emptyView = rootView.findViewById(R.id.emptyView);
        this.spinner = rootView.findViewById(R.id.spinner);

        this.dateFromFilter = rootView.findViewById(R.id.dateFromFilter);
        this.dateFromFilter.setOnClickListener(v -> {
            _chooseDate();
        });

        // The host must be a MyAppCompatActivity; ctx is then used for the hour slots, adapters,
        // picker and tasks.
        this.ctx = (MyAppCompatActivity) getActivity();

        ArrayList<String> listText = Values.INSTANCE.getHourSlot(ctx);

        // The dialog holds the sale method, payment mean, operator and service that each
        // LoadHistoryTask reads; validating it reloads from offset 0.
        this.filterTicketDialog = new FilterTicketDialog(this) {
            @Override
            public void onValid() {
                HistoryFragment.this.onRefresh();
                dismiss();
            }
        };

        Button moreFilter = rootView.findViewById(R.id.moreFilter);
        moreFilter.setOnClickListener(v -> filterTicketDialog.show());

        // toolbar
        MaterialToolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Spinner position p becomes hour p - 1 in LoadHistoryTask, so the current hour plus one
        // preselects the current hour: at 14:xx position 15 is chosen and the request asks for
        // hour 14.
        Date date = new Date();
        String dateString= new SimpleDateFormat("HH", Locale.getDefault()).format(date);
        int hour = Integer.parseInt(dateString)+1;

        // Initialize an ArrayAdapter
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(this.ctx, android.R.layout.simple_spinner_item, listText);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(hour);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback after setSelection is skipped because onCreateView already
                // loads once; every later choice reloads.
                if (!firstLaunch) {
                    onRefresh();
                }

                firstLaunch = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        this.historyProcedure = new HistoryProcedure(this);
        /**
         * RecyclerView
         */
        this.listViewForTickets = rootView.findViewById(R.id.listView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
        listViewForTickets.setLayoutManager(mLayoutManager);
        listViewForTickets.setHasFixedSize(true);

        // A tap fetches the full ticket by the id of the item at that position and opens it in a
        // TicketDialog, or shows a connection-error toast.
        ItemClickSupport.addTo(listViewForTickets).setOnItemClickListener(
                (recyclerView, position, v) ->

                        new GetTicketTask(){

                            @Override
                            public void onSuccess(NoteTicket ticket) {
                                new TicketDialog(HistoryFragment.this.ctx, ticket).show();
                            }

                            @Override
                            public void onError() {
                                Toast.makeText(HistoryFragment.this.ctx.getApplicationContext(), HistoryFragment.this.ctx.getString(R.string.error_multipos_connect), Toast.LENGTH_SHORT).show();
                            }
                        }.launch(ctx, adapterForTickets.getItems().get(position).getIdTicket())


        );
        adapterForTickets = new TicketAdapter(ctx, listViewForTickets, R.layout.adapter_note);
        listViewForTickets.setAdapter(adapterForTickets);



        // Next page: offset goes from 0 to 20, then to 40, and so on, while the page size at index
        // 0 stays 20.
        adapterForTickets.setOnLoadMoreListener(() -> {
            Debug.d(TAG, "setOnLoadMoreListener() is called");
            arrayLimit[1] = arrayLimit[1] + REQUEST_LIMIT;
            new LoadHistoryTask().execute();
            adapterForTickets.setLoaded();
        });



        /**
         * Gestion du SwipeRefreshLayout
         */
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorOnPrimaryContainer);



        // Must be set before onRefresh below, which reads it for the subtitle and for the request
        // date.
        this.selected = Calendar.getInstance().getTime();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(StringUtils.capitalize(Tools.secondsToString(selected.getTime(), Tools.STRING_FULL_DATE_PATTERN)));

        // Keeps the soft keyboard hidden while the history is shown.
        ctx.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // First load; it relies on the toolbar, adapter, spinner, swipe layout, filter dialog and
        // date all being created above.
        onRefresh();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Debug.d(TAG, "onSaveInstanceState is called");
        super.onSaveInstanceState(outState);
    }



    /**
     * One page request. Filter values are copied in the constructor so that later UI changes do
     * not alter a request already built; customSearch and arrayLimit are read again in execute.
     */
    private class LoadHistoryTask {
        public final static String TAG = "LoadHistoryTask";

        private final String date;
        private final long SaleMethod;
        private final long PaymentMean;
        private final long Operator;
        private final int serviceNumber;
        private final int hour;
        private final int generation;
        private final int offset;

        LoadHistoryTask() {
            this.generation = loadGeneration;
            // The offset is kept so that onError can tell whether arrayLimit still points at this
            // page.
            this.offset = arrayLimit[1];
            // The request date is the selected day as yyyy-MM-dd.
            this.date = Tools.secondsToString(selected.getTime(), "yyyy-MM-dd");

            this.SaleMethod = filterTicketDialog.getSaleMethod();
            this.PaymentMean = filterTicketDialog.getPaymentMean();
            this.Operator = filterTicketDialog.getOperator();

            this.serviceNumber = filterTicketDialog.getService();

            // A service filter above zero forces the hour spinner to position 0, which gives hour
            // -1 below.
            if (serviceNumber > 0 && spinner.getSelectedItemPosition() != 0) {
                // The listener skips the reload fired by this change; this load already uses
                // position 0.
                firstLaunch = true;
                spinner.setSelection(0);
            }

            // Position 0 gives -1 and position 15 gives 14.
            this.hour = spinner.getSelectedItemPosition() - 1;
        }

        private void execute(){
            onPreExecute();
            // Built from the copied values plus the current customSearch and arrayLimit; the
            // result goes to onPostExecute.
            GetTicketsFilter filter = new GetTicketsFilter(
                    date,
                    null,
                    hour,
                    " >= " + NoteTicket.CLOSED,
                    2,
                    true,
                    SaleMethod, //sale_method = ?
                    PaymentMean, //payment_mean = ?
                    Operator, //operator = ?
                    customSearch,
                    arrayLimit,
                    serviceNumber);


            new GetTicketsTask(){

                @Override
                public void onSuccess(ArrayList<NoteTicket> tickets) {
                    LoadHistoryTask.this.onPostExecute(tickets);
                }

                @Override
                public void onError() {
                    // On error the refresh spinner started in onPreExecute stops, and a failed
                    // later page can be requested again.
                    if (LoadHistoryTask.this.generation == loadGeneration) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        // Example: a load-more at offset 40 fails; if arrayLimit[1] is still 40,
                        // it goes back to 20, so the next load-more asks for 40 again. Offset 0 is
                        // never rolled back.
                        if (LoadHistoryTask.this.offset > 0 && HistoryFragment.this.arrayLimit[1] == LoadHistoryTask.this.offset)
                            HistoryFragment.this.arrayLimit[1] = LoadHistoryTask.this.offset - REQUEST_LIMIT;
                    }
                    // The toast is shown even for a request that a newer reload has replaced.
                    Toast.makeText(HistoryFragment.this.ctx.getApplicationContext(), HistoryFragment.this.ctx.getString(R.string.error_multipos_connect), Toast.LENGTH_SHORT).show();
                }
            }.launch(ctx, filter);
        }

        /**
         * Shows the list and starts the refresh indicator, which onPostExecute or onError stops.
         */
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            listViewForTickets.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(true);
        }


        protected void onPostExecute(final List<NoteTicket> tickets){
            // A response to an earlier query is dropped.
            if (generation != loadGeneration)
                return;
            if (tickets == null){
                return;
            }
            Debug.d(TAG, "tickets size = " + tickets.size());

            // An empty page shows the empty view only when nothing is listed yet; an empty later
            // page leaves the tickets already on screen.
            if (tickets.isEmpty()){
                if (adapterForTickets.getItems().isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                }
            }else{
                // Appended on the list's queue; the generation is checked again because a reload
                // may clear the adapter between posting and running.
                listViewForTickets.post(() -> {
                    Debug.d(TAG, "listViewForTickets post");
                    if (generation != loadGeneration)
                        return;
                    adapterForTickets.getItems().addAll(tickets);
                    adapterForTickets.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                    adapterForTickets.setLoaded();
                });
            }
            // Stops the indicator even before the posted append has run.
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    public void onClickOnSearch(String query) {


        // The previous search is dropped first; with no choices nothing reloads and the list keeps
        // its current tickets.
        customSearch = null;
        ArrayList<MyListDialog.MyListOption> choices = CustomSearch.getChoices(getActivity(), query);

        // Several possible search types are offered in a dialog; a single one is applied at once.
        if (choices.size() > 1) {


            new MyListDialog(getActivity(), choices){
                @Override
                public void onListItemClick(int position) {
                    // MyListDialog hands over the clicked option's id, not its list position, so
                    // it is the search type, as in the single-choice branch.
                    customSearch = new CustomSearch(position, query);
                    loadData();
                }
            }.show();

        } else if (choices.size() == 1) {
            // loadData is called instead of onRefresh so that the search just set is kept.
            customSearch = new CustomSearch(choices.get(0).id, query);
            loadData();
        }
    }

}
