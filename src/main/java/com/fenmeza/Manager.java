package com.fenmeza;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.global.NepWebUrl;

/**
 * The PAX terminal's Nepting payment as the app uses it: login, card transactions and texts on the
 * terminal's screen, through a Controller whose results come to the handler.
 */
public class Manager {
    private final Controller controller;

    public Manager(Context context, NepWebUrl nepWebUrl, String merchantId, Handler handler) {
        NepWebUrl.load(context);
        // Stored in the default preferences before the Controller is built; apply writes to disk
        // later, but the values can be read at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("SYLAVEX_URL", nepWebUrl.getNepWebUrl())
                .putString("SYLAVEX_MERCHANT_ID", merchantId)
                .apply();
        controller = new Controller(context, handler);
    }

    public void login() {
        controller.logging();
    }

    public void deconnect() {
        controller.deconnect();
    }

    /**
     * Results of later calls go to this handler instead of the one given at construction.
     */
    public void setHandler(Handler handler) {
        controller.setHandler(handler);
    }

    public void beginTransaction(TransactionObject transactionObject) {
        controller.startTransaction(transactionObject);
    }

    /** Shows a text on the terminal's screen (the customer display). */
    public void sendDataToScreen(String text) {
        controller.dataToScreen(text);
    }
}
