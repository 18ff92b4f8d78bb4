/*
 * Binder interface through which a print service reports a job's progress as started, block,
 * cancel, failed and complete events, each carrying a description string. Stub is the receiving
 * side: onTransact checks the interface token, reads the strings in the order Proxy wrote them and
 * calls the matching method. Proxy is the sending side: each method writes the token and its
 * strings, then makes a synchronous transact under that event's code. asInterface returns a local
 * implementation directly and wraps any other binder in a Proxy.
 */
package com.solralio.peripherals;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDirectPrintListener extends IInterface {
    void started(String description) throws RemoteException;

    void block(String description, String jobId) throws RemoteException;

    void cancel(String description) throws RemoteException;

    void failed(String description, String reason) throws RemoteException;

    void complete(String description) throws RemoteException;

    public abstract static class Stub extends Binder implements IDirectPrintListener {
        private static final String DESCRIPTOR = "com.solralio.peripherals.IDirectPrintListener";
        /**
         * Each code pairs one Proxy method with one onTransact case. Renumbering a code on only
         * one side would route an event to the wrong method.
         */
        static final int TRANSACTION_started = 1;
        static final int TRANSACTION_block = 2;
        static final int TRANSACTION_cancel = 3;
        static final int TRANSACTION_failed = 4;
        static final int TRANSACTION_complete = 5;

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process
            // returns it directly instead of a Proxy.
            this.attachInterface(this, "com.solralio.peripherals.IDirectPrintListener");
        }

        /**
         * Returns null for a null binder. Otherwise it uses the local interface when it implements
         * this type, and a Proxy around the binder when it does not.
         */
        public static IDirectPrintListener asInterface(IBinder iInterface) {
            if(iInterface == null) {
                return null;
            } else {
                IInterface in = iInterface.queryLocalInterface("com.solralio.peripherals.IDirectPrintListener");
                return (IDirectPrintListener)(in != null && in instanceof IDirectPrintListener?(IDirectPrintListener)in:new Proxy(iInterface));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every event case first runs enforceInterface, which throws SecurityException if the
         * caller wrote a different interface token. After the call returns, writeNoException marks
         * the reply as successful.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case 1:
                    data.enforceInterface("com.solralio.peripherals.IDirectPrintListener");
                    this.started(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.solralio.peripherals.IDirectPrintListener");
                    // The two reads follow Proxy.block's write order: the description first, then
                    // the job id. Swapping either side would hand the job id in as the
                    // description.
                    this.block(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.solralio.peripherals.IDirectPrintListener");
                    this.cancel(data.readString());
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.solralio.peripherals.IDirectPrintListener");
                    // As with block, the description comes before the reason, matching the write
                    // order in Proxy.failed.
                    this.failed(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.solralio.peripherals.IDirectPrintListener");
                    this.complete(data.readString());
                    reply.writeNoException();
                    return true;
                // Replies with the interface descriptor and does not enforce the token, so this
                // case works for any caller.
                case 1598968902:
                    reply.writeString("com.solralio.peripherals.IDirectPrintListener");
                    return true;
                // Unknown codes go to Binder's own handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDirectPrintListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.solralio.peripherals.IDirectPrintListener";
            }

            /**
             * Each Proxy method follows the same pattern: write the token, write the arguments,
             * transact with flag 0 so the caller blocks until the remote method returns, then
             * rethrow any remote exception through readException. The finally block recycles both
             * parcels, even when transact or readException throws.
             */
            public void started(String description) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solralio.peripherals.IDirectPrintListener");
                    _data.writeString(description);
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The job id is written after the description, which is the order onTransact case 2
             * reads them in.
             */
            public void block(String description, String jobId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solralio.peripherals.IDirectPrintListener");
                    _data.writeString(description);
                    _data.writeString(jobId);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Sends code 3, which onTransact dispatches to cancel with a single string.
             */
            public void cancel(String description) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solralio.peripherals.IDirectPrintListener");
                    _data.writeString(description);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The reason is written second, matching the second readString in onTransact case 4.
             */
            public void failed(String description, String reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solralio.peripherals.IDirectPrintListener");
                    _data.writeString(description);
                    _data.writeString(reason);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Sends code 5 with only the description, which onTransact dispatches to complete.
             */
            public void complete(String description) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.solralio.peripherals.IDirectPrintListener");
                    _data.writeString(description);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
