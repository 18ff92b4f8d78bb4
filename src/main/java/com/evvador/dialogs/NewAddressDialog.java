/*
 * Creates a new client address or edits an existing one in a dialog. The constructor inflates the
 * address form, binds its fields, and fills them from the given address or, for a new one, presets
 * the country from the device locale. The positive button copies the fields into the address,
 * creating one if needed, and edit() sends it with the client id to "/client_addresses" through
 * Synchronization, as UPDATE or ADD, while a progress dialog shows. Results come back through a
 * main-looper Handler: onAdded closes both dialogs and calls onAddressAdded, and onAddError shows
 * an alert and calls onAddressAddError while the form stays open.
 */
package com.evvador.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvador.R;
import com.evvador.datas.clients.Addresse;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.utility.Debug;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewAddressDialog extends MyDialog {

    /**
     * The constructor's context, used for strings, alerts and the Synchronization calls.
     */
    protected Context activity;
    protected AlertDialog dialog;
    protected ProgressDialog progressDialog;
    protected Handler handler;

    protected EditText inputDenomination;
    protected EditText inputAddress;
    protected EditText inputPostalCode;
    protected EditText inputCity;
    protected EditText inputCountry;
    protected EditText inputComment;
    protected CheckBox checkBoxProfessionnal;

    /**
     * Null for a new address until the first positive click creates it. A retry after an error
     * then reuses that object, whose id is still -99, so it is sent with ADD again.
     */
    protected Addresse address;
    protected long argumentIdClient;

    public NewAddressDialog(Context context, long idClient, Addresse address) {

        super(context, View.inflate(context, R.layout.address_dialog, null));

        this.address = address;
        argumentIdClient = idClient;

        progressDialog = new ProgressDialog(context, context.getString(R.string.is_handling));

        activity = context;

        // The listener reads the input fields that are only bound further down; this works because
        // it runs on a click, after the constructor has finished.
        this.setPositiveListener(v -> {

            if (this.address == null) {

                // The id of -99 is not positive, so edit() sends this address with ADD rather than
                // UPDATE.
                this.address = new Addresse(-99, -99, inputDenomination.getText().toString(),
                        inputAddress.getText().toString(),
                        inputPostalCode.getText().toString(),
                        inputCity.getText().toString(),
                        inputCountry.getText().toString(),
                        inputComment.getText().toString(),
                        checkBoxProfessionnal.isChecked(), false
                );
            } else {

                this.address.setName(inputDenomination.getText().toString());
                this.address.setAddress(inputAddress.getText().toString());
                this.address.setPostal(inputPostalCode.getText().toString());
                this.address.setCity(inputCity.getText().toString());
                this.address.setCountry(inputCountry.getText().toString());
                this.address.setComment(inputComment.getText().toString());
                this.address.setProfessionnal(checkBoxProfessionnal.isChecked());
            }

            edit(this.address);
        });

        this.setNegativeListener(v -> this.dismiss());

        checkBoxProfessionnal = (CheckBox) this.getView().findViewById(R.id.checkBoxProfessionnal);
        inputCity = (EditText) this.getView().findViewById(R.id.input_city);
        inputCountry = (EditText) this.getView().findViewById(R.id.input_country);
        inputPostalCode = (EditText) this.getView().findViewById(R.id.input_postal_code);
        inputAddress = (EditText) this.getView().findViewById(R.id.input_address);
        inputDenomination = (EditText) this.getView().findViewById(R.id.input_denomination);
        inputComment = (EditText) this.getView().findViewById(R.id.input_comment);

        if (address != null) {

            this.setTitle(address.getName());

            inputDenomination.setText(address.getName());
            inputAddress.setText(address.getAddress());
            inputPostalCode.setText(address.getPostal());
            inputCity.setText(address.getCity());
            inputCountry.setText(address.getCountry());
            inputComment.setText(address.getComment());
            checkBoxProfessionnal.setChecked(address.isProfessionnal());
        } else {
            this.setTitle(R.string.address_new);
            // Presets the device's country code, for example "FR" for a French locale; the code
            // can be empty if the locale has no country.
            inputCountry.setText(Locale.getDefault().getCountry());
        }

        // Built on the main looper so the callbacks below can touch the dialogs and show alerts on
        // the UI thread; this handler is passed to every Synchronization call from edit().
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(context, progressDialog) {
            @Override
            public void onAdded(JSONObject data) {

                // Checked first because the progress dialog may already be closed.
                if (NewAddressDialog.this.progressDialog.isShowing())
                    NewAddressDialog.this.progressDialog.dismiss();

                NewAddressDialog.this.dismiss();

                Debug.d(TAG, "onAdded" + data.toString());

                onAddressAdded();
            }

            @Override
            public void onShowMessage(int id) {

            }

            @Override
            public void onSynchronized(JSONObject data) {

                if (NewAddressDialog.this.progressDialog.isShowing())
                    NewAddressDialog.this.progressDialog.dismiss();
            }

            @Override
            public void onSynchronizeError(JSONObject jsonObject) {

            }

            @Override
            public void onAddError(JSONObject jsonObject) {

                if (NewAddressDialog.this.progressDialog.isShowing())
                    NewAddressDialog.this.progressDialog.dismiss();

                // Shows the server's "message" field when present; if it is missing, getString
                // throws JSONException and the generic retry text is shown instead.
                try {

                    AlertView.showAlert(context.getString(R.string.error), jsonObject.getString("message"), activity, null);
                } catch (JSONException e) {

                    AlertView.showAlert(context.getString(R.string.error), context.getString(R.string.error_retry), activity, null);
                }

                onAddressAddError();
            }

            @Override
            public void onDeleted(JSONObject jsonObject) {

            }
        });
    }

    /**
     * Chooses the operation from the id: a saved address with id 12 goes out as UPDATE, while a
     * new one with id -99 (or any id up to 0) goes out as ADD. If building the JSON fails, the
     * error is only logged, no progress is shown and the dialog stays open.
     */
    private void edit(Addresse address) {

        try {
            JSONObject data = address.toJSON();
            // Adds the client id from the constructor on top of the address's own JSON.
            data.put("id_client", argumentIdClient);
            if (address.getId() > 0) {

                progressDialog.setTitle(activity.getString(R.string.is_editing));
                progressDialog.show();
                Synchronization.operateNewAPI(activity, "UPDATE", "/client_addresses", handler, data, null);
            } else {

                progressDialog.setTitle(activity.getString(R.string.adding_in_progress));
                progressDialog.show();
                Synchronization.operateNewAPI(activity, "ADD", "/client_addresses", handler, data, null);
            }
        } catch (JSONException e) {
            Debug.e("MyDialog", "JSONException " + e.getMessage());
        }
    }

    /**
     * Called after both dialogs have been dismissed on success.
     */
    public abstract void onAddressAdded();

    /**
     * Called after the error alert has been shown; the address dialog is still open.
     */
    public abstract void onAddressAddError();
}
