/*
 * Settings dialog for the Paybridge payment terminal link. It loads the IP address, port and print
 * flag from local preferences into the form. On confirm it writes them back, switches on
 * payment-terminal activation, and then closes.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evvador.R;
import com.evvador.datas.MyPrinter;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;

/**
 * Paybridge payment terminal settings
 */
public class FullePaybridgeDialog extends MyDialog {
    public static final String TAG = "FullePaybridgeDialog";

    protected MyPrinter ingenico;
    protected CheckBox ingenicoCheckBox;
    protected Activity activity;
    private final EditText addressIp;
    private final EditText port;

    public FullePaybridgeDialog(Activity activity) {
        // The inflated dialog_paybridge layout is passed with the string resources used as the
        // button labels.
        super(activity, View.inflate(activity, R.layout.dialog_paybridge, null),
                R.string.valid, R.string.back, R.string.back);
        setTitle(activity.getString(R.string.fulle_paybridge));
        setSubTitle(activity.getString(R.string.fulle_paybridge_description));

        this.activity = activity;
        ingenicoCheckBox = (CheckBox) getView().findViewById(R.id.ingenicoCheckBox);
        addressIp = getView().findViewById(R.id.address_ip);
        port = getView().findViewById(R.id.port);

        // With nothing stored, the form starts with an empty IP address, port "7070" and printing
        // off.
        addressIp.setText(LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, ""));
        port.setText(LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PORT, "7070"));
        ingenicoCheckBox.setChecked(LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PRINT, false));

        setNegativeListener(view -> dismiss());
        setPositiveListener(view -> {
            // save runs before dismiss, so the values are stored even though the dialog closes
            // straight after.
            save();
            dismiss();
        });
    }

    /**
     * Save user preference
     */
    private void save() {
        // Values are stored exactly as typed; the port is kept as a string, not parsed.
        LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, addressIp.getText().toString());
        LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PORT, port.getText().toString());
        // The print flag is taken from the checkbox state at the moment of saving.
        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PRINT, ingenicoCheckBox.isChecked());
        //enable the payment terminal
        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);
    }
}
