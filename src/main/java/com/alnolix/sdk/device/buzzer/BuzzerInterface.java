/*
 * Defines the single beep call between the buzzer client and service over Android Binder, with
 * both ends of the transport: Stub decodes incoming transactions and dispatches them to a local
 * beep implementation, while Proxy encodes a call into a Parcel and sends it to a remote binder.
 * Both sides must agree on DESCRIPTOR and TRANSACTION_beep, and on the marker written before each
 * parcelable: 1 followed by the object, or 0 for null. A process-wide fallback implementation can
 * be installed once and answers when a transaction is reported unhandled.
 */
package com.alnolix.sdk.device.buzzer;

import android.os.Binder;
import android.os.IBinder;

import com.alnolix.sdk.device.buzzer.data.BuzzerInputData;
import com.alnolix.sdk.internal.ServiceResult;

/**
 * Buzzer interface definition.
 */
public interface BuzzerInterface extends android.os.IInterface {

    /**
     * Abstract class for buzzer interface.
     */
    public static abstract class Stub extends Binder implements BuzzerInterface {

        private static final String DESCRIPTOR = "com.alnolix.sdk.device.buzzer.BuzzerInterface";
        /**
         * Proxy sends this code and onTransact matches on it, so both ends must use the same
         * value.
         */
        static final int TRANSACTION_beep = (IBinder.FIRST_CALL_TRANSACTION) + 0;


        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Returns the local object itself when the binder lives in this process, so calls skip
         * marshalling; otherwise it wraps the binder in a Proxy. A null binder gives null.
         */
        public static BuzzerInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof BuzzerInterface))) {
                return ((BuzzerInterface) iInterface);
            }
            return new BuzzerInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_beep: {
                    // Rejects the call with an exception when the caller's interface token is not
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    BuzzerInputData _arg0;
                    // Reads the presence marker written by Proxy.beep: nonzero means a
                    // BuzzerInputData follows, zero means the caller passed null.
                    if ((0 != data.readInt())) {
                        _arg0 = BuzzerInputData.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    ServiceResult _result = this.beep(_arg0);
                    // The no-exception header goes first so Proxy's readException succeeds, then
                    // the same 1/0 marker precedes the ServiceResult.
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements BuzzerInterface {

            private IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ServiceResult beep(BuzzerInputData inputData) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ServiceResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((inputData != null)) {
                        _data.writeInt(1);
                        inputData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // When transact reports the code as unhandled, a registered default
                    // implementation answers instead of reading the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_beep, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().beep(inputData);
                    }
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = ServiceResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels are recycled in finally so they return to the pool even when
                    // reading the reply throws; _result has already been read by then.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            public static BuzzerInterface sDefaultImpl;

        }

        /**
         * Installs a non-null implementation only once: a second call after a successful one
         * throws, and a null argument is refused with false.
         */
        public static boolean setDefaultImpl(BuzzerInterface obj) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (obj != null) {
                Stub.Proxy.sDefaultImpl = obj;
                return true;
            }
            return false;
        }

        public static BuzzerInterface getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }

    }

    /**
     * Inert implementation: beep returns null and asBinder gives no binder.
     */
    class Default implements BuzzerInterface {

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public ServiceResult beep(BuzzerInputData inputData) throws android.os.RemoteException {
            return null;
        }
    }

    ServiceResult beep(BuzzerInputData inputData) throws android.os.RemoteException;

}
