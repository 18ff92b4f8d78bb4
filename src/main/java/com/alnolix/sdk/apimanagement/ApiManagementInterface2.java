/*
 * Defines the Binder contract for the subscribe call, with a Stub that the service side extends
 * and a Proxy that clients receive. The Proxy packs the arguments into a Parcel and sends
 * transaction 1, and Stub.onTransact unpacks them in the same order, runs subscribe and writes
 * back the ServiceResult. The descriptor, the code and the field order must match on both sides.
 */
package com.alnolix.sdk.apimanagement;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnolix.sdk.internal.ServiceResult;

public interface ApiManagementInterface2 extends IInterface {
    ServiceResult subscribe(String subscription, String meta, boolean registerSApp) throws RemoteException;

    abstract class Stub extends Binder implements ApiManagementInterface2 {
        private static final String DESCRIPTOR = "com.alnolix.sdk.apimanagement.ApiManagementInterface2";
        static final int TRANSACTION_subscribe = 1;

        public Stub() {
            // Registering itself under the descriptor lets queryLocalInterface return this object
            // in the same process, so asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static ApiManagementInterface2 asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A same-process binder yields the local object directly, any other binder is wrapped
            // in a new Proxy, and null stays null.
            return ((queryLocalInterface == null) || !(queryLocalInterface instanceof ApiManagementInterface2)) ? new Proxy(iBinder) : (ApiManagementInterface2) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ApiManagementInterface2 {
            public static ApiManagementInterface2 sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public ServiceResult subscribe(String subscription, String meta, boolean registerForSappService)
                    throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(subscription);
                    data.writeString(meta);
                    data.writeInt(registerForSappService ? 1 : 0);
                    // transact returning false means the call was not handled; only then, and only
                    // if a default was installed, the call goes to that default instead.
                    if (!mRemote.transact(TRANSACTION_subscribe, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().subscribe(subscription, meta, registerForSappService);
                    }
                    reply.readException();
                    // The reply holds an exception header and then a flag: nonzero means a
                    // ServiceResult parcel follows, zero means the service returned null.
                    return 0 != reply.readInt() ? ServiceResult.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public boolean onTransact(
            int code,
            Parcel data,
            Parcel reply,
            int flags
        ) throws RemoteException {
            if (code == TRANSACTION_subscribe) {
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates the arguments left to right, so subscription, meta and the flag
                // are read in the order the Proxy wrote them; any int other than 0 means true.
                ServiceResult subscribe = subscribe(data.readString(), data.readString(), data.readInt() != 0);
                reply.writeNoException();
                if (subscribe != null) {
                    reply.writeInt(1);
                    subscribe.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Once a default is set, any further call throws, even with null; before that, null is
         * refused with false.
         */
        public static boolean setDefaultImpl(ApiManagementInterface2 apiManagementInterface2) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (apiManagementInterface2 == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = apiManagementInterface2;
                return true;
            }
        }

        public static ApiManagementInterface2 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation whose subscribe and asBinder both return null, usable as a default.
     */
    class Default implements ApiManagementInterface2 {
        public IBinder asBinder() {
            return null;
        }

        public ServiceResult subscribe(String subscription, String meta, boolean registerSAppService)
                throws RemoteException {
            return null;
        }
    }
}
