package com.alnolix.sdk.device.printer;

import com.alnolix.sdk.device.printer.data.PrinterConfigResult;
import com.alnolix.sdk.device.printer.data.PrinterRequest;
import com.alnolix.sdk.device.printer.data.PrinterStateResult;
import com.alnolix.sdk.internal.ServiceResult;

/**
 * Binder interface of the terminal's printer service: printing a black-and-white image whole or in chunks, its configuration and state; print events come through the registered PrinterEventListener.
 */
public interface PrinterInterface extends android.os.IInterface {

    /**
     * paperWidth and paperHeight are boxed and sent with writeValue, so null is allowed and
     * reaches the service as null.
     */
    ServiceResult<PrinterRequest> print(byte[] image, Integer paperWidth, Integer paperHeight) throws android.os.RemoteException;
    /**
     * count and total go through unchanged; how chunks are numbered is up to the service
     * implementation.
     */
    ServiceResult<PrinterRequest> printPartial(byte[] chunk, Integer paperWidth, Integer paperHeight, int count, int total) throws android.os.RemoteException;
    ServiceResult<PrinterConfigResult> getConfig() throws android.os.RemoteException;
    ServiceResult<PrinterStateResult> getState() throws android.os.RemoteException;
    void registerPrinterEventListener(PrinterEventListener listener) throws android.os.RemoteException;
    void unregisterPrinterEventListener(PrinterEventListener listener) throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements PrinterInterface {
        /**
         * Both sides must use this exact string: enforceInterface rejects any call whose interface
         * token differs.
         */
        private static final String DESCRIPTOR = "com.alnolix.sdk.device.printer.PrinterInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. In the same process it returns the local object, so
         * calls skip parceling. Otherwise it wraps the binder in a Proxy.
         */
        public static PrinterInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PrinterInterface))) {
                return ((PrinterInterface) iin);
            }
            return new PrinterInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            // Each case must read arguments in the same order and with the same types that the
            // matching Proxy method writes them; any mismatch shifts every later read.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers descriptor queries from the remote side, such as
                    // getInterfaceDescriptor().
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_print: {
                    data.enforceInterface(descriptor);
                    byte[] _arg0 = data.createByteArray();
                    // The value is read with this class's loader and cast to Integer, which
                    // matches the boxed value the Proxy wrote, null included.
                    Integer _arg1 = (Integer) data.readValue(getClass().getClassLoader());
                    Integer _arg2 = (Integer) data.readValue(getClass().getClassLoader());
                    ServiceResult<PrinterRequest> _result = this.print(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    // The leading 1 or 0 lets a null result cross the binder; the Proxy reads the
                    // same flag and returns null on 0.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_printPartial: {
                    data.enforceInterface(descriptor);
                    byte[] _arg0 = data.createByteArray();
                    Integer _arg1 = (Integer) data.readValue(getClass().getClassLoader());
                    Integer _arg2 = (Integer) data.readValue(getClass().getClassLoader());
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    ServiceResult<PrinterRequest> _result = this.printPartial(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getConfig: {
                    data.enforceInterface(descriptor);
                    ServiceResult<PrinterConfigResult> _result = this.getConfig();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(descriptor);
                    ServiceResult<PrinterStateResult> _result = this.getState();
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_registerPrinterEventListener: {
                    data.enforceInterface(descriptor);
                    // A null binder becomes a null listener, so implementations must accept null.
                    // To unregister, match on asBinder(), since the same remote listener keeps the
                    // same binder.
                    PrinterEventListener _arg0 = PrinterEventListener.Stub.asInterface(data.readStrongBinder());
                    this.registerPrinterEventListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterPrinterEventListener: {
                    data.enforceInterface(descriptor);
                    PrinterEventListener _arg0 = PrinterEventListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterPrinterEventListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling, which covers the system
                    // transactions.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client-side wrapper used when the service lives in another process. Every method writes
         * the token first, then its arguments in declaration order.
         */
        private static class Proxy implements PrinterInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            @SuppressWarnings("unchecked")
            public ServiceResult<PrinterRequest> print(byte[] image, Integer paperWidth, Integer paperHeight) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(image);
                    _data.writeValue(paperWidth);
                    _data.writeValue(paperHeight);
                    // Flag 0 makes the call synchronous: it blocks until the service replies, and
                    // throws RemoteException if the service process has died.
                    mRemote.transact(Stub.TRANSACTION_print, _data, _reply, 0);
                    // Rethrows on the caller's side any exception the service wrote into the reply
                    // instead of writeNoException.
                    _reply.readException();
                    // Reads the null flag before the body. The cast is unchecked because
                    // ServiceResult.CREATOR does not carry the type argument.
                    return (0 != _reply.readInt()) ? (ServiceResult<PrinterRequest>) ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // Both parcels are always recycled, even when transact or a read throws;
                    // neither may be used after this point.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public ServiceResult<PrinterRequest> printPartial(byte[] chunk, Integer paperWidth, Integer paperHeight, int count, int total) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(chunk);
                    _data.writeValue(paperWidth);
                    _data.writeValue(paperHeight);
                    _data.writeInt(count);
                    _data.writeInt(total);
                    mRemote.transact(Stub.TRANSACTION_printPartial, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? (ServiceResult<PrinterRequest>) ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public ServiceResult<PrinterConfigResult> getConfig() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getConfig, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? (ServiceResult<PrinterConfigResult>) ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public ServiceResult<PrinterStateResult> getState() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? (ServiceResult<PrinterStateResult>) ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerPrinterEventListener(PrinterEventListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends a null binder for a null listener, so the service receives null rather
                    // than an exception being thrown here.
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerPrinterEventListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterPrinterEventListener(PrinterEventListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unregisterPrinterEventListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and client and service must agree on
         * them. Reordering or inserting entries misroutes calls between builds that disagree.
         */
        static final int TRANSACTION_print = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_printPartial = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerPrinterEventListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unregisterPrinterEventListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }
}
