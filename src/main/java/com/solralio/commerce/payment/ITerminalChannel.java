/*
 * Defines a Binder contract for a byte-stream channel that is opened with an options map, asked
 * about capabilities and connection state, read from, written to, exposed as a file descriptor and
 * then closed. Callers get an implementation through Stub.asInterface, which returns the object
 * itself when it is in the same process and otherwise wraps the remote binder in Proxy. Each Proxy
 * method writes its arguments into a Parcel under a numeric transaction code. Stub.onTransact
 * reads that code, reads the fields in the same order, calls the matching method on the concrete
 * subclass and writes the result back. The codes and the field order on both sides must always
 * change together.
 */
package com.solralio.commerce.payment;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.Map;

public interface ITerminalChannel extends IInterface {
    void close() throws RemoteException;

    /**
     * Options cross the process boundary as a Parcel map, so keys and values must be types
     * Parcel.writeValue can write, and the receiving side gets them back as a HashMap.
     */
    void connect(Map options) throws RemoteException;

    Map getOptions() throws RemoteException;

    ParcelFileDescriptor getStream() throws RemoteException;

    boolean isCapable(String capability) throws RemoteException;

    boolean isConnected() throws RemoteException;

    /**
     * Over Binder the proxy sends the length of the caller's whole buffer. The stub fills a fresh
     * array of that length, and the returned bytes are copied back into the caller's array.
     */
    int read(byte[] buffer, int offset, int length) throws RemoteException;

    /**
     * The proxy sends the entire array, not just the offset-to-length slice, along with offset and
     * length, so each call copies the full buffer.
     */
    void write(byte[] buffer, int offset, int length) throws RemoteException;

    /**
     * Server-side base class: a concrete subclass implements the interface methods, and onTransact
     * dispatches incoming transactions to them by code.
     */
    public abstract static class Stub extends Binder implements ITerminalChannel {
        private static final String DESCRIPTOR = "com.solralio.commerce.payment.ITerminalChannel";
        /**
         * These codes must match the literals in Proxy's transact calls and in onTransact's cases.
         * Renumbering only one side would send calls to the wrong method.
         */
        static final int TRANSACTION_close = 8;
        static final int TRANSACTION_connect = 4;
        static final int TRANSACTION_getOptions = 2;
        static final int TRANSACTION_getStream = 5;
        static final int TRANSACTION_isCapable = 1;
        static final int TRANSACTION_isConnected = 3;
        static final int TRANSACTION_read = 6;
        static final int TRANSACTION_write = 7;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, and
            // asInterface relies on that to skip marshalling within one process.
            this.attachInterface((IInterface)this, "com.solralio.commerce.payment.ITerminalChannel");
        }

