/*
 * Gives direct access to the system service registered as "WiFiDetectService" for starting and
 * stopping Wi-Fi probing and for reading its status and latest results. RemoteException is not
 * caught here and passes straight to the caller. A missing service is only logged, and the caller
 * gets a plain return, -1 or null depending on the method.
 */
package com.pax.api.network;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.brimenix.os.IPaxWifiDetectService;
import com.brimenix.os.IProbeListener;

import java.util.List;

public class PaxWifiProbeManager {
    // Tag
    private static final String TAG = "PaxWifiProbeManager";

    // SDK Instance
    private static PaxWifiProbeManager instance = null;

    /**
     * getInstance
     * @return instance
     */
    public static PaxWifiProbeManager getInstance() {
        // If no service is found on first creation, instance is reset to null, so getInstance
        // returns null and tries again on its next call.
        if (instance == null) {
            instance = new PaxWifiProbeManager();
            IPaxWifiDetectService svr = instance.getWifiDetectService();
            if (svr == null) {
                instance = null;
            }
        }

        return instance;
    }

    private PaxWifiProbeManager() {
    }

    private IPaxWifiDetectService getWifiDetectService() {
        IBinder binder = ServiceManager.getService("WiFiDetectService");
        if (binder == null) {
            return null;
        }

        return IPaxWifiDetectService.Stub.asInterface(binder);
    }

    /**
     * 开始扫描信号
     * @param listener 通知listener
     * @throws RemoteException RemoteException
     */
    public void startDiscover(IProbeListener listener)  throws RemoteException {
        // A null listener is logged and ignored before any service lookup, and the caller gets no
        // return value or exception to show it.
        if (listener == null) {
            Log.e(TAG, "listener cannot be null!");
            return;
        }

        IPaxWifiDetectService svr = getWifiDetectService();
        if (svr != null) {
            svr.startDiscover(listener);
        } else {
            Log.e(TAG, "getWifiDetectService failed!");
        }
    }

    /**
     * 停止扫描
     * @throws RemoteException RemoteException
     */
    public void stopDiscover() throws RemoteException {
        IPaxWifiDetectService svr = getWifiDetectService();
        if (svr != null) {
            svr.stopDiscover();
        } else {
            Log.e(TAG, "getWifiDetectService failed!");
        }
    }

    /**
     * 获取探测服务的状态
     * @return 返回状态值
     * @throws RemoteException RemoteException
     */
    public int getStatus() throws RemoteException {
        // -1 here means the service could not be found; any other value comes from the service.
        IPaxWifiDetectService svr = getWifiDetectService();
        if (svr != null) {
            return svr.getStatus();
        } else {
            Log.e(TAG, "getWifiDetectService failed!");
            return -1;
        }
    }

    /**
     * 获取最近一次探测的结果
     * @return 返回扫描的WiFi结果
     * @throws RemoteException RemoteException
     */
    public List<String> getResults() throws RemoteException {
        IPaxWifiDetectService svr = getWifiDetectService();
        if (svr != null) {
            // The list comes straight from the service; null means the service was not found.
            return svr.getResults();
        } else {
            Log.e(TAG, "getWifiDetectService failed!");
            return null;
        }
    }
}
