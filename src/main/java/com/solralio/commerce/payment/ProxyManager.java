/*
 * Keeps a binder proxy to a remote service, binds again when the proxy is no longer valid, and
 * links a death recipient to it. Subclasses supply the proxy storage and the way to bind. getProxy
 * checks validity, rebinds through establishBinderLink and then links death notification. Remote
 * calls go through prepareForMethod, which runs that check before each call. When the remote
 * process dies, binderDied drops the proxy and tries to bind again at once.
 */
package com.solralio.commerce.payment;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.Map;
import java.util.NoSuchElementException;

abstract class ProxyManager<T extends IInterface> implements IBinder.DeathRecipient, IInterface {
    private final String mTag;
    private final Context mContext;
    private boolean mIsLinkedToDeath;

    /**
     * Binding starts here, before subclass constructors run, so a proxy a subclass stores during
     * this call is lost if the subclass field has an initializer or is reset later.
     */
    ProxyManager(String TAG, Context context, Map data) {
        this.mTag = TAG;
        // The application context is kept rather than the caller's context, so the manager does
        // not keep an activity alive.
        this.mContext = context.getApplicationContext();
        this.mIsLinkedToDeath = false;
        this.getProxy(data);
    }

    /**
     * Unlinks the death recipient, catching the exception thrown when it was not linked, then
     * drops the proxy and tears down the shared service connection.
     */
    public void tearDown() {
        T proxy = this.getProxy();
        if (proxy != null) {
            try {
                proxy.asBinder().unlinkToDeath(this, 0);
            } catch (NoSuchElementException e) {
                Log.w(this.mTag, "Unable to unlink death recipient from transaction binder. " + e.getMessage());
            }
        }

        this.setProxy(null);
        TransactionServiceConnector.tearDown(this.mContext);
    }

    abstract void establishBinderLink(Map data);

    abstract T getExistingProxyInstance();

    abstract void setProxy(T proxy);

    public void binderDied() {
        this.logMethodUse("binderDied");
        this.setProxy(null);
        this.getProxy();
    }

    public IBinder asBinder() {
        return this.getExistingProxyInstance() != null ? this.getExistingProxyInstance().asBinder() : null;
    }

    T getProxy() {
        return this.getProxy(null);
    }

    /**
     * The data map reaches establishBinderLink only when a rebind is needed; while the proxy is
     * valid it is ignored.
     */
    T getProxy(Map data) {
        if (!TransactionServiceConnector.isConnectionValid(this.getExistingProxyInstance())) {
            Log.d(this.mTag, "getProxy not valid.");
            this.setProxy(null);
            this.establishBinderLink(data);
        }

        this.checkAndLinkProxy();
        return this.getExistingProxyInstance();
    }

    Context getContext() {
        return this.mContext;
    }

    boolean isLinkedToDeath() {
        return this.mIsLinkedToDeath;
    }

    void setLinkedToDeath(boolean linkedToDeath) {
        this.mIsLinkedToDeath = linkedToDeath;
    }

    void checkAndLinkProxy() {
        // The flag stops the recipient from being linked more than once.
        if (!this.isLinkedToDeath()) {
            T proxy = this.getExistingProxyInstance();
            if (proxy != null) {
                try {
                    proxy.asBinder().linkToDeath(this, 0);
                    this.setLinkedToDeath(true);
                } catch (RemoteException e) {
                    Log.w(this.mTag, "Unable to link to transaction manager binder death. " + e.getMessage());
                }
            }
        }

    }

    /**
     * Returns false and logs a warning when no proxy can be obtained, so callers skip the remote
     * call and return a default.
     */
    boolean prepareForMethod(String methodName) {
        this.logMethodUse(methodName);
        if (this.getProxy() != null) {
            return true;
        } else {
            this.warnMissingProxy(methodName);
            return false;
        }
    }

    void logMethodUse(String methodName) {
        Log.i(this.mTag, "SDK VFITS " + methodName + ".");
    }

    void warnMissingProxy(String methodName) {
        Log.w(this.mTag, "Unable to perform " + methodName + ". The service is not bound.");
    }

    void errorOccurred(String methodName, Exception e) {
        String logMessage = "SDK VFITS Exception " + methodName + ". ";
        if (e != null) {
            logMessage = logMessage + e.getMessage();
        }

        Log.e(this.mTag, logMessage);
    }
}
