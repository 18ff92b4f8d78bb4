/*
 * Gives the process one shared client for the remote ApiManagementService and exposes its
 * subscribe call. onServiceReady turns the raw IBinder into a typed ApiManagementInterface2 and
 * onServiceUnbinded clears it again. Each subscribe overload fills in defaults and ends in the
 * three-argument form, which checks readiness, calls the binder and unwraps the returned
 * ServiceResult. RemoteExceptions are logged and rethrown as IngenicoException.
 */
package com.alnolix.sdk.apimanagement;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;

/**
 * This API is used to declare the intention to call barcode reader or EMV related api's.
 */
@Deprecated
public final class ApiManagement extends ServiceConnector implements IApiManagement {

    private static IApiManagement instance = null;

    private ApiManagementInterface2 binder;

    private ApiManagement(Context context) {
        super(context);
    }

    /**
     * Created lazily on the first call; once the instance exists, any Context passed later is
     * ignored.
     */
    public static IApiManagement getInstance(Context context) {
        if(instance == null) {
            instance = new ApiManagement(context);
        }
        return instance;
    }

    @Override
    public long subscribe(String subscription) throws IngenicoException {
        // Defaults to empty metadata and no SApp registration.
        return subscribe(subscription, "", false);
    }

    @Override
    public long subscribe(String subscription, String meta) throws IngenicoException {
        return subscribe(subscription, meta, false);
    }

    @Override
    public long subscribe(String subscription, boolean registerSApp) throws IngenicoException {
        return subscribe(subscription, "", registerSApp);
    }

    @Override
    public long subscribe(String subscription, String meta, boolean registerSApp) throws IngenicoException {
        ensureServiceIsReady();
        // The field is read once so that the null check and the remote call use the same
        // reference, even if onServiceUnbinded clears the field in between.
        ApiManagementInterface2 binder = this.binder;
        if(binder == null) {
            throw new IngenicoException("Remote service is not ready");
        }
        try {
            return (Long) binder.subscribe(subscription, meta, registerSApp).getContentOrException();
        } catch (RemoteException e) {
            Log.e(getClass().getName(), "Error on remote service", e);
            throw new IngenicoException("Error connecting to remote service", e);
        }
    }

    @Override
    @Deprecated
    public ApiManagementToken getUsageToken() throws IngenicoException {
        // Always throws; no token is ever returned.
        throw new IngenicoException("Not implemented");
    }

    @Override
    protected void onServiceReady(IBinder binder) {
        this.binder = ApiManagementInterface2.Stub.asInterface(binder);
    }

    @Override
    protected void onServiceUnbinded() {
        this.binder = null;
    }

    @Override
    protected String getServiceName() {
        return "ApiManagementService";
    }
}
