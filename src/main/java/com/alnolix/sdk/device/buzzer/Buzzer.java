/*
 * Client-side entry to the remote buzzer service: a single lazily created instance binds through
 * ServiceConnector, converts the binder it receives into a BuzzerInterface in onServiceReady, and
 * forwards beep requests over it, turning RemoteException into IngenicoException. The binder
 * reference is only set between onServiceReady and onServiceUnbinded.
 */
package com.alnolix.sdk.device.buzzer;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;
import com.alnolix.sdk.device.buzzer.data.BuzzerInputData;

/**
 * Api to manage device buzzer.
 */
public final class Buzzer extends ServiceConnector implements IBuzzer {

    private static final String TAG = "Buzzer";
    /**
     * Shared across calls to getInstance; once it exists, the context passed on later calls is
     * ignored.
     */
    private static IBuzzer instance = null;

    private BuzzerInterface binder;

    private Buzzer(Context context) {
        super(context);
    }

    /**
     * Retrieve instance of the buzzer api.
     *
     * @param context Android context
     * @return Buzzer api interface
     */
    public static IBuzzer getInstance(Context context) {
        if (instance == null) {
            instance = new Buzzer(context);
        }
        return instance;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onServiceReady(IBinder service) {
        binder = BuzzerInterface.Stub.asInterface(service);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onServiceUnbinded() {
        binder = null;
    }

    @Override
    public void beep(BuzzerInputData inputData) throws IngenicoException {
        // Checked before touching binder, which is null until onServiceReady runs and again after
        // onServiceUnbinded.
        ensureServiceIsReady();
        try {
            // The service answer is read through getContentOrException, but its content is not
            // returned to the caller.
            binder.beep(inputData).getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "Error connecting to BuzzerService", e);
            throw new IngenicoException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getServiceName() {
        return "BuzzerService";
    }

}
