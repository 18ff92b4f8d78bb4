/*
 * Binds to the service class given at construction and hands out the PrintService obtained from
 * its LocalBinder. startService binds at most once and stopService unbinds.
 */
package com.evvador.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvador.service.PrintService;

public class PrintServiceManager {

    public static final String TAG = "PrintServiceManager";

    private PrintService mService;
    private final Context mActivity;
    private boolean mServiceBound;
    private final Class<?> mClz;

    /**
     * Filled when the binding completes and cleared if the service goes away. The cast requires
     * the bound service to return a PrintService.LocalBinder.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            PrintService.LocalBinder b = (PrintService.LocalBinder) binder;
            mService = b.getService();
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    public PrintServiceManager(Context activity, Class<?> clz) {
        this.mActivity = activity;
        this.mClz = clz;
    }

    public PrintService getService() {
        // Null right after startService, because the connection callback arrives later, and null
        // again after stopService.
        return mServiceBound && mService != null ? mService : null;
    }

    void startService() {
        if (!mServiceBound) {
            Intent intent = new Intent(this.mActivity, mClz);
            // The flag is set only when the bind request is accepted, so a refused bind can be
            // retried by calling again.
            if (this.mActivity.bindService(intent, this.mConnection, Context.BIND_AUTO_CREATE)) {
                mServiceBound = true;
            }
        }
    }

    void stopService() {
        Debug.d(TAG, "stopPrintingService");

        if (mServiceBound) {
            this.mActivity.unbindService(this.mConnection);
            mServiceBound = false;
        }
    }
}
