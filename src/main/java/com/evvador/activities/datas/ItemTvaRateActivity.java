/*
 * Lists the tax rates stored in the local database and lets the user change a rate's name and
 * percentage, sending the change to "/taxes". Rates cannot be created or deleted here: the add
 * button and each row's delete button are hidden. Rows and edit buttons open a TvaRateDialog,
 * whose confirm button calls update. A main-looper Handler wrapping EditDataHandler receives
 * results: an add-type success triggers synchronize, and a finished synchronization shows a toast
 * and reloads the list. The toolbar's sync item also calls synchronize.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.Tax;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemTvaRateActivity extends MyAppCompatActivity {
    protected RecyclerView list;
    /**
     * Rows shown by the adapter; the row-click listener indexes into it by position, so it must
     * match the last notified contents.
     */
    protected List<Tax> items =new ArrayList<>();
    protected ProgressDialog progressDialog;
    protected TwoLineAdapter adapter;
    protected Handler handler;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_item_detail_v7);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title is formatted with the country's tax name, read from the point-of-sale
            // data, and the dialog title uses it too.
            getSupportActionBar().setTitle(getString(R.string.tva_rates, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName()));

        adapter = new TwoLineAdapter() {
            @Override
            public void onEdit(Tax tva) {
                TvaRateDialog tvaRateDialog = new TvaRateDialog(tva);
                tvaRateDialog.show();
            }

            // The adapter never calls this, since onBindViewHolder only wires the edit button and
            // the delete button is hidden.
            @Override
            public void onRemove(Tax tva) {

            }
        };
        this.progressDialog = new ProgressDialog(this, null);


        list = findViewById(android.R.id.list);

        // Hidden because rates can be edited here but not added.
        findViewById(R.id.btnItemAdd).setVisibility(View.GONE);

        // A row click opens the same dialog as that row's edit button.
        ItemClickSupport.addTo(list).setOnItemClickListener((recyclerView1, position, v) -> {
            TvaRateDialog tvaRateDialog = new TvaRateDialog(items.get(position));
            tvaRateDialog.show();
        });

        GridLayoutManager mLayoutManager = new GridLayoutManager(this, GridSizeSettings.getTPEColumns(this));
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        list.setLayoutManager(mLayoutManager);
        list.setAdapter(adapter);
        this.list();

        // Bound to the main looper so the callbacks can update dialogs, toasts and the adapter on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(ItemTvaRateActivity.this, progressDialog) {
            @Override
            public void onAdded(JSONObject response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                // Rather than patching items from the response, a full resync of the rates is run,
                // and onSynchronized then reloads the list.
                synchronize();
            }

            @Override
            public void onDeleted(JSONObject response) {

            }

            @Override
            public void onSynchronized(JSONObject response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.successful_synchronization), Toast.LENGTH_SHORT).show();
                list();
            }

            @Override
            public void onSynchronizeError(JSONObject errorObject) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                AlertView.showAlert(getString(R.string.error), getString(R.string.error_synchronize), ItemTvaRateActivity.this, null);
            }

            @Override
            public void onAddError(JSONObject errorObject) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    // Uses the server's "message" text if present; without it, getString throws
                    // and the generic retry message is shown.
                    AlertView.showAlert(getString(R.string.error), errorObject.getString("message"), ItemTvaRateActivity.this, null);
                } catch (JSONException e) {
                    AlertView.showAlert(getString(R.string.error), getString(R.string.error_retry), ItemTvaRateActivity.this, null);
                }
            }

            @Override
            public void onShowMessage(int messageDisplayedId) {

            }
        });


    }

    public void synchronize() {
        progressDialog.show();
        progressDialog.setTitle(getString(R.string.synchronization_in_progress));
        // "tvarates" names the local data set being refreshed and "/taxes" is the server path it
        // comes from; results arrive through handler.
        Synchronization.synchronize("tvarates", "/taxes", ItemTvaRateActivity.this, handler);
    }


    public void update(Tax tva) {
        // Rejects the rate before any request, naming the country's tax in the alert.
        if(!tva.isValid()) {
            AlertView.showAlert(getString(R.string.error), getString(R.string.error_invalid_rate, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName()), this, null);
            return;
        }
        progressDialog.setTitle(getString(R.string.is_editing));
        progressDialog.show();
        try {
            // The request body is the rate's own JSON form; any exception while building or
            // sending it is only logged.
            Synchronization.operateNewAPI(ItemTvaRateActivity.this, "UPDATE", "/taxes", handler, tva.toJSON(), null);
        } catch (Exception ex) {
            Debug.d(TAG, "Exception "+ex.getMessage());
        }
    }


    /**
     * Replaces the contents of items with the locally stored rates and redraws the grid.
     */
    public void list() {
        items.clear();
        items.addAll(MyApplication.getInstance().getDatabase().tvaRateHelper.get());
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Builds the toolbar from the sync menu resource.
        createResponsiveOptionsMenu(menu, R.menu.menu_sync);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.menu_synchronize) {
            synchronize();
        }

        return super.onOptionsItemSelected(item);
    }


    private abstract class TwoLineAdapter extends RecyclerView.Adapter<TwoLineAdapter.ViewHolder> {

        @NonNull
        @Override
        public TwoLineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_datas_2_lines_2_buttons, parent, false);
            return new TwoLineAdapter.ViewHolder(parent.getContext(), view);
        }

        @Override
        public void onBindViewHolder(@NonNull TwoLineAdapter.ViewHolder holder, int position) {
            String text = items.get(position).getName();
            // The subtitle is the stored percentage followed by a percent sign.
            String secondText = items.get(position).getPercent()+"%";
            holder.textView.setText(text);
            holder.textView2.setText(secondText);

            if(holder.editLog != null) {
                holder.editLog.setOnClickListener(v -> {
                    onEdit(items.get(position));
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public abstract void onEdit(Tax tva);

        public abstract void onRemove(Tax tva);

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
                imageView.setImageResource(R.drawable.ic_action_chart);
                // Tints the chart icon with the on-primary-container theme colour.
                imageView.setColorFilter(context.getResources().getColor(R.color.colorOnPrimaryContainer), PorterDuff.Mode.SRC_ATOP);

                editLog = itemView.findViewById(R.id.editLog);
                deleteLog = itemView.findViewById(R.id.deleteLog);
                // Hidden for every row, so rates cannot be deleted from this screen.
                deleteLog.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Edit dialog prefilled with the rate's current name and percentage; confirming builds a new
     * Tax that keeps the same id.
     */
    private class TvaRateDialog extends MyDialog {
        TvaRateDialog(Tax tva) {
            super(ItemTvaRateActivity.this, View.inflate(ItemTvaRateActivity.this, R.layout.tva_rate_dialog, null));
            setTitle(getString(R.string.tva_rates, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName()));

            EditText name = getView().findViewById(R.id.editText1);
            name.setText(tva.getName());

            EditText percent = getView().findViewById(R.id.editText2);
            percent.setText(String.valueOf(tva.getPercent()));

            setNegativeListener(v -> TvaRateDialog.super.dismiss());

            setPositiveListener(v -> {
                // The dialog closes before the input is parsed, so a parse error appears as a
                // separate alert rather than keeping the dialog open.
                TvaRateDialog.super.dismiss();
                try {
                    // The name is trimmed and uppercased in the default locale, so " reduced " is
                    // sent as "REDUCED".
                    String libelleText = name.getText().toString().trim().toUpperCase(Locale.getDefault());
                    // "5.5" parses to 5.5; an empty field or a comma decimal such as "5,5" throws
                    // NumberFormatException, which ends in the retry error below.
                    float percentF = Float.parseFloat(percent.getText().toString());
                    // update still runs the Tax validity check, so a value that parses but is out
                    // of range is rejected there.
                    update(new Tax(tva.getId(), libelleText, percentF));
                } catch (Exception e) {
                    AlertView.showError(R.string.error_retry, ItemTvaRateActivity.this);
                }
            });
        }
    }
}
