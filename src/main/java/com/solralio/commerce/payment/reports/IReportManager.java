package com.solralio.commerce.payment.reports;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.solralio.commerce.Status;

/**
 * Provides operations that can be carried out on reports.
 */
public interface IReportManager extends IInterface {
    /**
     * <p>A binder stub for the report manager. Incoming transactions are dispatched to the
     * interface methods, and the inner proxy forwards calls to a remote binder.</p>
     */
    abstract class Stub extends Binder implements IReportManager {

        /** Descriptor value for this interface. */
        private static final String DESCRIPTOR = "com.solralio.commerce.payment.reports.IReportManager";
        
        /** Constructor for the stub. */
        public Stub() {
            // Registering this stub under DESCRIPTOR lets queryLocalInterface return it directly
            // for callers in the same process, so asInterface skips the proxy.
            attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Cast an IBinder object into an IReportManager interface,
         * generating a proxy if needed.
         * @param obj Object representing IReportManager.
         * @return The report manager interface.
         */
        public static IReportManager asInterface(IBinder obj) {
            // A null binder maps to a null manager rather than a proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // A local object is returned only if it was registered under this exact descriptor and
            // implements the interface. Otherwise every call goes through a Proxy and crosses the
            // binder.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iface != null) && (iface instanceof IReportManager))) {
                return ((IReportManager) iface);
            }
            return new Proxy(obj);
        }
        
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor probe. Answering with
                // DESCRIPTOR lets remote callers confirm which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isCapable:
                    // Each call first checks the interface token that the Proxy writes first. A
                    // parcel built for a different interface is rejected before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    String capability = data.readString();
                    boolean _result = this.isCapable(capability);
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before reading anything else.
                    reply.writeNoException();
                    // A boolean travels as an int, 1 for true and 0 for false. The Proxy treats
                    // any nonzero value as true.
                    reply.writeInt(((_result) ? 1 : 0));
                    return true;
                case TRANSACTION_closePeriod:
                    data.enforceInterface(DESCRIPTOR);
                    Status _result1 = this.closePeriod();
                    reply.writeNoException();
                    // Nullable results use a presence flag: 1 followed by the Status fields, or a
                    // lone 0 for null. The Proxy reads the same flag to rebuild null or a Status.
                    if ((_result1 != null)) {
                        reply.writeInt(1);
                        // The flag value 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as
                        // a return value.
                        _result1.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_closePeriodAndReconcile:
                    data.enforceInterface(DESCRIPTOR);
                    // createIntArray returns null when the caller sent a null array. The null then
                    // reaches the implementation unchanged, which per the interface contract
                    // selects the default population.
                    int[] closePopulations = data.createIntArray();
                    Status _result2 = this.closePeriodAndReconcile(closePopulations);
                    reply.writeNoException();
                    if ((_result2 != null)) {
                        reply.writeInt(1);
                        _result2.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_reconcileWithAcquirer:
                    data.enforceInterface(DESCRIPTOR);
                    int[] reconcilePopulations = data.createIntArray();
                    Status _result3 = this.reconcileWithAcquirer(reconcilePopulations);
                    reply.writeNoException();
                    if ((_result3 != null)) {
                        reply.writeInt(1);
                        _result3.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getPreviousReconciliation:
                    data.enforceInterface(DESCRIPTOR);
                    String reconciliationId = data.readString();
                    Status _result4 = this.getPreviousReconciliation(reconciliationId);
                    reply.writeNoException();
                    if (_result4 != null) {
                        reply.writeInt(1);
                        _result4.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_queryTransactions:
                    data.enforceInterface(DESCRIPTOR);
                    TransactionQuery query;
                    // The query arrives behind the same 1/0 presence flag the Proxy writes, so a
                    // null query is passed to queryTransactions as null.
                    if ((data.readInt() != 0)) {
                        query = TransactionQuery.CREATOR.createFromParcel(data);
                    }
                    else {
                        query = null;
                    }
                    Status _result5 = this.queryTransactions(query);
                    reply.writeNoException();
                    if ((_result5 != null)) {
                        reply.writeInt(1);
                        _result5.writeToParcel(reply, 1);
                    }
                    else {
                        reply.writeInt(0);
                    }
                    return true;
                default:
                    break;
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        /*Transaction ID for the custom onTransact implementation.*/
        static final int TRANSACTION_isCapable = (IBinder.FIRST_CALL_TRANSACTION + 0);
        
        /*Transaction ID for the custom onTransact implementation.*/
        static final int TRANSACTION_closePeriod = (IBinder.FIRST_CALL_TRANSACTION + 1);
        
        /*Transaction ID for the custom onTransact implementation.*/
        static final int TRANSACTION_closePeriodAndReconcile = (IBinder.FIRST_CALL_TRANSACTION + 2);
        
        /*Transaction ID for the custom onTransact implementation.*/
        static final int TRANSACTION_reconcileWithAcquirer = (IBinder.FIRST_CALL_TRANSACTION + 3);
        
        /*Transaction ID for the custom onTransact implementation.*/
        static final int TRANSACTION_getPreviousReconciliation = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /*Transaction ID for the custom onTransact implementation.*/
        static final int TRANSACTION_queryTransactions = (IBinder.FIRST_CALL_TRANSACTION + 5);
        
        /*The inner Proxy class of the stub implementation.*/
        private static class Proxy implements IReportManager {

            /*Entry point to the operations on the stub.*/
            private IBinder mRemote;
            
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
            
            @Override
            public boolean isCapable(String query) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                try {
                    // The token written here is what enforceInterface checks on the stub side, and
                    // it must be the first thing in the parcel.
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    parcelData.writeString(query);
                    // Flag 0 makes this a synchronous call: the thread blocks until the remote
                    // side fills the reply.
                    mRemote.transact(Stub.TRANSACTION_isCapable, parcelData, parcelReply, 0);
                    // readException rethrows any exception the remote side recorded, before the
                    // result is read.
                    parcelReply.readException();
                    return (0 != parcelReply.readInt());
                }
                finally {
                    // The reply is recycled after the return value has been read out of it, since
                    // finally runs after the return expression is evaluated.
                    parcelReply.recycle();
                    parcelData.recycle();
                }
            }
            
            @Override
            public Status closePeriod() throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_closePeriod, parcelData, parcelReply, 0);
                    parcelReply.readException();
                    Status _result;
                    // The presence flag mirrors the stub: 0 means the remote implementation
                    // returned null.
                    if ((0 != parcelReply.readInt())) {
                        _result = Status.CREATOR.createFromParcel(parcelReply);
                    }
                    else {
                        _result = null;
                    }
                    return _result;
                }
                finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }
            }
            
