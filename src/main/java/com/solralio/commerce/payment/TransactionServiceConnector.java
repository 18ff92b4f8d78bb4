/*
 * Binds this process to the payment service and caches one shared ITransactionService in static
 * fields, from which getTransactionBinder and getTerminalChannelBinder obtain their per-client
 * binders. getServiceBinder reuses the cached binder while it is alive; otherwise it starts a bind
 * through bindToService and, off the main thread only, waits for SERVICE_CONNECTION to deliver the
 * binder. SERVICE_CONNECTION records the binder and bind state, links DEATH_RECIPIENT, and
 * forwards callbacks to every attached client ServiceConnection. tearDown unlinks, releases the
 * client on the service, unbinds and resets the state so that a later call binds again.
 */
package com.solralio.commerce.payment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Singleton helper class that contains all the logic around 
 * connecting to the device Transaction Service.
 */
public class TransactionServiceConnector {
    
    public static final String TRANSACTION_APPLICATION_PACKAGE = "com.solralio.commerce.payment.service";
    public static final String ACTION_TRANSACTION_SERVICE = "com.solralio.commerce.payment.ITransactionService";
    /**
     * Extra on the bind intent that carries the value from getClientId.
     */
    public static final String EXTRA_CLIENT_IDENTIFIER = "com.solralio.commerce.payment.intent.extra.CLIENT_IDENTIFIER";
    
    public static final ComponentName TRANSACTION_SERVICE_COMPONENT_NAME =
            new ComponentName(TRANSACTION_APPLICATION_PACKAGE,
            "com.solralio.commerce.payment.service.TransactionService");
    /**
     * Permission used by getIntentForBinding to choose which installed packages may supply the
     * service.
     */
    public static final String[] TRANSACTION_SERVICE_PERMISSIONS = new String[]{"com.solralio.commerce.manifest.permission.TRANSACTION_SERVICE"};
    
    private static final String TAG = TransactionServiceConnector.class.getSimpleName();
    
