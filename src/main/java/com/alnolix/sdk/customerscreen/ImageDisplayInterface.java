/*
 * Defines the Binder contract for the image display service and both ends of it: Stub runs in the
 * service and turns incoming transactions into calls on its own methods, while Proxy turns each
 * client call into a transaction. Each call sends the descriptor as a token, an optional argument
 * and a transaction code; the reply carries an exception marker, then a flag, and a parcelled
 * ServiceResult when the flag is 1. asInterface chooses between a same-process object and a Proxy,
 * and a process-wide default can answer codes the remote side does not handle.
 */
package com.alnolix.sdk.customerscreen;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnolix.sdk.internal.ServiceResult;

public interface ImageDisplayInterface extends IInterface {
    ServiceResult openSession() throws RemoteException;

    ServiceResult closeSession() throws RemoteException;

    ServiceResult clear() throws RemoteException;

    ServiceResult postImage(Bitmap bitmap) throws RemoteException;

    /**
     * Subclasses in the service supply the four methods, and onTransact dispatches to them.
     */
    public abstract static class Stub extends Binder implements ImageDisplayInterface {
        private static final String DESCRIPTOR = "com.alnolix.sdk.customerscreen.ImageDisplayInterface";
        /**
         * Proxy and onTransact must agree on these codes; changing or reordering them breaks calls
         * against a service built with the old values.
         */
        static final int TRANSACTION_openSession = 1;
        static final int TRANSACTION_closeSession = 2;
        static final int TRANSACTION_clear = 3;
        static final int TRANSACTION_postImage = 4;

        /**
         * Attaching the descriptor lets queryLocalInterface return this object to callers in the
         * same process, so asInterface can skip the Proxy.
         */
        public Stub() {
            this.attachInterface(this, "com.alnolix.sdk.customerscreen.ImageDisplayInterface");
        }

        /**
         * A null binder gives null; a local object of this type is returned as is and called
         * directly without parcelling; anything else, such as a binder from another process, is
         * wrapped in a new Proxy.
         */
        public static ImageDisplayInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.alnolix.sdk.customerscreen.ImageDisplayInterface");
                return iin != null && iin instanceof ImageDisplayInterface ? (ImageDisplayInterface) iin : new ImageDisplayInterface.Stub.Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_openSession: {
                    // enforceInterface checks the token that Proxy wrote and throws if the caller
                    // used a different descriptor, before any method runs.
                    data.enforceInterface("com.alnolix.sdk.customerscreen.ImageDisplayInterface");
                    ServiceResult _result = this.openSession();
                    // writeNoException must come first because Proxy calls readException before it
                    // reads the flag; 1 followed by the result, or 0 for a null result, mirrors
                    // what Proxy reads.
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // The flag value 1 passed to writeToParcel marks the data as a return
                        // value.
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_closeSession: {
                    data.enforceInterface("com.alnolix.sdk.customerscreen.ImageDisplayInterface");
                    ServiceResult _result = this.closeSession();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_clear: {
                    data.enforceInterface("com.alnolix.sdk.customerscreen.ImageDisplayInterface");
                    ServiceResult _result = this.clear();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                case TRANSACTION_postImage: {
                    data.enforceInterface("com.alnolix.sdk.customerscreen.ImageDisplayInterface");
                    Bitmap _arg0;
                    // Proxy writes 0 for a null bitmap and 1 followed by the bitmap otherwise, so
                    // this flag decides whether a Bitmap is read.
                    if (data.readInt() != 0) {
                        _arg0 = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    ServiceResult _result = this.postImage(_arg0);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                // INTERFACE_TRANSACTION is the Binder query for the descriptor and is answered
                // without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.alnolix.sdk.customerscreen.ImageDisplayInterface");
                    return true;
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Once a default is set, any further call throws, even one with null; before that, null
         * returns false and sets nothing.
         */
        public static boolean setDefaultImpl(ImageDisplayInterface impl) {
            if (ImageDisplayInterface.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                ImageDisplayInterface.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ImageDisplayInterface getDefaultImpl() {
            return ImageDisplayInterface.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Holds the remote binder and makes one synchronous transact per method call, since the
         * flags argument is 0.
         */
        private static class Proxy implements ImageDisplayInterface {
            private IBinder mRemote;
            /**
             * Shared by all Proxy instances and used only when transact returns false.
             */
            public static ImageDisplayInterface sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.alnolix.sdk.customerscreen.ImageDisplayInterface";
            }

            public ServiceResult openSession() throws RemoteException {
                // Both parcels come from the platform pool and are recycled in the finally block,
                // including on the early default return and when readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceResult _result;
                try {
                    _data.writeInterfaceToken("com.alnolix.sdk.customerscreen.ImageDisplayInterface");
                    // A false return from transact means the remote side did not handle the code;
                    // a set default then answers instead, and otherwise the reply is read as
                    // usual.
                    if (!this.mRemote.transact(Stub.TRANSACTION_openSession, _data, _reply, 0) && ImageDisplayInterface.Stub.getDefaultImpl() != null) {
                        return ImageDisplayInterface.Stub.getDefaultImpl().openSession();
                    }

                    // Rethrows any exception the service reported through the reply, before the
                    // flag is read.
                    _reply.readException();
                    // A 0 flag means the service returned null, so the caller gets null.
                    if (_reply.readInt() != 0) {
                        _result = ServiceResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public ServiceResult closeSession() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceResult _result;
                try {
                    _data.writeInterfaceToken("com.alnolix.sdk.customerscreen.ImageDisplayInterface");
                    if (!this.mRemote.transact(Stub.TRANSACTION_closeSession, _data, _reply, 0) && ImageDisplayInterface.Stub.getDefaultImpl() != null) {
                        return ImageDisplayInterface.Stub.getDefaultImpl().closeSession();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = ServiceResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public ServiceResult clear() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ServiceResult _result;
                try {
                    _data.writeInterfaceToken("com.alnolix.sdk.customerscreen.ImageDisplayInterface");
                    if (!this.mRemote.transact(Stub.TRANSACTION_clear, _data, _reply, 0) && ImageDisplayInterface.Stub.getDefaultImpl() != null) {
                        return ImageDisplayInterface.Stub.getDefaultImpl().clear();
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = ServiceResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public ServiceResult postImage(Bitmap bitmap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                ServiceResult _result;
                try {
                    _data.writeInterfaceToken("com.alnolix.sdk.customerscreen.ImageDisplayInterface");
                    // The flag lets the service tell a null bitmap from a parcelled one.
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote.transact(Stub.TRANSACTION_postImage, _data, _reply, 0) && ImageDisplayInterface.Stub.getDefaultImpl() != null) {
                        // The default receives the caller's original bitmap object, not the
                        // parcelled copy.
                        return ImageDisplayInterface.Stub.getDefaultImpl().postImage(bitmap);
                    }

                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = ServiceResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Every method and asBinder return null, so it does no work; it can be passed to
     * setDefaultImpl as a fallback.
     */
    class Default implements ImageDisplayInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public ServiceResult openSession() throws RemoteException {
            return null;
        }

        @Override
        public ServiceResult closeSession() throws RemoteException {
            return null;
        }

        @Override
        public ServiceResult clear() throws RemoteException {
            return null;
        }

        @Override
        public ServiceResult postImage(Bitmap bitmap) throws RemoteException {
            return null;
        }
    }
}