        /**
         * Returns null for a null binder, or the local object when the binder lives in this
         * process and implements the interface, or else a new Proxy. A Proxy costs a Parcel round
         * trip on every call.
         */
        public static ITerminalChannel asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.solralio.commerce.payment.ITerminalChannel");
            if (queryLocalInterface != null && queryLocalInterface instanceof ITerminalChannel) {
                return (ITerminalChannel)queryLocalInterface;
            }
            return (ITerminalChannel)new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return (IBinder)this;
        }

        /**
         * Each case checks the interface token the proxy wrote, reads the arguments in the order
         * they were written and calls the method. It writes writeNoException before any result so
         * that the proxy's readException finds a clean header. Unknown codes are passed to
         * Binder's own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
                case 1598968902: {
                    // interface descriptor query
                    reply.writeString("com.solralio.commerce.payment.ITerminalChannel");
                    return true;
                }
                case 1: {
                    // enforceInterface throws SecurityException when the token does not match the
                    // descriptor, so a caller using a different interface name is rejected before
                    // any argument is read.
                    data.enforceInterface("com.solralio.commerce.payment.ITerminalChannel");
                    // Booleans travel as ints, 1 for true and 0 for false, and the proxy treats
                    // any nonzero value as true.
                    final int capable = this.isCapable(data.readString()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(capable);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.solralio.commerce.payment.ITerminalChannel");
                    final Map options = this.getOptions();
                    reply.writeNoException();
                    reply.writeMap(options);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.solralio.commerce.payment.ITerminalChannel");
                    final int connected = (this.isConnected() ? 1 : 0);
                    reply.writeNoException();
                    reply.writeInt(connected);
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.solralio.commerce.payment.ITerminalChannel");
                    // The map is rebuilt with this class's loader, so any Parcelable values inside
                    // it must be loadable through that loader.
                    this.connect(data.readHashMap(this.getClass().getClassLoader()));
                    reply.writeNoException();
                    return true;
                }
                case 5: {
                    data.enforceInterface("com.solralio.commerce.payment.ITerminalChannel");
                    final ParcelFileDescriptor stream = this.getStream();
                    reply.writeNoException();
                    // A presence int comes before the descriptor: 1 followed by the descriptor, or
                    // 0 alone when there is none. The proxy turns the 0 back into null.
                    if (stream != null) {
                        reply.writeInt(1);
                        // Flag 1 marks the descriptor as a return value, which lets
                        // ParcelFileDescriptor close this process's copy once it has been written.
                        stream.writeToParcel(reply, 1);
                        return true;
                    }
                    reply.writeInt(0);
                    return true;
                }
                case 6: {
                    data.enforceInterface("com.solralio.commerce.payment.ITerminalChannel");
                    final int length = data.readInt();
                    byte[] buffer;
                    // A negative length means the caller passed null, so null is forwarded.
                    // Otherwise a zeroed array of the caller's size is allocated for the
                    // implementation to fill. For example, a 64-byte caller buffer arrives as
                    // length 64 and becomes a new byte[64].
                    if (length < 0) {
                        buffer = null;
                    }
                    else {
                        buffer = new byte[length];
                    }
                    // Java evaluates arguments left to right, so offset is read before length,
                    // which matches the proxy's write order.
                    final int count = this.read(buffer, data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(count);
                    // The whole array is sent back, not only the bytes read, so the proxy can copy
                    // it over the caller's buffer.
                    reply.writeByteArray(buffer);
                    return true;
                }
                case 7: {
                    data.enforceInterface("com.solralio.commerce.payment.ITerminalChannel");
                    // createByteArray reads the array with its own length prefix, followed by
                    // offset and length, in the order the proxy wrote them.
                    this.write(data.createByteArray(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case 8: {
                    data.enforceInterface("com.solralio.commerce.payment.ITerminalChannel");
                    this.close();
                    reply.writeNoException();
                    return true;
                }
            }
        }

        /**
         * Client-side implementation that forwards each call to the remote binder and keeps no
         * state beyond that binder.
         */
        private static class Proxy implements ITerminalChannel {
            private IBinder mRemote;

            Proxy(final IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void close() throws RemoteException {
                // Each call takes a request Parcel and a reply Parcel from the pool and recycles
                // both in finally, even when transact or readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITerminalChannel");
                    // Flag 0 makes the call synchronous, so it blocks until the remote close has
                    // finished.
                    this.mRemote.transact(8, data, reply, 0);
                    // readException rethrows an exception the remote side recorded in the reply,
                    // and returns normally after writeNoException.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void connect(final Map map) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITerminalChannel");
                    // The map is the only argument, matching the single readHashMap in the stub's
                    // code 4 case.
                    data.writeMap(map);
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.solralio.commerce.payment.ITerminalChannel";
            }

            @Override
            public Map getOptions() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITerminalChannel");
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    // The class loader given here resolves Parcelable values in the returned map.
                    return reply.readHashMap(this.getClass().getClassLoader());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor getStream() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITerminalChannel");
                    this.mRemote.transact(5, data, reply, 0);
                    reply.readException();
                    ParcelFileDescriptor parcelFileDescriptor;
                    // Reads the presence int written by the stub: 0 gives null, and any other
                    // value gives a descriptor rebuilt from the reply.
                    if (reply.readInt() != 0) {
                        parcelFileDescriptor = ParcelFileDescriptor.CREATOR.createFromParcel(reply);
                    }
                    else {
                        parcelFileDescriptor = null;
                    }
                    return parcelFileDescriptor;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCapable(String capability) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITerminalChannel");
                    data.writeString(capability);
                    this.mRemote.transact(1, data, reply, 0);
                    reply.readException();
                    // Reads the 1 or 0 the stub wrote for the boolean result.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isConnected() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITerminalChannel");
                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    boolean connected = false;
                    if (reply.readInt() != 0) {
                        connected = true;
                    }
                    return connected;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int read(final byte[] buffer, final int offset, final int length) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITerminalChannel");
                    // -1 tells the stub the buffer is null, and the stub then passes null to the
                    // implementation.
                    if (buffer == null) {
                        data.writeInt(-1);
                    }
                    else {
                        data.writeInt(buffer.length);
                    }
                    data.writeInt(offset);
                    data.writeInt(length);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                    final int count = reply.readInt();
                    // The count is read first because the stub writes it first. readByteArray then
                    // copies the returned bytes into the caller's own array, which is how the data
                    // from read reaches the caller.
                    reply.readByteArray(buffer);
                    return count;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void write(final byte[] buffer, final int offset, final int length) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solralio.commerce.payment.ITerminalChannel");
                    // The array is written with its own length prefix, so the stub's
                    // createByteArray rebuilds exactly this array before reading offset and
                    // length.
                    data.writeByteArray(buffer);
                    data.writeInt(offset);
                    data.writeInt(length);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
