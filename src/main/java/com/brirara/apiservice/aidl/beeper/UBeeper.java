package com.brirara.apiservice.aidl.beeper;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the terminal's beeper: a beep of a frequency (Hz) for a duration (ms).
 */
public interface UBeeper extends IInterface {

    void startBeepNew(int frequency, int duration) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements UBeeper {
        /**
         * Must equal the descriptor of the beeper service, or enforceInterface fails the call.
         */
        private static final String DESCRIPTOR = "com.brirara.apiservice.aidl.beeper.UBeeper";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static UBeeper asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof UBeeper) {
                return (UBeeper) iin;
            }
            return new Proxy(obj);
        }

        /**
         * The code is shared with the service, so it must not change while the service keeps its
         * own.
         */
        static final int TRANSACTION_startBeepNew = (IBinder.FIRST_CALL_TRANSACTION + 0);

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startBeepNew: {
                    data.enforceInterface(DESCRIPTOR);
                    // Frequency then duration, the order the proxy writes them. Swapping them
                    // would beep with the duration as frequency.
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    this.startBeepNew(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements UBeeper {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void startBeepNew(int frequency, int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(frequency);
                    _data.writeInt(duration);
                    // Flags 0 make a blocking call, which returns once the service has run
                    // startBeepNew and replied.
                    mRemote.transact(Stub.TRANSACTION_startBeepNew, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
