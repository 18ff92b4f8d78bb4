/*
 * Defines a three-callback listener that can be called across processes through Android Binder. A
 * caller holding a remote IBinder gets a Proxy from Stub.asInterface. Each Proxy method writes the
 * interface token, a presence flag and the argument into a Parcel, then sends it under a numbered
 * transaction. On the receiving side Stub.onTransact checks the token, rebuilds the argument and
 * calls the concrete subclass's method. Both sides must agree on the descriptor, the transaction
 * numbers and the write/read order. Default supplies do-nothing callbacks.
 */
package com.alnolix.sdk.barcodereader;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnolix.sdk.barcodereader.data.BarcodeReaderResult;

public interface BarcodeReaderListener extends IInterface {
    void onBarcodeDetected(BarcodeReaderResult barcodeReaderResult) throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onPreviewReceived(Bitmap bitmap) throws RemoteException;

    abstract class Stub extends Binder implements BarcodeReaderListener {
        /**
         * Interface token that every Proxy call writes and that onTransact checks with
         * enforceInterface. The Stub constructor also registers itself under this key, which is
         * how queryLocalInterface finds it.
         */
        private static final String DESCRIPTOR = "com.alnolix.sdk.barcodereader.BarcodeReaderListener";
        /**
         * Transaction codes shared by Proxy and onTransact. Changing one side without the other
         * sends a call to the wrong method or to Binder's default handling.
         */
        static final int TRANSACTION_onBarcodeDetected = 2;
        static final int TRANSACTION_onError = 3;
        static final int TRANSACTION_onPreviewReceived = 1;

        private static class Proxy implements BarcodeReaderListener {
            /**
             * Process-wide fallback used when transact returns false. It is stored at most once
             * through Stub.setDefaultImpl and read through Stub.getDefaultImpl.
             */
            public static BarcodeReaderListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Writes a 1 flag followed by the bitmap, or only a 0 for null, which onTransact turns
             * back into a null argument. Flags are 0, so the call is synchronous and blocks until
             * the remote onPreviewReceived returns.
             */
            public void onPreviewReceived(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A false result from transact means the call was not handled. Only then, and
                    // only if a fallback is set, the fallback gets the same argument and the reply
                    // is not read.
                    if (!this.mRemote.transact(TRANSACTION_onPreviewReceived, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onPreviewReceived(bitmap);
                        return;
                    }
                    // Rethrows on this side any exception the remote handler reported in the
                    // reply; a normal reply holds only the no-exception marker written by
                    // onTransact.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // and exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses the same wire layout as onPreviewReceived: token, presence flag, then the
             * result's own writeToParcel output, which BarcodeReaderResult.CREATOR reads back.
             */
            public void onBarcodeDetected(BarcodeReaderResult barcodeReaderResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (barcodeReaderResult != null) {
                        data.writeInt(1);
                        barcodeReaderResult.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.mRemote.transact(TRANSACTION_onBarcodeDetected, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onBarcodeDetected(barcodeReaderResult);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The error code is sent as a plain int with no presence flag, so onTransact reads it
             * right after the token.
             */
            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(errorCode);
                    if (!this.mRemote.transact(TRANSACTION_onError, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onError(errorCode);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. If the binder is a Stub in this process,
         * queryLocalInterface finds it and it is returned as is, so calls skip marshalling;
         * otherwise it is wrapped in a new Proxy.
         */
        public static BarcodeReaderListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof BarcodeReaderListener)) ? new Proxy(iBinder) : (BarcodeReaderListener) queryLocalInterface;
        }

        /**
         * Accepts one non-null fallback for the life of the process. A null argument returns false
         * and stores nothing. Once a fallback is stored, any further call throws
         * IllegalStateException, even with null.
         */
        public static boolean setDefaultImpl(BarcodeReaderListener iBarcodeReaderListener) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iBarcodeReaderListener == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = iBarcodeReaderListener;
                return true;
            }
        }

        public static BarcodeReaderListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Registers this object under its descriptor, which lets asInterface hand it back directly
         * to in-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each branch checks the token before reading, because enforceInterface throws on a
         * mismatch. Reads must mirror the Proxy's writes: for code 2, an int flag of 1 followed by
         * the result's fields. INTERFACE_TRANSACTION replies with the descriptor, and any other
         * code goes to Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_onPreviewReceived) {
                data.enforceInterface(DESCRIPTOR);
                onPreviewReceived(data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onBarcodeDetected) {
                data.enforceInterface(DESCRIPTOR);
                onBarcodeDetected(data.readInt() != 0 ? BarcodeReaderResult.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_onError) {
                data.enforceInterface(DESCRIPTOR);
                onError(data.readInt());
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }
    }

    /**
     * Every callback ignores its argument and asBinder returns null, so this object has no Binder
     * identity.
     */
    class Default implements BarcodeReaderListener {
        public IBinder asBinder() {
            return null;
        }

        public void onBarcodeDetected(BarcodeReaderResult barcodeReaderResult) throws RemoteException {
        }

        public void onError(int errorCode) throws RemoteException {
        }

        public void onPreviewReceived(Bitmap bitmap) throws RemoteException {
        }
    }
}
