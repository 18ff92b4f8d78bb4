/*
 * Polls the external contactless reader on a background thread: the constructor opens the shared
 * PiccTester for the EXTERNAL type, then run calls detectUltralight with the handler every 2000 ms
 * until it returns 1 or the thread is interrupted.
 */
package com.fenmeza;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pax.dal.entity.EPiccType;

public class DetectUlThread extends Thread{
    private Context context;
    private Handler handler;
    private EPiccType piccType;
    public static final String TAG = "DetectUlThread";

    /**
     * @param context application context
     * @param handler handler notified by the card detection
     */
    public DetectUlThread(Context context,
                          Handler handler) {
        Log.d(TAG, "DetectUlThread is called");
        this.handler = handler;
        this.piccType =EPiccType.EXTERNAL;
        this.context=context;
        PiccTester.getInstance(context,piccType).open();
    }

    /**
     * thread to detect ultralight card
     */
    @Override
    public void run() {
        super.run();
        while (!Thread.interrupted()) {

            Log.d(TAG, "run is called");
            // A return of 1 ends polling; any other value waits and tries again.
            if (1 == PiccTester.getInstance(context,piccType).detectUltralight(handler)) {
                break;
            }

            int waitTime=2000;

            try {
                Thread.sleep(waitTime);

            } catch (InterruptedException e) {
                // An interrupt during sleep clears the interrupted flag, so this break is what
                // stops the loop in that case.
                break;
            }
        }
    }
}
