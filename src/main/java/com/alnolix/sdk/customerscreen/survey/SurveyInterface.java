/*
 * Carries survey commands between processes over Android Binder. Stub.asInterface turns an IBinder
 * into a SurveyInterface: it returns the local object when the service is in the same process and
 * otherwise wraps the binder in a Proxy. Each Proxy method writes the interface token and its
 * arguments into a Parcel, sends them under a fixed transaction code and reads the reply.
 * Stub.onTransact on the service side reads the same fields in the same order and calls the
 * concrete start, abort or listener methods. A process-wide default implementation can take calls
 * the remote end leaves unhandled.
 */
package com.alnolix.sdk.customerscreen.survey;

import com.alnolix.sdk.customerscreen.survey.data.SurveyInputData;
import com.alnolix.sdk.internal.ServiceResult;

/**
 * <p>Interface to start a survey on POS.</p>
 * <p>The registered {@link SurveyDoneListener} will be called once the POS operator answer the survey.</p>
 */
public interface SurveyInterface extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements SurveyInterface {
        /**
         * Every Proxy call writes this as the interface token, and onTransact checks it with
         * enforceInterface, so a parcel meant for another interface is refused. It is also the key
         * that queryLocalInterface looks up.
         */
        private static final java.lang.String DESCRIPTOR =
                "com.alnolix.sdk.customerscreen.survey.SurveyInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so callers in the same process skip parcelling altogether.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an SurveyInterface interface,
         * generating a proxy if needed.
         */
        public static SurveyInterface asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the local Stub is returned directly, and its calls run without
            // any Parcel.
            if (((iin != null) && (iin instanceof SurveyInterface))) {
                return ((SurveyInterface) iin);
            }
            // Otherwise the binder belongs to another process, and a new Proxy marshals every
            // call.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query; no interface token is enforced for
                // this code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_start: {
                    // Throws if the caller wrote a different interface token, before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    SurveyInputData _arg0;
                    // Reads the marker written by Proxy.start: 0 means the caller passed null and
                    // start receives null; anything else means a SurveyInputData follows.
                    if ((0 != data.readInt())) {
                        _arg0 = SurveyInputData.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The concrete subclass decides the result; this dispatcher only moves it into
                    // the reply.
                    ServiceResult _result = this.start(_arg0);
                    // The no-exception header must come first, because Proxy.start calls
                    // readException before it reads the result marker.
                    reply.writeNoException();
                    // A null result is written as marker 0 alone so the proxy can return null;
                    // otherwise marker 1 is followed by the ServiceResult fields.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_abort: {
                    data.enforceInterface(DESCRIPTOR);
                    this.abort();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerSurveyDoneListener: {
                    data.enforceInterface(DESCRIPTOR);
                    SurveyDoneListener _arg0;
                    // The listener arrives as a binder and is turned back into a
                    // SurveyDoneListener; a null binder gives a null listener.
                    _arg0 = SurveyDoneListener.Stub.asInterface(data.readStrongBinder());
                    this.registerSurveyDoneListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterSurveyDoneListener: {
                    data.enforceInterface(DESCRIPTOR);
                    SurveyDoneListener _arg0;
                    _arg0 = SurveyDoneListener.Stub.asInterface(data.readStrongBinder());
                    this.unregisterSurveyDoneListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side, used when the service is in another process. It holds only the remote
         * binder and keeps no survey state.
         */
        private static class Proxy implements SurveyInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ServiceResult start(SurveyInputData surveyinputdata) throws android.os.RemoteException {
                // Parcels come from a pool and go back in the finally block, even after an
                // exception or an early return through the default implementation.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ServiceResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes marker 1 plus the fields, or marker 0 for null, matching what
                    // onTransact reads for TRANSACTION_start.
                    if ((surveyinputdata != null)) {
                        _data.writeInt(1);
                        surveyinputdata.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking two-way call that waits for the reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code. The
                    // call then goes to the process-wide default implementation if one was set;
                    // otherwise the reply is read as usual.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().start(surveyinputdata);
                    }
                    // Rethrows an exception the service wrote into the reply, before the result
                    // marker is read.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = ServiceResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void abort() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_abort, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().abort();
                        return;
                    }
                    // Rethrows any exception the service recorded; abort carries no other reply
                    // data.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerSurveyDoneListener(SurveyDoneListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Passes the listener's binder so the service can call back into this process;
                    // a null listener is sent as a null binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerSurveyDoneListener, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerSurveyDoneListener(listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterSurveyDoneListener(SurveyDoneListener listener) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The listener is sent as its binder, the same way registerSurveyDoneListener
                    // sends it.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterSurveyDoneListener, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterSurveyDoneListener(listener);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Shared by every Proxy in the process and set at most once through setDefaultImpl.
             */
            public static SurveyInterface sDefaultImpl;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and both Stub and Proxy use these
         * constants. Changing them breaks calls between processes that use different values.
         */
        static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_abort = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_registerSurveyDoneListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregisterSurveyDoneListener = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Installs the fallback only once: a call after a non-null impl was set throws
         * IllegalStateException. Passing null returns false and leaves the slot empty, so a later
         * call can still set it.
         */
        public static boolean setDefaultImpl(SurveyInterface impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static SurveyInterface getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * Starts the survey.
     *
     * @param inputData The data required to configure the survey.
     * @return a {@link ServiceResult} set to {@link ServiceStatus#SUCCESS} if the request was taken into account.
     * The response to the request will be sent to the registered {@link SurveyDoneListener}s.
     */
    ServiceResult start(/*@NonNull*/SurveyInputData inputData) throws android.os.RemoteException;

    /**
     * Aborts immediately the survey.
     */
    void abort() throws android.os.RemoteException;

    /**
     * Registers a listener to be notified once the POS operator has answered the survey.
     *
     * @param listener the listener.
     */
    void registerSurveyDoneListener(/*@NonNull*/SurveyDoneListener listener) throws android.os.RemoteException;

    /**
     * Unregisters a previously registered {@link SurveyDoneListener}.
     *
     * @param listener the listener
     */
    void unregisterSurveyDoneListener(/*@NonNull*/SurveyDoneListener listener) throws android.os.RemoteException;

    /**
     * No-op implementation: start returns null, the void methods do nothing, and asBinder returns
     * null, so there is no Binder to transact with. It is suitable for setDefaultImpl.
     */
    public static class Default implements SurveyInterface {
        /**
         * Starts the survey.
         *
         * @param inputData The data required to configure the survey.
         * @return a {@link ServiceResult} set to {@link ServiceStatus#SUCCESS} if the request was taken into account.
         * The response to the request will be sent to the registered {@link SurveyDoneListener}s.
         */
        public ServiceResult start(SurveyInputData inputData) throws android.os.RemoteException {
            return null;
        }

        /**
         * Aborts immediately the survey.
         */
        public void abort() throws android.os.RemoteException {
        }

        /**
         * Registers a listener to be notified once the POS operator has answered the survey.
         *
         * @param listener the listener.
         */
        public void registerSurveyDoneListener(SurveyDoneListener listener) throws android.os.RemoteException {
        }

        /**
         * Unregisters a previously registered {@link SurveyDoneListener}.
         *
         * @param listener the listener
         */
        public void unregisterSurveyDoneListener(SurveyDoneListener listener) throws android.os.RemoteException {
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
