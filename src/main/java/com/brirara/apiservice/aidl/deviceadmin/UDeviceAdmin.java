/*
 * Binder IPC contract for switching device functions and FOTA on or off and for reading those
 * switches back. A client gets a UDeviceAdmin from Stub.asInterface. Inside the same process that
 * is the service object itself; otherwise it is a Proxy that writes the interface token and
 * arguments into a Parcel and sends them with a per-method transaction code. On the service side,
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the abstract
 * method, and writes an exception header, the int status and, for the getters, a filled
 * BooleanValue. If transact returns false, a Proxy hands the call to a default implementation
 * registered once per process.
 */
package com.brirara.apiservice.aidl.deviceadmin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.brirara.apiservice.aidl.data.BooleanValue;

/**
 * Each method returns an int status. The two getters report their boolean answer by filling the
 * caller's BooleanValue, not through the return value.
 */
public interface UDeviceAdmin extends IInterface{

    /**
     * 设置某设备的某个功能是否启用
     *
     * @param deviceId  设备ID
     * @param enabled   是否启用
     *
     * @return  成功返回0，其他请参考Status定义
     */
    public int setDeviceFuncEnabled(int deviceId, boolean enabled) throws RemoteException;

    /**
     * 获取某设备的某个功能是否启用
     *
     * @param deviceId  设备ID
     * @param enabled   是否启用
     *
     * @return  成功返回0，其他请参考Status定义
     */
    public int getDeviceFuncEnabled(int deviceId, BooleanValue enabled) throws RemoteException;

    /**
     * The flag travels across the Binder as int 1 or 0.
     */
    public int setFotaEnabled(boolean enable) throws RemoteException;

    /**
     * The answer goes into the passed BooleanValue. The Proxy overwrites it only when the reply
     * carries a nonzero marker.
     */
    public int isFotaEnabled(BooleanValue enabled) throws RemoteException;

