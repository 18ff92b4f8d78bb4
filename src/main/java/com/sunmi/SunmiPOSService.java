/*
 * Binds to the Android service published under the package and action "woyou.aidlservice.jiuiv5"
 * and keeps the IWoyouService proxy handed back by the ServiceConnection callbacks. Call
 * initialize() first. The proxy only exists after onServiceConnected has run, so getWoyouService()
 * returns null until then and again after a disconnection. disconnect() releases the binding only
 * while a connection is recorded.
 */
package com.sunmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evvador.utility.Debug;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class SunmiPOSService
{
    //============================== LOGGER ==================================
    public static String TAG = SunmiPOSService.class.getSimpleName();

    private final Context ctx;
    private boolean woyouServiceStarted;
    /**
     * Null until onServiceConnected runs and reset to null when the service drops, so callers of
     * getWoyouService must check for null.
     */
    private IWoyouService woyouService;

    private final ServiceConnection connService = new ServiceConnection()
        {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                Debug.d(TAG, "onServiceConnected() is called");
                // asInterface wraps the raw binder so IWoyouService methods can be called on it
                // directly.
                woyouService = IWoyouService.Stub.asInterface(service);
                woyouServiceStarted = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                Debug.d(TAG, "onServiceDisconnected() is called");
                // Clearing both fields here keeps disconnect() from unbinding a connection the
                // system already lost.
                woyouService = null;
                woyouServiceStarted = false;
            }
        };

    public SunmiPOSService(Context context)
    {
        Debug.d(TAG, "SunmiPOSService() is called");
        ctx = context;
        woyouServiceStarted = false;
    }


    public IWoyouService getWoyouService()
    {
        return woyouService;
    }

    public void disconnect()
    {
        Debug.d(TAG, "disconnect() is called");
        // Unbinds only when both the proxy and the flag show a live connection; before
        // onServiceConnected fires, nothing is unbound.
        if (woyouService != null && woyouServiceStarted)
        {
            ctx.unbindService(connService);
        }
    }

    public void initialize()
    {
        Debug.d(TAG, "initialize() is called");
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        // Binding is asynchronous: this returns before the proxy is set, and BIND_AUTO_CREATE
        // starts the target service if it is not running.
        ctx.bindService(intent, connService, Context.BIND_AUTO_CREATE);
    }

}
