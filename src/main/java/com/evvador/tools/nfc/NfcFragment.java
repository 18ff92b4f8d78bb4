/*
 * Runs a card read on the device. On view creation it stores the reader interface from
 * GallaVioManager when one is supplied. Otherwise it switches NfcManager into reader mode and
 * starts a thread that ends the read after five seconds. A card number arrives through
 * ReceivedCarNFC, for example from NfcBroadcastReceiver. Success goes to the ResponseToMainDialog
 * callback's onSuccess, and cancel, timeout or an unavailable reader go to onTimeout;
 * closeThreadAndStopManager stops the timer and reader mode first.
 */
package com.evvador.tools.nfc;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.utility.Debug;
import com.gallavio.GallaVioManager;
import com.brirara.apiservice.aidl.rfreader.URFReader;

public class NfcFragment extends Fragment {

    private final String TAG = "NfcFragment";
    private final Activity activity;
    private final int TIMEOUT_NFC = 5000;

    // NFC
    public final static String broadcastService = "com.evvador.tools.nfc";

    private NfcManager nfcManager;
    private final ResponseToMainDialog callback;
    private Thread timeoutThread; // Lance nfc mode et ajoute un timeout de 5 secondes
    private URFReader gallaVioReader;

    public NfcFragment(Activity activity, ResponseToMainDialog callback) {
        super();
        this.activity = activity;
        this.callback = callback;

        // The thread is only created here and is started in onViewCreated. After 5000 ms it turns
        // reader mode off and calls onTimeout; an interrupt during the sleep ends it without a
        // callback.
        timeoutThread = new Thread(() -> {
            try {
                Thread.sleep(TIMEOUT_NFC); // 5 secondes timeout
                nfcManager.WriteNFCModeOff();
                callback.onTimeout();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Constructor used by the system when the fragment is recreated; NfcDialog, which holds the
     * callback, then closes without restoring it.
     */
    public NfcFragment() {
        this(null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.nfc_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When GallaVioManager supplies a reader, no NfcManager is made and the timer never
        // starts, so nfcManager stays null.
        if ((gallaVioReader = GallaVioManager.Companion.getInstance().getNFCInterface()) != null) {
            Debug.d(TAG, "GallaVioManager.Companion.getInstance().getNFCInterface() != null");
        } else {
            nfcManager = new NfcManager(activity);
            boolean nfcAvailable = nfcManager.WriteNFCModeOn(this);
            // If reader mode cannot be switched on, onTimeout is reported at once and the timer is
            // not started.
            if(!nfcAvailable) {
                callback.onTimeout();
                return;
            }
            timeoutThread.start();
        }
    }

    /**
     * Cancel is reported through onTimeout, the same path as an expired timer.
     */
    public void onCancelButton(View v) {
        closeThreadAndStopManager();
        callback.onTimeout();
    }

    public void closeThreadAndStopManager() {
        if (timeoutThread != null) {
            timeoutThread.interrupt();
        }
        // After the field is cleared, a second call skips the interrupt, but WriteNFCModeOff still
        // runs each time nfcManager exists.
        timeoutThread = null;
        if(nfcManager != null) {
            nfcManager.WriteNFCModeOff();
        }
    }

    public void ReceivedCarNFC(String cardNumber) {
        Debug.e(TAG, " CARD NUMBER : " + cardNumber);
        // The timer is interrupted before onSuccess, so an expiring timeout does not also report
        // while it is still sleeping.
        closeThreadAndStopManager();
        callback.onSuccess(cardNumber);
    }

    public interface ResponseToMainDialog {
        void onSuccess(String s);

        void onTimeout();
    }
}
