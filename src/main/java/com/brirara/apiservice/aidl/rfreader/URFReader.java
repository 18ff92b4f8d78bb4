package com.brirara.apiservice.aidl.rfreader;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface of the terminal's contactless (Mifare) reader, as the device service hands it
 * out. The app only obtains it; it calls none of its operations.
 */
public interface URFReader extends IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements URFReader {
        /**
         * Must match the service's descriptor for queryLocalInterface to find a local object.
         */
        private static final String DESCRIPTOR = "com.brirara.apiservice.aidl.rfreader.URFReader";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives the local object inside this process and a proxy otherwise. The proxy has no calls
         * to make and only carries the binder.
         */
        public static URFReader asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof URFReader) {
                return (URFReader) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements URFReader {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
