/*
 * Binder IPC contract with a single call that returns a list of PaxBatterySipper records. A
 * service subclasses Stub and implements getBatteryUsages, and clients call asInterface on the
 * binder they receive. Inside the same process this gives back the Stub itself, so the call is
 * direct. Across processes it gives a Proxy, which sends the request and rebuilds the list from
 * the reply that onTransact fills in by calling the real implementation.
 */
package com.brimenix.batteryservice;

import java.util.List;

@SuppressWarnings("all")
public interface IPaxBatteryConsume extends android.os.IInterface
{
    public List<PaxBatterySipper> getBatteryUsages() throws android.os.RemoteException;
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IPaxBatteryConsume
    {
        /**
         * Token written by the proxy and checked by onTransact; both sides must use the same
         * string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.brimenix.batteryservice.IPaxBatteryConsume";
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an IPaxBatteryConsume interface,
         * generating a proxy if needed.
         */
        public static IPaxBatteryConsume asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached with this
            // descriptor in the Stub constructor.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IPaxBatteryConsume))) {
                return ((IPaxBatteryConsume)iin);
            }
            // A remote binder gets wrapped so that each call is marshalled through transact.
            return new IPaxBatteryConsume.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            String descriptor = DESCRIPTOR;
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getBatteryUsages:
                {
                    // Rejects the parcel unless it starts with this interface's token, which
                    // matches writeInterfaceToken on the proxy side.
                    data.enforceInterface(descriptor);
                    List<PaxBatterySipper> _result = this.getBatteryUsages();
                    // The no-exception header must come before the list so that the proxy's
                    // readException reads it first.
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements IPaxBatteryConsume
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public List<PaxBatterySipper> getBatteryUsages() throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                List<PaxBatterySipper> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBatteryUsages, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilds each element with PaxBatterySipper.CREATOR, so the element layout
                    // is whatever its writeToParcel produced.
                    _result = _reply.createTypedArrayList(PaxBatterySipper.CREATOR);
                }
                finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * Stub and Proxy share this code, offset from FIRST_CALL_TRANSACTION, to agree on which
         * method a transaction calls.
         */
        static final int TRANSACTION_getBatteryUsages = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
}
