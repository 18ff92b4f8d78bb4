/*
 * Defines a one-method Binder callback that carries a success flag and three byte arrays between
 * processes. Stub.asInterface returns either the local object or a Proxy. The Proxy packs the
 * arguments into a Parcel under TRANSACTION_MSCardInfo, and Stub.onTransact unpacks them in the
 * same order before calling MSCardInfo on the implementation. When transact returns false, proxies
 * fall back to a single process-wide default set through setDefaultImpl.
 */
package com.sunmi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface callback extends IInterface {
    public static abstract class Stub extends Binder implements com.sunmi.aidl.callback {
        private static final String DESCRIPTOR = "com.sunmi.aidl.callback";

        /**
         * With only one call, its code is FIRST_CALL_TRANSACTION itself.
         */
        static final int TRANSACTION_MSCardInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);     // 用来标记binder对象描述
        }

        /**
         * Same-process callers get the registered object back; a binder from another process is
         * wrapped in a Proxy, and null stays null.
         */
        public static com.sunmi.aidl.callback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.sunmi.aidl.callback))) {
                return ((com.sunmi.aidl.callback) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int transactionId, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (transactionId) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_MSCardInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag was sent as an int, so any non-zero value reads as true.
                    boolean isSuccess = (0 != data.readInt());
                    // The arrays are read back in the order the Proxy wrote them, track 1, then 2,
                    // then 3; an array written as null comes back from createByteArray as null.
                    byte[] track1Data = data.createByteArray();
                    byte[] track2Data = data.createByteArray();
                    byte[] track3Data = data.createByteArray();
                    this.MSCardInfo(isSuccess, track1Data, track2Data, track3Data);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(transactionId, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.sunmi.aidl.callback {
            /**
             * Static, so a single value is shared by all callback proxies in the process, set
             * through setDefaultImpl.
             */
            public static com.sunmi.aidl.callback sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void MSCardInfo(boolean isSuccess, byte[] track1Data, byte[] track2Data,
                                   byte[] track3Data) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(isSuccess ? 1 : 0);
                    data.writeByteArray(track1Data);
                    data.writeByteArray(track2Data);
                    data.writeByteArray(track3Data);

                    // Flags 0 makes this a blocking call. If transact returns false and a default
                    // is set, the default gets the same arguments and the reply is never read.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_MSCardInfo, data, reply, 0); // IBinder对象的真正通信方法，第一个参数是通信的方法标识的事务类型
                    if (!_status && com.sunmi.aidl.callback.Stub.getDefaultImpl() != null) {
                        com.sunmi.aidl.callback.Stub.getDefaultImpl().MSCardInfo(isSuccess, track1Data, track2Data, track3Data);
                        return;
                    }
                    // Rethrows here any exception that MSCardInfo raised on the receiving side and
                    // that was written into the reply.
                    reply.readException();
                } finally {
                    // Recycling in finally hands both Parcels back to the pool on every path,
                    // including the early return.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A second registration while one is in place throws IllegalStateException; null is
         * refused with false.
         */
        public static boolean setDefaultImpl(com.sunmi.aidl.callback impl) {
            if ((null != Proxy.sDefaultImpl)) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if ((impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.sunmi.aidl.callback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

    }

    void MSCardInfo(boolean isSuccess, byte[] track1Data, byte[] track2Data, byte[] track3Data) throws RemoteException;

    /**
     * Does nothing on MSCardInfo, and asBinder returns null.
     */
    class Default implements com.sunmi.aidl.callback {

        @Override
        public void MSCardInfo(boolean isSuccess, byte[] track1Data, byte[] track2Data, byte[] track3Data) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
