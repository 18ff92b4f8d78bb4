package com.solvovex.renvovex.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Handler de la communication avec le FCC.
 */
public abstract class HandlerFCC implements Handler.Callback {

    /**
     * Message codes matched against Message.what in handleMessage; ERROR is negative and sits
     * outside the 0..4 range of the others.
     */
    public static final int CONNECTED = 0;
    public static final int PAYMENT = 1;
    public static final int STOP = 2;
    public static final int CANCEL_PAYMENT = 3;
    public static final int PARTIAL_PAYMENT = 4;
    public static final int ERROR = -99;

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for an unknown code lets the Handler fall back to its own handleMessage;
        // every listed code counts as handled, PARTIAL_PAYMENT included.
        boolean verif = true;
        switch (msg.what) {
            case CONNECTED:
                openConnection((String) msg.obj);
                break;
            case PAYMENT:
                payment((Bundle) msg.obj);
                break;
            case PARTIAL_PAYMENT:
                // Message reconnu mais sans traitement.
                break;
            case STOP:
                stopConnection((String) msg.obj);
                break;
            case CANCEL_PAYMENT:
                cancelPayment((String) msg.obj);
                break;
            case ERROR:
                // For ERROR, msg.obj must be a Bundle with "TypeError" and "TypeErrorMessage"; a
                // missing key gives 0 or null here rather than an exception.
                Bundle bundle = (Bundle) msg.obj;
                int errorCode = bundle.getInt("TypeError");
                String errorMessage = bundle.getString("TypeErrorMessage");
                error(errorCode, errorMessage);
                break;
            default:
                verif = false;
        }
        return verif;
    }

    /**
     * Appeler lorsque le service FCC est bien connecté.
     * @param status status du FCC.
     */
    public abstract void openConnection(String status);

    /**
     * Recoit le montant du paiement.
     * @param data data recu.
     */
    public abstract void payment(Bundle data);

    /**
     * Appeler lorsque la connexion au FCC est arrêtée.
     * @param status status du FCC.
     */
    public abstract void stopConnection(String status);

    /**
     * Annulation du paiement.
     */
    public abstract void cancelPayment(String approvedAmount);

    /**
     * Receives the code and message unpacked from an ERROR Bundle.
     */
    public abstract void error(int errorCode, String errorMessage);
}
