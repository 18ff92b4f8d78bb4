/*
 * Receives a broadcast, reads its YesOrNot string extra, passes it to the Controller given at
 * construction, then logs it.
 */
package com.fenmeza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastCredit extends BroadcastReceiver {

    /**
     * Set once by the constructor; onReceive calls it, so it must be non-null.
     */
    private Controller ctx;

    public BroadcastCredit(Controller ctx) {
        this.ctx = ctx;
    }

    public static final String TAG = "BroadcastCredit";

    @Override
    public void onReceive(Context context, Intent intent) {
        String YesNo = intent.getStringExtra("YesOrNot");
        ctx.exitInfiniteLoopPostUiRequest(YesNo);
        Log.e(TAG,YesNo);
    }
}
