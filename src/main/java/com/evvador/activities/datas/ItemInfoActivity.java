/*
 * Shows the locally stored point of sale through data binding and lets the user edit and send it,
 * including its closing month and a variable set of invoicing-term fields. list() loads the stored
 * record, binds it and builds one text field per invoicing term, tagging each field with that
 * term's JSON object. update() checks the required fields, copies the field texts back into those
 * objects and sends the record in an UPDATE request. The handler chains the next steps: an added
 * reply starts synchronize(), and a synchronized reply stores the result and calls list() again,
 * so the form is rebuilt from saved data.
 */
package com.evvador.activities.datas;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.databinding.ActivityMyDatasInformationsBinding;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.http.Synchronization;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemInfoActivity extends MyAppCompatActivity {

    /**
     * Tag for the Debug log calls.
     */
    private final static String TAG = "ItemInfoActivity";
    /**
     * The record bound to the layout; list() replaces it, and valid() and update() read and change
     * it in place.
     */
    private PointOfSale infos;

    protected ProgressDialog progressDialog;

    private Activity ctx;
    private Handler handler;

    private Spinner spinnerCloseMonth;
    private CheckBox onlineOrderCheckBox;

    private LinearLayout invoicingTermsLayout, invoicingTermsLayoutForm;
    private FloatingActionButton validBtn;

    // Termes de facturation
    private ArrayList<TextInputLayout> invoiceTermsTransmitter;

    private ActivityMyDatasInformationsBinding binding;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_datas_informations);
        ctx = this;
        invoiceTermsTransmitter = new ArrayList<>();
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        validBtn = findViewById(R.id.validBtn);
        spinnerCloseMonth = findViewById(R.id.spinnerCloseMonth);
        onlineOrderCheckBox = findViewById(R.id.onlineOrderCheckBox);
        invoicingTermsLayout = findViewById(R.id.InvoicingTermsLayout);
        invoicingTermsLayoutForm = findViewById(R.id.InvoicingTermsLayoutForm);

        progressDialog = new ProgressDialog(ctx, null);

        final MerchantAccount account = MerchantAccount.Companion.getInstance();

        // Without the online-order option the checkbox stays visible but is unchecked and
        // disabled.
        if (account.hasOption("ONLINE_ORDER_GESTION")) {
            onlineOrderCheckBox.setVisibility(View.VISIBLE);
            onlineOrderCheckBox.setEnabled(true);
        } else {
            onlineOrderCheckBox.setVisibility(View.VISIBLE);
            onlineOrderCheckBox.setChecked(false);
            onlineOrderCheckBox.setEnabled(false);
        }

        // Spinner position p stands for month p + 1: list() selects closeMonth - 1 and valid()
        // stores position + 1, so month 3 maps to position 2 and back.
        spinnerCloseMonth.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.Months)));

        validBtn.setOnClickListener(b -> update());

        // Shared by the update and sync requests; success and error callbacks dismiss the progress
        // dialog, except onAdded, which keeps it for the sync that follows.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {
            @Override
            public void onDeleted(JSONObject object) {

            }

            @Override
            public void onAdded(JSONObject object) {
                Debug.d(TAG, object.toString());
                // After a successful update, a fresh sync brings the local copy in line with the
                // back end's reply.
                synchronize();
            }

            @Override
            public void onSynchronized(JSONObject object) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Debug.d(TAG, object.toString());
                // The reply is stored through pointOfSaleHelper and MyApplication.setINFORMATIONS
                // is called, and only then does list() reload infos from
                // MyApplication.getPointOfSaleInfos.
                MyApplication.getInstance().getDatabase().pointOfSaleHelper.insert(object);
                Toast.makeText(ctx.getApplicationContext(), getString(R.string.successful_synchronization), Toast.LENGTH_LONG).show();
                MyApplication.setINFORMATIONS();
                list();
            }

            @Override
            public void onSynchronizeError(JSONObject object) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_synchronize), ctx, null);
            }

            @Override
            public void onAddError(JSONObject object) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    // The reply's "message" is turned into readable text; if the reply has no
                    // "message", a generic retry error is shown instead.
                    AlertView.showAlert(getString(R.string.error), MyHttpConnectionError.getErrorPointOfSaleAPI(ctx, object.getString("message")), ctx, null);
                } catch (JSONException e) {
                    AlertView.showAlert(ctx.getString(R.string.error), getString(R.string.error_retry), ctx, null);
                }
            }

            @Override
            public void onShowMessage(int i) {

            }
        });

        // Keeps the soft keyboard hidden when the form opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        list();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_synchronize:
                synchronize();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Shows the progress dialog titled for synchronization; the reply reaches onSynchronized or
     * onSynchronizeError.
     */
    private void synchronize() {
        progressDialog.setTitle(getString(R.string.synchronization_in_progress));
        progressDialog.show();
        Synchronization.synchronize("points_of_sale", "/points_of_sale", ctx, handler);
    }


    private boolean valid() {
        infos.setCloseMonth(spinnerCloseMonth.getSelectedItemPosition() + 1);
        if (infos.getName().isEmpty()) {
            new MyAlertDialog(R.string.error_invalid_entry, getString(R.string.denomination), ctx, null).show();
            return false;
        }
        if (infos.getAddress().isEmpty()) {
            new MyAlertDialog(R.string.error_invalid_entry, getString(R.string.address), ctx, null).show();
            return false;
        }
        if (infos.getPostalCode().isEmpty()) {
            new MyAlertDialog(R.string.error_invalid_entry, getString(R.string.postal_code), ctx, null).show();
            return false;
        }
        if (infos.getCity().isEmpty()) {
            new MyAlertDialog(R.string.error_invalid_entry, getString(R.string.city), ctx, null).show();
            return false;
        }
        if (!infos.getWebsite().isEmpty() && !URLUtil.isValidUrl(infos.getWebsite())) {
            new MyAlertDialog(R.string.error_invalid_entry, getString(R.string.website), ctx, null).show();
            return false;
        }

        return true;
    }

    /**
     * Each field's tag is its term's JsonObject; its "value" is overwritten with the field text,
     * and the objects are collected into a new array set on infos before sending. Any exception in
     * this block closes the progress dialog without a message.
     */
    private void update() {
        if (!valid()) return;
        progressDialog.setTitle(getString(R.string.is_editing));
        progressDialog.show();

        try {
            JsonArray invoicingJsonArray = new JsonArray();
            for (TextInputLayout textInputLayout : invoiceTermsTransmitter) {
                JsonObject jsonInfos = (JsonObject) textInputLayout.getTag();
                jsonInfos.addProperty("value", textInputLayout.getEditText().getText().toString());
                invoicingJsonArray.add(jsonInfos);
            }

            infos.setInvoicingTerms(invoicingJsonArray);

            Synchronization.operateNewAPI(ctx, "UPDATE", "/points_of_sale", handler, infos.toJSON(), null);
        } catch (Exception e) {
            progressDialog.dismiss();
        }
    }

    /**
     * Old fields and their list entries are cleared before rebuilding, so repeated calls after
     * each sync do not add duplicate fields. The subtitle is the stored device name, or empty when
     * none is saved.
     */
    protected void list() {
        infos = MyApplication.getPointOfSaleInfos();
        binding.setPointOfSale(infos);
        getSupportActionBar().setTitle(R.string.my_point_of_sale);
        getSupportActionBar().setSubtitle(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.DEVICE_NAME, ""));
        Debug.d(TAG, infos.getInvoicingTerms().toString());

        if (infos.getInvoicingTerms().size() > 0) {
            invoicingTermsLayout.setVisibility(View.VISIBLE);
            invoicingTermsLayoutForm.removeAllViews();
            invoiceTermsTransmitter.clear();
            try {
                for (int i = 0; i < infos.getInvoicingTerms().size(); i++) {
                    TextInputLayout textInputLayout = newEditText(infos.getInvoicingTerms().get(i).getAsJsonObject());
                    invoicingTermsLayoutForm.addView(textInputLayout);
                    invoiceTermsTransmitter.add(textInputLayout);
                }
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException = " + e.getMessage());
            }
        } else {
            // With no invoicing terms the section is hidden, and the field list is emptied.
            invoicingTermsLayout.setVisibility(View.GONE);
            invoiceTermsTransmitter.clear();
        }

        if (infos != null) {
            spinnerCloseMonth.setSelection(infos.getCloseMonth() - 1);
        }
    }

    /**
     * Builds one full-width field whose text is the term's "value" and whose hint is its "name";
     * the term object itself becomes the tag, which update() reads back.
     */
    private TextInputLayout newEditText(JsonObject properties) throws JSONException {
        TextInputEditText editText = new TextInputEditText(ctx);
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        TextInputLayout textInputLayout = new TextInputLayout(ctx);
        LinearLayout.LayoutParams textInputLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        editText.setText(properties.get("value").getAsString());
        textInputLayout.setLayoutParams(textInputLayoutParams);
        textInputLayout.addView(editText, editTextLayoutParams);
        textInputLayout.setHint(properties.get("name").getAsString());
        textInputLayout.setTag(properties);
        return textInputLayout;
    }
}
