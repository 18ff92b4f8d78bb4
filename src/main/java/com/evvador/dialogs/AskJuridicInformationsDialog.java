/*
 * Collects the legal identifiers of the point of sale and, for an entity client, of the current
 * ticket's client. The hint for each identifier input comes from a country-specific label in the
 * point-of-sale database helper, and an empty label hides that input. In France and its overseas
 * territories the positive button copies the client values into the ticket's client and builds two
 * JSON bodies. It then runs SendTask, which posts the client and then the point of sale on a
 * background thread. Back on the main thread it either shows an error or dismisses the dialog and
 * calls onValid. In any other country the positive button calls onValid directly.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.Country;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.clients.Client;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskJuridicInformationsDialog extends MyDialog {

    /**
     * Ticket whose client is shown in the client label, has its identifiers overwritten by the
     * positive button and is sent as the client body.
     */
    public NoteTicket current;
    public static final String TAG = "AskJuridicInformationsDialog";
    private EditText company_identification;
    private EditText client_identification;
    private EditText client_tax_identification;
    private EditText tax_identification;
    private EditText activity_identification;
    private EditText client_postal;
    public Callable<Void> callable;
    private final TextView client;
    private final TextView point_of_sale;
    private final TextInputLayout layout_client_identification,
            layout_client_tax_identification,
            layout_company_identification,
            layout_tax_identification,
            layout_activity_identification;
    private final TextInputLayout layout_client_postal;
    public Context ctx;
    /**
     * Possible values of indexCompulsory, naming which identifier input receives focus.
     */
    public static final int COMPULSORY_COMPANY_IDENTIFICATION = 0,
    COMPULSORY_CLIENT_IDENTIFICATION = 1;
    /**
     * Starts at COMPULSORY_COMPANY_IDENTIFICATION and is read by the constructor when it chooses
     * the focused input; isValid sets it to the first identifier found missing.
     */
    public int indexCompulsory = COMPULSORY_COMPANY_IDENTIFICATION;
    private final LinearLayout point_of_sale_layout;
    /**
     * Created near the end of the constructor; the positive listener and SendTask only use it
     * later, on click and during the send.
     */
    private ProgressDialog progressDialog;

    public AskJuridicInformationsDialog(Context ctx, NoteTicket current) {
        super(ctx, View.inflate(ctx, R.layout.juridic_informations_dialog, null));

        this.ctx = ctx;
        this.current = current;

        // The three point-of-sale inputs are trimmed, while the client identifiers below are read
        // as typed.
        setPositiveListener(v -> {

            String company_identification_o = company_identification.getText().toString().trim();
            String tax_identification_o = tax_identification.getText().toString().trim();
            String activity_identification_o = activity_identification.getText().toString().trim();

            // Outside France and its overseas territories nothing is sent, and onValid runs at
            // once without dismissing the dialog.
            if(Country.isFranceAndDomTom()) {

                // With an empty point-of-sale company identifier the click does nothing: no
                // request and no message.
                if(!company_identification_o.isEmpty()) {

                    try {
                        // Shown before the requests are built; SendTask.onPostExecute closes it
                        // whatever the result.
                        progressDialog.show();

                        // Client identifiers replace the stored ones only for an entity client and
                        // only when non-empty, so clearing an input keeps the previous value.
                        if(current.getClient() != null && current.getClient().getCategory() == Client.CATEGORY_ENTITY && !client_identification.getText().toString().isEmpty()) {
                            current.getClient().setSiret(client_identification.getText().toString());
                        }

                        if(current.getClient() != null && current.getClient().getCategory() == Client.CATEGORY_ENTITY && !client_tax_identification.getText().toString().isEmpty()) {
                            current.getClient().setTva(client_tax_identification.getText().toString());
                        }

                        // Postal
                        if(!client_postal.getText().toString().isEmpty()) {
                            current.getClient().setPostalCode(client_postal.getText().toString());
                        }

                        // The client body is an UPDATE carrying the client's id, category and
                        // postal code and its three identifiers, including NAF, which this dialog
                        // has no input for, so the stored value is sent back.
                        JSONObject jsonObjectClient = new JSONObject();
                        jsonObjectClient.put("action", "UPDATE");
                        jsonObjectClient.put("id", current.getClient().getId());
                        jsonObjectClient.put("category", current.getClient().getCategory());
                        jsonObjectClient.put("postal", current.getClient().getPostalCode());
                        jsonObjectClient.put("company_identification", current.getClient().getSiret());
                        jsonObjectClient.put("activity_identification", current.getClient().getNaf());
                        jsonObjectClient.put("tax_identification", current.getClient().getTva());

                        // The point-of-sale body carries the three trimmed inputs, including any
                        // whose layout is hidden; those keep the text the constructor prefilled or
                        // stay empty.
                        JSONObject jsonObjectPointOfSale = new JSONObject();
                        jsonObjectPointOfSale.put("company_identification", company_identification_o);
                        jsonObjectPointOfSale.put("tax_identification", tax_identification_o);
                        jsonObjectPointOfSale.put("activity_identification", activity_identification_o);

                        // This call always passes a non-null client body, so SendTask's client
                        // request runs before the point-of-sale one.
                        new SendTask(jsonObjectPointOfSale, jsonObjectClient).execute();
                    } catch (JSONException e) {
                        Debug.e(TAG, "JSONException " + e.getMessage());
                    }
                }
            } else {
                onValid();
            }
        });
        setNegativeListener(view -> dismiss());

        client = findViewById(R.id.client);
        point_of_sale = findViewById(R.id.point_of_sale);

        client_identification = findViewById(R.id.client_identification);
        client_tax_identification = findViewById(R.id.client_tax_identification);
        client_postal = findViewById(R.id.client_postal);

        company_identification = findViewById(R.id.company_identification);
        tax_identification = findViewById(R.id.tax_identification);
        activity_identification = findViewById(R.id.activity_identification);

        // The point-of-sale label shows the name from the cached point-of-sale infos held by
        // MyApplication.
        point_of_sale.setText(MyApplication.getPointOfSaleInfos().getName());

            layout_client_identification = findViewById(R.id.layout_client_identification);
            layout_client_tax_identification = findViewById(R.id.layout_client_tax_identification);
            layout_company_identification = findViewById(R.id.layout_company_identification);
            layout_tax_identification = findViewById(R.id.layout_tax_identification);
            point_of_sale_layout = findViewById(R.id.point_of_sale_layout);
            layout_client_postal = findViewById(R.id.layout_client_postal);
            layout_activity_identification = findViewById(R.id.layout_activity_identification);

            // Country-specific labels for the three identifiers; each non-empty label becomes the
            // hint of its input, and an empty one hides that input.
            String country_company_identification = MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryCompanyIdentification();
            String country_tax_identification = MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxIdentification();
        String country_activity_identification = MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryActivityIdentification();

        // When the company label exists, the input is prefilled with the point of sale's current
        // SIRET so the user only has to correct it.
        if(country_company_identification.isEmpty()) {
            layout_company_identification.setVisibility(View.GONE);
        } else {
            layout_company_identification.setHint(country_company_identification);
            company_identification.setText(MyApplication.getPointOfSaleInfos().getSiret());
        }

        if(country_tax_identification.isEmpty()) {
            layout_tax_identification.setVisibility(View.GONE);
        } else {
            layout_tax_identification.setHint(country_tax_identification);
            tax_identification.setText(MyApplication.getPointOfSaleInfos().getTvaNumber());

        }


        if(country_activity_identification.isEmpty()) {
            layout_activity_identification.setVisibility(View.GONE);
        } else {
            layout_activity_identification.setHint(country_activity_identification);
            activity_identification.setText(MyApplication.getPointOfSaleInfos().getNaf());

        }

        // In France and its overseas territories the whole point-of-sale section is hidden only
        // when NAF, VAT number and SIRET are all already known. Its inputs keep their prefilled
        // values, so the send still carries them.
        if(Country.isFranceAndDomTom() && !MyApplication.getPointOfSaleInfos().getNaf().isEmpty() && !MyApplication.getPointOfSaleInfos().getTvaNumber().isEmpty() && !MyApplication.getPointOfSaleInfos().getSiret().isEmpty()) {
            point_of_sale_layout.setVisibility(View.GONE);
        }

        progressDialog = new ProgressDialog(ctx, ctx.getResources().getString(R.string.please_wait));

        // The associated_client template is filled with the client's toString().
        client.setText(String.format(ctx.getString(R.string.associated_client), current.getClient().toString()));

        // The client identifier inputs are made visible only for an entity client and only for the
        // identifiers whose country label is non-empty; for other clients the visibility is left
        // as the layout sets it.
        if(current.getClient() != null && current.getClient().getCategory() == Client.CATEGORY_ENTITY) {

            if(!country_company_identification.isEmpty()) {
                layout_client_identification.setVisibility(View.VISIBLE);
                client_identification.setText(current.getClient().getSiret());
                layout_client_identification.setHint(country_company_identification);
            } else {
                layout_client_identification.setVisibility(View.GONE);
            }


            if(!country_tax_identification.isEmpty()) {
                layout_client_tax_identification.setVisibility(View.VISIBLE);
                client_tax_identification.setText(current.getClient().getTva());
                layout_client_tax_identification.setHint(country_tax_identification);
            } else {
                layout_client_tax_identification.setVisibility(View.GONE);
            }

        }

        // Focus goes to the input named by indexCompulsory; with the default value that is the
        // point-of-sale company identifier.
        if(indexCompulsory == COMPULSORY_COMPANY_IDENTIFICATION) {
                company_identification.requestFocus();
        } else if(indexCompulsory == COMPULSORY_CLIENT_IDENTIFICATION) {
                client_identification.requestFocus();
        }

        // The client postal input is hidden in every case.
        layout_client_postal.setVisibility(View.GONE);

        get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Reports whether the required identifiers are present. In France and its overseas
     * territories, an entity client with an empty SIRET fails only when showError is true,
     * pointing indexCompulsory at the client input. Otherwise an empty point-of-sale SIRET fails,
     * pointing it at the company input. In any other country it returns true. Example: showError
     * false, an entity client without SIRET and a point of sale with one gives true.
     */
    public boolean isValid(Context ctx, boolean showError) {

        if(Country.isFranceAndDomTom()) {
            if(showError && current.getClient() != null && current.getClient().getCategory() == Client.CATEGORY_ENTITY && current.getClient().getSiret().isEmpty()) {
                indexCompulsory = COMPULSORY_CLIENT_IDENTIFICATION;
                return  false;
            } else if(MyApplication.getPointOfSaleInfos().getSiret().isEmpty()) {
                indexCompulsory = COMPULSORY_COMPANY_IDENTIFICATION;
                return false;
            }
        }

        return true;
    }

    /**
     * Called once the data is accepted: at once outside France, or after both server updates
     * return positive codes, in which case SendTask has already dismissed the dialog.
     */
    abstract public void onValid();

    /**
     * Sends the client and then the point of sale off the UI thread and reports on the main
     * thread. doInBackground returns null when either request gives no response. Otherwise it
     * returns a JSON object holding each response under client and pointOfSales, and a key is
     * absent when its step threw.
     */
    public class SendTask extends AsyncTask<JSONObject, Void, JSONObject> {
        private final Handler handlerClient;
        private JSONObject pointOfSale, client;

        public SendTask(JSONObject pointOfSale, JSONObject client) {
            this.pointOfSale = pointOfSale;
            this.client = client;

            handlerClient = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {
                @Override
                public void onSynchronized(JSONObject jsonObject) {

                }

                @Override
                public void onDeleted(JSONObject jsonObject) {
                    // not implemented
                }

                @Override
                public void onAdded(JSONObject jsonObject) {}

                @Override
                public void onSynchronizeError(JSONObject jsonObject) {

                }

                @Override
                public void onAddError(JSONObject jsonObject) {
                    Debug.e(TAG, "onAddError ");
                }

                @Override
                public void onShowMessage(int message) {
                    // not implemented
                }
            });

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... voids) {
            // One connection object serves both requests and the point-of-sale refresh that may
            // follow.
            MyHttpConnection myHttpConnection = new MyHttpConnection(ctx);

            JSONObject jsonObjectSend = new JSONObject();

            // A null response from the client request returns early, so the point of sale is not
            // sent at all.
            if(client != null) {
                try {
                    JSONObject jsonObject = myHttpConnection.apiFulleApps(ctx, "POST", "/clients", client);

                    if(jsonObject == null)
                        return null;

                    Debug.d("AskJuridicInformationsDialog", jsonObject.toString());

                    jsonObjectSend.put("client", jsonObject);
                } catch (JSONException e) {
                    Debug.e("AskJuridicInformationsDialog", "JSONException " + e.getMessage());
                } catch (NullPointerException e) {
                    Debug.e("AskJuridicInformationsDialog", "NullPointerException " + e.getMessage());
                }
            }

            try {
                // The point-of-sale body is posted to a path built from the point of sale's id.
                JSONObject jsonObject = myHttpConnection.apiFulleApps(ctx, "POST", "/points_of_sale/" + MyApplication.getPointOfSaleInfos().getId(), pointOfSale);

                if(jsonObject == null)
                    return null;

                // A positive code counts as success, and Synchronization.getAssociedPointOfSale is
                // then called with the same connection, still on the background thread.
                if(jsonObject.getInt("code") > 0)
                    Synchronization.getAssociedPointOfSale(ctx, myHttpConnection);

                jsonObjectSend.put("pointOfSales", jsonObject);
                Debug.d("AskJuridicInformationsDialog", jsonObject.toString());

            } catch (JSONException e) {
                Debug.e("AskJuridicInformationsDialog", "JSONException " + e.getMessage());
            } catch (NullPointerException e) {
                Debug.e("AskJuridicInformationsDialog", "NullPointerException " + e.getMessage());
            }

            // Example: client code 1 and point-of-sale code -2 give client and pointOfSales
            // entries holding those codes, which onPostExecute reports as a point-of-sale error
            // with the dialog left open.
            return jsonObjectSend;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            super.onPostExecute(jsonObject);

            // The progress dialog is closed before any outcome is handled, so it never outlives
            // the task.
            if(progressDialog.isShowing())
                progressDialog.dismiss();

            if(jsonObject != null) {
                // A missing key means that step threw; when both are missing, the point-of-sale
                // message is the one shown.
                if(jsonObject.isNull("client") || jsonObject.isNull("pointOfSales")) {

                    if(jsonObject.isNull("pointOfSales"))
                        AlertView.showError(R.string.indicate_mandatory_pos, ctx);
                    else if(jsonObject.isNull("client")) {
                        AlertView.showError(R.string.indicate_mandatory_client, ctx);
                    }
                } else {
                    Debug.d(TAG, "onPostExecute() is called");

                    Debug.d(TAG, jsonObject.toString());

                    boolean clientUpdated = true;

                    try {

                        // The client result is checked first; a non-positive code shows its error
                        // and skips the point-of-sale check, leaving the dialog open.
                        if(client != null && jsonObject.getJSONObject("client").getInt("code") <= 0) {
                            clientUpdated = false;

                            AlertView.showError(MyHttpConnection.getError(jsonObject.getJSONObject("client").getInt("code")), ctx);

                        }

                        if(clientUpdated) {
                            // Only a positive point-of-sale code dismisses the dialog and then
                            // calls onValid; any other code shows the matching error text.
                            if(jsonObject.getJSONObject("pointOfSales").getInt("code") > 0) {
                                dismiss();
                                onValid();
                            } else {
                                AlertView.showError(MyHttpConnection.getError(jsonObject.getJSONObject("pointOfSales").getInt("code")), ctx);

                            }
                        }
                    } catch (JSONException e) {
                        Debug.e("AskJuridicInformationsDialog", "JSONException " + e.getMessage());
                    }
                }
            } else {
                // A null result means one request gave no response, which is reported as needing
                // an internet connection.
                AlertView.showError(R.string.warning_internet_required, ctx);
            }
        }
    }
}
