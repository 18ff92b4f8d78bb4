/*
 * Lets the user create or edit a postal address for a client and sends it to the server. The
 * constructor inflates the layout and binds the inputs. It then fills them from the given address,
 * or for a new address sets the country to the device locale's. On the positive button the inputs
 * are copied into the address, and edit() serializes it, adds the client id and sends an UPDATE or
 * ADD request through Synchronization with the shared handler. The handler's callbacks close the
 * progress dialog and pass the outcome to the subclass hooks onAddressAdded and onAddressAddError.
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

abstract public class AddressDialog extends MyDialog{

    protected AlertDialog dialog;
    /**
     * Address being edited, or null when the dialog was opened for a new one; the positive button
     * then replaces the null with an address built from the inputs.
     */
    protected Addresse address;
    protected EditText  inputPostalCode;
    protected EditText  inputCity;
    protected EditText  inputAddress;
    protected EditText  inputCountry;
    protected EditText  inputDenomination;
    protected EditText  inputComment;
    protected CheckBox  checkBoxProfessionnal;
    protected Handler handler;
    protected ProgressDialog progressDialog;
    protected Context activity;
    /**
     * Client id written as id_client into the request body that edit() sends.
     */
    protected long argumentIdClient;

    /**
     * Called from the handler's onAdded callback, after the progress dialog and this dialog have
     * both been dismissed.
     */
    abstract public void onAddressAdded();
    /**
     * Called from onAddError after the error alert is shown; this dialog is not dismissed there,
     * so the inputs stay available.
     */
    abstract public void onAddressAddError();

    public AddressDialog(Context activity, long argumentIdClient, Addresse address) {
        super(activity, View.inflate(activity, R.layout.address_dialog, null));

        this.address = address;
        this.argumentIdClient = argumentIdClient;

        progressDialog = new ProgressDialog(activity,  activity.getString(R.string.is_handling));

        this.activity = activity;
        // The listener runs on click, after the constructor has bound the input fields further
        // down, so reading them here is in order. An existing address is changed in place before
        // the request is sent, so the caller's object carries the edits whatever the server
        // answers.
        setPositiveListener(v -> {

            // The two -99 arguments and the trailing false are fixed in code; everything else
            // comes from the inputs.
            if(this.address == null)
                this.address = new Addresse(-99, -99, inputDenomination.getText().toString(), inputAddress.getText().toString(),
                    inputPostalCode.getText().toString(), inputCity.getText().toString(), inputCountry.getText().toString(),
                    inputComment.getText().toString(), checkBoxProfessionnal.isChecked(), false);
            else {
                this.address.setName(inputDenomination.getText().toString());
                this.address.setAddress(inputAddress.getText().toString());
                this.address.setPostal(inputPostalCode.getText().toString());
                this.address.setCity(inputCity.getText().toString());
                this.address.setCountry(inputCountry.getText().toString());
                this.address.setComment(inputComment.getText().toString());
                this.address.setProfessionnal(checkBoxProfessionnal.isChecked());
            }

            // edit() decides between UPDATE and ADD from the address id, so a new object and an
            // edited one go through the same call.
            edit(this.address);

        });
        setNegativeListener(v -> dismiss());

        checkBoxProfessionnal = getView().findViewById(R.id.checkBoxProfessionnal);
        inputCity  = getView().findViewById(R.id.input_city);
        inputCountry = getView().findViewById(R.id.input_country);
        inputPostalCode  = getView().findViewById(R.id.input_postal_code);
        inputAddress = getView().findViewById(R.id.input_address);
        inputDenomination = getView().findViewById(R.id.input_denomination);
        inputComment = getView().findViewById(R.id.input_comment);

        // When editing, the title becomes the address name and every input shows the stored value.
        if(address != null) {
            setTitle(this.address.getName());
            inputDenomination.setText(this.address.getName());
            inputAddress.setText(this.address.getAddress());
            inputPostalCode.setText(this.address.getPostal());
            inputCity.setText(this.address.getCity());
            inputCountry.setText(this.address.getCountry());
            inputComment.setText(this.address.getComment());
            checkBoxProfessionnal.setChecked(this.address.isProfessionnal());
        } else {
            setTitle(R.string.address_new);
            // Country of the device locale by default
            inputCountry.setText(Locale.getDefault().getCountry());
        }

        // The Handler runs on the main looper with an EditDataHandler as its callback, so the
        // messages it receives are handled on the UI thread, where the dialogs may be dismissed.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(activity, progressDialog) {

            @Override
            public void onSynchronized(JSONObject jsonObject) {
                // Only the progress dialog is closed here; this dialog stays open.
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onDeleted(JSONObject jsonObject) {

            }

            @Override
            public void onAdded(JSONObject jsonObject) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();

                // This dialog is dismissed before onAddressAdded runs, so the hook sees a closed
                // dialog.
                dismiss();
                Debug.d(TAG, "onAdded" + jsonObject.toString());

                onAddressAdded();

            }

            @Override
            public void onSynchronizeError(JSONObject jsonObject) {

            }

            @Override
            public void onAddError(JSONObject jsonObject) {

                if(progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    // The server's message key is shown when present; if it is missing, getString
                    // throws and the generic retry text is shown instead.
                    AlertView.showAlert(activity.getString(R.string.error), jsonObject.getString("message"), activity, null);
                } catch (JSONException e) {
                    AlertView.showAlert(activity.getString(R.string.error), activity.getString(R.string.error_retry), activity, null);
                }

                onAddressAddError();
            }

            @Override
            public void onShowMessage(int message) {

            }
        });
    }

    /**
     * Serializes the address, attaches the client id, shows the progress dialog with a title
     * matching the operation and starts the request with the shared handler.
     */
    private void edit(Addresse addresse) {

        try {
            JSONObject jsonObject = addresse.toJSON();
            jsonObject.put("id_client", argumentIdClient);

            // A positive id means the address already exists and is sent as UPDATE; any other id
            // is sent as ADD.
            if(addresse.getId() > 0) {
                progressDialog.setTitle(activity.getString(R.string.is_editing));
                progressDialog.show();
                Synchronization.operateNewAPI(activity, "UPDATE", "/client_addresses", handler, jsonObject, null);
            } else {
                progressDialog.setTitle(activity.getString(R.string.adding_in_progress));
                progressDialog.show();
                Synchronization.operateNewAPI(activity, "ADD", "/client_addresses", handler, jsonObject, null);
            }

        } catch (JSONException e) {
            // If serializing fails, the error is only logged: no progress dialog is shown, no
            // request is sent, and the dialog stays open.
            Debug.e("MyDialog", "JSONException " + e.getMessage());
        }
    }
}
