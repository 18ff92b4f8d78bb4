package com.brirara.apiservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the terminal's device service: a client registers, then asks it for the
 * binders of the device managers (here the Mifare/NFC reader).
 */
public interface UDeviceService extends IInterface {

    void register(Bundle param, IBinder clientBinder) throws RemoteException;

    void unregister(Bundle param) throws RemoteException;

    IBinder getMifareManager(Bundle param) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements UDeviceService {
        /**
         * Must match the descriptor on the service side, because enforceInterface rejects a call
         * whose interface token differs.
         */
        private static final String DESCRIPTOR = "com.brirara.apiservice.aidl.UDeviceService";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives the local object when the service lives in this process, and otherwise a proxy
         * that parcels each call. A null binder gives null.
         */
        public static UDeviceService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof UDeviceService) {
                return (UDeviceService) iin;
            }
            return new Proxy(obj);
        }

        /**
         * The codes follow method order and are shared with the service. Reordering the methods
         * changes them, and calls then reach the wrong method.
         */
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getMifareManager = (IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers with the descriptor so that a caller can check which interface the
                // binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(descriptor);
                    // A leading int marks whether a Bundle follows, 0 standing for null, as
                    // writeBundle writes it.
                    Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    // The client binder comes after the Bundle, the order register writes them.
                    IBinder _arg1 = data.readStrongBinder();
                    this.register(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(descriptor);
                    Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.unregister(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMifareManager: {
                    data.enforceInterface(descriptor);
                    Bundle _arg0 = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    IBinder _result = this.getMifareManager(_arg0);
                    // The exception header goes before the result, since the proxy calls
                    // readException before readStrongBinder.
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements UDeviceService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the null marker and then the Bundle, matching the reads in onTransact.
             */
            private static void writeBundle(Parcel _data, Bundle param) {
                if (param != null) {
                    _data.writeInt(1);
                    param.writeToParcel(_data, 0);
                } else {
                    _data.writeInt(0);
                }
            }

            @Override
            public void register(Bundle param, IBinder clientBinder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeBundle(_data, param);
                    _data.writeStrongBinder(clientBinder);
                    mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    // Rethrows on this side an exception that the service reported.
                    _reply.readException();
                } finally {
                    // The parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregister(Bundle param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeBundle(_data, param);
                    mRemote.transact(Stub.TRANSACTION_unregister, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder getMifareManager(Bundle param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    writeBundle(_data, param);
                    mRemote.transact(Stub.TRANSACTION_getMifareManager, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
