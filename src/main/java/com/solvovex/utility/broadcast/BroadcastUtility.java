/*
 * Receives broadcasts that carry a list of denominations and passes the list to a CoinAcceptor
 * through setListPieceToBan. The receiver keeps no copy of the list, so each delivery replaces
 * what the controller holds.
 */
package com.solvovex.utility.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.solvovex.CoinAcceptor;
import com.solvovex.utility.cash.Denomination;

import java.util.ArrayList;

public class BroadcastUtility extends BroadcastReceiver {

    private Context ctx;
    private CoinAcceptor controller;
    private final String TAG = "BroadcastUtility";


    public BroadcastUtility(Context ctx, CoinAcceptor controller) {
        this.ctx = ctx;
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The bundle and the list inside it both use the key "List". An intent without that bundle
        // leaves the controller's list unchanged, but the log line still runs.
        Bundle bundle = intent.getBundleExtra("List");
        if (bundle != null) {
            ArrayList<Denomination> listPieceToBan = bundle.getParcelableArrayList("List");
            controller.setListPieceToBan(listPieceToBan);
        }
        Log.e(TAG, "OnReceive ");
    }

}
