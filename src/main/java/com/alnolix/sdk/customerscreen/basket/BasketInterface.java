/*
 * Defines the binder protocol between the app and the basket service: three calls that return a
 * ServiceResult and two that add or remove a callback binder. Stub is the service side; onTransact
 * checks the interface token, unpacks arguments, calls the matching method and writes a
 * no-exception marker, a presence flag and the result. Proxy is the client side; it writes the
 * same token and arguments, sends them with the matching transaction code and reads the reply in
 * the same layout. Default is a do-nothing implementation.
 */
package com.alnolix.sdk.customerscreen.basket;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnolix.sdk.internal.ServiceResult;

/**
 * Internal interface used to communicate with the Basket Service application<p/>
 */
public interface BasketInterface extends IInterface {

    ServiceResult show() throws RemoteException;

    ServiceResult hide() throws RemoteException;

    ServiceResult setContent(BasketContent basket) throws RemoteException;

    void registerBasketValidationListener(BasketValidationListener listener) throws RemoteException;

    void unregisterBasketValidationListener(BasketValidationListener listener) throws RemoteException;

    /**
     * Every method does nothing and returns null, including asBinder; it can be installed with
     * setDefaultImpl as the fallback for Proxy calls.
     */
    class Default implements BasketInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public ServiceResult show() throws RemoteException {
            return null;
        }

        @Override
        public ServiceResult hide() throws RemoteException {
            return null;
        }

        @Override
        public ServiceResult setContent(BasketContent basket) throws RemoteException {
            return null;
        }

        @Override
        public void registerBasketValidationListener(BasketValidationListener listener) throws RemoteException {
        }

        @Override
        public void unregisterBasketValidationListener(BasketValidationListener listener) throws RemoteException {
        }
    }

    abstract class Stub extends Binder implements BasketInterface {
        /**
         * The same descriptor text is written literally in every token write and check below;
         * client and service must use identical text or the interface check fails.
         */
        private static final String DESCRIPTOR = "com.alnolix.sdk.customerscreen.basket.BasketInterface";
        /**
         * These codes identify each method on the wire; Proxy and the onTransact switch must use
         * the same numbers, and renumbering breaks callers built against the old ones.
         */
        static final int TRANSACTION_show = 1;
        static final int TRANSACTION_hide = 2;
        static final int TRANSACTION_setContent = 3;
        static final int TRANSACTION_registerBasketValidationListener = 4;
        static final int TRANSACTION_unregisterBasketValidationListener = 5;

        public Stub() {
            // Registering itself under the descriptor lets queryLocalInterface in asInterface find
            // this object when the caller is in the same process.
            this.attachInterface(this, "com.alnolix.sdk.customerscreen.basket.BasketInterface");
        }

        /**
         * Returns null for a null binder, the local object itself when the binder lives in this
         * process, and otherwise a Proxy that marshals every call.
         */
        public static BasketInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                return iin != null && iin instanceof BasketInterface ? (BasketInterface) iin : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor, without a token
                // check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    return true;
                case TRANSACTION_show: {
                    // Rejects the call unless the parcel starts with the matching interface token,
                    // which Proxy writes first.
                    data.enforceInterface("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    ServiceResult _result = this.show();
                    reply.writeNoException();
                    // The reply holds the no-exception marker, then either 1 and the parcelled
                    // result or 0 alone for a null result, and Proxy reads it in that order. Flag
                    // 1 given to writeToParcel marks the write as a return value.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_hide: {
                    data.enforceInterface("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    ServiceResult _result = this.hide();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_setContent: {
                    data.enforceInterface("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    BasketContent _arg0;
                    // A presence flag precedes the argument: 0 makes it null, and any other value
                    // means a BasketContent follows and is read through BasketContent.CREATOR.
                    if (data.readInt() != 0) {
                        _arg0 = BasketContent.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    ServiceResult _result = this.setContent(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_registerBasketValidationListener: {
                    data.enforceInterface("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    // The strong binder read from the parcel is converted to a
                    // BasketValidationListener before the call.
                    this.registerBasketValidationListener(BasketValidationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterBasketValidationListener: {
                    data.enforceInterface("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    this.unregisterBasketValidationListener(BasketValidationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Once a default is installed, any further call throws IllegalStateException; passing null
         * while none is set installs nothing and returns false.
         */
        public static boolean setDefaultImpl(BasketInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static BasketInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements BasketInterface {
            private IBinder mRemote;
            /**
             * A static fallback shared by all proxies, consulted only when transact returns false.
             */
            public static BasketInterface sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public ServiceResult show() throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block on every
                // return or throw, so the result is unparcelled before they are recycled.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    // _status is false only when transact returns false and a default
                    // implementation exists, and then the call is handed to that default. If
                    // transact returns false with no default, the code goes on to read the reply.
                    boolean _status = this.mRemote.transact(TRANSACTION_show, data, reply, 0) || BasketInterface.Stub.getDefaultImpl() == null;
                    if (!_status) {
                        return BasketInterface.Stub.getDefaultImpl().show();
                    }

                    // Any exception the service side wrote into the reply is thrown here, before
                    // the result flag is read.
                    reply.readException();
                    ServiceResult _result2;
                    if (reply.readInt() != 0) {
                        _result2 = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        _result2 = null;
                    }

                    return _result2;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ServiceResult hide() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    boolean _status = this.mRemote.transact(TRANSACTION_hide, data, reply, 0) || BasketInterface.Stub.getDefaultImpl() == null;
                    if (!_status) {
                        return BasketInterface.Stub.getDefaultImpl().hide();
                    }

                    reply.readException();
                    ServiceResult _result2;
                    if (reply.readInt() != 0) {
                        _result2 = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        _result2 = null;
                    }

                    return _result2;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ServiceResult setContent(BasketContent basket) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    // Mirrors the service side's read: a 1 flag followed by the parcelled content,
                    // or a lone 0 for null.
                    if (basket != null) {
                        data.writeInt(1);
                        basket.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = this.mRemote.transact(TRANSACTION_setContent, data, reply, 0) || BasketInterface.Stub.getDefaultImpl() == null;
                    if (!_status) {
                        return BasketInterface.Stub.getDefaultImpl().setContent(basket);
                    }

                    reply.readException();
                    ServiceResult _result2;
                    if (reply.readInt() != 0) {
                        _result2 = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        _result2 = null;
                    }

                    return _result2;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerBasketValidationListener(BasketValidationListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    // A null listener is sent as a null binder; otherwise its binder is passed so
                    // the service can call back across processes.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_registerBasketValidationListener, data, reply, 0) || BasketInterface.Stub.getDefaultImpl() == null;
                    if (!_status) {
                        // When the call is handed to the default there is no reply to check, so
                        // readException runs only on the transact path.
                        BasketInterface.Stub.getDefaultImpl().registerBasketValidationListener(listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterBasketValidationListener(BasketValidationListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alnolix.sdk.customerscreen.basket.BasketInterface");
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_unregisterBasketValidationListener, data, reply, 0) || BasketInterface.Stub.getDefaultImpl() == null;
                    if (!_status) {
                        BasketInterface.Stub.getDefaultImpl().unregisterBasketValidationListener(listener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.alnolix.sdk.customerscreen.basket.BasketInterface";
            }
        }
    }
}
