/*
 * Defines a Binder interface for a dock serial port with seven calls: open, close, updateConfig,
 * write, read, isBufferEmpty and clearBuffer. Six of them return an int and isBufferEmpty returns
 * a boolean. On the service side, Stub receives each transaction and checks the interface token.
 * It then reads the arguments in the same order Proxy wrote them, calls the concrete
 * implementation and writes the result back. On the caller side, Proxy does the reverse, and
 * asInterface picks either the local object or a Proxy. A process-wide default implementation can
 * answer calls that the remote side does not handle, and Default returns zero or false from every
 * method.
 */
package com.brirara.apiservice.aidl.dock.serialport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.brirara.apiservice.aidl.data.BytesValue;

public interface UDockPort extends IInterface {
    /**
     * The three ints are sent in the order port, baudRate, dataBits, and the int result comes back
     * from the service unchanged.
     */
    int open(int port, int baudRate, int dataBits) throws RemoteException;

    int close() throws RemoteException;

    int updateConfig(int port, int baudRate, int dataBits) throws RemoteException;

    /**
     * The whole array and length are sent as separate values, so nothing here checks length
     * against data.length.
     */
    int write(byte[] data, int length) throws RemoteException;

    /**
     * data is an output parameter. Its current contents are never sent; only port and timeout
     * travel to the service, and data is filled from the reply.
     */
    int read(int port, BytesValue data, int timeout) throws RemoteException;

    boolean isBufferEmpty() throws RemoteException;

    int clearBuffer() throws RemoteException;

    /**
     * Service-side base class: a subclass supplies the seven operations and onTransact routes
     * incoming codes to them.
     */
    public static abstract class Stub extends Binder implements UDockPort {

        /**
         * Proxy writes this string as the interface token and enforceInterface checks it, so both
         * sides must use the same text. It is also the key passed to queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.brirara.apiservice.aidl.dock.serialport.UDockPort";

        /**
         * These codes are shared by Stub.onTransact and every Proxy method. Caller and service
         * must agree on each number, or a call reaches the wrong method.
         */
        static final int TRANSACTION_open = 1;

        static final int TRANSACTION_close = 2;

        static final int TRANSACTION_updateConfig = 3;

        static final int TRANSACTION_write = 4;

        static final int TRANSACTION_read = 5;

        static final int TRANSACTION_isBufferEmpty = 6;

