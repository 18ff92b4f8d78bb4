/*
 * Wraps a system network-rule service reached as a binder through ServiceManager, exposing per-app
 * filter items, system forbid and allow lists, and bulk deletion. Each rule method first obtains
 * the service through getNetWorkControlService, which throws when the persist.system.cus_drop
 * property is "true" and returns null when the binder is missing. Most methods treat null input or
 * a null service as failure, returning -1 or an empty list, and swallow RemoteException and
 * NoSuchMethodError the same way. The allow-list calls and addSysForbidItem instead turn some
 * service return codes into PaxNetworkException.
 */
package com.pax.api.network;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import com.pax.api.MiscException;
import com.pax.api.MiscSettings;
import com.pax.networkmanager.aidl.IPaxNetWorkControlManager;

import java.util.ArrayList;
import java.util.List;

import pax.util.PaxUtil;

public class PaxNetWorkControlManager {
    /**
     * Property read on every service lookup; the value "true" makes each lookup throw
     * CUS_WHITELIST_MODE (-21).
     */
    private static final String CUSTOMER_DROPED = "persist.system.cus_drop";
    private static final String TAG = "PaxNetWorkControlManager";

    private static PaxNetWorkControlManager uniqueInstance;

    private PaxNetWorkControlManager() {
    }

