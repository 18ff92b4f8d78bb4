package com.alnolix.sdk.transaction;

import com.alnolix.sdk.internal.ServiceResult;
import com.alnolix.sdk.transaction.data.RecoveryInputData;
import com.alnolix.sdk.transaction.data.ReprintInputData;
import com.alnolix.sdk.transaction.data.TransactionInputData;

/**
 * Binder interface of the terminal's transaction service (the payment application): every call answers a ServiceResult; the end of a transaction comes through the registered TransactionDoneListener.
 */
public interface TransactionInterface extends android.os.IInterface {

    void registerTransactionDoneListener(TransactionDoneListener listener) throws android.os.RemoteException;
    void unregisterTransactionDoneListener(TransactionDoneListener listener) throws android.os.RemoteException;
    void setCustomProcessingListener(CustomProcessingListener listener) throws android.os.RemoteException;
    ServiceResult getAvailableCurrencies() throws android.os.RemoteException;
    ServiceResult getAvailableTransactionTypes() throws android.os.RemoteException;
    ServiceResult getAvailableTransactionTypeList() throws android.os.RemoteException;
    ServiceResult getAvailablePaymentMeans() throws android.os.RemoteException;
    ServiceResult getAvailablePaymentMeansList() throws android.os.RemoteException;
    ServiceResult getMerchantsList() throws android.os.RemoteException;
    ServiceResult getAcquirersList() throws android.os.RemoteException;
    ServiceResult reprint(ReprintInputData reprintInputData) throws android.os.RemoteException;
    ServiceResult abortOngoingTransaction() throws android.os.RemoteException;
    ServiceResult start(TransactionInputData transactionInputData) throws android.os.RemoteException;
    ServiceResult recover(RecoveryInputData recoveryInputData) throws android.os.RemoteException;
    ServiceResult setVisualImpairmentMode(Boolean enable) throws android.os.RemoteException;
    ServiceResult getVisualImpairmentMode() throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements TransactionInterface {
        private static final String DESCRIPTOR = "com.alnolix.sdk.transaction.TransactionInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static TransactionInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof TransactionInterface))) {
                return ((TransactionInterface) iin);
            }
            return new TransactionInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_registerTransactionDoneListener: {
                    data.enforceInterface(descriptor);
                    TransactionDoneListener _arg0 = TransactionDoneListener.Stub.asInterface(data.readStrongBinder());
                    this.registerTransactionDoneListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterTransactionDoneListener: {
                    data.enforceInterface(descriptor);
                    TransactionDoneListener _arg0 = TransactionDoneListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterTransactionDoneListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCustomProcessingListener: {
                    data.enforceInterface(descriptor);
                    CustomProcessingListener _arg0 = CustomProcessingListener.Stub.asInterface(data.readStrongBinder());
                    this.setCustomProcessingListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAvailableCurrencies: {
                    data.enforceInterface(descriptor);
                    ServiceResult _result = this.getAvailableCurrencies();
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
                case TRANSACTION_getAvailableTransactionTypes: {
                    data.enforceInterface(descriptor);
                    ServiceResult _result = this.getAvailableTransactionTypes();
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
                case TRANSACTION_getAvailableTransactionTypeList: {
                    data.enforceInterface(descriptor);
                    ServiceResult _result = this.getAvailableTransactionTypeList();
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
                case TRANSACTION_getAvailablePaymentMeans: {
                    data.enforceInterface(descriptor);
                    ServiceResult _result = this.getAvailablePaymentMeans();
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
                case TRANSACTION_getAvailablePaymentMeansList: {
                    data.enforceInterface(descriptor);
                    ServiceResult _result = this.getAvailablePaymentMeansList();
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
                case TRANSACTION_getMerchantsList: {
                    data.enforceInterface(descriptor);
                    ServiceResult _result = this.getMerchantsList();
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
                case TRANSACTION_getAcquirersList: {
                    data.enforceInterface(descriptor);
                    ServiceResult _result = this.getAcquirersList();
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
                case TRANSACTION_reprint: {
                    data.enforceInterface(descriptor);
                    ReprintInputData _arg0 = (0 != data.readInt()) ? ReprintInputData.CREATOR.createFromParcel(data) : null;
                    ServiceResult _result = this.reprint(_arg0);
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
                case TRANSACTION_abortOngoingTransaction: {
                    data.enforceInterface(descriptor);
                    ServiceResult _result = this.abortOngoingTransaction();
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
                case TRANSACTION_start: {
                    data.enforceInterface(descriptor);
                    TransactionInputData _arg0 = (0 != data.readInt()) ? TransactionInputData.CREATOR.createFromParcel(data) : null;
                    ServiceResult _result = this.start(_arg0);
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
                case TRANSACTION_recover: {
                    data.enforceInterface(descriptor);
                    RecoveryInputData _arg0 = (0 != data.readInt()) ? RecoveryInputData.CREATOR.createFromParcel(data) : null;
                    ServiceResult _result = this.recover(_arg0);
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
                case TRANSACTION_setVisualImpairmentMode: {
                    data.enforceInterface(descriptor);
                    Boolean _arg0 = (Boolean) data.readValue(getClass().getClassLoader());
                    ServiceResult _result = this.setVisualImpairmentMode(_arg0);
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
                case TRANSACTION_getVisualImpairmentMode: {
                    data.enforceInterface(descriptor);
                    ServiceResult _result = this.getVisualImpairmentMode();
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
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements TransactionInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerTransactionDoneListener(TransactionDoneListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerTransactionDoneListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterTransactionDoneListener(TransactionDoneListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unregisterTransactionDoneListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setCustomProcessingListener(CustomProcessingListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((listener != null)) ? (listener.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_setCustomProcessingListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult getAvailableCurrencies() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAvailableCurrencies, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult getAvailableTransactionTypes() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAvailableTransactionTypes, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult getAvailableTransactionTypeList() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAvailableTransactionTypeList, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult getAvailablePaymentMeans() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAvailablePaymentMeans, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult getAvailablePaymentMeansList() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAvailablePaymentMeansList, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult getMerchantsList() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMerchantsList, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult getAcquirersList() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAcquirersList, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult reprint(ReprintInputData reprintInputData) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((reprintInputData != null)) {
                        _data.writeInt(1);
                        reprintInputData.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_reprint, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult abortOngoingTransaction() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_abortOngoingTransaction, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult start(TransactionInputData transactionInputData) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((transactionInputData != null)) {
                        _data.writeInt(1);
                        transactionInputData.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult recover(RecoveryInputData recoveryInputData) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((recoveryInputData != null)) {
                        _data.writeInt(1);
                        recoveryInputData.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_recover, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult setVisualImpairmentMode(Boolean enable) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeValue(enable);
                    mRemote.transact(Stub.TRANSACTION_setVisualImpairmentMode, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ServiceResult getVisualImpairmentMode() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVisualImpairmentMode, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ServiceResult.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_registerTransactionDoneListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_unregisterTransactionDoneListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_setCustomProcessingListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getAvailableCurrencies = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getAvailableTransactionTypes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getAvailableTransactionTypeList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getAvailablePaymentMeans = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getAvailablePaymentMeansList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getMerchantsList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getAcquirersList = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_reprint = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_abortOngoingTransaction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_recover = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_setVisualImpairmentMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getVisualImpairmentMode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    }
}
