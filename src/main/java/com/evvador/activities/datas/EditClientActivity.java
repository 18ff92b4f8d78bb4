package com.evvador.activities.datas;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.asynctask.clients.DeleteClientTask;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.AlertView;
import com.evvador.fragments.EditClientAddressesFragment;
import com.evvador.fragments.EditClientAdvancePaymentFragment;
import com.evvador.fragments.EditClientBookingFragment;
import com.evvador.fragments.EditClientCreditFragment;
import com.evvador.fragments.EditClientGeneralFragment;
import com.evvador.fragments.EditClientHistoryFragment;
import com.evvador.fragments.EditClientPictureFragment;
import com.evvador.fragments.EditHistoryFidelity;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card of one client ("CLIENT" cloud id; none or a negative one creates a client, of category
 * "TYPE" when given). A new client has the general tab only; a known one also has its addresses,
 * advance payments, credit, tickets, pictures, bookings and fidelity. Saving sends the client to
 * the back end and stores the answer locally; with TICKET_MODE the saved client's id goes back to
 * the caller as "CLIENT".
 */
public class EditClientActivity extends MyAppCompatActivity {

    public static final String TAG = "EditClientActivity";

    private long idClient;
    private boolean ticketMode;
    private EditClientGeneralFragment generalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_client);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        idClient = extras.getLong("CLIENT", Client.UNDEFINED_ID);
        ticketMode = extras.getBoolean("TICKET_MODE", false);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(idClient > 0 ? R.string.edit_client : R.string.add_client);

        Fragment restored = getSupportFragmentManager().findFragmentByTag("f0");
        if (restored instanceof EditClientGeneralFragment) {
            generalFragment = (EditClientGeneralFragment) restored;
        } else {
            generalFragment = new EditClientGeneralFragment();
            generalFragment.setArguments(extras);
        }
        ViewPager2 viewPager = findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new TabsAdapter(this, idClient > 0 ? 8 : 1));
        new TabLayoutMediator(findViewById(R.id.tabs), viewPager,
                (tab, position) -> tab.setText(TAB_TITLES[position])).attach();

        FloatingActionButton save = findViewById(R.id.saveButton);
        save.setOnClickListener(v -> _executeEditClient());

        initialize();
    }

    private static final int[] TAB_TITLES = {R.string.general, R.string.address, R.string.client_do_advance_payment,
            R.string.accounts_credits, R.string.history_tickets, R.string.photo, R.string.bookings, R.string.fidelity};

    private class TabsAdapter extends FragmentStateAdapter {
        private final int count;

        TabsAdapter(FragmentActivity activity, int count) {
            super(activity);
            this.count = count;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (position == 0) return generalFragment;
            Fragment fragment;
            switch (position) {
                case 1: fragment = new EditClientAddressesFragment(); break;
                case 2: fragment = new EditClientAdvancePaymentFragment(); break;
                case 3: fragment = new EditClientCreditFragment(); break;
                case 4: fragment = new EditClientHistoryFragment(); break;
                case 5: fragment = new EditClientPictureFragment(); break;
                case 6: fragment = new EditClientBookingFragment(); break;
                default: fragment = new EditHistoryFidelity(); break;
            }
            Bundle arguments = new Bundle();
            arguments.putLong("CLIENT", idClient);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    /**
     * Reloads the client from the local database and shows its name and account in the toolbar.
     */
    public void initialize() {
        if (idClient <= 0) return;
        Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(idClient);
        if (client != null) {
            getSupportActionBar().setTitle(client.toString());
            getSupportActionBar().setSubtitle(client.getAccountText(this));
        }
    }

    /**
     * Sends the general tab's client (and its attributes) to the back end, then stores the client
     * under the id the back end returns.
     */
    public void _executeEditClient() {
        final Client client = generalFragment.getClient();
        JSONObject json = client.toJSON();
        try {
            json.put("client_attributes", generalFragment.getAttributesClients());
        } catch (JSONException e) {
            AlertView.showError(R.string.error_retry, this);
            return;
        }
        new ApiFulleAppsAsyncTask(this) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("code") > 0) {
                        client.setId(result.getLong("id"));
                        MyApplication.getInstance().getDatabase().clientHelper.insert(client);
                        Toast.makeText(EditClientActivity.this, R.string.operation_success, Toast.LENGTH_SHORT).show();
                        idClient = client.getId();
                        if (ticketMode) {
                            Intent intent = new Intent();
                            intent.putExtra("CLIENT", client.getId());
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    } else {
                        AlertView.showError(MyHttpConnectionError.getErrorClientAPI(EditClientActivity.this, result.getString("message")), EditClientActivity.this);
                    }
                } catch (JSONException e) {
                    AlertView.showError(R.string.error_retry, EditClientActivity.this);
                }
            }

            @Override
            public void onError() {
            }
        }.executeRoutine(new ApiFulleApps(this).updateOrCreateClient(json), getProgressDialog());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (idClient > 0) menu.add(R.string.delete);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (getString(R.string.delete).contentEquals(item.getTitle())) {
            AlertView.confirmAlert(R.string.delete, R.string.action_cancel, getString(R.string.delete), getString(R.string.confirm_delete), this, () -> {
                new DeleteClientTask(this, idClient).execute();
                return null;
            }, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
