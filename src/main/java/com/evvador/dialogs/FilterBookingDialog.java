/*
 * Lists the booking services held in a JSONArray, each with a switch, and pushes their enabled
 * state to the server. The switches rewrite the "archive" value of the same JSONArray objects the
 * dialog later sends, so no separate state is kept. The positive button shows a progress dialog
 * and runs setBookingServices off the main thread through Observable.fromCallable; a non-null
 * result closes the dialog and calls onValid, while an error only logs and leaves the dialog open
 * for another try.
 */
package com.evvador.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FilterBookingDialog extends MyDialog {

    private AppCompatActivity ctx;
    private JSONArray list;
    public static final String TAG = "FilterBookingDialog";

    private ProgressDialog progressDialog;

    protected FilterBookingDialog(AppCompatActivity ctx, JSONArray list) {
        super(ctx, View.inflate(ctx, R.layout.dialog_booking_filter, null));

        this.ctx = ctx;
        this.list = list;

        RecyclerView listViewFilter = getView().findViewById(R.id.listViewOrderLevels);
        LinearLayoutManager llm = new LinearLayoutManager(ctx, RecyclerView.VERTICAL, false);
        listViewFilter.setLayoutManager(llm);
        listViewFilter.setHasFixedSize(true);
        listViewFilter.setAdapter(new OrderLevelFilterDialogAdapter(list, ctx));


        setPositiveListener(view -> {

            progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
            progressDialog.show();

            // The first callback receives setBookingServices' return value; the second receives
            // any throwable it raised. Both dismiss the progress dialog first so it never stays on
            // screen.
            Observable.Companion.fromCallable(this::setBookingServices, (result) -> {
                progressDialog.dismiss();

                if(result != null) {
                    dismiss();
                    onValid();
                }
                return null;
            }, e -> {
                progressDialog.dismiss();
                Debug.e(TAG,"throwable "+e.getMessage());
                return null;
            });
        });

        setNegativeListener(view -> {
            dismiss();
        });

    }

    /**
     * Sends one POST per service, whether or not its switch was touched, carrying its id and
     * current archive value, and returns the last response. An empty list returns the initial
     * empty object, which is non-null, so the dialog still closes. A JSONException on one entry is
     * logged and the loop goes on, keeping the previous response.
     */
    private JSONObject setBookingServices() {
        MyHttpConnection myHttpConnection = new MyHttpConnection(ctx);
        JSONObject response = new JSONObject();
        for(int i=0; i < list.length(); i++) {

            try {
                JSONObject params = new JSONObject();

                params.put("id", list.getJSONObject(i).getLong("id"));
                params.put("archive", list.getJSONObject(i).getInt("archive"));

                response = myHttpConnection.apiFulleApps(ctx, "POST", "/booking_settings/services/"+list.getJSONObject(i).getLong("id"), params);
                Debug.d(TAG, "response "+response);
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException "+e.getMessage());
            }

        }

        return response;
    }


    public static class OrderLevelFilterDialogAdapter extends RecyclerView.Adapter<OrderLevelFilterDialogAdapter.OrderLevelFilterViewHolder>  {


        private AppCompatActivity ctx;
        private JSONArray list;

        static class OrderLevelFilterViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;
            private SwitchMaterial checkBox;
            private TextView errorOperation;

            OrderLevelFilterViewHolder(View v) {
                super(v);
                checkBox = v.findViewById(R.id.checkBoxOperation);
                textView = v.findViewById(R.id.nameOperation);
                errorOperation = v.findViewById(R.id.errorOperation);
            }


        }

        OrderLevelFilterDialogAdapter(JSONArray list, AppCompatActivity ctx) {
            this.list = list;
            this.ctx = ctx;
        }

        @NonNull
        @Override
        public OrderLevelFilterDialogAdapter.OrderLevelFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dialog_filter_tracing_adapter, parent, false);
            return new OrderLevelFilterViewHolder(v);
        }

        @Override
        public void onBindViewHolder(OrderLevelFilterDialogAdapter.OrderLevelFilterViewHolder holder, int pos) {



            try {

                // The position is read from the holder at bind time and again inside the listener,
                // so a click acts on the row the holder shows when clicked.
                holder.textView.setText(list.getJSONObject(holder.getAdapterPosition()).getString("name").toUpperCase());
                holder.errorOperation.setVisibility(list.getJSONObject(holder.getAdapterPosition()).getInt("archive") == 0 ? View.GONE : View.VISIBLE);
                holder.errorOperation.setText(ctx.getString(R.string.service_disable));
                // The old listener is removed before setChecked, otherwise restoring a recycled
                // row's state would fire it and flip that service's archive value.
                holder.checkBox.setOnCheckedChangeListener(null);
                // An archive value of 0 means enabled: the switch is on and the disabled label is
                // hidden; any other value shows the label.
                holder.checkBox.setChecked(list.getJSONObject(holder.getAdapterPosition()).getInt("archive") == 0);
                holder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                    try {
                        // Flips archive between 0 and 1 inside the shared JSONArray, so
                        // setBookingServices sends the new value.
                        list.getJSONObject(holder.getAdapterPosition()).put("archive", list.getJSONObject(holder.getAdapterPosition()).getInt("archive") == 0 ? 1 : 0);

                        holder.checkBox.setChecked(list.getJSONObject(holder.getAdapterPosition()).getInt("archive") == 0);
                        holder.errorOperation.setVisibility(list.getJSONObject(holder.getAdapterPosition()).getInt("archive") == 0 ? View.GONE : View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public int getItemCount() {
            return list.length();
        }
    }


    abstract public void onValid();



}
