/*
 * Acts as a thin client for a system binder service registered under the name
 * "AdvanceSystemManager". It covers terminal lock and unlock, enabling and disabling apps, the
 * uninstall whitelist, the settings password and ISO certificates. Every public method follows one
 * pattern: check its arguments, get the binder through getBinderService, forward the call with the
 * given ASCaller, and convert failures into AdvanceSystemException. The only shared state is the
 * singleton's cached binder proxy. It is looked up on the first call that needs it, not at
 * construction.
 */
package com.pax.api;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.pax.advancesystemmanager.aidl.ASCaller;
import com.pax.advancesystemmanager.aidl.IAdvanceSystemManager;

import java.util.List;

public class AdvanceSystemManager {
    private static AdvanceSystemManager uniqueInstance;
    /**
     * Null until a lookup succeeds, so a failed lookup is simply retried on the next call.
     */
    private IAdvanceSystemManager mIAdvanceSystemManager = null;

    private AdvanceSystemManager() {
    }

    /**
     * Creates the instance lazily on first use. The constructor is empty, so no exception can
     * arise here despite the throws clause.
     */
    public static AdvanceSystemManager getInstance() throws AdvanceSystemException {
        if (uniqueInstance == null)
            uniqueInstance = new AdvanceSystemManager();

        return uniqueInstance;
    }

    private IAdvanceSystemManager getBinderService() throws AdvanceSystemException {
        // Queries the platform ServiceManager by name only while nothing is cached. Once a proxy
        // is stored, every later call reuses it.
        if (mIAdvanceSystemManager == null) {
            mIAdvanceSystemManager = IAdvanceSystemManager.Stub.asInterface(
                    ServiceManager.getService("AdvanceSystemManager"));
        }
        // A missing service is reported as SERVICE_NOT_AVAILABLE (-108) instead of returning null,
        // so the methods below need no null check.
        if (mIAdvanceSystemManager == null)
            throw new AdvanceSystemException(AdvanceSystemException.SERVICE_NOT_AVAILABLE);
        return mIAdvanceSystemManager;
    }

    public void verifyEncData(byte[] param, ASCaller caller) throws AdvanceSystemException {
        // Arguments are checked before the binder lookup. A null param or caller therefore reports
        // ERR_INVALID_ARGUMENT (98) even when the service is absent.
        if (param == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            binderService.verifyEncData(param, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    /**
     * Uses the same validation and error mapping as verifyEncData. param and caller reach the
     * service unchanged.
     */
    public void lockTerminal(byte[] param, ASCaller caller) throws AdvanceSystemException {
        if (param == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            binderService.lockTerminal(param, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    /**
     * Mirrors lockTerminal. Only the remote method differs, and the same exceptions map to the
     * same codes.
     */
    public void unLockTerminal(byte[] param, ASCaller caller) throws AdvanceSystemException {
        if (param == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            binderService.unLockTerminal(param, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    public void disableApp(byte[] param, String packageName, ASCaller caller) throws AdvanceSystemException {
        // TextUtils.isEmpty rejects both a null and a zero-length package name, alongside null
        // param or caller.
        if (param == null || caller == null || TextUtils.isEmpty(packageName))
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            binderService.disableApp(param, packageName, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    /**
     * Applies the same checks as disableApp, so an empty package name fails with
     * ERR_INVALID_ARGUMENT before the service is contacted.
     */
    public void enableApp(byte[] param, String packageName, ASCaller caller) throws AdvanceSystemException {
        if (param == null || caller == null || TextUtils.isEmpty(packageName))
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            binderService.enableApp(param, packageName, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    public void loadUnInstallAppsWhiteList(byte[] param, byte[] apkWhiteList, ASCaller caller) throws AdvanceSystemException {
        // All three arguments must be non-null. The whitelist bytes are passed to the service as
        // given, with no parsing here.
        if (param == null || apkWhiteList == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            binderService.loadUnInstallAppsWhiteList(param, apkWhiteList, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    public List<String> getUninstallApps(byte[] param, ASCaller caller) throws AdvanceSystemException {
        if (param == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            // Returns the service's list as received, with no copying or filtering in this method.
            return binderService.getUninstallApps(param, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    public void setSettingsNeedPassword(byte[] param, String password, ASCaller caller) throws AdvanceSystemException {
        // Only param and caller are checked. password goes to the service as given, even when null
        // or empty.
        if (param == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            binderService.setSettingsNeedPassword(param, password, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    public boolean getLockTerminalStatus(byte[] param, ASCaller caller) throws AdvanceSystemException {
        if (param == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            // The boolean comes straight from the service. Failures throw instead of being
            // reported as false.
            return binderService.getLockTerminalStatus(param, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    public byte[] readISOCertificate(byte[] param, ASCaller caller) throws AdvanceSystemException {
        if (param == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            // The certificate bytes are returned exactly as the service produced them.
            return binderService.readISOCertificate(param, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    public boolean writeISOCertificate(byte[] param, byte[] certMsg, ASCaller caller) throws AdvanceSystemException {
        // certMsg is checked as well, since it carries the certificate content to be written.
        if (param == null || certMsg == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            return binderService.writeISOCertificate(param, certMsg, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    public boolean deleteISOCertificate(byte[] param, ASCaller caller) throws AdvanceSystemException {
        if (param == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            // The service's boolean is returned unchanged, so any meaning of false is defined by
            // the service.
            return binderService.deleteISOCertificate(param, caller);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }

    public void setSettingsPasswordDisable(byte[] param, boolean isDisable, ASCaller caller) throws AdvanceSystemException {
        if (param == null || caller == null)
            throw new AdvanceSystemException(AdvanceSystemException.ERR_INVALID_ARGUMENT);
        IAdvanceSystemManager binderService = getBinderService();
        try {
            int ret = binderService.setSettingsPasswordDisable(param, isDisable, caller);
            // Unlike the other calls, this one checks an int result. A result of 0 becomes
            // NO_SUPPORT_ERROR, and any other value counts as success.
            if (ret == 0) {
                throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new AdvanceSystemException(AdvanceSystemException.NO_SUPPORT_ERROR);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new AdvanceSystemException(e.getMessage());
        }
    }
}
