/*
 * Defines the Binder contract between the barcode reader client and its remote service: reading
 * preview sizes and supported symbols, starting and stopping a read, and adding or removing a
 * callback listener. Clients get a Proxy from asInterface, which writes each call into a Parcel
 * tagged with one of six transaction codes. The service's Stub subclass decodes the same Parcel
 * layout in onTransact and writes the ServiceResult back. Codes, descriptor and field order form
 * the wire format, so both sides must use identical values, and a static default implementation
 * can stand in when the remote side does not handle a transaction.
 */
package com.alnolix.sdk.barcodereader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

import com.alnolix.sdk.barcodereader.data.BarcodeReaderInputData;
import com.alnolix.sdk.internal.ServiceResult;

public interface BarcodeReaderInterface extends IInterface {
    void registerBarcodeReaderListener(BarcodeReaderListener barcodeReaderListener) throws RemoteException;

    ServiceResult getPreviewSizes(int format) throws RemoteException;

    ServiceResult getSupportedSymbols() throws RemoteException;

    void unregisterBarcodeReaderListener(BarcodeReaderListener barcodeReaderListener) throws RemoteException;

    /**
     * Either argument may be null; each travels with a presence flag so that null survives the
     * trip.
     */
    ServiceResult start(BarcodeReaderInputData input, Surface output) throws RemoteException;

    ServiceResult stop() throws RemoteException;

    abstract class Stub extends Binder implements BarcodeReaderInterface {
        /**
         * Codes are not in declaration order: getSupportedSymbols is 1, getPreviewSizes 2, start
         * 3, stop 4, register 5 and unregister 6. Proxy and onTransact both use these constants,
         * so renumbering one changes the wire format for any peer built against the old numbers.
         */
        static final int TRANSACTION_getPreviewSizes = 2;
        static final int TRANSACTION_getSupportedSymbols = 1;
        static final int TRANSACTION_registerBarcodeReaderListener = 5;
        static final int TRANSACTION_start = 3;
        static final int TRANSACTION_stop = 4;
        static final int TRANSACTION_unregisterBarcodeReaderListener = 6;
        private static final String DESCRIPTOR = "com.alnolix.sdk.barcodereader.BarcodeReaderInterface";

        /**
         * Attaching under the descriptor makes queryLocalInterface return this object for
         * in-process callers.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BarcodeReaderInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Returns the local Stub when the binder lives in this process and implements this
            // interface; otherwise it wraps the binder in a new Proxy that marshals every call.
            return ((queryLocalInterface == null) || !(queryLocalInterface instanceof BarcodeReaderInterface)) ? new Proxy(iBinder) : (BarcodeReaderInterface) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the interface token with enforceInterface, which rejects a Parcel
         * whose token does not match, and then reads the arguments in the exact order the Proxy
         * wrote them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ServiceResult serviceResult;
            switch (code) {
                // Placing default first does not change dispatch, because Java still matches the
                // numbered cases first. Only unknown codes land here: INTERFACE_TRANSACTION gets
                // the descriptor and the rest go to Binder.
                default:
                    if (code != INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSupportedSymbols:
                    data.enforceInterface(DESCRIPTOR);
                    ServiceResult supportedSymbols = getSupportedSymbols();
                    reply.writeNoException();
                    // Result flag convention: 1 followed by the ServiceResult written with flag 1
                    // (PARCELABLE_WRITE_RETURN_VALUE), or 0 for null. The Proxy reads the flag
                    // before deciding whether to unparcel.
                    if (supportedSymbols != null) {
                        reply.writeInt(1);
                        supportedSymbols.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getPreviewSizes:
                    data.enforceInterface(DESCRIPTOR);
                    ServiceResult previewSizes = getPreviewSizes(data.readInt());
                    reply.writeNoException();
                    if (previewSizes != null) {
                        reply.writeInt(1);
                        previewSizes.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, so the input flag and body are
                    // consumed before the surface flag and body, matching the write order. For
                    // example, a null input with a live Surface arrives as 0, then 1 followed by
                    // the Surface data.
                    ServiceResult start = start(0 != data.readInt() ? BarcodeReaderInputData.CREATOR.createFromParcel(data) : null, 0 != data.readInt() ? Surface.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    if (start != null) {
                        reply.writeInt(1);
                        start.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    serviceResult = stop();
                    reply.writeNoException();
                    if (serviceResult != null) {
                        reply.writeInt(1);
                        serviceResult.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_registerBarcodeReaderListener:
                    data.enforceInterface(DESCRIPTOR);
                    // The listener arrives as a strong binder and is turned back into a
                    // BarcodeReaderListener; these two calls reply with only the exception header.
                    registerBarcodeReaderListener(BarcodeReaderListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterBarcodeReaderListener:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterBarcodeReaderListener(BarcodeReaderListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * The first non-null value is kept for the process; once it is set, every further call
         * throws, including a call with null.
         */
        public static boolean setDefaultImpl(BarcodeReaderInterface barcodeReaderInterface) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (barcodeReaderInterface == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = barcodeReaderInterface;
                return true;
            }
        }