        static final int TRANSACTION_clearBuffer = 7;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it and asInterface skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process gives the implementation
         * itself, called directly. Any other binder is wrapped in a Proxy that marshals each call.
         */
        public static UDockPort asInterface(IBinder binder) {
            if ((binder == null)) {
                return null;
            }
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof UDockPort))) {
                return ((UDockPort) iin);
            }
            return new UDockPort.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This code gets only the descriptor back, with no enforceInterface, so callers
                // can ask which interface the binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case UDockPort.Stub.TRANSACTION_open: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the three readInt calls take
                    // port, baudRate and dataBits in the order Proxy.open wrote them.
                    int _result = this.open(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case UDockPort.Stub.TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.close();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case UDockPort.Stub.TRANSACTION_updateConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.updateConfig(data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case UDockPort.Stub.TRANSACTION_write: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray followed by readInt mirrors writeByteArray followed by
                    // writeInt in Proxy.write.
                    int _result = this.write(data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case UDockPort.Stub.TRANSACTION_read: {
                    data.enforceInterface(DESCRIPTOR);
                    // The caller's BytesValue contents are not in the parcel, so an empty one is
                    // built here for the implementation to fill.
                    BytesValue _arg1;
                    _arg1 = new BytesValue();
                    // Only two ints are read, port and then timeout, matching Proxy.read, which
                    // writes nothing for the middle argument.
                    int _result = this.read(data.readInt(), _arg1, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The 1 marks a non-null value ahead of the BytesValue; Proxy.read parses the
                    // object only when this int is non-zero.
                    reply.writeInt(1);
                    _arg1.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case UDockPort.Stub.TRANSACTION_isBufferEmpty: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isBufferEmpty();
                    reply.writeNoException();
                    // The boolean travels as 1 or 0; Proxy.isBufferEmpty treats any non-zero int
                    // as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case UDockPort.Stub.TRANSACTION_clearBuffer: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.clearBuffer();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not matched above fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation. Each method obtains two Parcels, writes the token and
         * arguments, and makes a blocking call with flags 0. Both parcels are recycled in finally,
         * even when an exception is thrown.
         */
        private static class Proxy implements UDockPort {
            /**
             * Static, so a single default serves every Proxy in the process. It is set and read
             * through Stub.setDefaultImpl and Stub.getDefaultImpl.
             */
            public static UDockPort sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return UDockPort.Stub.DESCRIPTOR;
            }

            @Override
            public int open(int port, int baudRate, int dataBits) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(port);
                    _data.writeInt(baudRate);
                    _data.writeInt(dataBits);
                    boolean _status = mRemote.transact(UDockPort.Stub.TRANSACTION_open, _data, _reply, 0);
                    // The call goes to the default only when transact returns false and a default
                    // is registered. Otherwise readException runs and rethrows any exception the
                    // service wrote into the reply.
                    if (!_status && UDockPort.Stub.getDefaultImpl() != null) {
                        return UDockPort.Stub.getDefaultImpl().open(port, baudRate, dataBits);
                    }
                    // Stub writes the no-exception header before the result, so readException must
                    // come before readInt or the result would be misread.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(UDockPort.Stub.TRANSACTION_close, _data, _reply, 0);
                    if (!_status && UDockPort.Stub.getDefaultImpl() != null) {
                        return UDockPort.Stub.getDefaultImpl().close();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int updateConfig(int port, int baudRate, int dataBits) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(port);
                    _data.writeInt(baudRate);
                    _data.writeInt(dataBits);
                    boolean _status = mRemote.transact(UDockPort.Stub.TRANSACTION_updateConfig, _data, _reply, 0);
                    if (!_status && UDockPort.Stub.getDefaultImpl() != null) {
                        return UDockPort.Stub.getDefaultImpl().updateConfig(port, baudRate, dataBits);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int write(byte[] data, int length) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The full array is written with its length prefix, whatever value length has.
                    _data.writeByteArray(data);
                    _data.writeInt(length);
                    boolean _status = mRemote.transact(UDockPort.Stub.TRANSACTION_write, _data, _reply, 0);
                    if (!_status && UDockPort.Stub.getDefaultImpl() != null) {
                        return UDockPort.Stub.getDefaultImpl().write(data, length);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int read(int port, BytesValue data, int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(port);
                    // port is written first, then timeout; the Stub reads them in that order.
                    _data.writeInt(timeout);
                    boolean _status = mRemote.transact(UDockPort.Stub.TRANSACTION_read, _data, _reply, 0);
                    if (!_status && UDockPort.Stub.getDefaultImpl() != null) {
                        return UDockPort.Stub.getDefaultImpl().read(port, data, timeout);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // A zero marker leaves data as it was; only a non-zero marker overwrites it.
                    if ((0 != _reply.readInt())) {
                        // BytesValue.readFromParcel must read the same layout that
                        // BytesValue.writeToParcel produced on the service side.
                        data.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isBufferEmpty() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(UDockPort.Stub.TRANSACTION_isBufferEmpty, _data, _reply, 0);
                    if (!_status && UDockPort.Stub.getDefaultImpl() != null) {
                        return UDockPort.Stub.getDefaultImpl().isBufferEmpty();
                    }
                    _reply.readException();
                    // Any non-zero int counts as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int clearBuffer() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(UDockPort.Stub.TRANSACTION_clearBuffer, _data, _reply, 0);
                    if (!_status && UDockPort.Stub.getDefaultImpl() != null) {
                        return UDockPort.Stub.getDefaultImpl().clearBuffer();
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Only the first non-null implementation is stored. Later calls and null arguments return
         * false, so a registered default cannot be replaced through this method.
         */
        public static boolean setDefaultImpl(UDockPort impl) {
            if (((UDockPort.Stub.Proxy.sDefaultImpl == null) && (impl != null))) {
                UDockPort.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static UDockPort getDefaultImpl() {
            return UDockPort.Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Answers every call locally, with 0 or false and a null binder, and can be registered through
     * Stub.setDefaultImpl.
     */
    class Default implements UDockPort {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int open(int port, int baudRate, int dataBits) throws RemoteException {
            return 0;
        }

        @Override
        public int close() throws RemoteException {
            return 0;
        }

        @Override
        public int updateConfig(int port, int baudRate, int dataBits) throws RemoteException {
            return 0;
        }

        @Override
        public int write(byte[] data, int length) throws RemoteException {
            return 0;
        }

        @Override
        public int read(int port, BytesValue data, int timeout) throws RemoteException {
            return 0;
        }

        @Override
        public boolean isBufferEmpty() throws RemoteException {
            return false;
        }

        @Override
        public int clearBuffer() throws RemoteException {
            return 0;
        }
    }
}
