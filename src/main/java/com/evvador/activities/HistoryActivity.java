package com.evvador.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;

import com.evvador.R;
import com.evvador.activities_procedure.HistoryProcedure;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.clients.Client;
import com.evvador.fragments.HistoryFragment;
import com.evvador.manager.RequestCodeManager;
import com.evvador.utility.MyApplication;

/**
 * Ticket history: hosts HistoryFragment, whose list menu reverses, edits and prints closed tickets
 * and associates a client before an invoice. The toolbar search hands its query to the fragment.
 */
public class HistoryActivity extends MyAppCompatActivity {

    public static final String TAG = "HistoryActivity";

    /**
     * Ticket waiting for the client picked in ClientActivity (request PICK_CLIENT_REQUEST).
     */
    public static NoteTicket current = null;

    private HistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        if (savedInstanceState == null) {
            historyFragment = HistoryFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, historyFragment, HistoryFragment.TAG).commitNow();
        } else {
            historyFragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag(HistoryFragment.TAG);
        }
    }

    public HistoryProcedure getHistoryProcedure() {
        return historyFragment.getHistoryProcedure();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.add(R.string.search);
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = new SearchView(this);
        searchView.setQueryHint(getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                historyFragment.onClickOnSearch(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        searchItem.setActionView(searchView);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodeManager.PICK_CLIENT_REQUEST) {
            // The picked client is stored on the ticket, then the invoice is made for it.
            if (data != null && current != null) {
                Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(data.getLongExtra("CLIENT", -1));
                if (client != null) {
                    current.setClient(this, client, false);
                    MyApplication.getInstance().getDatabase().noteHelper.updateClient(current);
                    historyFragment.getAdapterForTickets().preCreateInvoice(current);
                }
            }
        } else if (requestCode == RequestCodeManager.EDIT_PAYMENT_TICKET) {
            historyFragment.onRefresh();
        }
    }
}
