/*
 * Wraps a system visit-record service found as a binder through ServiceManager. It returns
 * per-package or all visit items, converted from the service's type into the API VisitItem.
 * getInstance hands out an instance only when the binder can be found, and the list methods look
 * the binder up again on each call.
 */
package com.pax.api.network;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pax.networkmanager.aidl.IPaxNetworkMonitorManager;

import java.util.ArrayList;
import java.util.List;

public class PaxNetworkMonitorManager {
    private static PaxNetworkMonitorManager uniqueInstance;

    /**
     * If the binder is missing at first creation, the new instance is discarded and null is
     * returned, so the next call retries. Once an instance exists, it is returned without checking
     * the service again.
     */
    public static PaxNetworkMonitorManager getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new PaxNetworkMonitorManager();
            if (null == uniqueInstance.getNetWorkMonitorService()) {//Check service, return if failed
                uniqueInstance = null;
                return uniqueInstance;
            }
        }
        return uniqueInstance;
    }

    private PaxNetworkMonitorManager() {
    }

    private IPaxNetworkMonitorManager getNetWorkMonitorService() {

        IBinder binder = ServiceManager.getService("PaxNetWorkMonitorService");//get binder by ServiceManager
        if (binder == null) {
            return null;
        }

        return IPaxNetworkMonitorManager.Stub.asInterface(binder);//get target interface
    }

    /**
     * Copies count, package name and IP address from each service item, in order, into the
     * caller's list.
     */
    private void transList(List<VisitItem> list, List<com.pax.networkmanager.aidl.VisitItem> systemlist) {
        for (int i = 0; i < systemlist.size(); i++) {
            com.pax.networkmanager.aidl.VisitItem systemitem = systemlist.get(i);
            VisitItem item = new VisitItem(systemitem.getCount(), systemitem.getPkgName(), systemitem.getIpAddr());
            list.add(item);
        }

    }

    /**
     * Invalid arguments (any null string or a negative num) return null. A missing service or a
     * swallowed remote failure returns an empty list instead. forward, back and num pass to the
     * service unchanged.
     */
    public List<VisitItem> listVisitItems(String pkgName, String forward, String back, int num) {
        List<VisitItem> list = new ArrayList<VisitItem>();
        IPaxNetworkMonitorManager manager = getNetWorkMonitorService();//get interface
        if (pkgName == null || back == null || forward == null)
            return null;
        if (num < 0)
            return null;
        if (manager == null) {
            return list;
        }
        try {
            List<com.pax.networkmanager.aidl.VisitItem> systemlist = manager.listVisitItems(pkgName, forward, back, num);
            if (systemlist != null) {
                transList(list, systemlist);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same rules as listVisitItems without the package filter, except the arguments are checked
     * before the service lookup, so bad input never reaches ServiceManager.
     */
    public List<VisitItem> listAllVisitItems(String forward, String back, int num) {
        List<VisitItem> list = new ArrayList<VisitItem>();

        if (forward == null || back == null)
            return null;
        if (num < 0)
            return null;

        IPaxNetworkMonitorManager manager = getNetWorkMonitorService();//get interface
        if (manager == null) {
            return list;
        }
        try {
            List<com.pax.networkmanager.aidl.VisitItem> systemlist = manager.listAllVisitItems(forward, back, num);
            if (systemlist != null) {
                transList(list, systemlist);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        return list;
    }


}
