/*
 * Binder interface with a single callback that carries one string, split into a receiving Stub and
 * a sending Proxy. Stub unpacks incoming transactions and calls handleResponse. Proxy writes the
 * string into a Parcel and transacts on a remote binder. asInterface chooses between them: an
 * implementation in the same process is returned directly, and any other binder is wrapped in a
 * Proxy.
 */
package com.solralio.peripherals;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAsyncCallback extends IInterface {
    void handleResponse(String response) throws RemoteException;

    public abstract static class Stub extends Binder implements IAsyncCallback {
        private static final String DESCRIPTOR = "com.solralio.peripherals.IAsyncCallback";
        /**
         * Proxy.handleResponse sends this code and onTransact dispatches on it, so both sides must
         * keep the same value.
         */
        static final int TRANSACTION_handleResponse = 1;

        public Stub() {
            // Registering under the descriptor is what lets queryLocalInterface find this object
            // in the same process, so asInterface can skip the Proxy.
            this.attachInterface(this, "com.solralio.peripherals.IAsyncCallback");
        }

        public static IAsyncCallback asInterface(IBinder iInterface) {
            if(iInterface == null) {
                return null;
            } else {
                IInterface in = iInterface.queryLocalInterface("com.solralio.peripherals.IAsyncCallback");
                return (IAsyncCallback)(in != null && in instanceof IAsyncCallback?(IAsyncCallback)in:new Proxy(iInterface));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * enforceInterface compares the token written by writeInterfaceToken and throws
         * SecurityException on a mismatch.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.solralio.peripherals.IAsyncCallback");
                    this.handleResponse(data.readString());
                    reply.writeNoException();
                    return true;
                // Answers a request for the interface descriptor by writing it into the reply.
                case 1598968902:
                    reply.writeString("com.solralio.peripherals.IAsyncCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAsyncCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.solralio.peripherals.IAsyncCallback";
            }

            /**
             * Flag 0 makes the transact synchronous, so the call waits for the reply.
             * readException rethrows any exception the remote side reported. The finally block
             * recycles both parcels, whether or not the call fails.
             */
            public void handleResponse(String result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solralio.peripherals.IAsyncCallback");
                    _data.writeString(result);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
