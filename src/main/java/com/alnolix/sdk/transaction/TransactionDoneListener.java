/*
 * A binder interface through which a finished TransactionResult is delivered. Stub is the
 * receiving side: asInterface returns the local object for a binder in this process and a Proxy
 * otherwise. The Proxy writes the interface token, a presence flag and the result, and onTransact
 * reads them in that order before calling onTransactionDone. The call waits for a reply that holds
 * only the exception header, so an exception raised on the far side surfaces through
 * readException. A process-wide default, which can be set once, handles calls the remote side does
 * not recognise.
 */
package com.alnolix.sdk.transaction;

import com.alnolix.sdk.transaction.data.TransactionResult;

public interface TransactionDoneListener extends android.os.IInterface {
    /**
     * Default implementation for TransactionDoneListener.
     */
    public static class Default implements TransactionDoneListener {
        /**
         * Does nothing and returns, so a default built from this class drops results silently.
         */
        @Override
        public void onTransactionDone(TransactionResult transactionResult) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            // No binder backs this object, so it cannot be passed across processes.
            return null;
        }
    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements TransactionDoneListener {
        private static final String DESCRIPTOR = "com.alnolix.sdk.transaction.TransactionDoneListener";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface return this object to callers
            // in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.alnolix.sdk.transaction.TransactionDoneListener interface,
         * generating a proxy if needed.
         */
        public static TransactionDoneListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local object of the right type is used directly, and any other binder is wrapped
            // in a marshalling Proxy.
            if (((iin != null) && (iin instanceof TransactionDoneListener))) {
                return ((TransactionDoneListener) iin);
            }
            return new TransactionDoneListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            final String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the interface-descriptor query with this interface's name.
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onTransactionDone: {
                    data.enforceInterface(descriptor);
                    TransactionResult _arg0;
                    // A flag of 0 means the sender passed null and no parcel data follows.
                    if ((0 != data.readInt())) {
                        _arg0 = TransactionResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onTransactionDone(_arg0);
                    // This is written after the callback returns, so the Proxy's transact waits
                    // until onTransactionDone has finished here.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling, and its false result triggers the
                    // Proxy's default fallback.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements TransactionDoneListener {
            public static TransactionDoneListener sDefaultImpl;
            private android.os.IBinder mRemote;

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
            public void onTransactionDone(TransactionResult transactionResult) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((transactionResult != null)) {
                        _data.writeInt(1);
                        transactionResult.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags of 0 make this a two-way call that blocks until the reply comes back.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onTransactionDone, _data, _reply, 0);
                    // When the remote side did not handle the code, the default (if set) gets the
                    // same result locally and the reply is never read.
                    if (!_status && TransactionDoneListener.Stub.getDefaultImpl() != null) {
                        TransactionDoneListener.Stub.getDefaultImpl().onTransactionDone(transactionResult);
                        return;
                    }
                    _reply.readException();
                } finally {
                    // The parcels go back to the pool in finally, including on the fallback
                    // return.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onTransactionDone = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public static boolean setDefaultImpl(TransactionDoneListener impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Stub.Proxy.sDefaultImpl != null) {
                // The default can be set once per process. A second call throws even with the same
                // object, and passing null returns false and leaves it unset.
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static TransactionDoneListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    public void onTransactionDone(TransactionResult transactionResult) throws android.os.RemoteException;
}