    /**
     * Single connection instance given to every bindService call; tearDown must pass this same
     * instance to unbindService.
     */
    private static final ServiceConnection SERVICE_CONNECTION = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Holding CONNECTION_LOCK here lets threads waiting in getServiceBinder see the new
            // binder and be woken by notifyAll.
            synchronized (CONNECTION_LOCK) {
                sITransactionService = ITransactionService.Stub.asInterface(service);
                sBindState = BindState.BOUND;
                try {
                    // Binder death then resets the cached state; if linking fails it is only
                    // logged and the state stays BOUND.
                    service.linkToDeath(DEATH_RECIPIENT, 0);
                } catch (RemoteException e) {
                    Log.w(TAG, "Unable to link to death for service binder.");
                }
                // Client callbacks run while the lock is held, so a slow client delays threads
                // waiting for the binding.
                for (ServiceConnection connection : CLIENT_CONNECTIONS) {
                    connection.onServiceConnected(name, service);
                }
                CONNECTION_LOCK.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the cache makes the next getServiceBinder call bind again, because
            // DISCONNECTED is not BINDING.
            sITransactionService = null;
            sBindState = BindState.DISCONNECTED;
            for (ServiceConnection connection : CLIENT_CONNECTIONS) {
                connection.onServiceDisconnected(name);
            }
        }

    };
    
    private static final IBinder.DeathRecipient DEATH_RECIPIENT = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Clients are not notified here; the next getServiceBinder call sees no live binder
            // and starts a new bind.
            sBindState = BindState.DISCONNECTED;
            sITransactionService = null;
        }
    };
    
    /**
     * A set, so a connection attached twice is notified once.
     */
    private static final HashSet<ServiceConnection> CLIENT_CONNECTIONS = new HashSet<>();
    
    private static final Object CONNECTION_LOCK = new Object();

    /**
     * BINDING marks a bind request still waiting for its callback, so callers wait instead of
     * issuing another bindService.
     */
    private enum BindState {
        INITIAL, BINDING, BOUND, DISCONNECTED
    }

    /**
     * Computed once per process by getClientId and reused for binding, manager requests and
     * tearDown.
     */
    private static String sClientId = null;
    private static BindState sBindState = BindState.INITIAL;
    private static ITransactionService sITransactionService = null;

    /**
     * Gets the transaction binder.
     *
     * @param context
     *            the context
     * @return the transaction binder
     */
    public static ITransactionManager getTransactionBinder(Context context, Map map) {
        Log.d(TAG, "getTransactionBinder");
        ITransactionManager iTransactionManager = null;
        // Returns null while the service is not yet bound, for example on the first call from the
        // main thread.
        ITransactionService transactionService = getServiceBinder(context);
        if (transactionService != null) {
            try {
                // A caller's non-null map is changed in place by the key added below.
                if (map == null) {
                    map = new HashMap();
                }
                if (!map.containsKey("DEVICE_APPLICATION_NAME_KEY")) {
                    int labelRes = context.getApplicationInfo().labelRes;
                    // labelRes is 0 when the application label is not a string resource, and then
                    // no name is added.
                    if (labelRes != 0) {
                        map.put("DEVICE_APPLICATION_NAME_KEY", context.getString(labelRes));
                    }
                }
                iTransactionManager = transactionService.getTransactionManager(getClientId(context),
                        "1.9", map, 7);
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to get transaction manager from service. " + e.getMessage());
            }
        }
        return iTransactionManager;
    }

    /**
     * Gets the terminal channel binder.
     *
     * @param context
     *            the context
     * @return the terminal channel binder
     */
    public static ITerminalChannel getTerminalChannelBinder(Context context, Map map) {
        // Unlike getTransactionBinder, the map is passed on as given, null included.
        ITerminalChannel iTerminalChannel = null;
        ITransactionService transactionService = getServiceBinder(context);
        if (transactionService != null) {
            String clientId = getClientId(context);
            try {
                iTerminalChannel = transactionService.getTerminalChannel(clientId,
                        "1.9", map,
                        7);
            } catch (RemoteException e) {
                Log.e(TAG, "Unable to get transaction manager from service. " + e.getMessage());
            }
        }
        return iTerminalChannel;
    }

    /**
     * Gets the service binder.
     *
     * @param context
     *            the context
     * @return the service binder
     */
    public static ITransactionService getServiceBinder(Context context) {

        Log.i(TAG, "getServiceBinder sITransactionService: " + sITransactionService);

        // check for existing binding
        if (isConnectionValid(sITransactionService)) {
            return sITransactionService;
        }

        ITransactionService service = null;
        sITransactionService = null;

        // decide whether this needs to complete synchronously or not.
        boolean shouldBlockForBinding = !Looper.getMainLooper().equals(Looper.myLooper());
        // Off the main thread the call may block, since onServiceConnected arrives on the main
        // thread; on the main thread it can only start the bind and return null.
        boolean bindSuccess;
        // The application context keeps the binding independent of any shorter-lived caller
        // context.
        Context appContext = context.getApplicationContext();

        Log.d(TAG, "getServiceBinder shouldBlockForBinding: " + shouldBlockForBinding + "\n" + "\tsBindState: "
                + sBindState.name());

        if (shouldBlockForBinding) {
            synchronized (CONNECTION_LOCK) {
                // A bind already pending is not repeated; this thread just waits for its callback.
                boolean bindingAlready = sBindState == BindState.BINDING;
                boolean normalBind = bindingAlready || bindToService(appContext, null);
                bindSuccess = normalBind;
                if (bindSuccess) {
                    // Binding is complete when the callback returns. wait until then.
                    sBindState = BindState.BINDING;
                    // Waits at most 5 × 400 ms = 2 s; wait releases the lock so onServiceConnected
                    // can run, and the loop stops early once the binder is set. An interrupt is
                    // logged and waiting continues.
                    for (int bindingCheckCount = 0; bindingCheckCount < 5 && sITransactionService == null;
                            bindingCheckCount++) {
                        try {
                            CONNECTION_LOCK.wait(400);
                        } catch (InterruptedException e) {
                            Log.w(TAG, "Interrupted while waiting on binding.", e);
                        } finally {
                            Log.d(TAG, "Done waiting.\n" + "bindingCheckCount: " + bindingCheckCount + ".\n"
                                    + "intermediate: " + sITransactionService);
                        }
                    }
                }

                if (sITransactionService != null) {
                    // success
                    service = sITransactionService;
                } else if (bindSuccess) {
                    Log.e(TAG, "Unable to bind to service, still waiting for the binding to complete.");
                }

            }
        } else {
            // This branch never returns a binder, since service stays null; callers retry later or
            // learn of the binding through an attached connection.
            bindSuccess = sBindState == BindState.BINDING || bindToService(appContext, null);
            if (bindSuccess) {
                sBindState = BindState.BINDING;
            }
        }
        // Resetting to INITIAL lets the next call try bindService again.
        if (!bindSuccess) {
            sBindState = BindState.INITIAL;
            Log.e(TAG, "Unable to bind to service, check permissions and other system settings.");
        }
        return service;
    }

    /**
     * Attach listener.
     *
     * If the connection is null or the internal service connection, no change is made.
     *
     * @param serviceConnection
     *            the service connection
     */
    public static void attachServiceConnection(ServiceConnection serviceConnection) {
        // Excluding the internal connection keeps it out of its own forwarding loop.
        if (serviceConnection != null && serviceConnection != SERVICE_CONNECTION) {
            CLIENT_CONNECTIONS.add(serviceConnection);
        }
    }

    /**
     * Detach.
     *
     * If the connection is null or the internal service connection, no change is made.
     *
     * @param serviceConnection
     *            the service connection
     */
    public static void detachServiceConnection(ServiceConnection serviceConnection) {
        if (serviceConnection != null && serviceConnection != SERVICE_CONNECTION) {
            CLIENT_CONNECTIONS.remove(serviceConnection);
        }
    }
     
    /**
     * Teardown binder context.
     *
     * @param context the context
     */
    public static void tearDown(Context context) {
        CLIENT_CONNECTIONS.clear();
        if (sITransactionService != null) {
            try {
                // unlinkToDeath throws NoSuchElementException when the recipient was never linked,
                // such as after linkToDeath failed.
                sITransactionService.asBinder().unlinkToDeath(DEATH_RECIPIENT, 0);
            } catch (NoSuchElementException e) {
                Log.w(TAG, "Unable to unlink death recipient from service binder. " + e.getMessage());
            }
            // The service is asked to release this client only when its binder is still alive.
            if (isConnectionValid(sITransactionService)) {
                try {
                    sITransactionService.tearDown(sClientId);
                } catch (RemoteException e) {
                    Log.w(TAG, "Unable to tear down client. " + e.getMessage());
                }
            }
            sITransactionService = null;
        }
        sBindState = BindState.INITIAL;
        try {
            // unbindService throws IllegalArgumentException when this connection is not bound, so
            // tearDown also works before any bind.
            context.unbindService(SERVICE_CONNECTION);
        } catch (IllegalArgumentException ignored) {
            // Thrown on failure to unbind.
        }
    }

    /**
     * Attaches otherConnection first so it receives this bind's onServiceConnected; returns false
     * when no matching service resolves or bindService refuses.
     */
    public static boolean bindToService(Context context, ServiceConnection otherConnection) {
        Log.i(TAG, "bindToService");
        attachServiceConnection(otherConnection);
        boolean bindSuccess;
        Intent intentForBinding = getIntentForBinding(context, ACTION_TRANSACTION_SERVICE,
                TRANSACTION_SERVICE_PERMISSIONS);
        if (intentForBinding != null) {
            intentForBinding.putExtra(EXTRA_CLIENT_IDENTIFIER, getClientId(context));
            // BIND_AUTO_CREATE starts the service if it is not already running.
            bindSuccess = context.bindService(intentForBinding, SERVICE_CONNECTION, Context.BIND_AUTO_CREATE);
        } else {
            bindSuccess = false;
        }
        return bindSuccess;
    }

    /**
     * Checks if is connection valid.
     * 
     * @param binderHolder the binder holder
     * @return true, if is connection valid
     */
    static boolean isConnectionValid(IInterface binderHolder) {
        // isBinderAlive reports whether the process hosting the binder still exists.
        return binderHolder != null && binderHolder.asBinder().isBinderAlive();
    }

    /**
     * Gets the application client id, most likely not unique.
     *
     * @param context the context
     * @return the application client id.
     */
    private static String getClientId(Context context) {
        // For package a.b with versionName 1.2 the id is a.b_1.2; if the lookup fails the version
        // becomes 0, giving a.b_0.
        if (sClientId == null) {
            Context appContext = context.getApplicationContext();
            String appName = appContext.getPackageName();
            String appVersion;
            try {
                appVersion = appContext.getPackageManager().getPackageInfo(appName,0).versionName;
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                Log.i(TAG, "Unable to get package information.", e);
                appVersion = "0";
            }
            sClientId = appName + "_" + appVersion;
        }

        return sClientId;
    }

    /**
     * Gets the intent for binding.
     *
     * @param context the context
     * @param intentName the intent name
     * @param packagePermissions the package permissions
     * @return the intent for binding
     */
    private static Intent getIntentForBinding(Context context, String intentName, String[] packagePermissions) {
        Intent serviceIntent = new Intent(intentName);

        ResolveInfo info = null;
        PackageManager pm = context.getPackageManager();
        // With permissions given, packages holding them are tried in list order and the first one
        // with a service for the action is used.
        if (packagePermissions != null && packagePermissions.length > 0) {
            List<PackageInfo> list =
                    pm.getPackagesHoldingPermissions(packagePermissions, 0);
            for (PackageInfo pi : list) {
                // Each package gets its own copy so setPackage does not change the base intent.
                Intent packageIntent = new Intent(serviceIntent);
                packageIntent.setPackage(pi.packageName);
                List<ResolveInfo> infos = pm.queryIntentServices(packageIntent, PackageManager.GET_META_DATA);
                if (infos != null && !infos.isEmpty()) {
                    info = infos.get(0);
                    break;
                }
            }
        } else {
            // Without permissions the first service of any package matching the action is used.
            List<ResolveInfo> infos = pm.queryIntentServices(serviceIntent, 0);
            if (infos != null && !infos.isEmpty()) {
                info = infos.get(0);
            }
        }

        if (info != null) {
            String packageName = info.serviceInfo.packageName;
            String className = info.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            // Returns an explicit intent carrying the action plus the resolved component, which
            // bindService targets directly.
            Intent returnIntent = new Intent(serviceIntent);
            returnIntent.setComponent(component);
            return returnIntent;
        } else {
            // No resolved service yields null, which bindToService reports as a failed bind.
            return null;
        }
    }

}
