/*
 * Client for the cash drawer service. It connects through ServiceConnector under the name
 * CashDrawerService, keeps the IPC interface while bound and forwards each call over it. Each
 * public call first runs ensureServiceIsReady, then unwraps the returned ServiceResult with
 * getContentOrException. A RemoteException is logged and rethrown as an IngenicoException.
 */
package com.alnolix.sdk.device.accessories.cashdrawer;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;

public final class CashDrawer extends ServiceConnector implements ICashDrawer {

    private static final String TAG = "CashDrawer";
    private static ICashDrawer instance;

    private CashDrawerInterface binder;

    private CashDrawer(Context context) {
        super(context);
    }

    /**
     * The context of the first call creates the shared instance; contexts passed later are ignored
     * and the existing instance is returned.
     */
    public static ICashDrawer getInstance(Context context){
        if(instance == null)
            instance = new CashDrawer(context);

        return instance; // Singleton
    }

    @Override
    protected void onServiceReady(IBinder service) {
        // asInterface gives the service object itself when it lives in this process or a Proxy
        // otherwise; onServiceUnbinded sets the field back to null.
        binder = CashDrawerInterface.Stub.asInterface(service);
    }

    @Override
    protected void onServiceUnbinded() {
        binder = null;
    }

    @Override
    protected String getServiceName() {
        return "CashDrawerService";
    }

    @Override
    public CashDrawerInfoResult getCashDrawerInfo() throws IngenicoException {
        ensureServiceIsReady();
        try {
            // The unwrapped content is cast to CashDrawerInfoResult, so content of any other type
            // would throw ClassCastException here.
            return (CashDrawerInfoResult) binder.getCashDrawerInfo().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "getCashDrawerInfo error", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public void open() throws IngenicoException {
        ensureServiceIsReady();
        try {
            // Only whether the call succeeds matters; the unwrapped content is discarded.
            binder.open().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "open failed",  e);
            throw new IngenicoException(e);
        }
    }
}
