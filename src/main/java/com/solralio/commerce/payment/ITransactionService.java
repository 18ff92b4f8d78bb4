/*
 * Declares a Binder service that hands out ITerminalChannel and ITransactionManager objects on
 * request and accepts a fire-and-forget teardown by name. Stub.asInterface gives a caller either
 * the in-process object or a Proxy. The Proxy writes two strings, an options map and an int under
 * a transaction code, and Stub.onTransact reads them in the same order, calls the subclass and
 * returns the resulting object as a binder. The caller wraps that binder again with the matching
 * interface's asInterface, so a channel obtained from a remote service makes its own round trips
 * on every call.
 */
package com.solralio.commerce.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface ITransactionService extends IInterface {
    /**
     * The two strings, the map and the int are passed through unchanged, and their meaning is left
     * to the implementation.
     */
    ITerminalChannel getTerminalChannel(String first, String second, Map options, int flags) throws RemoteException;

    ITransactionManager getTransactionManager(String first, String second, Map options, int flags) throws RemoteException;

    void tearDown(String name) throws RemoteException;

    public abstract static class Stub extends Binder implements ITransactionService {
        private static final String DESCRIPTOR = "com.solralio.commerce.payment.ITransactionService";
        /**
         * These codes must match the literals in Proxy and onTransact, and tearDown, code 2, is
         * sent one-way.
         */
        static final int TRANSACTION_getTerminalChannel = 3;
        static final int TRANSACTION_getTransactionManager = 1;
        static final int TRANSACTION_tearDown = 2;

        public Stub() {
            this.attachInterface((IInterface)this, "com.solralio.commerce.payment.ITransactionService");
        }

        public static ITransactionService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.solralio.commerce.payment.ITransactionService");
            if (queryLocalInterface != null && queryLocalInterface instanceof ITransactionService) {
                return (ITransactionService)queryLocalInterface;
            }
            return (ITransactionService)new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return (IBinder)this;
        }

        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            // Stays null when the returned object is null, so writeStrongBinder writes a null
            // binder and the proxy's asInterface turns it back into null.
            IBinder binder = null;
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                case 1598968902: {
                    // interface descriptor query
                    reply.writeString("com.solralio.commerce.payment.ITransactionService");
                    return true;
                }
                case 1: {
                    data.enforceInterface("com.solralio.commerce.payment.ITransactionService");
                    // Arguments are evaluated left to right, giving the first string, second
                    // string, map and flags in the order the proxy wrote them.
                    final ITransactionManager transactionManager = this.getTransactionManager(data.readString(), data.readString(), data.readHashMap(this.getClass().getClassLoader()), data.readInt());
                    reply.writeNoException();
                    if (transactionManager != null) {
                        // Only the binder crosses the process boundary, and the caller builds an
                        // interface around it.
                        binder = transactionManager.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                }
                case 2: {
                    // one-way call, no reply is written
                    data.enforceInterface("com.solralio.commerce.payment.ITransactionService");
                    // The caller does not wait for this call, so an exception thrown here cannot
                    // be reported back to it.
                    this.tearDown(data.readString());
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.solralio.commerce.payment.ITransactionService");
                    // Reads the same four fields in the same order as code 1, so both factory
                    // methods share one argument layout.
                    final ITerminalChannel terminalChannel = this.getTerminalChannel(data.readString(), data.readString(), data.readHashMap(this.getClass().getClassLoader()), data.readInt());
                    reply.writeNoException();
                    if (terminalChannel != null) {
                        binder = terminalChannel.asBinder();
                    }
                    reply.writeStrongBinder(binder);
                    return true;
                }
            }
        }

        /**
         * Client-side forwarder that keeps only the remote binder. Each two-way call obtains a
         * request and a reply Parcel and recycles both in finally.
         */
        private static class Proxy implements ITransactionService {
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public ITerminalChannel getTerminalChannel(final String first, final String second, final Map map, final int flags) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITransactionService");
                    data.writeString(first);
                    data.writeString(second);
                    data.writeMap(map);
                    data.writeInt(flags);
                    // Flag 0 blocks until the service has returned the channel binder or recorded
                    // an exception for readException to rethrow.
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    // A null binder in the reply becomes null. A binder from this process resolves
                    // to the local channel object, and any other binder to an ITerminalChannel
                    // proxy.
                    return ITerminalChannel.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ITransactionManager getTransactionManager(final String first, final String second, final Map map, final int flags) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITransactionService");
                    data.writeString(first);
                    data.writeString(second);
                    data.writeMap(map);
                    data.writeInt(flags);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // The returned binder is wrapped by ITransactionManager's own asInterface, so
                    // its calls follow that interface's transaction codes.
                    return ITransactionManager.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void tearDown(final String name) throws RemoteException {
                final Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITransactionService");
                    data.writeString(name);
                    // Flag 1 sends the transaction one-way with no reply Parcel, so the call
                    // returns without waiting for tearDown to run, and only one Parcel is
                    // obtained.
                    this.mRemote.transact(2, data, (Parcel)null, 1);
                }
                finally {
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.solralio.commerce.payment.ITransactionService";
            }
        }
    }
}
