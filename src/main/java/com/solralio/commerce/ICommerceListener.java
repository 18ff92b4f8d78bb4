/*
 * Declares the binder contract for a commerce event listener, with hand-written Stub and Proxy
 * classes that carry its two calls across processes. A caller holding an IBinder gets an
 * ICommerceListener from asInterface. In the same process that is the Stub itself; otherwise it is
 * a Proxy. The Proxy writes the interface token and arguments into a Parcel and calls transact
 * with a transaction code. The Stub's onTransact checks the token, reads the same fields in the
 * same order, calls the real implementation and writes the reply, marking each nullable parcelable
 * with a leading int: 1 for present, 0 for null.
 */
package com.solralio.commerce;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for Commerce Listener. This interface
 * supports both local and remote processes.
 * 
 */
public interface ICommerceListener extends IInterface {

	/**
	 * This method is called when the client receives an event.
	 * The SDK client implements this function.
	 */
    CommerceResponse handleEvent(CommerceEvent event) throws RemoteException;
    
    String getUniqueListenerId() throws RemoteException;

    abstract class Stub extends Binder implements ICommerceListener {
        private static final String DESCRIPTOR = "com.solralio.commerce.ICommerceListener";
        /**
         * Stub.onTransact and Proxy share these codes, so each call reaches the matching case on
         * the receiving side.
         */
        static final int TRANSACTION_handleEvent = 1;
        static final int TRANSACTION_getUniqueListenerId = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it directly for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICommerceListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof ICommerceListener) {
                return (ICommerceListener) localInterface;
            }
            // A binder with no local interface is wrapped, so every call on the result becomes a
            // transact round trip.
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_handleEvent: {
                    // Throws SecurityException unless the data starts with this interface's token,
                    // which the Proxy writes first.
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is the presence flag the Proxy wrote, and 0 passes null to
                    // handleEvent instead of reading an event.
                    CommerceResponse response = handleEvent(data.readInt() != 0
                            ? CommerceEvent.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // The reply uses the same flag convention, which Proxy.handleEvent reads
                    // before calling CommerceResponse.CREATOR.
                    if (response != null) {
                        reply.writeInt(1);
                        response.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getUniqueListenerId: {
                    data.enforceInterface(DESCRIPTOR);
                    String uniqueListenerId = getUniqueListenerId();
                    reply.writeNoException();
                    reply.writeString(uniqueListenerId);
                    return true;
                }
                // Answers the framework's descriptor query without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ICommerceListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public CommerceResponse handleEvent(CommerceEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_handleEvent, data, reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply, before any
                    // result field is read.
                    reply.readException();
                    return reply.readInt() != 0 ? CommerceResponse.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Both parcels come from the pool through obtain and go back in finally, even
                    // when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getUniqueListenerId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getUniqueListenerId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

}
