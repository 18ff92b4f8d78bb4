package com.evvador.activities.datas;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.adapter.ClientRecyclerAdapter;
import com.evvador.datas.clients.Client;
import com.evvador.fragments.ClientListFragment;
import com.evvador.manager.RequestCodeManager;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.utility.EndlessRecyclerOnScrollListener;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Client list of the local database, searched by name, reference, mail or phone and loaded page
 * by page. With PICK_CLIENT a tap returns the client's id as "CLIENT"; with instant_edit and a
 * product_barcode the picked client is first given that barcode as reference. Otherwise a tap
 * opens the client's card.
 */
public class ClientActivity extends MyAppCompatActivity {

    public static final String TAG = "ClientActivity";

    private boolean pickClient;
    private String barcode;
    private boolean instantEdit;
    private String query = "";
    private ClientsFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pickClient = extras.getBoolean("PICK_CLIENT", false);
            barcode = extras.getString("product_barcode");
            instantEdit = extras.getBoolean("instant_edit", false);
        }
        // instant_edit implies picking. A client created from the add button also goes through
        // ticket mode, and its id comes back to the caller.
        if (instantEdit) pickClient = true;

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.clients);

        SearchView searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Submitting does the same as typing. The list already follows each change.
                return onQueryTextChange(text);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                query = text;
                // Before the list view exists, only the query is kept. The fragment's onStart then
                // loads page 0 with it.
                if (listFragment != null && listFragment.getView() != null) {
                    listFragment.reset();
                    load(0);
                }
                return true;
            }
        });

        FloatingActionButton add = findViewById(R.id.btnItemAdd);
        // UNDEFINED_ID opens an empty card, which creates a new client.
        add.setOnClickListener(v -> editClient(Client.UNDEFINED_ID));

        // After a recreation, the fragment restored by the manager is looked up by tag. load()
        // must write into the list that is actually shown.
        if (savedInstanceState == null) {
            listFragment = new ClientsFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, listFragment, ClientListFragment.TAG).commit();
        } else {
            listFragment = (ClientsFragment) getSupportFragmentManager().findFragmentByTag(ClientListFragment.TAG);
        }
    }

    /**
     * Appends the clients of the given page (ClientRecyclerAdapter.COUNT a page) to the list.
     */
    public void load(int page) {
        // Rows are appended after those already listed. Page 0 must therefore come after the list
        // has been emptied, or earlier rows stay and repeat. With a COUNT of 20, page 2 asks for
        // rows 40 to 59.
        ClientRecyclerAdapter adapter = listFragment.getAdapter();
        int start = adapter.getItemCount();
        adapter.getClients().addAll(MyApplication.getInstance().getDatabase().clientHelper.get(query, 0, 0, page * ClientRecyclerAdapter.COUNT, ClientRecyclerAdapter.COUNT));
        adapter.notifyItemRangeInserted(start, adapter.getItemCount() - start);
        // The empty view shows only when nothing is listed at all. A later page that comes back
        // empty leaves it hidden.
        findViewById(R.id.emptyView).setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void onClientClick(Client client) {
        // Without a barcode, an instant_edit pick falls through to the branch below, since
        // pickClient was forced on.
        if (instantEdit && barcode != null) {
            Intent intent = new Intent(this, EditClientActivity.class);
            intent.putExtra("CLIENT", client.getId());
            intent.putExtra("product_barcode", barcode);
            intent.putExtra("TICKET_MODE", true);
            startActivityForResult(intent, RequestCodeManager.PICK_CLIENT_REQUEST);
        } else if (pickClient) {
            returnClient(client.getId());
        } else {
            editClient(client.getId());
        }
    }

    private void editClient(long id) {
        Intent intent = new Intent(this, EditClientActivity.class);
        intent.putExtra("CLIENT", id);
        // In pick mode the card is opened for a result, so the saved client's id can be handed
        // back through onActivityResult.
        if (pickClient) {
            intent.putExtra("TICKET_MODE", true);
            if (barcode != null) intent.putExtra("product_barcode", barcode);
            startActivityForResult(intent, RequestCodeManager.PICK_CLIENT_REQUEST);
        } else {
            startActivity(intent);
        }
    }

    private void returnClient(long id) {
        Intent result = new Intent();
        result.putExtra("CLIENT", id);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A client created or edited in ticket mode is handed on to the caller.
        if (requestCode == RequestCodeManager.PICK_CLIENT_REQUEST && data != null && data.hasExtra("CLIENT")) {
            returnClient(data.getLongExtra("CLIENT", Client.UNDEFINED_ID));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The list of ClientActivity: the recycler, its adapter and its endless scrolling are set up
     * here; ClientListFragment empties them on each start, then the first page is loaded.
     */
    public static class ClientsFragment extends ClientListFragment {

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // This fragment is hosted only by ClientActivity, and load() and onClientClick() are
            // reached through it.
            activity = (ClientActivity) requireActivity();
            clientsList = view.findViewById(R.id.clientsList);
            linearLayoutManager = new GridLayoutManager(activity, GridSizeSettings.getTPEColumns(activity));
            clientsList.setLayoutManager(linearLayoutManager);
            adapter = new ClientRecyclerAdapter(activity, new ArrayList<>());
            clientsList.setAdapter(adapter);
            endlessRecycler = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    activity.load(page);
                }
            };
            clientsList.addOnScrollListener(endlessRecycler);
            // The position is an index into the adapter's client list, which load() fills.
            ItemClickSupport.addTo(clientsList).setOnItemClickListener((recyclerView, position, v) -> activity.onClientClick(adapter.getItem(position)));
        }

        @Override
        public void onStart() {
            super.onStart();
            // super.onStart() runs first, so the list is already empty when page 0 is loaded.
            // Without that, each return to the screen would repeat the rows.
            activity.load(0);
        }
    }
}