        public static BarcodeReaderInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements BarcodeReaderInterface {
            /**
             * Shared by all proxies and read through Stub.getDefaultImpl when a transaction is not
             * handled.
             */
            public static BarcodeReaderInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void registerBarcodeReaderListener(BarcodeReaderListener barcodeReaderListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null listener is sent as a null binder rather than failing here.
                    data.writeStrongBinder(barcodeReaderListener != null ? barcodeReaderListener.asBinder() : null);
                    // On fallback the reply is not read, because the default implementation ran
                    // locally in place of the remote call.
                    if (!mRemote.transact(TRANSACTION_registerBarcodeReaderListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerBarcodeReaderListener(barcodeReaderListener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ServiceResult getPreviewSizes(int format) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Parcel layout is the descriptor token followed by the int format, which
                    // onTransact reads back with readInt.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(format);
                    if (!mRemote.transact(TRANSACTION_getPreviewSizes, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPreviewSizes(format);
                    }
                    // readException rethrows any exception the service recorded before the result
                    // flag is read.
                    reply.readException();
                    return 0 != reply.readInt() ? ServiceResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ServiceResult getSupportedSymbols() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // No arguments beyond the token; the reply carries only the result flag and an
                    // optional ServiceResult.
                    if (!mRemote.transact(TRANSACTION_getSupportedSymbols, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSupportedSymbols();
                    }
                    reply.readException();
                    return reply.readInt() != 0 ? ServiceResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterBarcodeReaderListener(BarcodeReaderListener barcodeReaderListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(barcodeReaderListener != null ? barcodeReaderListener.asBinder() : null);
                    if (!mRemote.transact(TRANSACTION_unregisterBarcodeReaderListener, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterBarcodeReaderListener(barcodeReaderListener);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ServiceResult start(BarcodeReaderInputData barcodeReaderInputData, Surface surface)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Each nullable Parcelable is preceded by 1 or 0 so the Stub knows whether a
                    // body follows; the bodies are written with flags 0 as call arguments, while
                    // results travel back with flag 1.
                    if (barcodeReaderInputData != null) {
                        data.writeInt(1);
                        barcodeReaderInputData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (surface != null) {
                        data.writeInt(1);
                        surface.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!mRemote.transact(TRANSACTION_start, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().start(barcodeReaderInputData, surface);
                    }
                    reply.readException();
                    return 0 != reply.readInt() ? ServiceResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both pooled Parcels return to the pool on every path, including the fallback
                    // return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            public ServiceResult stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!mRemote.transact(TRANSACTION_stop, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().stop();
                    }
                    reply.readException();
                    return 0 != reply.readInt() ? ServiceResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class Default implements BarcodeReaderInterface {
        public IBinder asBinder() {
            return null;
        }

        public void registerBarcodeReaderListener(BarcodeReaderListener barcodeReaderListener) throws RemoteException {
        }

        public ServiceResult getPreviewSizes(int format) throws RemoteException {
            return null;
        }

        public ServiceResult getSupportedSymbols() throws RemoteException {
            return null;
        }

        public void unregisterBarcodeReaderListener(BarcodeReaderListener barcodeReaderListener) throws RemoteException {
        }

        public ServiceResult start(BarcodeReaderInputData input, Surface output) throws RemoteException {
            return null;
        }

        public ServiceResult stop() throws RemoteException {
            return null;
        }
    }
}
