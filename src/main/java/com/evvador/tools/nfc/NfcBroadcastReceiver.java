/*
 * Receives broadcasts that carry an NFC tag ID and passes the ID, as a hex string, to the
 * NfcFragment given at construction. Only intents whose action equals NfcFragment.broadcastService
 * are handled; all others are only logged.
 */
package com.evvador.tools.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

public class NfcBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = "NfcBroadcastReceiver";
    private final NfcFragment nfcFragment;

    public NfcBroadcastReceiver(NfcFragment nfcFragment) {
        this.nfcFragment = nfcFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Debug.d(TAG, "onNewIntent action / " + action);
            // A null action would throw here; the catch below logs it instead of letting it escape
            // onReceive.
            if (action.equals(NfcFragment.broadcastService)) {

                String nfcTag = Tools.byteArrayToHexString(intent.getByteArrayExtra(NfcAdapter.EXTRA_ID));
                Debug.d(TAG, "NFC Tag " + nfcTag);

                // An empty tag string is not forwarded, so the fragment's timeout keeps running.
                if(!nfcTag.isEmpty()) {
                    nfcFragment.ReceivedCarNFC(nfcTag);
                }
            }
        } catch(Exception e) {
            // Every exception during handling ends here, and the fragment is then not notified.
            Debug.e(TAG, "onReceive Exception " + e.getMessage());
        }
    }
}
