/*
 * Shows the tax groupings stored in the local database as a grid and lets the user create, edit or
 * delete them through the server API. onCreate wires a TvaCodeDialog, an adapter over the shared
 * items list, click listeners and a main-looper Handler. add, update and delete build JSON
 * payloads and pass them with that handler to Synchronization.operateNewAPI. The handler's
 * callbacks close the dialogs and, after a successful add or delete, resynchronize "tvacodes" from
 * the same endpoint. A successful synchronization then reloads items from the local database
 * through list().
 */
package com.evvador.activities.datas;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.TaxGrouping;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.TvaCodeDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemTvaCodeActivity extends MyAppCompatActivity {
    private static String TAG = "ItemTvaCodeActivity";
    /**
     * Endpoint path shared by the update, add and delete requests and by the resynchronization
     * that follows them.
     */
    private String URLAPI = "/tax_groupings";
    /**
     * Backing list for the adapter and the row-click listener; both index into it by adapter
     * position, so it must match what was last notified.
     */
    private List<TaxGrouping> items =new ArrayList<>();
    private ProgressDialog progressDialog;
    private TvaCodeAdapter adapter;
    private TvaCodeDialog tvaCodeMenu;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_item_detail_v7);
        MaterialToolbar toolbar =findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.tva_codes);



        RecyclerView recyclerView = findViewById(android.R.id.list);
        FloatingActionButton addCustomerFloatingActionButton = findViewById(R.id.btnItemAdd);

        // The dialog reports through these callbacks, which route back into add and update. The
        // floating button opens it with null for a new grouping, and rows open it with an existing
        // one.
        tvaCodeMenu = new TvaCodeDialog(ItemTvaCodeActivity.this) {
            @Override
            public void onAdd(TaxGrouping tva) {
                add(tva);
            }

            @Override
            public void onUpdate(TaxGrouping tva) {
                update(tva);
            }
        };

        adapter = new TvaCodeAdapter() {

            @Override
            public void onEdit(TaxGrouping tva) {
                // Archived groupings are shown but cannot be edited; the row-click listener below
                // applies the same check.
                if(!tva.isArchived())
                    tvaCodeMenu.show(tva);
            }

            @Override
            public void onRemove(TaxGrouping tva) {
                // Deletion is not immediate: delete first asks the user for confirmation.
                delete(tva);
            }
        };

        // The adapter's methods read this field when they run rather than holding their own list,
        // so replacing it here before any binding is harmless.
        items = new ArrayList<>();

        addCustomerFloatingActionButton.setOnClickListener(view -> tvaCodeMenu.show(null));

        this.progressDialog = new ProgressDialog(this,null);

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView1, position, v) -> {
            if(!items.get(position).isArchived())
                tvaCodeMenu.show(items.get(position));

        });

        // Column count comes from the user's grid-size preference, so rows may be laid out side by
        // side.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, GridSizeSettings.getTPEColumns(this));
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(adapter);
        // Fills the grid from local data right away; the server is contacted only when the user
        // makes a change.
        this.list();

        // Bound to the main looper so EditDataHandler callbacks run on the UI thread and can
        // safely touch the dialogs and the adapter. The handler is created last, but it exists
        // before any user click can start a request.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(ItemTvaCodeActivity.this, progressDialog) {
            @Override
            public void onAdded(JSONObject response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                if(tvaCodeMenu != null)
                    tvaCodeMenu.dismiss();
                // The local list is not patched with the response; instead all tax groupings are
                // resynchronized, and onSynchronized then reloads the grid from the database.
                Synchronization.synchronize("tvacodes", URLAPI, ItemTvaCodeActivity.this, handler);
            }

            @Override
            public void onSynchronized(JSONObject response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                list();
            }

            @Override
            public void onDeleted(JSONObject response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                if(tvaCodeMenu != null)
                    tvaCodeMenu.dismiss();
                Synchronization.synchronize("tvacodes", URLAPI, ItemTvaCodeActivity.this, handler);
            }

            @Override
            public void onShowMessage(int messageDisplayedId) {

            }

            @Override
            public void onSynchronizeError(JSONObject errorObject) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                AlertView.showAlert(getString(R.string.error), getString(R.string.error_synchronize), ItemTvaCodeActivity.this, null);
            }

            @Override
            public void onAddError(JSONObject errorObject) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    // Shows the server's "message" text when present; if the error object has no
                    // such key, getString throws and the generic retry message is shown instead.
                    AlertView.showAlert(getString(R.string.error), errorObject.getString("message"), ItemTvaCodeActivity.this, null);
                } catch (JSONException e) {
                    AlertView.showAlert(getString(R.string.error), getString(R.string.error_retry), ItemTvaCodeActivity.this, null);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends id, name, both tax ids and both percentages.
     */
    private void update(TaxGrouping tva) {
        // An invalid grouping is dropped silently here, with no alert and no progress dialog.
        if(!tva.isValid())
            return;
        progressDialog.setTitle(getString(R.string.is_editing));
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", tva.getId());
            jsonObject.put("name", tva.getName());
            // Tax ids and percentages are sent as strings via String.valueOf rather than as JSON
            // numbers.
            jsonObject.put("id_tax_1", String.valueOf(tva.getIdTva1()));
            jsonObject.put("id_tax_2", String.valueOf(tva.getIdTva2()));
            jsonObject.put("percent_tax_1", String.valueOf(tva.getPercentTva1()));
            jsonObject.put("percent_tax_2", String.valueOf(tva.getPercentTva2()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs outside the try block, so the request is sent even if one of the puts above failed.
        Synchronization.operateNewAPI(ItemTvaCodeActivity.this, "UPDATE", URLAPI, handler, jsonObject, null);
    }

    /**
     * Add a tax grouping
     */
    private void add(TaxGrouping tva) {
        if(!tva.isValid())
            return;
        progressDialog.setTitle(getString(R.string.adding_in_progress));
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            // Unlike update, the add payload carries action and type fields and has no id.
            jsonObject.put("action", "ADD");
            jsonObject.put("type", "tvacodes");

            jsonObject.put("name", tva.getName());
            jsonObject.put("id_tax_1", String.valueOf(tva.getIdTva1()));
            jsonObject.put("id_tax_2", String.valueOf(tva.getIdTva2()));
            jsonObject.put("percent_tax_1", String.valueOf(tva.getPercentTva1()));
            jsonObject.put("percent_tax_2", String.valueOf(tva.getPercentTva2()));
            // Inside the try block, so the request goes out only if every put succeeded.
            Synchronization.operateNewAPI(ItemTvaCodeActivity.this, "ADD", URLAPI, handler, jsonObject, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void delete(TaxGrouping tva) {
        // Everything inside the lambda runs only after the user confirms. The callback must return
        // a value, which is why it ends with return null.
        AlertView.confirmAlert(R.string.ok, R.string.action_cancel, null, getString(R.string.confirm_delete), ItemTvaCodeActivity.this, () -> {
            progressDialog.setTitle(getString(R.string.is_removing));
            progressDialog.show();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", "delete");
                jsonObject.put("type", "tvacodes");
                // Only the id identifies the grouping to delete; no other fields are sent.
                jsonObject.put("id", tva.getId());
                Synchronization.operateNewAPI(ItemTvaCodeActivity.this, "DELETE", URLAPI, handler, jsonObject, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }, null);
    }

    /**
     * Replaces the contents of items with the rows from the local tax-code table and redraws. It
     * runs once at startup and again after each successful synchronization.
     */
    public void list() {
        items.clear();
        items.addAll(MyApplication.getInstance().getDatabase().tvaCodeHelper.get());
        adapter.notifyDataSetChanged();
    }

    /**
     * Abstract so that the activity supplies onEdit and onRemove for the row buttons; row data is
     * read from the enclosing activity's items.
     */
    private abstract class TvaCodeAdapter extends RecyclerView.Adapter<TvaCodeAdapter.ViewHolder> {

        @NonNull
        @Override
        public TvaCodeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_datas_2_lines_2_buttons, parent, false);
            return new ViewHolder(parent.getContext(), view);
        }

        @Override
        public void onBindViewHolder(@NonNull TvaCodeAdapter.ViewHolder holder, int position) {
            holder.textView.setText(items.get(position).getName());
            // The subtitle names the first tax only when that tax takes 100 percent of the
            // grouping. Visibility is set on both branches because recycled holders keep whatever
            // state the previous row left.
            if(items.get(position).getPercentTva1() == 100) {
                holder.textView2.setVisibility(View.VISIBLE);
                holder.textView2.setText(items.get(position).getTva1().getName());
            } else
                holder.textView2.setVisibility(View.GONE);

            if(holder.editLog != null) {
                holder.editLog.setOnClickListener(v -> {
                    // The lambda captures the position at bind time and looks the grouping up in
                    // items when clicked, so it relies on list() notifying after every refill.
                    onEdit(items.get(position));
                });
            }

            if(holder.deleteLog != null) {
                holder.deleteLog.setOnClickListener(v -> {
                    onRemove(items.get(position));
                });
            }
        }

        public abstract void onEdit(TaxGrouping tva);

        public abstract void onRemove(TaxGrouping tva);

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public TextView textView2;
            public ImageView imageView;
            public MaterialButton editLog;
            public MaterialButton deleteLog;

            public ViewHolder(Context context, View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.adapter_datas_title);
                textView2 = itemView.findViewById(R.id.adapter_datas_subtitle);
                imageView = itemView.findViewById(R.id.imageView1);
                // The icon is the same for every row, so it is set once per holder rather than on
                // each bind.
                imageView.setImageResource(R.drawable.ic_list_tva_code);
                editLog = itemView.findViewById(R.id.editLog);
                deleteLog = itemView.findViewById(R.id.deleteLog);

            }
        }
    }
}