            @Override
            public Status closePeriodAndReconcile(int[] populations) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    // writeIntArray also encodes null, so a null populations array reaches the
                    // remote side as null.
                    parcelData.writeIntArray(populations);
                    mRemote.transact(Stub.TRANSACTION_closePeriodAndReconcile, parcelData, parcelReply, 0);
                    parcelReply.readException();
                    Status _result;
                    if ((0 != parcelReply.readInt())) {
                        _result = Status.CREATOR.createFromParcel(parcelReply);
                    }
                    else {
                        _result = null;
                    }
                    return _result;
                }
                finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }
            }
            
            @Override
            public Status reconcileWithAcquirer(int[] populations) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    parcelData.writeIntArray(populations);
                    mRemote.transact(Stub.TRANSACTION_reconcileWithAcquirer, parcelData, parcelReply, 0);
                    parcelReply.readException();
                    Status _result;
                    if ((0 != parcelReply.readInt())) {
                        _result = Status.CREATOR.createFromParcel(parcelReply);
                    }
                    else {
                        _result = null;
                    }
                    return _result;
                }
                finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }
            }
            
            @Override
            public Status getPreviousReconciliation(String reconciliationId) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    parcelData.writeString(reconciliationId);
                    mRemote.transact(Stub.TRANSACTION_getPreviousReconciliation, parcelData, parcelReply, 0);
                    parcelReply.readException();
                    Status _result;
                    if ((0 != parcelReply.readInt())) {
                        _result = Status.CREATOR.createFromParcel(parcelReply);
                    } else {
                        _result = null;
                    }
                    return _result;
                }
                finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }
            }

            @Override
            public Status queryTransactions(TransactionQuery transactionQuery) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 presence flag must match what the stub reads before it calls
                    // TransactionQuery.CREATOR.
                    if ((transactionQuery != null)) {
                        parcelData.writeInt(1);
                        transactionQuery.writeToParcel(parcelData, 0);
                    }
                    else {
                        parcelData.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_queryTransactions, parcelData, parcelReply, 0);
                    parcelReply.readException();
                    Status _result;
                    if ((0 != parcelReply.readInt())) {
                        _result = Status.CREATOR.createFromParcel(parcelReply);
                    }
                    else {
                        _result = null;
                    }
                    return _result;
                }
                finally {
                    parcelReply.recycle();
                    parcelData.recycle();
                }
            }
            
            /**
             * Gets the interface descriptor token used for interface checking.
             * @return The interface descriptor.
             */
            public String getInterfaceDescriptor() {
                // This returns the same descriptor that each call writes as its interface token.
                return DESCRIPTOR;
            }
        }
    }
    
    /**
     * Call to determine if a specific capability is supported on this platform.
     * @param query The capability to check. Should be one of the public capability constants,
     *              such as those defined in {@code ReportManager}.
     * @return True, if {@code query} is capable; false, otherwise.
     * @throws RemoteException a communication exception with the payment service.
     */
    boolean isCapable(String query) throws RemoteException;
    
    /**
     * Call to close a period.
     * This call does not perform reconciliation.
     * @return a {@link Status} object created by the payment application to the result of the call.
     * @throws RemoteException a communication exception with the payment service.
     */
    Status closePeriod() throws RemoteException;
    
    /**
     * Call to close a period and reconcile transactions.
     * @param populations An optional array containing one or more of the {@code COMM_POPULATION_}
     *                    field constants defined in the {@code Payment} class.<br>
     *                    Each element in this parameter indicates a host to which the reconciliation
     *                    message will be sent.<br>
     *                    {@code null} indicates that the {@code COMM_POPULATION_DEFAULT} will be used.
     * @return a {@link Status} object created by the payment application to the result of the call.
     * @throws RemoteException a communication exception with the payment service.
     */
    Status closePeriodAndReconcile(int[] populations) throws RemoteException;
    
    /**
     * Call to reconcile transactions with acquirer without closing a period.
     * @param populations An optional array containing one or more of the {@code COMM_POPULATION_}
     *                    field constants defined in the {@code Payment} class.<br>
     *                    Each element in this parameter indicates a host to which the reconciliation
     *                    message will be sent.<br>
     *                    {@code null} indicates that the {@code COMM_POPULATION_DEFAULT} will be used.
     * @return a {@link Status} object created by the payment application to the result of the call.
     * @throws RemoteException a communication exception with the payment service.
     */
    Status reconcileWithAcquirer(int[] populations) throws RemoteException;
    
    /**
     * Call to get status and report a previous transaction reconciliation while in-progress.
     * @return a {@link Status} object created by the payment application to the result of the call.
     * @throws RemoteException a communication exception with the payment service.
     */
    Status getPreviousReconciliation(String reconciliationId)throws RemoteException;

    /**
     * Perform a query on the transactions.
     * @return a {@link Status} object created by the payment application to the result of the call.
     * @throws RemoteException a communication exception with the payment service.
     */
    Status queryTransactions(TransactionQuery query)throws RemoteException;
}
