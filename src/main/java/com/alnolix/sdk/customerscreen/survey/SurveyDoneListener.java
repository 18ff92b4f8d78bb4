/*
 * Binder interface for the single survey-done callback, carrying a SurveyResult between processes.
 * A receiver extends Stub, whose onTransact unmarshals the result and calls onSurveyDone. A sender
 * wraps an IBinder with asInterface to get the local object or a Proxy that marshals the result
 * into a Parcel. A null result crosses as a zero marker, and a code the remote side does not
 * handle is rerouted to the process-wide default set by setDefaultImpl.
 */
package com.alnolix.sdk.customerscreen.survey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnolix.sdk.customerscreen.survey.data.SurveyResult;

public interface SurveyDoneListener extends IInterface {
    void onSurveyDone(SurveyResult result) throws RemoteException;

    /**
     * No-op callback with no Binder of its own, usable as the fallback given to setDefaultImpl.
     */
    class Default implements SurveyDoneListener {

        @Override
        public void onSurveyDone(SurveyResult result) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    abstract class Stub extends Binder implements SurveyDoneListener {
        /**
         * Token written by Proxy and checked by enforceInterface; a mismatch makes the receiving
         * side reject the call.
         */
        private static final String DESCRIPTOR = "com.alnolix.sdk.customerscreen.survey.SurveyDoneListener";
        static final int TRANSACTION_onSurveyDone = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. An object in this process is found by queryLocalInterface through the
         * descriptor attached in the constructor and is used directly; anything else is wrapped in
         * a Proxy.
         */
        public static SurveyDoneListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (iInterface == null || !(iInterface instanceof SurveyDoneListener)) {
                    return new SurveyDoneListener.Stub.Proxy(obj);
                } else {
                    return (SurveyDoneListener) iInterface;
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSurveyDone:
                    data.enforceInterface(DESCRIPTOR);
                    SurveyResult result;
                    // Reads the presence marker written by Proxy: 1 is followed by the parcelled
                    // result, while 0 is followed by nothing and the callback receives null.
                    if (0 != data.readInt()) {
                        result = SurveyResult.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    this.onSurveyDone(result);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements SurveyDoneListener {
            public static SurveyDoneListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSurveyDone(SurveyResult result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The marker comes first so the reader knows whether a SurveyResult follows;
                    // CREATOR on the other side must then read the fields in the order
                    // writeToParcel wrote them.
                    if (result != null) {
                        data.writeInt(1);
                        result.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // transact returns false if the code was not handled remotely; then, if a
                    // default is set, that default gets the same result locally. Otherwise
                    // readException rethrows any exception reported in the reply.
                    if (mRemote.transact(TRANSACTION_onSurveyDone, data, reply, 0)
                            || SurveyDoneListener.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    } else {
                        SurveyDoneListener.Stub.getDefaultImpl().onSurveyDone(result);
                        return;
                    }
                } finally {
                    // The pooled parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Only the first non-null impl is stored; any call after that throws
         * IllegalStateException, and a null impl returns false without storing anything.
         */
        public static boolean setDefaultImpl(SurveyDoneListener impl) {
            if (SurveyDoneListener.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                SurveyDoneListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static SurveyDoneListener getDefaultImpl() {
            return SurveyDoneListener.Stub.Proxy.sDefaultImpl;
        }
    }
}