    /** Default implementation for UDeviceAdmin. */
    public static class Default implements UDeviceAdmin {
        /**
         * Every Default method returns 0 and does nothing else, so the getters leave the caller's
         * BooleanValue as it was.
         */
        @Override public int setDeviceFuncEnabled(int deviceId, boolean enabled) throws RemoteException {
            return 0;
        }
        @Override public int getDeviceFuncEnabled(int deviceId, BooleanValue enabled) throws RemoteException {
            return 0;
        }
        @Override public int setFotaEnabled(boolean enable) throws RemoteException {
            return 0;
        }
        @Override public int isFotaEnabled(BooleanValue enabled) throws RemoteException {
            return 0;
        }
        @Override
        public IBinder asBinder() {
            // Default has no Binder object behind it, so there is none to return.
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements UDeviceAdmin {
        /**
         * Interface token. The Proxy writes it before the arguments and enforceInterface checks it
         * in onTransact. Both sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "com.brirara.apiservice.aidl.deviceadmin.UDeviceAdmin";
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process hands it back directly.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an UDeviceAdmin interface, generating a proxy if needed.
         */
        public static UDeviceAdmin asInterface(IBinder obj) {
            // A null binder yields null rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // A local Stub found here is called directly with no parceling. Across processes the
            // query returns null and a Proxy is built instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof UDeviceAdmin))) {
                return ((UDeviceAdmin) iin);
            }
            return new Proxy(obj);
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow method order. Proxy and onTransact must
         * agree on each number, so reordering them changes the protocol on both sides.
         */
        static final int TRANSACTION_setDeviceFuncEnabled = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getDeviceFuncEnabled = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setFotaEnabled = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_isFotaEnabled = (IBinder.FIRST_CALL_TRANSACTION + 3);

        @Override
        public IBinder asBinder() {
            return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers a descriptor query without running any interface method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_setDeviceFuncEnabled: {
                    // Rejects the parcel unless it begins with the matching token. Reads must then
                    // follow the Proxy's write order: device id first, then the flag as an int.
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    // Any nonzero int counts as true, so the Proxy's 1 maps to true and its 0 to
                    // false.
                    boolean _arg1 = (0 != data.readInt());
                    int _result = this.setDeviceFuncEnabled(_arg0, _arg1);
                    // The reply layout is the no-exception header, then the status, read back by
                    // the Proxy in that order.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getDeviceFuncEnabled: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    // The client's BooleanValue is never sent. A fresh one is created here for the
                    // implementation to fill.
                    BooleanValue _arg1 = new BooleanValue();
                    int _result = this.getDeviceFuncEnabled(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // Marker 1 tells the Proxy that a BooleanValue follows. Flag 1 passed to
                    // writeToParcel is PARCELABLE_WRITE_RETURN_VALUE.
                    reply.writeInt(1);
                    _arg1.writeToParcel(reply, 1);
                    return true;
                }
                case TRANSACTION_setFotaEnabled: {
                    data.enforceInterface(descriptor);
                    // Same nonzero-means-true rule as setDeviceFuncEnabled.
                    boolean _enabled = (0 != data.readInt());
                    int _result = this.setFotaEnabled(_enabled);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;

                }
                case TRANSACTION_isFotaEnabled: {
                    data.enforceInterface(descriptor);
                    // No input argument is read. As with getDeviceFuncEnabled, a new BooleanValue
                    // is filled and written after the status behind marker 1.
                    BooleanValue _enabled = new BooleanValue();
                    int _result = this.isFotaEnabled(_enabled);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeInt(1);
                    _enabled.writeToParcel(reply, 1);
                    return true;

                }
                default: {
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements UDeviceAdmin {
            private IBinder mRemote;
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
            /**
             * Not part of UDeviceAdmin. It returns the same token that is written into every
             * request.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override public int setDeviceFuncEnabled(int deviceId, boolean enabled) throws RemoteException {
                // Both parcels come from Android's pool and are returned in the finally block,
                // including when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceId);
                    _data.writeInt(((enabled) ? (1) : (0)));
                    // Flag 0 makes this a blocking two-way call. A false result means the remote
                    // onTransact did not handle the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setDeviceFuncEnabled, _data, _reply, 0);
                    // Only in that case, and only when a default implementation has been
                    // registered, is the call answered locally. Otherwise the reply is read as
                    // usual.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().setDeviceFuncEnabled(deviceId, enabled);
                    }
                    // Rethrows any exception the service recorded in the reply before the status
                    // int is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public int getDeviceFuncEnabled(int deviceId, BooleanValue enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(deviceId);
                    // Only the device id is sent; the current content of the caller's BooleanValue
                    // stays in this process.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getDeviceFuncEnabled, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getDeviceFuncEnabled(deviceId, enabled);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // With a nonzero marker, the service's value is read into the caller's object
                    // in place; with 0, the object keeps what it held. Example: status 0 with the
                    // function enabled arrives as header, 0, 1, then the BooleanValue's own
                    // fields.
                    if (0 != _reply.readInt()) {
                        enabled.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public int setFotaEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as 1 or 0, matching the nonzero test in onTransact.
                    _data.writeInt(((enabled) ? (1) : (0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setFotaEnabled, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().setFotaEnabled(enabled);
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
            public int isFotaEnabled(BooleanValue enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the interface token is sent; no arguments follow.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isFotaEnabled, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isFotaEnabled(enabled);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    // Same marker check as in getDeviceFuncEnabled before the caller's
                    // BooleanValue is overwritten.
                    if (0 != _reply.readInt()) {
                        enabled.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;

            }
            /**
             * Process-wide fallback shared by every Proxy instance, set through setDefaultImpl.
             */
            public static UDeviceAdmin sDefaultImpl;
        }
        public static boolean setDefaultImpl(UDeviceAdmin impl) {
            // The first non-null implementation wins. Later calls and null arguments change
            // nothing and return false.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Get the default implementation of UDeviceAdmin.
         */
        public static UDeviceAdmin getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
