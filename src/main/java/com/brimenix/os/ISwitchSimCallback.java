/*
 * Defines a one-method Binder callback that reports a boolean result, with a Stub side that
 * receives the call and a Proxy side that sends it. A caller gets an instance through
 * Stub.asInterface. In another process, Proxy writes the interface token and the flag into a
 * Parcel and transacts, and onTransact checks the token, decodes the flag and invokes
 * switchSimDone on the implementation.
 */
package com.brimenix.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback interface that receives the result of a SIM switch.
 */
public interface ISwitchSimCallback extends IInterface {

    /**
     * Called when SIM switching completes.
     *
     * @param result the outcome of the switch
     */
    void switchSimDone(boolean result) throws RemoteException;

    abstract class Stub extends Binder implements ISwitchSimCallback {

        private static final String DESCRIPTOR = "com.brimenix.os.ISwitchSimCallback";
        /**
         * The only call code, equal to the first code free for user transactions; Proxy and
         * onTransact must both use it.
         */
        static final int TRANSACTION_switchSimDone = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local object when it is in this process, or a Proxy wrapping
         * a remote binder.
         */
        public static ISwitchSimCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ISwitchSimCallback)
                return (ISwitchSimCallback) iin;
            return new Proxy(obj);
        }

        public IBinder asBinder() { return this; }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_switchSimDone: {
                    // Throws SecurityException on a token mismatch, so the implementation is never
                    // called with a Parcel built for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int counts as true, matching Proxy's encoding of true as 1 and
                    // false as 0.
                    boolean result = data.readInt() != 0;
                    switchSimDone(result);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISwitchSimCallback {
            private IBinder mRemote;
            Proxy(IBinder remote) { mRemote = remote; }
            public IBinder asBinder() { return mRemote; }
            public String getInterfaceDescriptor() { return DESCRIPTOR; }

            @Override
            public void switchSimDone(boolean result) throws RemoteException {
                Parcel _data  = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(result ? 1 : 0);
                    mRemote.transact(TRANSACTION_switchSimDone, _data, _reply, 0);
                    // Rethrows any exception the receiving side wrote; recycling in finally
                    // happens either way.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
