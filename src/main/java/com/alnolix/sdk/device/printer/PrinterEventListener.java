/*
 * Defines the printer event callback that the printer service invokes on the client over Android
 * Binder. Stub receives a transaction, decodes an optional PrinterResult and dispatches it to
 * onPrinterEvent, which Printer implements; Proxy is the sending side that encodes the result into
 * a Parcel. Both sides share DESCRIPTOR, the transaction code, and a 1/0 marker before the
 * parcelable for non-null or null. A default implementation can be installed once as a fallback
 * for unhandled transactions.
 */
package com.alnolix.sdk.device.printer;

import android.os.Binder;
import android.os.IBinder;

import com.alnolix.sdk.device.printer.data.PrinterResult;

/**
 * Async callback for printer interface.
 */
public interface PrinterEventListener extends android.os.IInterface {

    /**
     * Abstract class for printer event listener interface.
     */
    public static abstract class Stub extends Binder implements PrinterEventListener {

        private static final String DESCRIPTOR = "com.alnolix.sdk.device.printer.PrinterEventListener";
        static final int TRANSACTION_onPrinterEvent = (IBinder.FIRST_CALL_TRANSACTION) + 0;


        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * A same-process binder returns the local listener directly, a remote one is wrapped in a
         * Proxy, and null gives null.
         */
        public static PrinterEventListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (((iInterface != null) && (iInterface instanceof PrinterEventListener))) {
                return ((PrinterEventListener) iInterface);
            }
            return new PrinterEventListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onPrinterEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    PrinterResult _arg0;
                    // A zero marker means the sender passed null, which is delivered as null.
                    if ((0 != data.readInt())) {
                        _arg0 = PrinterResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onPrinterEvent(_arg0);
                    // Written only after the callback returns, so the sender's readException waits
                    // for the callback to finish; no result value follows.
                    reply.writeNoException();
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements PrinterEventListener {

            private IBinder mRemote;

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
            public void onPrinterEvent(PrinterResult printerResult) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((printerResult != null)) {
                        _data.writeInt(1);
                        printerResult.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes this a blocking call that waits for the reply; when the remote
                    // side reports the code unhandled, the installed default implementation
                    // receives the event instead.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPrinterEvent, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPrinterEvent(printerResult);
                        return;
                    }
                    // Rethrows on this side any exception the receiver wrote into the reply
                    // header.
                    _reply.readException();
                } finally {
                    // Recycled in finally so both parcels return to the pool on every path,
                    // including the early return through the default implementation.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public static PrinterEventListener sDefaultImpl;

        }

        /**
         * Installs the fallback once: a second call after a successful one throws
         * IllegalStateException, and null is refused with false without filling the slot.
         */
        public static boolean setDefaultImpl(PrinterEventListener obj) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (obj != null) {
                Proxy.sDefaultImpl = obj;
                return true;
            }
            return false;
        }

        public static PrinterEventListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

    }

    /**
     * No-op listener whose asBinder gives null.
     */
    class Default implements PrinterEventListener {

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }

        @Override
        public void onPrinterEvent(PrinterResult printerResult) throws android.os.RemoteException {
        }
    }

    void onPrinterEvent(PrinterResult printerResult) throws android.os.RemoteException;

}
