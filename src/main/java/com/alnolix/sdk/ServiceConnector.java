/*
 * Binds to a remote Android service, either asynchronously through connect() or by blocking a
 * worker thread through connectSync(). Subclasses name the service and receive its binder in
 * onServiceReady. The connected flag is set and cleared by InternalServiceConnection's callbacks.
 * ensureServiceIsReady checks that flag and, if it is not set, connects synchronously, throwing
 * the checked exception on failure. API calls are expected off the main thread, because blocking
 * there would stall the binder callbacks that end the wait.
 */
package com.alnolix.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public abstract class ServiceConnector implements IIngenicoApi {

    public static final String ACTION_BIND_V2 = "bind_v2";

    protected static final String SERVICES_PACKAGE = "com.alnolix.service";
    private static final String TAG = "IngenicoAPI";
    private static final String MAIN_THREAD_ERROR_MESSAGE = "Ingenico API calls should not be done on main thread or an asynchronous connection should be made using connect()";

    /**
     * Held for the connector's lifetime, so the constructor swaps in the Application when it can.
     */
    private final Context context;
    private final Object connectedLock = new Object();
    private boolean connected = false;

    private ServiceConnection serviceConnection;

    /**
     * An Activity or Service is replaced by its Application, but the given context is kept when
     * getApplication() returns null.
     */
    protected ServiceConnector(Context context) {
        if (!(context instanceof Application)) {
            Log.w(TAG, "Service instance initialized with a non-application context may lead to a potential leak");
            if (context instanceof Activity && ((Activity)context).getApplication() != null) {
                context = ((Activity)context).getApplication();
            } else if (context instanceof Service && ((Service)context).getApplication() != null) {
                context = ((Service)context).getApplication();
            }
        }
        this.context = context;
    }

    protected abstract void onServiceReady(IBinder service);

    protected abstract void onServiceUnbinded();

    protected abstract String getServiceName();

    protected Context getContext() {
        return context;
    }

    @Override
    public void connect(ConnectionListener connectionListener) {
        // Each call replaces the stored connection, so disconnect() unbinds only the most recent
        // one.
        serviceConnection = new InternalServiceConnection(connectionListener);
        boolean bindResult = context.bindService(getBindIntent(), serviceConnection, Context.BIND_AUTO_CREATE);
        // A refused bind fails at once; success is reported later through
        // InternalServiceConnection.onServiceConnected.
        if (!bindResult) {
            connectionListener.onConnectionFailed();
        }
    }

    @Override
    public void disconnect() {
        // A no-op when connect() was never called or disconnect() already ran.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
            connected = false;
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    protected Intent getBindIntent() {
        Intent intent = new Intent();
        // The class name is SERVICES_PACKAGE, a dot, then getServiceName(); a service name "Foo"
        // yields SERVICES_PACKAGE + ".Foo".
        intent.setComponent(new ComponentName(SERVICES_PACKAGE, SERVICES_PACKAGE + '.' + getServiceName()));
        intent.setAction(ACTION_BIND_V2);
        return intent;
    }

    protected boolean connectSync(){
        // ServiceConnection callbacks are delivered on the main thread, so waiting here on that
        // thread would never see them.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e(TAG, MAIN_THREAD_ERROR_MESSAGE);
            throw new IllegalStateException(MAIN_THREAD_ERROR_MESSAGE);
        }

        final Object locker = new Object();
        // One-element arrays let the anonymous listener write results that this method reads after
        // the wait.
        final boolean[] result = {false};
        final boolean[] done = {false};
        // connect() is issued from a separate thread while this thread waits on locker.
        new Thread() {
            public void run() {
                connect(new ConnectionListener() {
                    @Override
                    public void onConnectionDone() {
                        // Set before done is raised under the lock, so the waiter sees true once
                        // the loop exits.
                        result[0] = true;
                        synchronized (locker) {
                            done[0] = true;
                            locker.notify();
                        }
                    }

                    @Override
                    public void onConnectionFailed() {
                        synchronized (locker) {
                            done[0] = true;
                            locker.notify();
                        }
                    }
                });
            }
        }.start();

        synchronized (locker) {
            try {
                // The wait loops until a listener reports completion, so a notify that arrives
                // before the wait starts is not missed; an interrupt returns the current result early.
                while (!done[0]) {
                    locker.wait();
                }
            } catch (InterruptedException e) {
                Log.d(TAG, "Error", e);
            }
        }

        // False when the bind was refused, the service failed, or the wait was interrupted before
        // completion.
        return result[0];
    }

    /**
     * Returns at once when already connected; otherwise blocks on connectSync and throws when no
     * connection is made.
     */
    protected void ensureServiceIsReady() throws IngenicoException {
        synchronized (connectedLock) {
            if (connected) {
                return;
            }
        }

        if (!connectSync()) {
            Log.d(TAG, "Error connecting to service " + getServiceName());
            throw new IngenicoException("Service unavailable, check that Ingenico Service version null or above is installed");
        }
    }

    /**
     * Bridges the platform's bind callbacks to the connected flag, the subclass hooks and the
     * caller's listener.
     */
    protected final class InternalServiceConnection implements ServiceConnection {

        private ConnectionListener connectionListener;

        private InternalServiceConnection(ConnectionListener connectionListener) {
            this.connectionListener = connectionListener;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The flag is set before onServiceReady and the listener run, so code they trigger
            // sees the service as connected.
            synchronized (connectedLock) {
                connected = true;
            }
            onServiceReady(service);
            if (connectionListener != null) {
                connectionListener.onConnectionDone();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the flag makes the next ensureServiceIsReady call bind again through
            // connectSync.
            synchronized (connectedLock) {
                connected = false;
            }
            onServiceUnbinded();
        }
    }

}
