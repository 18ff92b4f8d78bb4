/*
 * Lists the client attributes kept in the local database as a grid of cards, and lets the user
 * add, edit or delete them. onCreate builds the adapter over one shared list and fills that list
 * from the database. It then creates the progress dialog and the handler, which the delete and
 * sync actions use; those actions run only after a user tap. Delete and sync requests report to
 * handlerDelete, whose onDeleted and onAdded callbacks update the local database, reload the
 * shared list from it and refresh the adapter. Additions and edits come back through dialog
 * callbacks that only touch the in-memory list.
 */
package com.evvador.activities.datas;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.clients.ClientAttributes;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.ItemClientAttributesDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemClientAttributes extends MyAppCompatActivity {

    /**
     * The activity itself, kept so the anonymous dialog, adapter and handler classes can reach it,
     * since inside them this means the inner object.
     */
    private Context ctx;
    private ProgressDialog      progressDialog;
    /**
     * The adapter holds this same instance by reference, so rows are refreshed by changing this
     * list and then notifying the adapter, never by assigning a new list.
     */
    private List<ClientAttributes> clientAttributes;
    private ListClientAttributeAdapter listClientAttributeAdapter;
    /**
     * Main-looper handler that receives the replies to both the DELETE request and the GET sync
     * request sent from this screen.
     */
    private Handler handlerDelete;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ctx = this;
        setContentView(R.layout.fragment_item_detail_v7);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar may be absent; when it is present, the home arrow is shown and handled as
        // finish() in onOptionsItemSelected.
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        FloatingActionButton addBtn = findViewById(R.id.btnItemAdd);
        // The dialog has sent the new attribute and stored the back end's copy in the local
        // database before onValidate, so here it is only appended to the shown list.
        addBtn.setOnClickListener(view -> new ItemClientAttributesDialog(ctx, null) {
            @Override
            public void onValidate(ClientAttributes clientAttributes) {
                ItemClientAttributes.this.clientAttributes.add(clientAttributes);
                listClientAttributeAdapter.notifyDataSetChanged();
            }
        }.show());

        RecyclerView recyclerView = findViewById(android.R.id.list);
        clientAttributes = new ArrayList<>();
        // The adapter's two abstract callbacks are supplied here, so the adapter itself opens no
        // dialogs and sends no requests.
        listClientAttributeAdapter = new ListClientAttributeAdapter(clientAttributes) {
            @Override
            public void onEdit(ClientAttributes clientAttributes) {
                // The dialog gets the existing object, and onValidate only redraws, so the row
                // shows new values only if the dialog changed that same instance in the list.
                new ItemClientAttributesDialog(ctx, clientAttributes) {
                    @Override
                    public void onValidate(ClientAttributes clientAttributes) {
                        listClientAttributeAdapter.notifyDataSetChanged();
                    }
                }.show();
            }

            @Override
            public void onRemove(ClientAttributes clientAttributes2) {
                // Deletion waits for confirmation; cancelling does nothing.
                new ConfirmDialog(R.string.valid, R.string.back, ctx.getString(R.string.delete), ctx.getString(R.string.confirm_delete), ctx) {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onValid() {
                        progressDialog.show();
                        // The attribute's JSON is sent as the request body, and the list is left
                        // unchanged until onDeleted handles the reply.
                        Synchronization.operateNewAPI(ctx, "DELETE", "/client_attributes", handlerDelete, clientAttributes2.toJSON(), null);
                    }
                }.show();
            }
        };
        // The column count comes from the grid size preference, so the number of cards per row
        // follows that setting.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, GridSizeSettings.getTPEColumns(this));
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(listClientAttributeAdapter);

        // First fill from the local database, with no network call; the adapter is already
        // attached, so the notify redraws it.
        clientAttributes.addAll(MyApplication.getInstance().getDatabase().clientAttributesHelper.getAll());
        listClientAttributeAdapter.notifyDataSetChanged();

        // Created after the adapter callbacks are defined but before any of them can fire, since
        // they run only on taps.
        progressDialog = new ProgressDialog(ctx, getString(R.string.please_wait));
        handlerDelete = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {
            @Override
            public void onDeleted(JSONObject object) {
                progressDialog.dismiss();
                try {
                    // The deleted id is read from the reply's "args" object and removed locally,
                    // then the whole list is reloaded from the database instead of dropping one
                    // row by position. On a JSONException neither the database nor the list
                    // changes, but the progress dialog has already been dismissed.
                    JSONObject args = object.getJSONObject("args");
                    MyApplication.getInstance().getDatabase().clientAttributesHelper.removeId(args.getLong("id"));
                    clientAttributes.clear();
                    clientAttributes.addAll(MyApplication.getInstance().getDatabase().clientAttributesHelper.getAll());
                    listClientAttributeAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdded(JSONObject object) {
                progressDialog.dismiss();
                try {
                    // The reply's "list" array is inserted into the database, followed by the same
                    // clear-and-reload as onDeleted.
                    MyApplication.getInstance().getDatabase().clientAttributesHelper.insert(object.getJSONArray("list"));
                    clientAttributes.clear();
                    clientAttributes.addAll(MyApplication.getInstance().getDatabase().clientAttributesHelper.getAll());
                    listClientAttributeAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Sync, error and message callbacks do nothing on this screen.
            @Override
            public void onSynchronized(JSONObject object) {

            }
            @Override
            public void onAddError(JSONObject object) {

            }

            @Override
            public void onSynchronizeError(JSONObject object) {

            }

            @Override
            public void onShowMessage(int i) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createResponsiveOptionsMenu(menu, R.menu.menu_sync);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_synchronize:
                progressDialog.show();
                // The sync request reuses handlerDelete with an empty JSON body, so its reply goes
                // to the same callbacks as a delete.
                Synchronization.operateNewAPI(ctx, "GET", "/client_attributes", handlerDelete, new JSONObject(), null);
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Inner, non-static class, so it can use the activity's ctx and getResources. It does not copy
     * the list it is given, so the activity's changes to that list show once notify is called.
     */
    public abstract class ListClientAttributeAdapter extends RecyclerView.Adapter<ListClientAttributeAdapter.ViewHolder> {

        private final List<ClientAttributes> list;

        public abstract void onRemove(ClientAttributes clientAttributes);

        public abstract void onEdit(ClientAttributes clientAttributes);


        public ListClientAttributeAdapter(List<ClientAttributes> list) {
            this.list = list;
        }

        /**
         * Caches a row's views; the icon and its tint are set once per holder because they are the
         * same for every row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public TextView textView2;
            public ImageView imageView;
            public MaterialButton editLog;
            public MaterialButton deleteLog;

            public ViewHolder(View v, Context ctx) {
                super(v);
                textView = v.findViewById(R.id.adapter_datas_title);
                textView2 = v.findViewById(R.id.adapter_datas_subtitle);
                imageView = v.findViewById(R.id.imageView1);
                imageView.setImageDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_action_attributes_white));
                // SRC_ATOP tints the icon with the container colour while keeping its shape.
                imageView.setColorFilter(ctx.getResources().getColor(R.color.colorOnPrimaryContainer), PorterDuff.Mode.SRC_ATOP);


                editLog = v.findViewById(R.id.editLog);

                deleteLog = v.findViewById(R.id.deleteLog);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_datas_2_lines_2_buttons, parent, false);

            return new ViewHolder(v, ctx);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.textView.setText(list.get(holder.getAdapterPosition()).getName());
            List<ClientAttributes.ClientAttributesValues> clientAttributesValues = list.get(holder.getAdapterPosition()).getValues();
            // Each value is followed by ", " and the text is uppercased; for values "red" and
            // "blue" the subtitle reads "RED, BLUE, ". An attribute with no values shows the
            // uppercased "free" string instead.
            if (!clientAttributesValues.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                for (ClientAttributes.ClientAttributesValues clientAttributesValue : clientAttributesValues) {
                    builder.append(clientAttributesValue.getValue()).append(", ");
                }
                holder.textView2.setText(builder.toString().toUpperCase());
            } else {
                holder.textView2.setText(getResources().getString(R.string.client_attribute_free).toUpperCase());
            }


            // The listeners read the adapter position at click time, so they act on the row's
            // current item even after the list has shifted. The null checks let layouts that lack
            // these buttons still bind.
            if (holder.editLog != null)
                holder.editLog.setOnClickListener(view -> onEdit(list.get(holder.getAdapterPosition())));


            if (holder.deleteLog != null)
                holder.deleteLog.setOnClickListener(view -> onRemove(list.get(holder.getAdapterPosition())));

            // The row view carries its item as its tag.
            holder.itemView.setTag(list.get(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

}
