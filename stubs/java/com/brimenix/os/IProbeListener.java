// Stand-in for the PAX system AIDL callback of the Wi-Fi probe service (device SDK): the listener the service
// is handed; its callbacks are the device's and none is called here.
package com.brimenix.os;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IProbeListener extends IInterface {

    abstract class Stub extends Binder implements IProbeListener {
        private static final String DESCRIPTOR = "com.brimenix.os.IProbeListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, unlike AIDL-generated stubs, which wrap
         * it in a proxy.
         */
        public static IProbeListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IProbeListener ? (IProbeListener) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
