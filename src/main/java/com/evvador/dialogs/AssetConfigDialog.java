/*
 * Lets the user set the asset settings (a privacy level, an expiration in days, and which payment
 * means apply) and saves them on the server, then in the local database. The payment means offered
 * depend on the country. Any already stored in assetSettingHelper start checked. The positive
 * button builds a JSON body and sends it as an "ADD" to "/assets/settings". The result comes back
 * through the main-looper handler: on success the returned "object" is stored locally, onValid
 * runs and the dialog closes; on error an alert shows and the dialog stays open. Subclasses supply
 * onValid.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AssetConfigDialog extends MyDialog {
    public static final String TAG = "AssetConfigDialog";
    private Activity activity;
    private RecyclerView listView;
    private EditText editText;
    private Spinner spinner;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shared by the constructor, the row adapter and the positive listener; each item's selected
     * flag is the only record of the user's choice.
     */
    private ArrayList<PaymentMean> paymentMeans;
    /**
     * Shown just before the request is sent; only onAdded and onAddError dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so the callbacks below can touch views and dialogs.
     */
    private android.os.Handler handler;

    public AssetConfigDialog(Activity activity) {
        super(activity, View.inflate(activity, R.layout.asset_config_dialog, null));
        paymentMeans = new ArrayList<>();
        listView = getView().findViewById(R.id.listView);
        editText = getView().findViewById(R.id.editText);
        spinner = getView().findViewById(R.id.spinner);
        // France and DOM-TOM get six payment means, Nouvelle-Calédonie gets one, and any other
        // country gets none, which leaves the list empty and sends an empty payment_means array.
        if (Country.Companion.isFranceAndDomTom()) {
            paymentMeans.add(MovementConstant.getTicketRestaurant(activity));
            paymentMeans.add(MovementConstant.getChequeDejeuner(activity));
            paymentMeans.add(MovementConstant.getChequeVacances(activity));
            paymentMeans.add(MovementConstant.getChequeTable(activity));
            paymentMeans.add(MovementConstant.getPassRestaurant(activity));
            paymentMeans.add(MovementConstant.getChequeInterflora(activity));
        } else if (Country.Companion.isNouvelleCaledonie()) {
            paymentMeans.add(MovementConstant.getCarteDejeunerCaledonien(activity));
        }

        progressDialog = new ProgressDialog(activity, activity.getString(R.string.is_handling));
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(activity, null) {
            @Override
            public void onAdded(JSONObject object) {
                Debug.d(TAG, "onAdded " + object.toString());
                progressDialog.dismiss();
                try {
                    // Storing the server's copy means the next opening reads the saved payment
                    // means, expiration and privacy from assetSettingHelper. If "object" is
                    // missing, the error is only logged and the dialog still validates and closes.
                    MyApplication.getInstance().getDatabase().assetSettingHelper.insert(object.getJSONObject("object"));
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException", e);
                }
                // onValid runs before dismiss, while the dialog is still showing.
                AssetConfigDialog.this.onValid();
                dismiss();
            }


            @Override
            public void onAddError(JSONObject object) {
                Debug.d(TAG, "onAddError " + object.toString());
                progressDialog.dismiss();
                try {
                    // Falls back to the generic retry text when the error response has no
                    // "message" string.
                    AlertView.showAlert(activity.getString(R.string.error), object.getString("message"), activity, null);
                } catch (JSONException ignored) {
                    AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_retry), activity, null);
                }
            }

            @Override
            public void onDeleted(JSONObject object) {
            }

            @Override
            public void onShowMessage(int i) {
            }

            @Override
            public void onSynchronizeError(JSONObject object) {
            }

            @Override
            public void onSynchronized(JSONObject object) {
            }
        });
        //set selected payment mean
        ArrayList<Long> selectedPaymentMeans = MyApplication.getInstance().getDatabase().assetSettingHelper.getPaymentMeans();
        // Matches by id. Stored ids that are not offered in the current country are ignored.
        for (int i = 0; i < paymentMeans.size(); i++) {
            if (selectedPaymentMeans.contains(paymentMeans.get(i).getId()))
                paymentMeans.get(i).selected = true;
        }

        // The row count only changes with paymentMeans, which is fixed once built.
        listView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(activity);
        listView.setLayoutManager(mLayoutManager);

        // specify an adapter
        MyAdapter mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);

        // The spinner position is the privacy value itself: the index into R.array.AssetPrivacy is
        // read from storage and sent back unchanged.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, activity.getResources().getStringArray(R.array.AssetPrivacy));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        editText.setText(String.valueOf(MyApplication.getInstance().getDatabase().assetSettingHelper.getExpirationDays()));
        // The stored privacy must be a valid index into the AssetPrivacy array.
        spinner.setSelection(MyApplication.getInstance().getDatabase().assetSettingHelper.getPrivacy());

        setNegativeListener(view -> dismiss());
        setPositiveListener(view -> {
            try {
                JSONObject data = new JSONObject();
                data.put("privacy", spinner.getSelectedItemPosition());
                try {
                    // Empty text, non-digits, or a number beyond int range (for example
                    // "99999999999") fall back to 30. A parsable negative such as "-5" is sent as
                    // -5.
                    data.put("expiration", Integer.valueOf(editText.getText().toString()));
                } catch (NumberFormatException e) {
                    //default days
                    data.put("expiration", 30);
                }
                // Only the ids of checked rows are sent, in list order; an empty array is sent
                // when none are checked.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < paymentMeans.size(); i++) {
                    if (paymentMeans.get(i).selected)
                        jsonArray.put(paymentMeans.get(i).getId());
                }
                data.put("payment_means", jsonArray);
                progressDialog.show();
                // Asynchronous; the dialog stays open until the handler reports success.
                Synchronization.operateNewAPI(activity, "ADD", "/assets/settings", handler, data, null);
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
        });

        // Keeps the soft keyboard closed when the dialog opens, even though it contains an
        // EditText.
        this.get().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public abstract void onValid();

    @Override
    public void show() {
        super.show();
    }

    /**
     * Renders paymentMeans as checkable rows and flips their selected flags in place, so the
     * positive listener sees the changes without any copying.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            public CheckedTextView mTextView;

            public ViewHolder(CheckedTextView view) {
                super(view);
                mTextView = view;
            }
        }

        public MyAdapter() {
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            CheckedTextView v = (CheckedTextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            holder.mTextView.setText(paymentMeans.get(position).getName());
            // Drops the listener left from the holder's previous binding before the check state is
            // set for the new row.
            holder.mTextView.setOnClickListener(null);
            holder.mTextView.setChecked(paymentMeans.get(position).selected);
            holder.mTextView.setOnClickListener(view -> {
                // Reads the holder's position at click time, not the bound position, so a recycled
                // holder toggles the item it shows now.
                paymentMeans.get(holder.getAdapterPosition()).selected = !paymentMeans.get(holder.getAdapterPosition()).selected;
                holder.mTextView.setChecked(paymentMeans.get(holder.getAdapterPosition()).selected);
            });
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return paymentMeans.size();
        }
    }
}
