/*
 * Gives an app a single shared handle to a remote basket display service. Once the connector
 * delivers the binder, it is wrapped as a BasketInterface and one internal callback object is
 * registered with the service. show, hide and setContent then forward to the remote side, turning
 * RemoteException into IngenicoException. Calls from the service about validation or cancellation
 * fan out to the listeners the app registered locally. On unbind the internal callback is
 * unregistered and the binder dropped.
 */
package com.alnolix.sdk.customerscreen.basket;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Use to display push basket and retrieve response from basket
 *
 * @see IBasket
 */
public final class Basket extends ServiceConnector implements IBasket {
    private static final String TAG = "Basket";

    /**
     * Created lazily by getInstance with the first Context passed in; later calls return the same
     * object and ignore their Context.
     */
    private static IBasket instance;

    /**
     * Set in onServiceReady and cleared in onServiceUnbinded; show, hide and setContent call
     * ensureServiceIsReady before using it.
     */
    private BasketInterface binder;

    private List<IBasketValidationListener> basketValidationListeners = new CopyOnWriteArrayList<>();

    private Basket(Context context) {
        super(context);
    }

    public static IBasket getInstance(Context context) {
        if (instance == null) {
            instance = new Basket(context);
        }
        return instance;
    }

    @Override
    public void show() throws IngenicoException {
        ensureServiceIsReady();
        try {
            binder.show().getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void hide() throws IngenicoException {
        ensureServiceIsReady();
        try {
            binder.hide().getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void setContent(BasketContent basketContent) throws IngenicoException {
        ensureServiceIsReady();
        try {
            binder.setContent(basketContent).getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void requestCustomerValidation() {
    }

    @Override
    public void registerValidationListener(IBasketValidationListener listener) {
        // Listeners are compared with equals, so registering the same listener twice leaves one
        // entry and one callback per event.
        if (!basketValidationListeners.contains(listener)) {
            basketValidationListeners.add(listener);
        }
    }

    @Override
    public void unregisterValidationListener(IBasketValidationListener listener) {
        basketValidationListeners.remove(listener);
    }

    @Override
    protected void onServiceReady(IBinder iBinder) {
        // Only one internal callback is registered with the service, however many local listeners
        // exist; a registration failure is logged and the binder is kept.
        binder = BasketInterface.Stub.asInterface(iBinder);
        try {
            binder.registerBasketValidationListener(basketValidationListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error registering listener for basket validation", e);
        }
    }

    @Override
    protected void onServiceUnbinded() {
        try {
            binder.unregisterBasketValidationListener(basketValidationListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error unregistering listener for basket validation", e);
        }
        binder = null;
    }

    @Override
    protected String getServiceName() {
        return "BasketService";
    }

    /**
     * Receives calls from the service and passes each one to the local listeners in registration
     * order.
     */
    private BasketValidationListener basketValidationListener = new BasketValidationListener.Stub() {

        @Override
        public void onBasketValidated() {
            Log.d(TAG, "onBasketValidated");
            // Runs on a binder thread; the list is iterated over a snapshot, so register or
            // unregister may run concurrently.
            for (IBasketValidationListener basketValidationListener : basketValidationListeners) {
                basketValidationListener.onBasketValidated();
            }
        }

        @Override
        public void onBasketCancelled() {
            Log.d(TAG, "onBasketCancelled");
            for (IBasketValidationListener basketValidationListener : basketValidationListeners) {
                // Cancellation reaches only listeners that also implement
                // IBasketValidationResultListener; plain validation listeners get no call for it.
                if (basketValidationListener instanceof IBasketValidationResultListener) {
                    ((IBasketValidationResultListener) basketValidationListener).onBasketCancelled();
                }
            }
        }
    };
}
