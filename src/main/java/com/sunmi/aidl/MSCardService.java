/*
 * Defines a Binder interface for a card reader service with three calls, plus the code that
 * carries those calls between processes. A client turns an IBinder into this interface with
 * Stub.asInterface. That returns the local object when the service is in the same process, and a
 * Proxy otherwise. The Proxy writes the interface token and the arguments into a Parcel, sends
 * them under a transaction code and reads the reply. On the service side, Stub.onTransact reads
 * the arguments back in the same order, calls the concrete implementation and writes the result. A
 * process-wide fallback, set once through setDefaultImpl, is used by proxies whose transact call
 * returns false.
 */
package com.sunmi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MSCardService extends IInterface {
    public static abstract class Stub extends Binder implements com.sunmi.aidl.MSCardService {
        private static final String DESCRIPTOR = "com.sunmi.aidl.MSCardService";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION, so readRawMSCard is
         * FIRST_CALL_TRANSACTION + 1; client and service must agree on these numbers, and
         * renumbering one side breaks calls from the other.
         */
        static final int TRANSACTION_getMSReaderStatus = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_readRawMSCard = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setTempFormat = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object,
            // so same-process callers skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);     // 用来标记binder对象描述
        }

        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds one of
         * this type, and otherwise a new Proxy that forwards each call over the binder.
         */
        public static com.sunmi.aidl.MSCardService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.sunmi.aidl.MSCardService))) {
                return ((com.sunmi.aidl.MSCardService) iin);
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
                case TRANSACTION_getMSReaderStatus: {
                    // enforceInterface rejects a Parcel whose leading token is not this
                    // descriptor, so a call meant for another interface is not decoded here.
                    data.enforceInterface(DESCRIPTOR);
                    int status = this.getMSReaderStatus();
                    // The no-exception header must come before the result, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                }

                case TRANSACTION_readRawMSCard: {
                    data.enforceInterface(DESCRIPTOR);
                    int timeOut = data.readInt();
                    // The callback arrives as a raw binder and is wrapped through
                    // callback.Stub.asInterface; a null binder becomes a null callback.
                    com.sunmi.aidl.callback mscallback = com.sunmi.aidl.callback.Stub.asInterface(data.readStrongBinder());
                    this.readRawMSCard(timeOut, mscallback);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setTempFormat: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them, the strings first and
                    // then the ints; changing the order on one side only misreads the Parcel.
                    String[] trackNo = data.createStringArray();
                    int[] startPos = data.createIntArray();
                    boolean result = this.setTempFormat(trackNo, startPos);
                    reply.writeNoException();
                    // The boolean travels as an int, so true is sent as 1 and false as 0.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }

                default: {
                    return super.onTransact(transactionId, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.sunmi.aidl.MSCardService {
            /**
             * Static, so a single value is shared by every Proxy of this interface; it is written
             * only by setDefaultImpl.
             */
            public static com.sunmi.aidl.MSCardService sDefaultImpl;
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
            public int getMSReaderStatus() throws RemoteException {
                // Parcels are taken from a pool and handed back in the finally block, also when
                // the call throws or returns early through the fallback.
                Parcel data = Parcel.obtain();     // 获取相应的容器
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);     // IBinder服务通信的标识，一般标识的是IBinder对象的描述

                    // Flags 0 makes this a blocking two-way call. A false result with a fallback
                    // set sends the call to that fallback instead of reading the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMSReaderStatus, data, reply, 0); // IBinder对象的真正通信方法，第一个参数是通信的方法标识的事务类型
                    if (!_status && com.sunmi.aidl.MSCardService.Stub.getDefaultImpl() != null) {
                        return com.sunmi.aidl.MSCardService.Stub.getDefaultImpl().getMSReaderStatus();
                    }
                    // readException rethrows, on this side, any exception the service wrote in
                    // place of the no-exception header.
                    reply.readException();

                    _result = reply.readInt();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void readRawMSCard(int timeOut, com.sunmi.aidl.callback c) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);     // IBinder服务通信的标识，一般标识的是IBinder对象的描述
                    data.writeInt(timeOut);
                    // Only the callback's binder crosses the process boundary, and the service
                    // side wraps it again to call MSCardInfo on it.
                    data.writeStrongBinder(((c != null) ? (c.asBinder()) : (null)));  // 对于callback这样的接口类型，aidl的处理方式
                    boolean _status = mRemote.transact(Stub.TRANSACTION_readRawMSCard, data, reply, 0); // IBinder对象的真正通信方法，第一个参数是通信的方法标识的事务类型
                    if (!_status && com.sunmi.aidl.MSCardService.Stub.getDefaultImpl() != null) {
                        com.sunmi.aidl.MSCardService.Stub.getDefaultImpl().readRawMSCard(timeOut, c);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setTempFormat(String[] trackNo, int[] startPos) throws RemoteException {
                Parcel data = Parcel.obtain();     // 获取相应的容器
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);     // IBinder服务通信的标识，一般标识的是IBinder对象的描述
                    data.writeStringArray(trackNo);
                    data.writeIntArray(startPos);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setTempFormat, data, reply, 0); // IBinder对象的真正通信方法，第一个参数是通信的方法标识的事务类型
                    if (!_status && com.sunmi.aidl.MSCardService.Stub.getDefaultImpl() != null) {
                        return com.sunmi.aidl.MSCardService.Stub.getDefaultImpl().setTempFormat(trackNo, startPos);
                    }
                    reply.readException();

                    // Any non-zero int reads as true, so a reply of 1 gives true and 0 gives
                    // false.
                    if ((0 != reply.readInt())) {
                        _result = true;
                    } else {
                        _result = false;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }

        /**
         * A second call while a fallback is already in place throws IllegalStateException; passing
         * null sets nothing and returns false.
         */
        public static boolean setDefaultImpl(com.sunmi.aidl.MSCardService impl) {
            if ((null != Proxy.sDefaultImpl)) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if ((impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.sunmi.aidl.MSCardService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

    }

    int getMSReaderStatus() throws RemoteException;

    void readRawMSCard(int timeOut, com.sunmi.aidl.callback c) throws RemoteException;

    boolean setTempFormat(String[] trackNo, int[] startPos) throws RemoteException;

    /**
     * Returns 0 for the status and false for setTempFormat, does nothing in readRawMSCard, and
     * asBinder gives null.
     */
    class Default implements com.sunmi.aidl.MSCardService {

        @Override
        public int getMSReaderStatus() throws RemoteException {
            return 0;
        }

        @Override
        public void readRawMSCard(int timeOut, com.sunmi.aidl.callback c) throws RemoteException {

        }

        @Override
        public boolean setTempFormat(String[] trackNo, int[] startPos) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
