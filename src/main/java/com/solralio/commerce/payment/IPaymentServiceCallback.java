/*
 * Defines a one-method Binder interface that carries a Status back across processes, using the
 * usual AIDL stub and proxy pattern. A holder of an IBinder gets the interface through
 * Stub.asInterface. The Proxy writes the interface token, a presence flag and the Status into a
 * Parcel and transacts it. On the receiving side, Stub.onTransact checks the token, rebuilds the
 * Status and calls handleResponse. Both sides must agree on the descriptor and the transaction
 * code.
 */
package com.solralio.commerce.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solralio.commerce.Status;

public interface IPaymentServiceCallback extends IInterface {
    void handleResponse(Status status) throws RemoteException;

    abstract class Stub extends Binder implements IPaymentServiceCallback {
        private static final String DESCRIPTOR = "com.solralio.commerce.payment.IPaymentServiceCallback";
        static final int TRANSACTION_handleResponse = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process yields the local object itself, so nothing is parceled; a
         * remote one is wrapped in a Proxy, and a null binder gives null.
         */
        public static IPaymentServiceCallback asInterface(IBinder binder) {
            IPaymentServiceCallback callback = null;
            if (binder == null) {
                callback = null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                if (localInterface != null && localInterface instanceof IPaymentServiceCallback) {
                    callback = (IPaymentServiceCallback) localInterface;
                } else {
                    callback = new Stub.Proxy(binder);
                }
            }
            return callback;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }

                // This code equals TRANSACTION_handleResponse, since the offset is 0.
                case IBinder.FIRST_CALL_TRANSACTION: {
                    Status status;
                    // Throws if the token written by the sender differs from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A flag of 0 stands for a null Status, and any other value means a Status
                    // follows, matching what the Proxy writes.
                    if (data.readInt() != 0) {
                        status = com.solralio.commerce.Status.CREATOR.createFromParcel(data);
                    } else {
                        status = null;
                    }

                    this.handleResponse(status);
                    // Writes the marker that the Proxy's readException expects.
                    reply.writeNoException();
                    return true;
                }

                // Answers descriptor queries for this binder.
                case IBinder.INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IPaymentServiceCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            @Override

            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override

            public void handleResponse(Status status) throws RemoteException {
                Parcel _parcel = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _parcel.writeInterfaceToken(DESCRIPTOR);
                    if (status != null) {
                        _parcel.writeInt(1);
                        status.writeToParcel(_parcel, 0);
                    } else {
                        _parcel.writeInt(0);
                    }

                    // Flags 0 make this a blocking two-way call, so the reply holds the remote
                    // result for readException.
                    this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION + 0, _parcel, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Runs even when transact throws, so both parcels go back to the pool.
                    _reply.recycle();
                    _parcel.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

    }
}
