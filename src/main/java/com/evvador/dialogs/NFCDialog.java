/*
 * Shows the dialog_nfc layout under the client destinator title and looks up the device's default
 * NFC adapter. A long toast warns when there is no adapter or when NFC is turned off. The negative
 * button only dismisses the dialog; this class sets no positive listener.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.evvador.R;

public class NFCDialog extends MyDialog {

    public static final String TAG = "AboutDialog";
    private final NfcAdapter mNfcAdapter;

    public NFCDialog(Activity activity) {
        super(activity, View.inflate(activity, R.layout.dialog_nfc, null), R.string.valid, R.string.back, R.string.back, Gravity.CENTER);

        setTitle(activity.getString(R.string.client_destinator));
        setNegativeListener(v -> dismiss());

        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // Check for available NFC Adapter

        if (mNfcAdapter == null) {
            Toast.makeText(activity, "This device doesn't support NFC.", Toast.LENGTH_LONG).show();
            return;
        }
        if (!mNfcAdapter.isEnabled()) {
            Toast.makeText(activity,"NFC is disabled.", Toast.LENGTH_LONG).show();
        }

    }

}
