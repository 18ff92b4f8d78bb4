/*
 * Loads the invoicing terms for a note's client from the server, turns each returned field into a
 * labelled text input, then checks the entries and hands an invoicing-terms JSON to onValid. The
 * constructor starts the request with doInBackground and passes the response to initView, which
 * builds the transmitter, customer_physical and customer_society sections and records their inputs
 * in three lists. Each input carries its source JSON object as tag, so onPositiveButton reads the
 * required flag from it and writes the typed value back into it. The progress view shows until
 * initView runs; a request error logs and shows a toast.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.NoteTicket;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskInvoiceTermsDialog extends MyDialog {

    public final static String TAG = "AskInvoiceTermsDialog";
    /**
     * Inputs of each section in response order; onPositiveButton walks these lists to validate and
     * collect values.
     */
    private final ArrayList<TextInputLayout> invoiceTermsSocietyCustomer;
    private final ArrayList<TextInputLayout> invoiceTermsPhysicalCustomer;
    private final ArrayList<TextInputLayout> invoiceTermsTransmitter;

    /**
     * The response's object element; onPositiveButton copies its code_country. Stays null until
     * initView parses it.
     */
    public JSONObject baseInvoicingTerms;

    private final LinearLayout terms_layout;
    private final LinearLayout customer_physical_layout;
    private final LinearLayout customer_society_layout;
    private final LinearLayout progress_layout;

    public Context ctx;

    public Callable<Void> callable;

    public NoteTicket current;

    public AskInvoiceTermsDialog(Context context, NoteTicket note) {
        super(context, View.inflate(context, R.layout.juridic_informations_dialog, null));

        setTitle(R.string.generate_invoice);

        this.ctx = context;
        this.current = note;

        invoiceTermsSocietyCustomer = new ArrayList<>();
        invoiceTermsPhysicalCustomer = new ArrayList<>();
        invoiceTermsTransmitter = new ArrayList<>();

        setPositiveListener(view -> onPositiveButton());
        setNegativeListener(view -> dismiss());

        terms_layout = findViewById(R.id.terms_layout);
        customer_physical_layout = findViewById(R.id.customer_physical_layout);
        customer_society_layout = findViewById(R.id.customer_society_layout);
        progress_layout = findViewById(R.id.progress_layout);

        progress_layout.setVisibility(View.VISIBLE);

        // The error handler logs and shows the synchronise error toast; it does not hide the
        // progress view itself.
        Observable.Companion.fromCallable(
                this::doInBackground,
                this::initView,
                (e)-> {
                    Debug.e(TAG, "Throwable " + e.getMessage());
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
                    return null;
                }
        );


        // Keeps the soft keyboard hidden when the dialog window opens, so it only comes up once a
        // field is tapped.
        this.get().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Requests GET /invoicing_terms/0 with the note's client id; if the id can't be put into the
     * JSON, the request is sent without it.
     */
    private JSONObject doInBackground() {
        MyHttpConnection http = new MyHttpConnection(ctx);

        JSONObject json = new JSONObject();
        try {
            json.put("id_client", current.getClient().getId());
        } catch (JSONException ignored) {
        }
        return http.apiFulleApps(ctx, "GET", "/invoicing_terms/0", json);
    }

    /**
     * Does nothing while invoiceTermsTransmitter is empty, which holds before initView has run or
     * when the response had no transmitter entries.
     */
    private void onPositiveButton() {
        // Construction du jSON pour les CGV render après saisi !
        if(!invoiceTermsTransmitter.isEmpty()) {
            JSONObject invoicingTerms = new JSONObject();

            try {

                JSONArray transmitter = new JSONArray();
                JSONArray customer_physical = new JSONArray();
                JSONArray customer_society = new JSONArray();
                boolean isValid = true;

                for (TextInputLayout inputLayout : invoiceTermsTransmitter) {
                    JSONObject jsonObject = (JSONObject) inputLayout.getTag();
                    // A field is missing when its tag has required equal to 1 and its text is
                    // empty; every missing field gets an error, and only the first takes focus
                    // because isValid is still true there. A tag without required throws
                    // JSONException and aborts the submission.
                    if (jsonObject.getInt("required") == 1 && inputLayout.getEditText().getText().toString().isEmpty()) {
                        inputLayout.setErrorEnabled(true);
                        inputLayout.setError(ctx.getText(R.string.error_field_required));
                        if (isValid) {
                            inputLayout.requestFocus();
                        }
                        isValid = false;
                    }
                    // The value is written into the tag object itself, so the sent arrays reuse
                    // the objects received from the server, now carrying the user's entries.
                    jsonObject.put("value", inputLayout.getEditText().getText().toString());
                    transmitter.put(jsonObject);
                }

                // Client société s'il y a des champs société, sinon client physique

                if (!invoiceTermsSocietyCustomer.isEmpty()) {
                    // Only one customer array is filled; the other goes out empty, e.g. with two
                    // company fields customer_physical is sent as [].
                    for (TextInputLayout inputLayout : invoiceTermsSocietyCustomer) {
                        JSONObject jsonObject = (JSONObject) inputLayout.getTag();
                        if (jsonObject.getInt("required") == 1 && inputLayout.getEditText().getText().toString().isEmpty()) {
                            inputLayout.setErrorEnabled(true);
                            inputLayout.setError(ctx.getText(R.string.error_field_required));
                            if (isValid) {
                                inputLayout.requestFocus();
                            }
                            isValid = false;
                        }
                        jsonObject.put("value", inputLayout.getEditText().getText().toString());
                        customer_society.put(jsonObject);
                    }
                } else {
                    for (TextInputLayout inputLayout : invoiceTermsPhysicalCustomer) {
                        JSONObject jsonObject = (JSONObject) inputLayout.getTag();
                        if (jsonObject.getInt("required") == 1 && inputLayout.getEditText().getText().toString().isEmpty()) {
                            inputLayout.setErrorEnabled(true);
                            inputLayout.setError(ctx.getText(R.string.error_field_required));
                            if (isValid) {
                                inputLayout.requestFocus();
                            }
                            isValid = false;
                        }
                        jsonObject.put("value", inputLayout.getEditText().getText().toString());
                        customer_physical.put(jsonObject);
                    }
                }
                invoicingTerms.put("transmitter", transmitter);
                invoicingTerms.put("customer_physical", customer_physical);
                invoicingTerms.put("customer_society", customer_society);
                // If the loaded terms lack code_country, the JSONException below logs and nothing
                // is sent.
                invoicingTerms.put("code_country", baseInvoicingTerms.getString("code_country"));

                // Test validatiion des champs obligatoires?
                if (!isValid)
                    return;

            } catch (JSONException e) {
                Debug.e(TAG, "JSONException = " + e.getMessage());
                return;
            }

            // Result OK
            dismiss();
            // Reached only when every required field is filled: the dialog closes, then the terms
            // go to onValid.
            onValid(invoicingTerms);
        }
    }

    public abstract void onValid(final JSONObject invoicingTerms);

    /**
     * Builds one input prefilled with the field's value and labelled with its name. Transmitter
     * fields that already have a value are made non-focusable, so they show but cannot be edited;
     * empty ones and all customer fields stay editable. A field without value or name throws to
     * the caller.
     */
    private TextInputLayout newEditText(JSONObject json, boolean transmitter_ref) throws JSONException {
        TextInputEditText editText = new TextInputEditText(ctx);
        LinearLayout.LayoutParams paramsE = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        TextInputLayout inputLayout = new TextInputLayout(ctx);
        LinearLayout.LayoutParams paramsI = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editText.setText(json.getString("value"));
        if (transmitter_ref && !json.getString("value").isEmpty()){
            editText.setFocusable(false);
        }
        inputLayout.setLayoutParams(paramsI);
        inputLayout.addView(editText, paramsE);
        inputLayout.setHint(json.getString("name"));
        // The tag keeps the field definition for onPositiveButton.
        inputLayout.setTag(json);

        return inputLayout;
    }

    private Unit initView(JSONObject result){

        Debug.d(TAG, "initView() is called");

        // The progress view is hidden first, so it also goes away when the result is null or
        // malformed.
        progress_layout.setVisibility(View.GONE);

        if (result == null) {
            return null;
        }

        try {
            // On failure baseInvoicingTerms stays null, and no section below is built.
            baseInvoicingTerms = result.getJSONObject("object");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException = " + e.getMessage());
            return null;
        }

        Debug.d(TAG, "invoicingTerms = " + result);

        // Transmitter
        try {
            // Each section is built on its own: a JSONException stops that section's loop, keeps
            // the inputs already added and skips its setVisibility, while later sections still
            // build. The transmitter section is shown even when its array is empty, whereas each
            // customer section needs at least one field.
            JSONArray json = baseInvoicingTerms.getJSONArray("transmitter");
            for (int i = 0; i < json.length(); i++) {
                TextInputLayout inputLayout = newEditText(json.getJSONObject(i), true);
                terms_layout.addView(inputLayout);
                invoiceTermsTransmitter.add(inputLayout);
            }
            terms_layout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException = " + e.getMessage());
        }

        // Customer physical
        try {
            JSONArray json = baseInvoicingTerms.getJSONArray("customer_physical");
            for (int i = 0; i < json.length(); i++){
                TextInputLayout inputLayout = newEditText(json.getJSONObject(i), false);
                customer_physical_layout.addView(inputLayout);
                invoiceTermsPhysicalCustomer.add(inputLayout);
            }
            if(json.length() > 0)
                customer_physical_layout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException = " + e.getMessage());
        }

        // Compagnie
        try {
            JSONArray json = baseInvoicingTerms.getJSONArray("customer_society");
            for (int i = 0; i < json.length(); i++){
                TextInputLayout inputLayout = newEditText(json.getJSONObject(i), false);
                customer_society_layout.addView(inputLayout);
                invoiceTermsSocietyCustomer.add(inputLayout);
            }

            if(json.length() > 0)
                customer_society_layout.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            Debug.e(TAG, "JSONException = " + e.getMessage());
            // When customer_society is missing, no company input is recorded, so onPositiveButton
            // falls back to the customer_physical fields.
            customer_society_layout.setVisibility(View.GONE);
        }
        return null;
    }

}
