/*
 * Turns an activity's NFC foreground dispatch into in-app broadcasts and reports whether NFC or
 * cashless NFC can be used. WriteNFCModeOn registers a receiver bound to an NfcFragment, then
 * points the adapter's dispatch at a broadcast PendingIntent with the same action, so tag reads
 * reach that receiver. WriteNFCModeOff undoes both and relies on the receiver stored by
 * WriteNFCModeOn on the same instance. The static helpers need no instance.
 */
package com.evvador.tools.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.activities.BarcodeHandlerInterface;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.branono.devicerecognizer.POSDevices;

/**
 * Gestion de la lecture des tags NFC.<br>
 * Besoin d'un {@link NfcCallback} pour récupérer l'id du tag.<br>
 *
 */
public class NfcManager {

    private static final String TAG = "NfcManager";
    private final Activity activity;
    /**
     * Replaced on each WriteNFCModeOn call, so WriteNFCModeOff unregisters only the newest
     * receiver.
     */
    private NfcBroadcastReceiver broadcastReceiver;

    /**
     * Rejects any activity that does not both implement BarcodeHandlerInterface and extend
     * MyAppCompatActivity, so a wrong caller fails at construction.
     */
    public NfcManager(Activity activity) throws ClassCastException {
        if(!(activity instanceof BarcodeHandlerInterface) || !(activity instanceof MyAppCompatActivity))
            throw new ClassCastException();
        this.activity = activity;
    }

    /**
     * Détecte si le sans contact NFC est disponible.
     * @param context context
     * @return true si le sans contact NFC est disponible, sinon false
     */
    public static boolean isCashlessNFCAvailable(Context context) {
        Debug.d(TAG, "isCashlessNFCAvailable() is called");
        MerchantAccount merchantAccount = MerchantAccount.Companion.getInstance();
        // True only with the merchant's cashless option plus either an NFC reader or a stored
        // Paybridge IP address that is not empty.
        return merchantAccount.hasCashlessOption()
                && (
                NfcManager.isNFCAvailable(context)
                || !LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, "").isEmpty()
        );
    }

    /**
     * Détecte si le NFC est disponible.
     * @param context context
     * @return true si le NFC est disponible, sinon false
     */
    public static boolean isNFCAvailable(Context context) {
        Debug.d(TAG, "isNFCAvailable() is called");
        try {
            android.nfc.NfcManager nfcManager = ((android.nfc.NfcManager) context.getSystemService(android.content.Context.NFC_SERVICE));
            // Two PAX terminal models count as NFC-capable even without a default adapter; any
            // exception, such as a null service, falls through to false.
            return (nfcManager.getDefaultAdapter() != null || POSDevices.INSTANCE.isPaxA920() || POSDevices.INSTANCE.isPaxA50());
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return false;
    }

    /**
     * Initialise la lecture des tags NFC.
     */
    public boolean WriteNFCModeOn(NfcFragment nfcFragment) {
        Debug.d(TAG, "WriteNFCModeOn() is called");

        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            broadcastReceiver = new NfcBroadcastReceiver(nfcFragment);
            // Android 13 and later require an explicit export flag on runtime receivers.
            // Registration happens before the adapter check, so the receiver stays registered even
            // when this method returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                activity.registerReceiver(broadcastReceiver, new IntentFilter("com.evvador.tools.nfc"), Context.RECEIVER_NOT_EXPORTED);
            else
                activity.registerReceiver(broadcastReceiver, new IntentFilter("com.evvador.tools.nfc"));

            if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                Intent nfcIntent = new Intent("com.evvador.tools.nfc").setPackage(activity.getPackageName());
                // Android 12 and later require an explicit mutability flag; a mutable
                // PendingIntent lets the dispatch add the tag data when it fires.
                PendingIntent pendingIntent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        ? PendingIntent.getBroadcast(activity, 0, nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),  PendingIntent.FLAG_MUTABLE)
                        : PendingIntent.getBroadcast(activity, 0, nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                // Null filters and tech lists send every discovered tag to this PendingIntent
                // while the activity is in the foreground.
                nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
                Debug.d(TAG, "return true");
                return true;
            }
        } catch (Exception e){
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        Debug.d(TAG, "return false");
        return false;
    }

    /**
     * Désactive la lecture des tags NFC.
     */
    public void WriteNFCModeOff() {
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            if(nfcAdapter != null)
                nfcAdapter.disableForegroundDispatch(activity);
            // Runs even without an adapter; if no receiver is registered, the resulting exception
            // is only logged.
            activity.unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Debug.e(TAG, e.getMessage());
        }
    }

    /**
     * Lance la récupération de l'id (play fragment)
     * @param activity AppCompatActivity
     * @param nfcCallback NfcCallback
     */
    public static void execute(AppCompatActivity activity, NfcCallback nfcCallback) {
        try {
            // A ClassCastException while building or showing the dialog is printed and swallowed.
            NfcDialog nfcDialog = new NfcDialog(activity, nfcCallback);
            nfcDialog.show(activity.getSupportFragmentManager(), "NFC_DIALOG");
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
}