    /**
     * Created on the first call and returned on every later call; the private constructor makes
     * this the only way to get an instance.
     */
    public static PaxNetWorkControlManager getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new PaxNetWorkControlManager();

        }
        return uniqueInstance;
    }

    /**
     * The property check runs before the binder lookup, so in that mode callers get the exception
     * even when the service exists. A missing binder is not an exception here: each public method
     * turns the null into -1, an empty list, a silent return, or SERVICE_NOT_AVAILABLE.
     */
    private IPaxNetWorkControlManager getNetWorkControlService() throws PaxNetworkException {
        if ("true".equals(PaxUtil.getSystemProperty(CUSTOMER_DROPED))) {
            Log.e(TAG, "You are in customer white list mode.If you need to use PaxNetWorkControlManager, you can call delCusWhiteList to remove this mode");
            throw new PaxNetworkException(PaxNetworkException.CUS_WHITELIST_MODE);
        }
        IBinder binder = ServiceManager.getService("PaxNetWorkControlService");
        if (binder == null) {
            Log.e(TAG, "getNetWorkControlService null");
            return null;
        }

        return IPaxNetWorkControlManager.Stub.asInterface(binder);
    }

    /**
     * Copies op type, package name and address into the service's own FilterItem type and returns
     * the service's code unchanged. A null item, no service, or a swallowed remote failure gives
     * -1.
     */
    public int addAppFilterItem(FilterItem item) throws PaxNetworkException {
        int ret = -1;
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (item == null || manager == null) {
            return ret;
        }
        try {
            ret = manager.addAppFilterItem(
                    new com.pax.networkmanager.aidl.FilterItem(item.getOpType(), item.getPkgName(), item.getAddr()));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int addSysForbidItem(String addr) throws PaxNetworkException {

        int ret = -1;
        // For the wildcard address the allow list is probed first. listSysAllowItems throws code
        // 100 both when the service reports an empty allow list and when the method is absent, and
        // either case is rethrown as NO_SUPPORT_WHITELIST_MODE (-10). Any other probe exception,
        // such as SERVICE_NOT_AVAILABLE, is printed and ignored, and the add goes ahead.
        if ("*".equals(addr)) {
            try {
                listSysAllowItems();
            } catch (PaxNetworkException e1) {
                e1.printStackTrace();
                byte B=100;
                if (e1.exceptionCode == B) {
                    throw new PaxNetworkException(PaxNetworkException.NO_SUPPORT_WHITELIST_MODE);
                }
            }
        }

        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (addr == null || manager == null) {
            return ret;
        }
        try {
            ret = manager.addSysForbidItem(addr);
            // Only 0 and -1 are returned; any other code becomes an exception, e.g. -11 yields
            // "Pos already in white list mode". That exception is not caught by the catch clauses
            // below, so it reaches the caller.
            if (ret == 0 || ret == -1) {
                return ret;
            }
            throw new PaxNetworkException(ret);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Appends one API FilterItem per service item, keeping the service's order; the caller's list
     * is filled in place.
     */
    private void transList(List<FilterItem> list, List<com.pax.networkmanager.aidl.FilterItem> systemlist) {
        for (int i = 0; i < systemlist.size(); i++) {
            com.pax.networkmanager.aidl.FilterItem systemitem = systemlist.get(i);
            FilterItem item = new FilterItem(systemitem.getOpType(), systemitem.getPkgName(), systemitem.getAddr());
            list.add(item);
        }

    }

    /**
     * A null pkgName, a missing service, a null service list, and a swallowed remote failure all
     * give an empty list, the same result as a package with no items.
     */
    public List<FilterItem> listAppFilterItems(String pkgName) throws PaxNetworkException {
        List<FilterItem> list = new ArrayList<FilterItem>();
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (pkgName == null || manager == null) {
            return list;
        }
        try {
            List<com.pax.networkmanager.aidl.FilterItem> systemlist = manager.listAppFilterItems(pkgName);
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
     * Same conversion as listAppFilterItems but across every package; a missing service or failed
     * call also yields an empty list.
     */
    public List<FilterItem> listAllAppFilterItems() throws PaxNetworkException {
        List<FilterItem> list = new ArrayList<FilterItem>();
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (manager == null) {
            return list;
        }
        try {
            List<com.pax.networkmanager.aidl.FilterItem> systemlist = manager.listAllAppFilterItems();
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
     * Returns the service's own list object when it is non-null, otherwise a new empty list. On a
     * remote failure the assignment never happens, so the empty list created before the call is
     * returned.
     */
    public List<String> listSysForbidItems() throws PaxNetworkException {
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        List<String> listSysForbidItem = new ArrayList<String>();
        if (manager == null) {
            return listSysForbidItem;
        }
        try {

            listSysForbidItem = manager.listSysForbidItems();
            if (listSysForbidItem == null) {
                listSysForbidItem = new ArrayList<String>();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        return listSysForbidItem;
    }

    /**
     * Builds the service FilterItem from the same three fields as addAppFilterItem and returns the
     * service code. A null item, no service, or a swallowed remote failure gives -1.
     */
    public int delAppFilterItem(FilterItem item) throws PaxNetworkException {
        int ret = -1;
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (item == null || manager == null) {
            return ret;
        }
        try {
            ret = manager.delAppFilterItem(
                    new com.pax.networkmanager.aidl.FilterItem(item.getOpType(), item.getPkgName(), item.getAddr()));
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns -1 for a null name or missing service; otherwise the service's code is passed
     * through unchanged.
     */
    public int delAppFilterItemByName(String pkgName) throws PaxNetworkException {
        int ret = -1;
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (pkgName == null || manager == null) {
            return ret;
        }
        try {
            ret = manager.delAppFilterItemByName(pkgName);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Only pkgName is null-checked; uid is forwarded as a long without any range check.
     */
    public int delAppFilterItemByNameAndUid(String pkgName, long uid) throws PaxNetworkException {
        int ret = -1;
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (pkgName == null || manager == null) {
            return ret;
        }
        try {
            ret = manager.delAppFilterItemByNameAndUid(pkgName, uid);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlike addSysForbidItem, every service code is returned as is and none is turned into an
     * exception.
     */
    public int delSysForbidItem(String addr) throws PaxNetworkException {
        int ret = -1;
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (addr == null || manager == null) {
            return ret;
        }
        try {
            ret = manager.delSysForbidItem(addr);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns nothing, so a missing service or remote failure is invisible to the caller. Only the
     * property check in getNetWorkControlService can surface as an exception.
     */
    public void delAllItems() throws PaxNetworkException {
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (manager == null) {
            return;
        }
        try {
            manager.delAllItems();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the service's codes: 1 is returned as 0, -1 is returned unchanged, and 0 throws code
     * 100 ("Not Support for this device"). Any other value throws with that code, e.g. -12 gives
     * "Pos not in white list mode". A null or empty ipURL, a missing service, or a swallowed
     * remote failure returns -1.
     */
    public int addSysAllowItem(String ipURL) throws PaxNetworkException {
        int ret = -1;
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (!TextUtils.isEmpty(ipURL) && manager != null) {
            try {
                ret = manager.addSysAllowItem(ipURL);
                if (-1 == ret) {
                    return ret;
                } else if (0 == ret) {
                    throw new PaxNetworkException(100);
                } else if (1 != ret) {
                    throw new PaxNetworkException(ret);
                } else {
                    return 0;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "addSysAllowItem:" + e.toString());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * Uses the same code mapping as addSysAllowItem: service 1 returns 0, -1 returns -1, 0 throws
     * 100, and anything else throws with that code.
     */
    public int delSysAllowItem(String ipURL) throws PaxNetworkException {
        int ret = -1;
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (!TextUtils.isEmpty(ipURL) && manager != null) {
            try {
                ret = manager.delSysAllowItem(ipURL);
                if (-1 == ret) {
                    return ret;
                } else if (0 == ret) {
                    throw new PaxNetworkException(100);
                } else if (1 != ret) {
                    throw new PaxNetworkException(ret);
                } else {
                    return 0;
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "delSysAllowItem:" + e.toString());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Unlike the other list methods, this one reports failure by exception: no service or a
     * RemoteException throws SERVICE_NOT_AVAILABLE (1), and NoSuchMethodError throws 100. A null
     * list from the service comes back as an empty list, but an empty list from the service throws
     * 100. addSysForbidItem relies on that 100.
     */
    public List<String> listSysAllowItems() throws PaxNetworkException {
        byte B_100 = 100;
        IPaxNetWorkControlManager manager = getNetWorkControlService();
        if (manager == null) {
            throw new PaxNetworkException(PaxNetworkException.SERVICE_NOT_AVAILABLE);
        }
        try {
            List<String> list = manager.listSysAllowItems();
            if (list == null) {
                list = new ArrayList<String>();
            } else if (0 == list.size()) {
                throw new PaxNetworkException(B_100);
            }
            return list;
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "listSysAllowItems:" + e.toString());
            throw new PaxNetworkException(PaxNetworkException.SERVICE_NOT_AVAILABLE);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new PaxNetworkException(B_100);
        }
    }

    /**
     * Delegates to MiscSettings. A MiscException's message is parsed as the numeric code, and a
     * non-numeric message becomes code 99, which has no text in PaxNetworkException's table.
     */
    @Deprecated
    public boolean clearDnsCache() throws PaxNetworkException {
        try {
            return MiscSettings.clearDnsCache();
        } catch (MiscException e) {
            e.printStackTrace();
            throw PaxNetworkException.getNetworkException(e.getMessage());
        }
    }
}
