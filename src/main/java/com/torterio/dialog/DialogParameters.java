/*
 * Lets the user enter a terminal IP address and port and pick a model from Controller.getModels(),
 * then reports the choice through the abstract onValid. Callers can prefill the form with
 * setFieldIp, setFieldPort and setModelTpeChoosed after construction. The Valid button rereads
 * both text fields. If either is empty, it shows the missing-field message and keeps the dialog
 * open. Otherwise it dismisses the dialog and passes on the selected model's name. Reset clears
 * the fields and reports three empty strings.
 */
package com.torterio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torterio.Controller;
import com.torterio.R;
import com.torterio.utility.ConcertModel;

import java.util.List;

/**
 * The class DialogParameters used to show a dialog to change the different TPE parameters
 *
 * @see Dialog
 */

public abstract class DialogParameters extends Dialog {
    private final String TAG = "DialogParameters";
    private final TextView ipPortMissing;
    private final EditText addressIp;
    private final EditText port;
    private final Spinner concertModel;
    private final ArrayAdapter<ConcertModel> spinnerAdapter;
    private String ipString = "";
    private String portString = "";
    private ConcertModel modelTpeChoosed;

    public DialogParameters(Context context) {
        super(context, R.style.ConcertAlertDialogStyle);
        setContentView(R.layout.dialog_parameters);
        setCancelable(true);
        ipPortMissing = findViewById(R.id.ip_port_missing);
        ipPortMissing.setVisibility(View.GONE);
        addressIp = findViewById(R.id.address_ip);
        concertModel = findViewById(R.id.concert_model);
        port = findViewById(R.id.port);
        Button reset = findViewById(R.id.reset);
        reset.setOnClickListener(this::reset);
        // Fill the spinner with the available TPE models
        List<ConcertModel> models = Controller.getModels();
        spinnerAdapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item, models);
        concertModel.setAdapter(spinnerAdapter);
        Button valider = findViewById(R.id.valid);
        // The model comes from the spinner's current selection, not from modelTpeChoosed, so
        // setModelTpeChoosed only has an effect through the spinner position it sets.
        valider.setOnClickListener(v -> {
            if (getIpAndPort()) {
                this.dismiss();
                modelTpeChoosed = (ConcertModel) concertModel.getSelectedItem();
                onValid(ipString, portString, modelTpeChoosed.getName());
            } else
                showTextViewError();

        });
    }

    /**
     * Dismisses the dialog without the emptiness check and reports empty strings for all three
     * values, whereas Valid never reports an empty IP or port.
     */
    public void reset(View v) {
        addressIp.setText("");
        port.setText("");
        this.dismiss();
        onValid("", "", "");
    }

    /**
     * A null or empty address clears ipString but leaves the text field untouched. Because Valid
     * rereads the field, the value stored here is overwritten on the next Valid press.
     */
    public void setFieldIp(String ipAddress) {
        if (ipAddress != null && !ipAddress.isEmpty()) {
            ipString = ipAddress;
            addressIp.setText(ipAddress);
        } else {
            ipString = "";
        }
    }

    public void setFieldPort(String portAddress) {
        if (portAddress != null && !portAddress.isEmpty()) {
            portString = portAddress;
            port.setText(portAddress);
        } else {
            portString = "";
        }
    }

    /**
     * A blank model falls back to INGENICO without moving the spinner, so the spinner keeps
     * whatever it already shows.
     */
    public void setModelTpeChoosed(String tpeModel) {
        if (tpeModel != null && !tpeModel.isEmpty()) {
            modelTpeChoosed = ConcertModel.fromString(tpeModel);
            concertModel.setSelection(spinnerAdapter.getPosition(modelTpeChoosed));
        } else {
            modelTpeChoosed = ConcertModel.INGENICO;
        }
    }

    private boolean getIpAndPort() {
        ipString = addressIp.getText().toString().trim();
        portString = port.getText().toString().trim();
        // Both inputs are trimmed before this check, so an entry made only of spaces counts as
        // missing.
        return ipString != null && !ipString.isEmpty() && portString != null && !portString.isEmpty();
    }

    private void showTextViewError() {
        ipPortMissing.setVisibility(View.VISIBLE);
    }

    public abstract void onValid(String ip, String port, String tpeModel);

}
