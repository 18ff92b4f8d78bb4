package com.evvador.activities;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvador.R;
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
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.Values;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows closed tickets for one selected day, optionally narrowed by hour slot, filters or a
 * search, and loads them in pages of REQUEST_LIMIT.
 */
public class HistoryFragment extends  Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public final static String TAG = "HistoryFragment";
    private MyAppCompatActivity ctx;
    private View emptyView;
    private RecyclerView listViewForTickets;
    private Button dateFromFilter;
    private FilterTicketDialog filterTicketDialog;
    private TicketAdapter adapterForTickets;
    private HistoryProcedure historyProcedure;
    private Spinner spinner;
    private boolean firstLaunch = true;
    private Date selected;
    private boolean isPortableVersion;

    public HistoryProcedure getHistoryProcedure() {
        return historyProcedure;
    }

    public TicketAdapter getAdapterForTickets() {
        return adapterForTickets;
    }

    @Override
    public void onRefresh() {
        Debug.d(TAG,"onRefresh() is called");
        // Refresh a raz la searchRequest
		this.customSearch = null;
        loadData();
    }

    /**
     * Restarts paging from the first page and empties the list before the new request, so results
     * are never mixed with an earlier query.
     */
    private void loadData() {
        if (!isPortableVersion)
            dateFromFilter.setText(StringUtils.capitalize(Tools.secondsToString(selected.getTime(), Tools.STRING_SHORT_DATE_PATTERN)));
        if (customSearch != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(
                    CustomSearch.getTypeText(getActivity(), customSearch.getType(), customSearch.getQuery()));
        } else {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(StringUtils.capitalize(Tools.secondsToString(selected.getTime(), Tools.STRING_FULL_DATE_PATTERN)));
        }
        // Resets to 20 rows at offset 0; load-more then moves the offset to 20, 40 and so on.
        arrayLimit = new int[]{REQUEST_LIMIT, REQUEST_LIMIT_OFFSET};
        adapterForTickets.getItems().clear();
        adapterForTickets.notifyDataSetChanged();
        loadGeneration++;
        new LoadHistoryTask().execute();
    }

    private void _chooseDate() {
        Calendar cal = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                (view, year, monthOfYear, dayOfMonth) -> {
                    Calendar calendar = Calendar.getInstance();
                    // Only the date fields change, so selected keeps the current time of day; only
                    // its yyyy-MM-dd part is sent to the request.
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    selected = calendar.getTime();
                    onRefresh();
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        dpd.show(ctx.getSupportFragmentManager(), "Datepickerdialog");
    }

    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.d(TAG, "onCreateView is called / savedInstanceState " + (savedInstanceState != null));
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        emptyView = view.findViewById(R.id.emptyView);

        spinner = (Spinner) view.findViewById(R.id.spinner);

        // sur certaines tablettes trop petites, le bouton du filtre date est remplacer par un imageview
        dateFromFilter = (Button) view.findViewById(R.id.dateFromFilter);
        // On the small layout this button does not exist; isPortableVersion then stops loadData
        // from writing to it.
        if (dateFromFilter == null) {
            isPortableVersion = true;
        } else {
            isPortableVersion = false;
            // Date que l'on regarde (par defaut aujourd'hui)
            dateFromFilter.setOnClickListener(v -> _chooseDate());
        }

        ctx = (MyAppCompatActivity) getActivity();
        final ArrayList<String> hourSlot = Values.INSTANCE.getHourSlot(ctx);

        // filter pour recuperer la methode de vente les moyens de paiement les serveurs etc.
        filterTicketDialog = new FilterTicketDialog(this) {
            @Override
            public void onValid() {
                HistoryFragment.this.onRefresh();
                this.dismiss();
            }
        };


        Button moreFilter = (Button) view.findViewById(R.id.moreFilter);
        moreFilter.setOnClickListener(v -> {
            filterTicketDialog.show();
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // logo calendrier pour filtre date, mobile uniquement
        ImageButton dateFilterLogo = (ImageButton) view.findViewById(R.id.dateFilterLogo);
        if (dateFilterLogo != null) {
            IconicsDrawable eventIcon = new IconicsDrawable(ctx, GoogleMaterial.Icon.gmd_date_range);
            eventIcon.setColorList(ColorStateList.valueOf(getResources().getColor(R.color.distributor)));
            dateFilterLogo.setImageDrawable(eventIcon);
            dateFilterLogo.setOnClickListener(v-> _chooseDate());
        }

        // on selectionne la tranche horaire suivant l'heure en cours
        String str = new SimpleDateFormat("HH", Locale.getDefault()).format(new Date());
        // Adds one because index 0 of the hour slots is taken by another entry, so at 14:xx index
        // 15 is selected; LoadHistoryTask subtracts it again.
        int hour = Integer.parseInt(str) + 1;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, hourSlot);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(hour);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelection above fires this listener once during setup; skipping that first
                // call avoids a second load next to the one at the end of this method.
                if (!firstLaunch)
                    onRefresh();

                firstLaunch = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        historyProcedure = new HistoryProcedure(this);

        // initialisation du recycler view
        listViewForTickets = (RecyclerView) view.findViewById(R.id.listView);
        listViewForTickets.setLayoutManager(new LinearLayoutManager(ctx));
        listViewForTickets.setHasFixedSize(true);

        // listener sur le recycler
        ItemClickSupport.addTo(listViewForTickets).setOnItemClickListener(
                (recyclerView, position, v) -> new GetTicketTask(){
                    @Override
                    public void onSuccess(NoteTicket ticket) {
                        new TicketDialog(HistoryFragment.this.ctx, ticket).show();
                    }

                    @Override
                    public void onError() {
                        Toast.makeText(HistoryFragment.this.ctx.getApplicationContext(),
                                HistoryFragment.this.ctx.getString(R.string.error_multipos_connect), Toast.LENGTH_SHORT).show();
                    }
                }.launch(ctx, adapterForTickets.getItems().get(position).getIdTicket())
        );

        // les notes
        adapterForTickets = new TicketAdapter(ctx, listViewForTickets, R.layout.adapter_note);
        listViewForTickets.setAdapter(adapterForTickets);
        adapterForTickets.setOnLoadMoreListener(() -> {
            // Advances the offset by one page; arrayLimit[0] stays the page size.
            arrayLimit[1] += REQUEST_LIMIT;
            new LoadHistoryTask().execute();
            adapterForTickets.setLoaded();
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.distributor);

        // on charge les valeurs
        selected = Calendar.getInstance().getTime();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(StringUtils.capitalize(Tools.secondsToString(selected.getTime(), Tools.STRING_FULL_DATE_PATTERN)));
        ctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Runs the first load only after the adapter, swipe layout and date exist, since loadData
        // and the task use them.
        this.onRefresh();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Debug.d(TAG,"onSaveInstanceState is called");
        super.onSaveInstanceState(outState);

    }

    /**
     * Any previous search is dropped first. With several ways to read the query the user picks
     * one, with one it is used at once, and with none nothing reloads and the search stays
     * cleared.
     */
    public void onClickOnSearch(final String query) {
        this.customSearch = null;

        ArrayList<MyListDialog.MyListOption> choices = CustomSearch.getChoices(getActivity(), query);
        if (choices.size() > 1) {
            new MyListDialog(getActivity(), choices) {
                @Override
                public void onListItemClick(int which) {
                    customSearch = new CustomSearch(which, query);
                    loadData();
                }
            }.show();
        } else if (choices.size() == 1) {
            customSearch = new CustomSearch(choices.get(0).id, query);
            this.loadData();
        }
    }

    /**
     * Every filter value is read when the task is built, so a later change to the filter dialog
     * does not affect a request already in progress.
     */
    private class LoadHistoryTask {

        LoadHistoryTask() {
            // serviceNumber is set by its field initializer before this body runs. When a service
            // is chosen the hour slot is forced to index 0, which becomes hour -1.
            if (serviceNumber > 0 && spinner.getSelectedItemPosition() != 0) {
                // The listener skips the reload fired by this change; this load already uses
                // index 0.
                firstLaunch = true;
                spinner.setSelection(0);
            }
            // Reverses the +1 offset from onCreateView: index 15 gives hour 14, index 0 gives -1.
            hour = spinner.getSelectedItemPosition() - 1;
        }
        public static final String TAG = "LoadHistoryTask";

        private final String date = Tools.secondsToString(selected.getTime(), "yyyy-MM-dd");
        private final long SaleMethod = filterTicketDialog.getSaleMethod();
        private final long PaymentMean = filterTicketDialog.getPaymentMean();
        private final long Operator = filterTicketDialog.getOperator();
        private final int serviceNumber = filterTicketDialog.getService();
        private final int hour;
        private final int generation = loadGeneration;
        private final int offset = arrayLimit[1];

        private void execute() {
            this.onPreExecute();

            GetTicketsFilter filter = new GetTicketsFilter(
                        date,
                        null,
                        hour,
                        " >= " + NoteTicket.CLOSED,
                        2,
                        true,
                        SaleMethod,
                        PaymentMean,
                        Operator,
                        customSearch,
                        arrayLimit,
                        serviceNumber
                );

                new GetTicketsTask(){
                    @Override
                    public void onSuccess(ArrayList<NoteTicket> tickets) {
                        LoadHistoryTask.this.onPostExecute(tickets);
                    }

                    @Override
                    public void onError() {
                        // On error the refresh indicator stops, and a failed later page can be
                        // requested again.
                        if (generation == loadGeneration) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            if (offset > 0 && arrayLimit[1] == offset)
                                arrayLimit[1] = offset - REQUEST_LIMIT;
                        }
                        Toast.makeText(HistoryFragment.this.ctx.getApplicationContext(),
                                HistoryFragment.this.ctx.getString(R.string.error_multipos_connect), Toast.LENGTH_SHORT).show();
                    }
                }.launch(ctx, filter);
        }

        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            listViewForTickets.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(true);
        }

        protected void onPostExecute(List<NoteTicket> list) {
            // A null list returns before setRefreshing(false), so the spinner keeps showing.
            if (list == null || generation != loadGeneration)
                return;

            Debug.e(TAG, "tickets size = " + list.size());
            // si il y a 0 resultat
            if (list.isEmpty()) {
                // et qu'y a rien d'afficher ca se charge
                if (adapterForTickets.getItems().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                }
            } else {
                adapterForTickets.getItems().addAll(list);
                adapterForTickets.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                // Lets the adapter ask for the next page again.
                adapterForTickets.setLoaded();
            }

            mSwipeRefreshLayout.setRefreshing(false);
        }

    }

    // Option de recherche d'historique
    private CustomSearch customSearch;
    private int[] arrayLimit = new int[]{20, 0};
    private final int REQUEST_LIMIT = 20;
    private final int REQUEST_LIMIT_OFFSET = 0;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int loadGeneration = 0;
    public static NoteTicket current;

}
