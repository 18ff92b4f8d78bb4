/*
 * Forwards the "json" string extra of a received broadcast, unchanged and possibly null, to the
 * owning activity's sendBarCodeDataMPOP.
 */
package com.evvador.asynctask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvador.activities.MyAppCompatActivity;
import com.evvador.utility.Debug;

public class BroadcastBarCodeReaderMPOP extends BroadcastReceiver {
    private MyAppCompatActivity activityReceiver;
    private String TAG = "BroadcastBarCodeReaderMPOP";

    public BroadcastBarCodeReaderMPOP(MyAppCompatActivity activityReceiver){
        this.activityReceiver = activityReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Debug.e(TAG, "OnReceive");
        String code = intent.getStringExtra("json");
        activityReceiver.sendBarCodeDataMPOP(code);
    }
}
