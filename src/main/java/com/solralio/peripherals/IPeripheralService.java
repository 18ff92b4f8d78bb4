/*
 * Declares a binder contract through which a client drives a cash drawer and reads or sets a
 * scanner status string in another process. Stub, extended by the service, checks the token of
 * each incoming transaction, unpacks any argument and calls the matching abstract method. Proxy,
 * used by clients, writes the token and arguments, sends the transaction and blocks for the reply.
 * asInterface picks the local Stub when the service shares the caller's process and otherwise
 * wraps the binder in a Proxy.
 */
package com.solralio.peripherals;

/**
 * Represents the peripheral service. The peripheral service can be used to operate
 * peripherals such as a cash drawer or a scanner from an application.
 */
public interface IPeripheralService extends android.os.IInterface
{
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IPeripheralService
    {
        /**
         * Token both sides must share; a request carrying a different one fails enforceInterface
         * in onTransact.
         */
        private static final String DESCRIPTOR = "com.solralio.peripherals.IPeripheralService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub()
        {
            // Lets queryLocalInterface return this object to an in-process caller of asInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPeripheralService interface, generating a proxy if
         * needed.
         */
        public static IPeripheralService asInterface(android.os.IBinder obj)
        {
            // Callers get null for a null binder and must check for it.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local Stub is returned as is, so calls run directly on the caller's thread with no
            // parceling.
            if (((iin != null) && (iin instanceof IPeripheralService))) {
                return ((IPeripheralService)iin);
            }
            // Remote binder: every call goes through Proxy as a transaction.
            return new IPeripheralService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
        throws android.os.RemoteException
        {
            // Each case reads exactly what the matching Proxy method wrote, in the same order;
            // initializeCashDrawer and getScannerStatus carry nothing beyond the token.
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_initializeCashDrawer: {
                data.enforceInterface(DESCRIPTOR);
                // No arguments and no result; the reply carries only the no-exception marker.
                this.initializeCashDrawer();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_openCashDrawer: {
                data.enforceInterface(DESCRIPTOR);
                IAsyncCallback _arg0;
                // The callback arrives as a binder; a null sent by Proxy becomes a null callback
                // here, so the implementation can receive null.
                _arg0 = IAsyncCallback.Stub.asInterface(data.readStrongBinder());
                this.openCashDrawer(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getCashDrawer: {
                data.enforceInterface(DESCRIPTOR);
                CashDrawer _result = this.getCashDrawer();
                reply.writeNoException();
                // A present drawer is sent as 1 followed by its fields, a null one as a lone 0;
                // Proxy's getCashDrawer reads the same flag.
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_getScannerStatus: {
                data.enforceInterface(DESCRIPTOR);
                String _result = this.getScannerStatus();
                reply.writeNoException();
                // writeString handles null, so a null status reaches the client as null.
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_setScannerStatus: {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.setScannerStatus(_arg0);
                reply.writeNoException();
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
            }
        }

        /**
         * Used whenever the service runs in another process; it keeps only the remote binder.
         */
        private static class Proxy implements IPeripheralService
        {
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
            public void initializeCashDrawer() throws android.os.RemoteException
            {
                android.os.Parcel _data;
                // Pooled parcels; the finally block recycles both even if transact or
                // readException throws.
                _data = android.os.Parcel.obtain();
                android.os.Parcel _reply;
                _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a two-way call, so the caller waits until the service's
                    // initializeCashDrawer returns.
                    mRemote.transact(Stub.TRANSACTION_initializeCashDrawer, _data, _reply,
                            0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void openCashDrawer(IAsyncCallback callback) throws android.os.RemoteException
            {
                android.os.Parcel _data;
                _data = android.os.Parcel.obtain();
                android.os.Parcel _reply;
                _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Passes the callback's binder so the service can call back into this process
                    // later; null is sent as a null binder.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_openCashDrawer, _data, _reply,
                            0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public CashDrawer getCashDrawer() throws android.os.RemoteException
            {
                android.os.Parcel _data;
                _data = android.os.Parcel.obtain();
                android.os.Parcel _reply;
                _reply = android.os.Parcel.obtain();
                CashDrawer _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getCashDrawer, _data, _reply,
                            0);
                    _reply.readException();
                    // A nonzero flag means the service returned a drawer, which CashDrawer.CREATOR
                    // rebuilds from the rest of the reply; zero gives null.
                    if ((0 != _reply.readInt())) {
                        _result = CashDrawer.CREATOR.createFromParcel(_reply);
                    }
                    else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getScannerStatus() throws android.os.RemoteException
            {
                android.os.Parcel _data;
                _data = android.os.Parcel.obtain();
                android.os.Parcel _reply;
                _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getScannerStatus, _data, _reply,
                            0);
                    _reply.readException();
                    // Read only after readException, since an error reply holds the exception
                    // instead of a string.
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setScannerStatus(String status) throws android.os.RemoteException
            {
                android.os.Parcel _data;
                _data = android.os.Parcel.obtain();
                android.os.Parcel _reply;
                _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The status is the only argument after the token, matching the single
                    // readString in onTransact.
                    _data.writeString(status);
                    mRemote.transact(Stub.TRANSACTION_setScannerStatus, _data, _reply,
                            0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position, 0 to 4; client and service
         * binaries must agree on them, so adding a method only at the end keeps existing codes
         * unchanged.
         */
        static final int TRANSACTION_initializeCashDrawer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_openCashDrawer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getCashDrawer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getScannerStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setScannerStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    public void initializeCashDrawer() throws android.os.RemoteException;
    public void openCashDrawer(IAsyncCallback callback) throws android.os.RemoteException;
    /**
     * A null result is carried through by the presence flag and comes back to the client as null.
     */
    public CashDrawer getCashDrawer() throws android.os.RemoteException;
    public String getScannerStatus() throws android.os.RemoteException;
    public void setScannerStatus(String status) throws android.os.RemoteException;
}
