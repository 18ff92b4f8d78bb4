/*
 * Caches the IMfgInfoService proxy in a static field, reconnecting by name through ServiceManager
 * whenever the cache is empty or pingBinder reports the remote side dead; a failed lookup throws
 * RemoteException.
 */
package com.norsarel.platform.internal;

import android.os.IBinder;
import android.os.RemoteException;

import com.norsarel.mfginfoservice.IMfgInfoService;

public class MfgInfoServiceHolder {
    // hold onto a copy the service so we do not have to keep hitting service manager.
    private static IMfgInfoService mMfgInfoServiceLocal = null;

    private static final String MFG_INFO_SERVICE = "com.norsarel.mfginfoservice.MfgInfoService";

    public static IMfgInfoService getMfgInfoService() throws RemoteException {

        // A dead binder is replaced rather than returned.
        if((null == mMfgInfoServiceLocal) || (!mMfgInfoServiceLocal.asBinder().pingBinder())) {

            IBinder tempBind = ServiceManager.getService(MFG_INFO_SERVICE);
            if (null == tempBind) {
                throw new RemoteException("Failed to connect to MfgInfoService !");
            }
            mMfgInfoServiceLocal = IMfgInfoService.Stub.asInterface(tempBind);
        }

        return mMfgInfoServiceLocal;
    }
}
