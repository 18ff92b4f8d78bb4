/*
 * Declares a binder contract for printing a bitmap, a string or a file descriptor's contents and
 * for listing printers, across processes. Stub, subclassed on the service side, checks the
 * interface token of each transaction in onTransact, unpacks the arguments and calls the matching
 * abstract method. Proxy, on the client side, writes the same arguments in the same order and
 * sends them under the matching transaction code. asInterface hands a caller either the local Stub
 * or a Proxy around a remote binder.
 */
package com.solralio.peripherals;

import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

/**
 * Represents the direct print service, which lets an application send print jobs to a printer.
 */
public interface IDirectPrintService extends android.os.IInterface
{
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IDirectPrintService
    {
        /**
         * Interface token written first into every request; both sides must use the identical
         * string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.solralio.peripherals.IDirectPrintService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return it to a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDirectPrintService interface, generating a proxy if
         * needed.
         */
        public static IDirectPrintService asInterface(android.os.IBinder obj)
        {
            // A null binder yields a null service rather than a Proxy that wraps nothing.
            if ((obj == null)) {
                return null;
            }
            // For a Stub in this process queryLocalInterface returns the Stub itself, so calls
            // skip parceling entirely; for a remote binder it returns null.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDirectPrintService))) {
                return ((IDirectPrintService)iin);
            }
            return new IDirectPrintService.Stub.Proxy(obj);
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
            // Each case must read arguments in exactly the order Proxy wrote them; a Parcel is
            // read sequentially, so one mismatch shifts every later value.
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_printBitmap: {
                // Throws SecurityException if the request does not begin with this interface's
                // token, before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                IDirectPrintListener _arg0;
                // A null listener sent by Proxy arrives as a null binder, and asInterface turns it
                // back into null.
                _arg0 = IDirectPrintListener.Stub.asInterface(data.readStrongBinder());
                Bitmap _arg1;
                // Proxy writes 1 before a present bitmap and 0 for null; for example a null bitmap
                // leaves only the 0, and the next value read is the job name.
                if ((0 != data.readInt())) {
                    _arg1 = Bitmap.CREATOR.createFromParcel(data);
                }
                else {
                    _arg1 = null;
                }
                String _arg2;
                _arg2 = data.readString();
                int _arg3;
                _arg3 = data.readInt();
                this.printBitmap(_arg0, _arg1, _arg2, _arg3);
                // Reached only if printBitmap returns normally; it marks the reply error-free so
                // Proxy's readException returns quietly.
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_printString: {
                data.enforceInterface(DESCRIPTOR);
                IDirectPrintListener _arg0;
                _arg0 = IDirectPrintListener.Stub.asInterface(data.readStrongBinder());
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                int _arg3;
                _arg3 = data.readInt();
                this.printString(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_printFileDescriptor: {
                data.enforceInterface(DESCRIPTOR);
                IDirectPrintListener _arg0;
                _arg0 = IDirectPrintListener.Stub.asInterface(data.readStrongBinder());
                ParcelFileDescriptor _arg1;
                if ((0 != data.readInt())) {
                    _arg1 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                }
                else {
                    _arg1 = null;
                }
                String _arg2;
                _arg2 = data.readString();
                int _arg3;
                _arg3 = data.readInt();
                this.printFileDescriptor(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getAvailablePrinters: {
                data.enforceInterface(DESCRIPTOR);
                Printer[] _result = this.getAvailablePrinters();
                reply.writeNoException();
                // Written with the return-value flag; a null array is encoded so that Proxy's
                // createTypedArray gives back null.
                reply.writeTypedArray(_result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;
            }
            case TRANSACTION_getDefaultPrinter: {
                data.enforceInterface(DESCRIPTOR);
                Printer _result = this.getDefaultPrinter();
                reply.writeNoException();
                // Same presence convention as the arguments: 1 followed by the Printer's fields,
                // or a lone 0 when there is no default printer.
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

        /**
         * Used when the service lives in another process; it holds only the remote binder and
         * turns each method call into one transaction.
         */
        private static class Proxy implements IDirectPrintService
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
            public void printBitmap(IDirectPrintListener listener, Bitmap bitmap, String jobName, int copies)
            throws android.os.RemoteException
            {
                android.os.Parcel _data;
                // Parcels come from a shared pool and must be recycled, which the finally block
                // does even when transact or readException throws.
                _data = android.os.Parcel.obtain();
                android.os.Parcel _reply;
                _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder; otherwise the listener's binder
                    // travels so the service can call back into this process.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    if ((bitmap != null)) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeString(jobName);
                    _data.writeInt(copies);
                    // Flag 0 makes this a two-way call: the thread waits until the service has run
                    // printBitmap and filled the reply.
                    mRemote.transact(Stub.TRANSACTION_printBitmap, _data, _reply,
                            0);
                    // Rethrows locally any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void printString(IDirectPrintListener listener, String data, String jobName, int copies)
            throws android.os.RemoteException
            {
                android.os.Parcel _data;
                _data = android.os.Parcel.obtain();
                android.os.Parcel _reply;
                _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    // No presence flag is needed for strings; writeString encodes null itself and
                    // readString returns it as null.
                    _data.writeString(data);
                    _data.writeString(jobName);
                    _data.writeInt(copies);
                    mRemote.transact(Stub.TRANSACTION_printString, _data, _reply,
                            0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void printFileDescriptor(IDirectPrintListener listener, ParcelFileDescriptor data, String jobName,
                                            int copies) throws android.os.RemoteException
            {
                android.os.Parcel _data;
                _data = android.os.Parcel.obtain();
                android.os.Parcel _reply;
                _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    if ((data != null)) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeString(jobName);
                    _data.writeInt(copies);
                    mRemote.transact(Stub.TRANSACTION_printFileDescriptor, _data, _reply,
                            0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Printer[] getAvailablePrinters() throws android.os.RemoteException
            {
                android.os.Parcel _data;
                _data = android.os.Parcel.obtain();
                android.os.Parcel _reply;
                _reply = android.os.Parcel.obtain();
                Printer[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAvailablePrinters, _data,
                            _reply, 0);
                    _reply.readException();
                    // Each element is rebuilt with Printer.CREATOR; this must run before finally
                    // recycles the reply.
                    _result = _reply.createTypedArray(Printer.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned after finally, so both parcels are recycled first; if readException
                // threw, no result reaches the caller.
                return _result;
            }

            @Override
            public Printer getDefaultPrinter() throws android.os.RemoteException
            {
                android.os.Parcel _data;
                _data = android.os.Parcel.obtain();
                android.os.Parcel _reply;
                _reply = android.os.Parcel.obtain();
                Printer _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDefaultPrinter, _data, _reply,
                            0);
                    _reply.readException();
                    // Zero means the service had no default printer, and null is returned.
                    if ((0 != _reply.readInt())) {
                        _result = Printer.CREATOR.createFromParcel(_reply);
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
        }

        /**
         * Codes are FIRST_CALL_TRANSACTION plus the method's position, 0 to 4; Proxy and Stub
         * binaries must agree on them, so reordering or inserting a method changes the code
         * another build expects.
         */
        static final int TRANSACTION_printBitmap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_printString = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_printFileDescriptor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getAvailablePrinters = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getDefaultPrinter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * copies is passed as a plain int; neither Proxy nor Stub checks its range.
     */
    public void printBitmap(IDirectPrintListener listener, Bitmap bitmap, String jobName, int copies)
    throws android.os.RemoteException;
    public void printString(IDirectPrintListener listener, String data, String jobName, int copies)
    throws android.os.RemoteException;
    public void printFileDescriptor(IDirectPrintListener listener, ParcelFileDescriptor fd, String jobName, int copies)
    throws android.os.RemoteException;
    public Printer[] getAvailablePrinters() throws android.os.RemoteException;
    public Printer getDefaultPrinter() throws android.os.RemoteException;
}
