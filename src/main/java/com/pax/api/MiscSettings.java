/*
 * Exposes static wrappers that let an app drive system-level device settings through remote binder
 * services, such as status and navigation bar visibility, hardware key locks, launcher forcing,
 * APN and SIM switching, screen, language and location settings, host routes, print services,
 * package data backup and restore, and a few native calls. Most methods share one shape: fetch a
 * service proxy by name through one of the protected get...Binder helpers on every call, make one
 * remote call, and turn failures into MiscException. RemoteException and IllegalStateException
 * keep their message, NoSuchMethodError becomes code 100, and an absent service mostly becomes
 * code 1, though several getters return a preset default instead. Argument checks run before the
 * remote call and reject with code 98. The only state shared between calls is the cached
 * IPaxMiscService proxy and the key event flag, which require enableKeyEvent to succeed before
 * mapKeyEvent does anything.
 */
package com.pax.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IPaxMiscService;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.pax.advancesystemmanager.aidl.IAdvanceSystemManager;
import com.pax.api.model.APN_INFO;
import com.pax.api.model.PosMenu;
import com.pax.api.model.Q20_RESP;
import com.pax.api.model.TRANS_RESP;
import com.pax.api.model.USAGE_STATS;
import com.pax.networkmanager.aidl.IPaxNetWorkControlManager;
import com.pax.smartcardmanager.aidl.IPaxSmartDeviceManager;
import com.brimenix.os.IPaxDeviceManager;
import com.brimenix.os.IPaxPrintPluginManager;
import com.brimenix.os.IPaxRouteManager;
import com.brimenix.os.IPaxSettingsManager;
import com.brimenix.os.ISwitchSimCallback;
import com.brimenix.os.MyUsageStats;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import pax.util.OsPaxApi;
import pax.util.PaxUtil;
import pax.util.ZipUtil;

public class MiscSettings {
    /**
     * Log tag, used only by the Log.e calls in takeScreenshot, setBootAnimation,
     * setApplicationEnabled and getDeviceTamperInfo.
     */
    private final static String TAG = "MiscSettings";

    /**
     * Proxy to the service registered as "PaxMiscService". The first key event call that finds the
     * service creates it, and later calls reuse it. Nothing in this class sets it back to null.
     */
    private static IPaxMiscService miscService;
    /**
     * Set true by a successful enableKeyEvent and false by a successful disableKeyEvent, and it
     * starts false. mapKeyEvent refuses to run while it is false. It reflects only calls made
     * through this class, not any state read back from the service.
     */
    private static boolean keyEventEnable;

    /**
     * Values accepted by switchTouchMode. Any other value makes that method return without
     * resolving or starting anything.
     */
    public static final int PEN_TOUCH = 1;
    public static final int FINGER_TOUCH = 2;
    /**
     * Intent action that switchTouchMode uses to resolve and start the touch panel service.
     */
    private static final String TPSERVICE_ACTION = "com.pax.signature.TPService.ACTION";

    /**
     * Private, so the class is used only through its static methods.
     */
    private MiscSettings() {
    }

    /**
     * Enable shareNetwork
     * @return boolean result
     */
    public static boolean enableShareNetwork() {
        // The device manager being missing leaves this false. Unlike most methods here, failures
        // are reported through the return value rather than MiscException.
        boolean result = false;

        IPaxDeviceManager pdm = getPDMBinder();
        if (null != pdm) {
            try {
                // True only means the remote call returned without one of the three caught
                // failures. No outcome is read back from the service.
                pdm.setShareNetworkEnabled(true);
                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();
                result = false;
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                result = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Disable shareNetwork
     * @return boolean result
     */
    public static boolean disableShareNetwork() {
        // Same flow as enableShareNetwork but passes false. A missing service or any caught
        // failure yields false, not an exception.
        boolean result = false;

        IPaxDeviceManager pdm = getPDMBinder();
        if (null != pdm) {
            try {
                pdm.setShareNetworkEnabled(false);
                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();
                result = false;
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                result = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }


    /**
     * Enable mobile data
     * @return boolean result
     */
    public static boolean enableMobileData() {
        // Returns true once setMobileDataEnabled(true) completes without RemoteException,
        // NoSuchMethodError or IllegalStateException. A missing device manager returns false.
        boolean result = false;

        IPaxDeviceManager pdm = getPDMBinder();
        if (null != pdm) {
            try {
                pdm.setMobileDataEnabled(true);
                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();
                result = false;
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                result = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Disable mobile data
     * @return boolean result
     */
    public static boolean disableMobileData() {
        // Mirror of enableMobileData with false. Callers learn about failures only from the
        // returned boolean.
        boolean result = false;

        IPaxDeviceManager pdm = getPDMBinder();
        if (null != pdm) {
            try {
                pdm.setMobileDataEnabled(false);
                result = true;
            } catch (RemoteException e) {
                e.printStackTrace();
                result = false;
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                result = false;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Enable key event
     * @return boolean result
     */
    public static boolean enableKeyEvent() {
        boolean result = false;
        // The service is looked up on every call even when a proxy is already cached, so an
        // unregistered service returns false before the cache is consulted.
        IBinder remote = ServiceManager.getService("PaxMiscService");
        if (null == remote) {
            return result;
        }

        // Cache the proxy so the later disableKeyEvent and mapKeyEvent calls can reuse it.
        if (null == miscService) {
            miscService = IPaxMiscService.Stub.asInterface(remote);
        }

        if (null == miscService) {
            return result;
        }

        try {
            miscService.enableKeyEvent();
            // The flag is set only after the remote call succeeds, so mapKeyEvent stays blocked if
            // enabling fails.
            keyEventEnable = true;
            result = true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * disable key event
     * @return boolean result
     */
    public static boolean disableKeyEvent() {
        boolean result = false;
        // Same lookup and caching as enableKeyEvent.
        IBinder remote = ServiceManager.getService("PaxMiscService");
        if (null == remote) {
            return result;
        }

        if (null == miscService) {
            miscService = IPaxMiscService.Stub.asInterface(remote);
        }

        if (null == miscService) {
            return result;
        }

        // A RemoteException here is dropped without printing. The flag then keeps its old value
        // and false is returned.
        try {
            miscService.disableKeyEvent();
            // Clearing the flag makes every later mapKeyEvent call return false until
            // enableKeyEvent succeeds again.
            keyEventEnable = false;
            result = true;
        } catch (RemoteException e) {
        }

        return result;
    }

    /**
     * map key event
     * @param keycode Source key code, one of 27, 8, 13, 7, 21
     * @param keycodeDst
     * @return boolean result
     */
    public static boolean mapKeyEvent(int keycode, int keycodeDst) {
        // Unlike the enable and disable calls, this one does not look the service up when a proxy
        // is already cached. It builds a proxy only when nothing is cached.
        if (null == miscService) {
            miscService = IPaxMiscService.Stub.asInterface(ServiceManager.getService("PaxMiscService"));
        }

        if (null == miscService) {
            return false;
        }

        // Enforces the call order: enableKeyEvent must have succeeded through this class first.
        // Otherwise false is returned without any remote call.
        if (!keyEventEnable) {
            return false;
        }

        // Only these five source codes are accepted. For example, keycode 9 returns false here,
        // while keycodeDst is passed through unchecked.
        if (keycode != 27 && keycode != 8 && keycode != 13 && keycode != 7 && keycode != 21) {
            return false;
        }

        boolean result = false;
        try {
            // The result is whatever the service reports. A RemoteException leaves it false.
            result = miscService.mapKeyEvent(keycode, keycodeDst);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @param touchMode PEN_TOUCH, FINGER_TOUCH
     */
    public static void switchTouchMode(Context context, int touchMode) {
        Intent intent = new Intent();

        // Pen mode sends "disable" and finger mode sends "enable" in the "action" extra. Any other
        // mode returns before an intent is resolved or started.
        switch (touchMode) {
            case PEN_TOUCH:
                intent.putExtra("action", "disable");
                break;
            case FINGER_TOUCH:
                intent.putExtra("action", "enable");
                break;
            default:
                return;
        }

        try {
            intent.setAction(TPSERVICE_ACTION);
            // Resolving first lets the intent be made explicit with the found package and class.
            // If nothing resolves, the intent is still started with only its action set.
            ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
            if (null != info && null != info.serviceInfo) {
                intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
            }
            context.startService(intent);
            // Gives the service 300 ms to act before returning, blocking the calling thread
            // meanwhile. An interruption is caught by the broad catch below and only printed, like
            // a failure to start.
            Thread.sleep(300);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    protected static IPaxDeviceManager getPDMBinder() {
        // Looks the service up on every call with no caching, so each wrapper sees the current
        // registration. Returns null when "DeviceManagerService" is not registered, which callers
        // turn into code 1, false or a preset default.
        IBinder binder = ServiceManager.getService("DeviceManagerService");
        if (binder != null) {
            return IPaxDeviceManager.Stub.asInterface(binder);
        }
        return null;
    }

    protected static IPaxSmartDeviceManager getPSDMBinder() {
        // The lookup name must match the registered name exactly, spelling included. Null when
        // absent. Only isFrontApplication uses this proxy.
        IBinder binder = ServiceManager.getService("PaxSmartDeviceServcie");
        if (binder != null) {
            return IPaxSmartDeviceManager.Stub.asInterface(binder);
        }
        return null;
    }

    protected static IPaxSettingsManager getSettingsBinder() {
        // Backs the screen off time, brightness, language, time zone, location, usage stats and
        // settings password calls. Null when absent.
        IBinder binder = ServiceManager.getService("SettingsManagerService");
        if (binder != null) {
            return IPaxSettingsManager.Stub.asInterface(binder);
        }
        return null;
    }

    protected static IAdvanceSystemManager getASMBinder() {
        // Used only by isSupportISOCertificate, which treats a null result as "not supported".
        IBinder binder = ServiceManager.getService("AdvanceSystemManager");
        if (binder != null) {
            return IAdvanceSystemManager.Stub.asInterface(binder);
        }
        return null;
    }

    protected static IPaxNetWorkControlManager getPNWCBinder() {
        // Used only by clearDnsCache.
        IBinder binder = ServiceManager.getService("PaxNetWorkControlService");
        if (binder != null) {
            return IPaxNetWorkControlManager.Stub.asInterface(binder);
        }
        return null;
    }

    protected static IPaxRouteManager getPRMBinder() {
        // Used by addRouteToHost, removeRouteToHost and qeuryRouteToHost.
        IBinder binder = ServiceManager.getService("PaxRouteManagerService");
        if (binder != null) {
            return IPaxRouteManager.Stub.asInterface(binder);
        }
        return null;
    }

    protected static IPaxPrintPluginManager getPPPMBinder() {
        // Same lookup as the other helpers in a single expression. Used only by
        // setPrintServiceEnable.
        IBinder binder = ServiceManager.getService("paxPrintPluginManager");
        return null != binder ? IPaxPrintPluginManager.Stub.asInterface(binder) : null;
    }

    /**
     * Get TSN of the device
     * @return TSN
     * @throws MiscException
     */
    public static String getDeviceTSN() throws MiscException {
        // A missing device manager is an error here, thrown as code 1. A returned value therefore
        // always comes from pdm.getDeviceTSN.
        String deviceTSN;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                deviceTSN = pdm.getDeviceTSN();
            } catch (RemoteException e) {
                e.printStackTrace();
                // Remote failures keep the binder's message. A NoSuchMethodError, which Java
                // raises when the linked service interface lacks the method, becomes code 100
                // below.
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return deviceTSN;
    }

    /**
     * Get custom version string of the device
     * @return Custom version
     * @throws MiscException
     */
    public static String getFormattedCustomVersion() throws MiscException {
        // Same error mapping as getDeviceTSN. The string is returned as the service formats it,
        // without parsing.
        String customVersionTSN;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                customVersionTSN = pdm.getFormattedCustomVersion();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return customVersionTSN;
    }

    /**
     * Reset Status bar
     * @throws MiscException
     */
    @Deprecated
    public static void resetStatusBar() throws MiscException {
        // Still forwards to the device manager with the usual error mapping, though it is marked
        // deprecated.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.resetStatusBar();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Set StatusBarInvisible
     * @param isInvitible
     * @throws MiscException
     */
    public static void setStatusBarInvisible(boolean isInvitible) throws MiscException {
        // The flag goes straight to the service, and isStatusBarInvisible reads the state back. No
        // local copy is kept.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setStatusBarInvisible(isInvitible);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get whether status bar is invisible
     * @return Invisible
     * @throws MiscException
     */
    public static boolean isStatusBarInvisible() throws MiscException {
        // Preset to true and returned as is when the device manager is missing, so absence reads
        // as "invisible" with no exception. setStatusBarInvisible throws code 1 in that case.
        boolean noSystemUi = true;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                noSystemUi = pdm.isStatusBarInvisible();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        }
        return noSystemUi;
    }

    /**
     * Set NavigationBarInvisible
     * @param ShowNavigationBar
     * @throws MiscException
     */
    public static void setNavigationBarInvisible(boolean ShowNavigationBar) throws MiscException {
        // The boolean is forwarded unchanged to setNavigationBarInvisible, whatever the parameter
        // name suggests. isNavigationBarInvisible reads the state back.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setNavigationBarInvisible(ShowNavigationBar);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get whether NavigationBar is invisible
     * @return Invisible
     * @throws MiscException
     */
    public static boolean isNavigationBarInvisible() throws MiscException {
        // Returns the preset true, without an exception, when the device manager is missing. A
        // RemoteException here is rethrown without printing its stack trace.
        boolean noNaviUi = true;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                noNaviUi = pdm.isNavigationBarInvisible();
            } catch (RemoteException e) {
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        }
        return noNaviUi;
    }

    /**
     * Enable/disable status bar
     * @param disable Enable/disable
     * @throws MiscException
     */
    public static void setStatusBarDisable(boolean disable) throws MiscException {
        // Disabling the status bar is a separate setting from the invisible flag above. Each has
        // its own setter and getter.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setStatusBarDisable(disable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get whether status bar is enabled/disabled
     * @return Enable/disable
     * @throws MiscException
     */
    public static boolean isStatusBarDisabled() throws MiscException {
        // Reports true, meaning disabled, when the device manager is missing instead of throwing.
        // Only remote failures and a missing method raise MiscException.
        boolean disable = true;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                disable = pdm.isStatusBarDisabled();
            } catch (RemoteException e) {
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        }
        return disable;
    }

    /**
     * Enable/disable navigation bar
     * @param disable Enable/disable
     * @throws MiscException
     */
    public static void setNavigationBarDisable(boolean disable) throws MiscException {
        // Independent of setNavigationBarInvisible. This switch is read back by
        // isNavigationBarDisabled.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setNavigationBarDisable(disable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get whether navigation bar is enabled/disabled
     * @return Enable/disable
     * @throws MiscException
     */
    public static boolean isNavigationBarDisabled() throws MiscException {
        // A missing device manager yields true with no exception. The setter throws code 1 in the
        // same situation.
        boolean disable = true;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                disable = pdm.isNavigationBarDisabled();
            } catch (RemoteException e) {
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        }
        return disable;
    }

    /**
     * Enable/disable Back key
     * @param disable Enable/disable
     * @throws MiscException
     */
    public static void setBackKeyDisable(boolean disable) throws MiscException {
        // Forwards the back key lock. The state lives in the service and is read back by
        // isBackKeyDisabled.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setBackKeyDisable(disable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get whether Back key is enabled/disabled
     * @return Enable/disable
     * @throws MiscException
     */
    public static boolean isBackKeyDisabled() throws MiscException {
        // Defaults to true, meaning locked, when the device manager is absent.
        boolean disable = true;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                disable = pdm.isBackKeyDisabled();
            } catch (RemoteException e) {
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        }
        return disable;
    }

    /**
     * Enable/disable Recent key
     * @param disable Enable/Disable
     * @throws MiscException
     */
    public static void setRecentKeyDisable(boolean disable) throws MiscException {
        // Forwards the recent-apps key lock, with the same error mapping as the other key setters.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setRecentKeyDisable(disable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get whether Recent key is enabled/disabled
     * @return Enable/disable
     * @throws MiscException
     */
    public static boolean isRecentKeyDisabled() throws MiscException {
        // Returns the preset true when the device manager is absent. Only a reply from the service
        // changes it.
        boolean disable = true;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                disable = pdm.isRecentKeyDisabled();
            } catch (RemoteException e) {
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }

        }
        return disable;
    }

    /**
     * Enable/ disable Home key
     * @param disable Enable/disable
     * @throws MiscException
     */
    public static void setHomeKeyDisable(boolean disable) throws MiscException {
        // Forwards the home key lock to the device manager.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setHomeKeyDisable(disable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * GET whether Home key is enabled/disabled
     * @return Enable/disable
     * @throws MiscException
     */
    public static boolean isHomeKeyDisabled() throws MiscException {
        // Preset true, and no exception is raised when the device manager is missing.
        boolean disable = true;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                disable = pdm.isHomeKeyDisabled();
            } catch (RemoteException e) {
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        }
        return disable;
    }

    /**
     * Enable/disable Power Key
     * @param disable Enable/disable
     * @throws MiscException
     */
    public static void setPowerKeyDisable(boolean disable) throws MiscException {
        // Forwards the power key lock to the device manager.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setPowerKeyDisable(disable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get whether Power key is enabled/disabled
     * @return Enable/disable
     * @throws MiscException
     */
    public static boolean isPowerKeyDisabled() throws MiscException {
        // Preset true and kept when the device manager is missing.
        boolean disable = true;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                disable = pdm.isPowerKeyDisabled();
            } catch (RemoteException e) {
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        }
        return disable;
    }

    /**
     * Set whether to force enter launcher before entering an activity
     * @param enabled Enabled
     * @throws MiscException
     */
    public static void setEnterDefaultLauncherUnconditional(boolean enabled) throws MiscException {
        // Device-wide switch. setEnterThirdPartyLauncherUnconditional sets the same kind of rule
        // for one named activity.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setEnterDefaultLauncherUnconditional(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get whether enter launcher must be forced
     * @return Enabled
     * @throws MiscException
     */
    public static boolean isEnterDefaultLauncherUnconditional() throws MiscException {
        // Defaults to true when the device manager is missing, without an exception.
        boolean enabled = true;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                enabled = pdm.isEnterDefaultLauncherUnconditional();
            } catch (RemoteException e) {
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        }
        return enabled;
    }

    /**
     * Get default launcher package name
     * @return Package name
     * @throws MiscException
     */
    public static String getDefaultLauncherPackageName() throws MiscException {
        // Pairs with getDefaultLauncherActivityName to name a component. Both throw code 1 when
        // the device manager is missing.
        String packageName;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                packageName = pdm.getDefaultLauncherPackageName();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
        return packageName;
    }

    /**
     * Get activity name of default launcher
     * @return Activity name
     * @throws MiscException
     */
    public static String getDefaultLauncherActivityName() throws MiscException {
        // The activity name is returned as the service reports it. No resolution against the
        // package manager is made here.
        String activity;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                activity = pdm.getDefaultLauncherActivityName();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
        return activity;
    }

    /**
     * Reboot
     * @throws MiscException
     */
    public static void reboot() throws MiscException {
        // The remote call runs on the caller's thread. Any exception it raises is mapped before
        // this method returns.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.reboot();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Check permission between two packages
     * @param callerPackage Caller's prg
     * @param calleePackage Callee's prg
     * @return Result
     * @throws MiscException
     */
    public static int checkPermission(byte[] callerPackage, byte[] calleePackage) throws MiscException {
        // Both packages travel as raw byte arrays. The int result is returned untouched, with no
        // interpretation here.
        int result;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                result = pdm.checkPermission(callerPackage, calleePackage);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return result;
    }

    /**
     * Get permission list of a package
     * @param packageName Package name
     * @return Result
     * @throws MiscException
     */
    public static List<String> getPackagePermissionList(byte[] packageName) throws MiscException {
        List<String> result;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                // The bytes are decoded with the platform default charset, which on Android is
                // UTF-8. A null array fails in the String constructor with a NullPointerException
                // before the remote call.
                result = pdm.getPackagePermissionList(new String(packageName));
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return result;
    }


    /**
     * Switch APN
     * @param apnId APN id
     * @param proxy Proxy
     * @param port Port
     * @return Result
     * @throws MiscException
     */
    public static int switchAPN(String apnId, String proxy, String port) throws MiscException {
        // A null or empty APN id is rejected before any lookup. proxy and port are passed through
        // unchecked and may be null.
        if (TextUtils.isEmpty(apnId)) {
            throw new MiscException((byte) 98);
        }
        int result;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                // Delegates to forceCMWapConnection and returns its int unchanged.
                result = pdm.forceCMWapConnection(apnId, proxy, port);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return result;
    }

    /**
     * switchAPN2
     * @param apnName APN name
     * @param mcc mcc
     * @param mnc mnc
     * @param proxy Proxy
     * @param port 0 to 3
     * @return Result
     * @throws MiscException
     */
    public static int switchAPN(String apnName, String mcc, String mnc, String proxy, int port) throws MiscException {
        // The APN name and mcc are required, while mnc and proxy may be empty or null.
        if (TextUtils.isEmpty(apnName) || TextUtils.isEmpty(mcc)) {
            throw new MiscException((byte) 98);
        }

        // Port must lie in 0..3. For example, 4 or -1 gives code 98 before the service is looked
        // at.
        if (port < 0 || port > 3) {
            throw new MiscException((byte) 98);
        }
        int result;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                // changeApn receives the values as given, and its int result goes straight back to
                // the caller.
                result = pdm.changeApn(apnName, mcc, mnc, proxy, port);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return result;
    }

    /**
     * Set title for PED
     * @param title Title
     * @throws MiscException
     */
    public static void setPedTitle(String title) throws MiscException {
        IPaxDeviceManager pdm = getPDMBinder();
        // The length is checked before the binder, so a 33-character title gives code 98 even when
        // the service is missing. A null title skips this check.
        if (null != title && title.length() > 32) {
            throw new MiscException((byte) 98);
        }
        if (pdm != null) {
            // A null title makes no remote call when the service is present, so it changes
            // nothing. It still throws code 1 when the service is absent.
            if (title != null) {
                try {
                    pdm.setPedTitle(title);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new MiscException(e.getMessage());
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                    throw new MiscException((byte) 100);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    throw new MiscException(e.getMessage());
                }
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Set amount for PED
     * @param amount Amount
     * @throws MiscException
     */
    public static void setPedAmount(String amount) throws MiscException {
        // The amount string is not validated here. Null and any format go to the service.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setPedAmount(amount);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Set sleep policy of wifi
     * @param sleepPolicy Policy
     * @throws MiscException
     */
    public static void setWifiSleepPolicy(int sleepPolicy) throws MiscException {
        // The policy number is forwarded without a range check, so its valid values are set by the
        // service.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setWifiSleepPolicy(sleepPolicy);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Set whether need to enter password to enter settings
     * @param settingsNeedPassword Settings need password
     * @throws MiscException
     */
    public static void setSettingsNeedPassword(boolean settingsNeedPassword) throws MiscException {
        // No local state is kept. The setting lives entirely in the device manager.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setSettingsNeedPassword(settingsNeedPassword);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Shutdown system
     * @throws MiscException
     */
    public static void shutdown() throws MiscException {
        // Same mapping as reboot. A missing service throws code 1 rather than doing nothing.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.shutdown();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Upgrade system or app
     * @param type Update type: 0, 1 or 2
     * @param pathOrPackage File path for types 0 and 1, otherwise package
     * @throws MiscException
     */
    public static void update(int type, String pathOrPackage) throws MiscException {
        // Types 0, 1 and 2 are the only ones accepted, and the path or package must be non-empty.
        if (type != 0 && type != 1 && type != 2) {
            throw new MiscException((byte) 98);
        }
        if (null == pathOrPackage || pathOrPackage.equals("")) {
            throw new MiscException((byte) 98);
        }

        // Types 0 and 1 name a file, which must exist and be readable by this process. Otherwise
        // code -21 is thrown without a remote call. Type 2 skips this check.
        if (type == 0 || type == 1) {
            File file = new File(pathOrPackage);
            if (!file.exists() || !file.canRead()) {
                throw new MiscException((byte) -21);
            }
        }
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                int result = pdm.update(type, pathOrPackage);
                // Negative results are narrowed to a byte for the exception, so -3 stays -3, but a
                // value below -128 wraps, for example -200 becomes 56. Zero and positive results
                // return normally.
                if (result < 0) {
                    throw new MiscException((byte) result);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Add a service
     * @param name servname
     * @param service service
     * @throws MiscException
     */
    public static void addService(String name, IBinder service) throws MiscException {
        // The proxy is fetched first, but the argument check runs before it is used, so a null
        // name or binder gives code 98 even without the service.
        IPaxDeviceManager pdm = getPDMBinder();
        if (name == null || service == null) {
            throw new MiscException((byte) 98);
        }
        if (pdm != null) {
            try {
                pdm.addService(name, service);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage(), 1);
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Get a service
     * @param name servname
     * @return service
     * @throws MiscException
     */
    public static IBinder getService(String name) throws MiscException {
        // Returns the binder the device manager reports for the name. Unlike addService, only the
        // name is required.
        IPaxDeviceManager pdm = getPDMBinder();
        if (name == null) {
            throw new MiscException((byte) 98);
        }
        if (pdm != null) {
            try {
                return pdm.getService(name);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage(), 1);
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Check if the remote service still exists
     * @param name servname
     * @return service
     * @throws MiscException
     */
    public static IBinder checkService(String name) throws MiscException {
        // There is no name check here, so a null name goes to the service as is. The binder, or
        // null, comes back unchanged.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                return pdm.checkService(name);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }


    /**
     * @return String[] List of known service names
     * @throws MiscException
     */
    public static String[] listServices() throws MiscException {
        // Returns the service's array directly, with no copying or sorting here.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                return pdm.listServices();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Show/hide PED
     * @param visible Visible or not
     * @throws MiscException
     */
    public static void setDisplayPedBody(boolean visible) throws MiscException {
        // Forwards the visibility flag to the device manager with the usual mapping.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setDisplayPedBody(visible);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Deletes only direct children whose names end in ".zip", leaving subfolders and other files.
     * delete failures are ignored. backup calls it on the shared temp folder after a package
     * fails.
     */
    private static void delAllFiles(final String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().endsWith(".zip")) {
                files[i].delete();
            }
        }
    }

    /**
     * Backup to zip file
     * @param context Context
     * @param packageNames Package names
     * @param zipPath ZIP path
     * @throws MiscException
     */
    public static int backup(Context context, List<String> packageNames, String zipPath) throws MiscException {

        // All four inputs must be present and the package list non-empty. PaxUtil.checkPackages
        // must then accept the list, or code 98 follows.
        if (null == context || null == packageNames || packageNames.isEmpty() || TextUtils.isEmpty(zipPath)) {
            throw new MiscException((byte) 98);
        }
        if (!PaxUtil.checkPackages(context, packageNames)) {
            throw new MiscException((byte) 98);
        }

        // zipPath needs at least one slash and a ".zip" or ".ZIP" ending. A mixed-case ending such
        // as ".Zip" is rejected.
        if (!zipPath.contains("/") || !(zipPath.endsWith(".zip") || zipPath.endsWith(".ZIP"))) {
            throw new MiscException((byte) 98);
        }

        // Takes the parent folder of the target, for example "/sdcard/bk/all.zip" gives
        // "/sdcard/bk".
        String path = zipPath.substring(0, zipPath.lastIndexOf("/"));

        // A missing folder is created with its parents. -1 is returned, not thrown, when that
        // fails or when an existing folder is not writable.
        File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                return -1;
            }
        } else {
            if (!file.canWrite()) {
                return -1;
            }
        }

        // The device manager is looked up only after the target folder is ready, so a missing
        // service is reported after the folder may have been created.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            List<String> zipFiles = new ArrayList<>();
            for (String packageName : packageNames) {
                // Each package is backed up by the service into its own temporary archive named
                // after it, for example "com.a.b" becomes "/data/resource/public/tmp/com.a.b.zip".
                String zipName = "/data/resource/public/tmp/" + packageName + ".zip";
                try {
                    int result = pdm.packageDataBackup(packageName, zipName);
                    // The first non-zero result ends the loop and is returned as is. Archives
                    // already made for earlier packages go with the temp cleanup.
                    if (result != 0) {
                        //ERROR, delete all tmp zip files
                        delAllFiles("/data/resource/public/tmp/");
                        return result;
                    }
                    // Only archives the service reported as written are collected for the final
                    // bundle.
                    zipFiles.add(zipName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    throw new MiscException(e.getMessage());
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                    throw new MiscException((byte) 100);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    throw new MiscException(e.getMessage());
                }
            }

            // Bundles the per-package archives into the single file at zipPath. restore relies on
            // this layout of one inner archive per package, named after it.
            ZipUtil.zipFiles(zipFiles, zipPath);

            // Temp archives are removed after bundling. The target's parent folders are then
            // opened up by chmodRecursion.
            ZipUtil.removeZipFiles(zipFiles);

            chmodRecursion(zipPath);

        } else {
            throw new MiscException((byte) 1);
        }

        // 0 means every package was backed up. Earlier exits return -1 or the service's code
        // instead.
        return 0;
    }

    /**
     * Change modes of the parent directories of a path
     * @param path Path to change
     * @throws MiscException
     */
    private static void chmodRecursion(String path) throws MiscException {
        // Strips one path component per pass and chmods each remaining directory to 0755. For
        // "/a/b/c.zip" this touches "/a/b" and then "/a". The loop stops before the root, because
        // lastIndexOf("/") is then 0.
        while (path.lastIndexOf("/") > 0) {
            path = path.substring(0, path.lastIndexOf("/"));
            if (new File(path).isDirectory()) {
                try {
                    // 0755 is an octal literal, so the owner gets read, write and execute, and
                    // group and others get read and execute.
                    OsPaxApi.chmod(path, (short) 0755);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (UnsatisfiedLinkError e) {
                    // A missing native library becomes code 100 and stops the walk. An IOException
                    // on one folder is only printed, and the walk continues.
                    throw new MiscException((byte) 100);
                }
            }
        }
    }

    /**
     * Restore from ZIP file
     * @param zipPath ZIP path
     * @throws MiscException
     */
    public static int restore(String zipPath) throws MiscException {
        // ret starts at -1, which is returned when the file is missing, when unzip yields null, or
        // when the archive holds no entries, since the loop then never sets it.
        int ret = -1;
        if (TextUtils.isEmpty(zipPath)) {
            throw new MiscException((byte) 98);
        }
        File file = new File(zipPath);
        if (!file.exists()) {
            return ret;
        }
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                // Unpacks into the same temp folder that backup uses. Each entry is expected to be
                // a per-package archive.
                List<String> filePaths = ZipUtil.unzip(zipPath, "/data/resource/public/tmp");
                if (null != filePaths) {

                    for (String filePath : filePaths) {
                        // The package name is the text between the last slash and ".zip", for
                        // example "/data/resource/public/tmp/com.a.b.zip" gives "com.a.b".
                        String packageName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf(".zip"));
                        ret = pdm.packageDataRestore(packageName, filePath);
                        // Stops at the first failing package and returns its code. Later packages
                        // are not restored and removeZipFiles is not reached.
                        if (ret != 0) {
                            return ret;
                        }
                    }

                    // Reached only when every package restored with 0, so the method then returns
                    // 0.
                    ZipUtil.removeZipFiles(filePaths);
                }

            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
        return ret;
    }

    /**
     * Forwards the recovery request to the device manager. Only the usual error mapping is added,
     * and a missing service throws code 1.
     */
    public static void recovery() throws MiscException {
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.recovery();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }


    /**
     * exec Root command
     * @param command cmd
     * @throws MiscException
     */
    public static void execRootCmd(String command) throws MiscException {
        // Allowed command prefixes. The command must start with one of these eight words.
        String[] commands = {"ifconfig", "iptables", "ip6tables", "ping", "ping6",
                "route", "netcfg", "ip"};
        IPaxDeviceManager pdm = getPDMBinder();
        // tmp only records which prefix matched. It is used for nothing beyond the emptiness test
        // below.
        String tmp = "";
        // Null, empty or semicolon-bearing commands are refused before the operator pattern is
        // even compiled.
        if (command == null || command.length() <= 0 || command.indexOf(";") >= 0) {
            throw new MiscException((byte) 98);
        }
        // Reject other shell operators that could chain further commands
        if (Pattern.compile("[&|`$<>\\r\\n]").matcher(command).find()) {
            throw new MiscException((byte) 98);
        }

        // This is a prefix test, and the loop keeps the last match. "ping6 -c 1 ::1" matches both
        // "ping" and "ping6", leaving tmp as "ping6". The bound 8 equals the array length.
        for (int i = 0; i < 8; i++) {
            if (command.startsWith(commands[i])) {
                tmp = commands[i];
            }
        }
        if (tmp.length() <= 0) {
            throw new MiscException((byte) 98);
        }
        if (pdm != null) {
            try {
                // The whole command string goes to the service, not just the matched word.
                pdm.execShellCmd(command);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Disable VOL+/VOL- key
     * @param disable Disable or not
     * @throws MiscException
     */
    public static void setVolumeKeyDisable(boolean disable) throws MiscException {
        // Forwards the volume key lock to the device manager.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setVolumeKeyDisable(disable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Check VOL+/VOL- key is disabled
     * @return Disabled or not
     * @throws MiscException
     */
    public static boolean isVolumeKeyDisable() throws MiscException {
        // Unlike the other key getters, this one throws code 1 when the device manager is missing,
        // so the preset false is never returned on that path.
        boolean disable = false;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                disable = pdm.isVolumeKeyDisable();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return disable;
    }

    /**
     * Set layout of keyboard
     * @param landscape Is landscape or not
     * @return Result
     * @throws MiscException
     */
    public static boolean setKeyboardLayoutLandscape(boolean landscape) throws MiscException {
        // The layout bytes for the requested orientation come from the service first.
        IPaxDeviceManager pdm = getPDMBinder();
        boolean ret = false;
        if (pdm != null) {
            try {
                byte[] l = pdm.getBoradLayoutInfo(landscape);
                // The orientation flag, then those bytes, are passed to the native layer in this
                // order. ret becomes true only if both native calls return normally.
                OsPaxApi.setKeyboardLayoutLandscape(landscape);
                OsPaxApi.setKeyboardLayoutInfo(l);
                ret = true;
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (IOException e) {
                // An IOException from the native calls returns false instead of throwing. A
                // missing native library gives code 100 below.
                e.printStackTrace();
                ret = false;
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (UnsatisfiedLinkError e) {
                throw new MiscException((byte) 100);
            }
        } else {
            throw new MiscException((byte) 1);
        }
        return ret;
    }

    /**
     * Get logs of application
     * @param path Path
     * @param dateFrom Date from
     * @param dateTo Date to
     * @return Result
     * @throws MiscException
     */
    public static int getAppLogs(String path, String dateFrom, String dateTo) throws MiscException {
        // All three strings are required. The output file is prepared before the dates are
        // checked.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(dateFrom) || TextUtils.isEmpty(dateTo)) {
            throw new MiscException((byte) 98);
        }
        // A missing file is created empty, and an existing one must be writable. Both failures use
        // the message-only MiscException constructor.
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                throw new MiscException("File Can't be Create");
            }
        } else {
            if (!file.canWrite()) {
                throw new MiscException("File Can't be Write");
            }
        }
        // Accepts year, month and day joined by hyphens: a year starting 19 or 20, a month from 1
        // to 12 and a day from 1 to 31, each month and day with an optional leading zero.
        String date = "((19|20)[0-9]{2})-(0?[1-9]|1[012])-(0?[1-9]|[12][0-9]|3[01])";
        Pattern pattern = Pattern.compile(date);
        if (false == pattern.matcher(dateFrom).matches()) {
            throw new MiscException((byte) 98);
        }
        if (false == pattern.matcher(dateTo).matches()) {
            throw new MiscException((byte) 98);
        }
        try {
            // The native call does the collection, and its int result is returned unchanged. This
            // method places no range on it.
            return OsPaxApi.getAppLogs(path, dateFrom, dateTo);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new MiscException((byte) 100);
        } catch (UnsatisfiedLinkError e) {
            throw new MiscException((byte) 100);
        }
    }

    /**
     * Enter sleep state
     * @throws MiscException
     */
    public static void goToSleep() throws MiscException {
        // Forwards the sleep request. Its catch order differs from the setters above but maps the
        // same way.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.goToSleep();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get system SP info
     * @return Result
     * @throws MiscException
     */
    public static Map<String, String> getSPInfo() throws MiscException {
        // Starts empty, so a null Bundle from the service yields an empty map.
        Map<String, String> sp = new HashMap<>();
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                Bundle info = pdm.getSpInfo();
                String item = "itemTitle";
                String content = "itemContent";
                String tag = "spinfo";
                if (info != null) {
                    // The Bundle carries, under "spinfo", a list of maps that each hold a title
                    // under "itemTitle" and its text under "itemContent". They are flattened to
                    // title → text, so a repeated title keeps its last text and the list order is
                    // lost in the HashMap.
                    List<Map<String, String>> list = (List<Map<String, String>>) info.getSerializable(tag);
                    for (int i = 0; i < list.size(); i++) {
                        sp.put(list.get(i).get(item), list.get(i).get(content));
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            }
        } else {
            throw new MiscException((byte) 1);
        }
        return sp;
    }

    /**
     * Switch SIM card, waiting up to 60 seconds for the result
     * @param slot SIM slot
     * @return switchSim Result
     * @throws MiscException
     */
    public static boolean switchSimCard(int slot) throws MiscException {
        IPaxDeviceManager pdm = getPDMBinder();
        // ret[0] marks that the callback arrived, and ret[1] holds its outcome. An array is used
        // because the anonymous callback can only write through a final local.
        final byte[] ret = new byte[2];

        if (pdm != null) {
            ISwitchSimCallback.Stub callback = new ISwitchSimCallback.Stub() {
                @Override
                public void switchSimDone(boolean result) throws RemoteException {
                    // Runs on a binder thread. It sets the done flag, and the result flag only for
                    // success.
                    ret[0] = 1;
                    if (result) {
                        ret[1] = 1;
                    }
                }
            };
            try {
                pdm.switchSimCard(slot, callback);

                int i = 0;
                // Polls once a second for at most 60 rounds, so the caller may be blocked for
                // about a minute. A timeout leaves ret[1] at 0.
                while (i < 60 && ret[0] != 1) {
                    SystemClock.sleep(1000);
                    i++;
                }
                // True only when the callback reported success within the wait. A late or failed
                // switch returns false.
                return ret[1] == 1;
            } catch (RemoteException e) {
                throw new MiscException(e.getMessage());
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Enable/Disable permission check
     *
     * @param check Enable or Disable
     */
    @Deprecated
    public static void enablePermissionCheck(boolean check) throws MiscException {
        // Does nothing but throw code 100, whatever the argument.
        throw new MiscException((byte) 100);
    }


    /**
     * add apns
     *
     * @param apnsStr
     * @return true or false
     */
    public static boolean addApns(byte[] apnsStr) throws MiscException {
        // The device manager is checked before the argument, so a missing service reports code 1
        // even when apnsStr is null.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm == null) {
            throw new MiscException((byte) 1);
        }
        if (null == apnsStr) {
            throw new MiscException((byte) 98);
        }
        try {
            // The bytes go to the service unparsed, and its boolean comes back directly.
            return pdm.addApns(apnsStr);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        }
    }

    /**
     * remove apn
     *
     * @param apnsStr
     * @return true or false
     */
    public static boolean removeApn(String apnsStr) throws MiscException {
        // Same order as addApns: service presence first, then a non-empty name.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm == null) {
            throw new MiscException((byte) 1);
        }
        if (null == apnsStr || apnsStr.equals("")) {
            throw new MiscException((byte) 98);
        }
        try {
            return pdm.removeApn(apnsStr);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        }
    }

    /**
     * Get current apn
     *
     * @return APN_INFO Information pointer
     */
    public static APN_INFO getCurrentApn() throws MiscException {
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm == null) {
            throw new MiscException((byte) 1);
        }
        try {
            // A null Bundle is passed on as null, not as an error. Otherwise APN_INFO is built
            // from the Bundle.
            Bundle bundle = pdm.getCurrentApn();
            if (bundle == null) {
                return null;
            } else {
                return new APN_INFO(bundle);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        }
    }


    /**
     * Get current apn list
     *
     * @return APN_INFO Information pointer
     */
    public static List<APN_INFO> getApnList() throws MiscException {
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm == null) {
            throw new MiscException((byte) 1);
        }
        try {
            // Null from the service stays null. Otherwise each Bundle becomes one APN_INFO in the
            // same order.
            List<Bundle> list = pdm.getApnList();
            if (list == null) {
                return null;
            }
            List<APN_INFO> apns = new ArrayList<APN_INFO>();
            for (Bundle bundle:list) {

                apns.add(new APN_INFO(bundle));
            }
            return apns;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        }
    }

    /**
     * Check if the top activity is of the package
     *
     * @param packageName
     * @return True if the check is passed
     */
    public static boolean isFrontApplication(String packageName) throws MiscException {
        // Uses the smart device service, not the device manager, and checks its presence before
        // the package name.
        IPaxSmartDeviceManager pdm = getPSDMBinder();

        if (pdm == null) {
            throw new MiscException((byte) 1);
        }

        if (null == packageName || packageName.length() == 0) {
            throw new MiscException((byte) 98);
        }

        try {
            // Asks the service for the text that "dumpsys activity top" produces, and reads the
            // package from it.
            String result = pdm.dump("dumpsys activity top");

            if (null == result || result.equals("")) {
                return false;
            }

            else {
                // Takes as many characters as the package name has, starting after the first five
                // of the dump, and compares them. For "com.a" that is the range 5 to 10.
                String topActivity = result.substring(5, packageName.length() + 5);
                return topActivity.equals(packageName);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        }
    }

    /**
     * q20DataExchange
     *
     * @param request
     * @return Q20_RESP
     */
    public static Q20_RESP q20DataExchange(byte[] request) throws MiscException{

        // A fixed 10 * 1024 = 10240-byte buffer receives the native reply. ResponseLen is a
        // one-slot array that the native call fills with the reply length.
        final byte[] mResponse = new byte[10*1024];
        final int[] ResponseLen = new int[1];

        try {
            int ret = OsPaxApi.Q20DataExchange(request, mResponse, ResponseLen);
            // Negative codes become MiscException with that code. Zero or positive ones are kept
            // as retCode.
            if(ret < 0) {
                throw new MiscException("Function execute failed",ret);
            }else {
                Q20_RESP res = new Q20_RESP();
                res.retCode = ret;
                // Only the filled part is copied. A reported length of 12 gives a 12-byte dataResp
                // from the start of the buffer.
                res.dataResp = new byte[ResponseLen[0]];
                System.arraycopy(mResponse, 0 , res.dataResp, 0 , ResponseLen[0]);
                return res;
            }
        } catch (UnsatisfiedLinkError e) {
            // Raised when the native method cannot be linked, and mapped to code 100 like the
            // missing-method cases.
            throw new MiscException((byte) 100);
        }
    }

    /**
     * transDataSubDevice
     *
     * @param recvData
     * @return TRANS_RESP
     */
    public static TRANS_RESP transDataSubDevice(byte[] recvData) throws MiscException{
        // Same buffer and length handling as q20DataExchange, through a different native entry
        // point.
        final byte[] mResponse = new byte[10*1024];
        final int[] ResponseLen = new int[1];

        try {
            int ret = OsPaxApi.transDataSubDevice(recvData, mResponse, ResponseLen);
            // Negative native codes become MiscException. Otherwise only the reported length is
            // copied into TRANS_RESP.
            if(ret < 0) {
                throw new MiscException("Function execute failed",ret);
            }else {
                TRANS_RESP res = new TRANS_RESP();
                res.retCode = ret;
                res.dataResp = new byte[ResponseLen[0]];
                System.arraycopy(mResponse, 0 , res.dataResp, 0 , ResponseLen[0]);
                return res;
            }
        } catch (UnsatisfiedLinkError e) {
            throw new MiscException((byte) 100);
        }
    }

    /**
     * Disable/enable notification icon
     * @param NotificationIconDisable Enable/disable
     * @throws MiscException
     */
    public static void setNotificationIconDisable(boolean NotificationIconDisable) throws MiscException {
        // Forwards the notification icon switch to the device manager.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setNotificationIconDisable(NotificationIconDisable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Set screen off time
     * @param time screenOffTime
     * @throws MiscException
     */
    public static void setScreenOffTime(int time) throws MiscException {
        // Negative values are refused. Zero and larger go to the settings service with no unit
        // conversion here.
        if (time < 0) {
            throw new MiscException((byte) 98);
        }

        IPaxSettingsManager psm = getSettingsBinder();
        if (null != psm) {
            try {
                psm.setScreenOffTime(time);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get screen off time
     * @return ScreenOffTime
     * @throws MiscException
     */
    public static int getScreenOffTime() throws MiscException {
        // Reads back the value held by the settings service. A missing service throws code 1.
        int ret;
        IPaxSettingsManager psm = getSettingsBinder();
        if (null != psm) {
            try {
                ret = psm.getScreenOffTime();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
        return ret;
    }

    /**
     * Set system brightness
     * @param brightness screenBrightness
     * @throws MiscException
     */
    public static void setSystemBrightness(int brightness) throws MiscException {
        // Only negatives are rejected here. There is no upper bound, so any range limit is left to
        // the service.
        if (brightness < 0) {
            throw new MiscException((byte) 98);
        }

        IPaxSettingsManager psm = getSettingsBinder();
        if (null != psm) {
            try {
                psm.setSystemBrightness(brightness);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get system brightness
     * @return Brightness
     * @throws MiscException
     */
    public static int getSystemBrightness() throws MiscException {
        // Returns the service's int as is.
        int ret;
        IPaxSettingsManager psm = getSettingsBinder();
        if (null != psm) {
            try {
                ret = psm.getSystemBrightness();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
        return ret;
    }

    /**
     * Set system language
     * @param language language
     * @throws MiscException
     */
    public static void setSystemLanguage(Locale language) throws MiscException {

        // Only null is rejected here.
        if (null == language) {
            throw new MiscException((byte) 98);
        }

        IPaxSettingsManager psm = getSettingsBinder();
        if (null != psm) {
            // The Locale travels inside a Bundle as a Serializable under "locale", the same key
            // getSystemLanguage reads back.
            Bundle bundle = new Bundle();
            bundle.putSerializable("locale", language);
            try {
                psm.setSystemLanguage(bundle);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get system language
     * @return Language
     * @throws MiscException
     */
    public static String getSystemLanguage() throws MiscException {
        String language;
        IPaxSettingsManager psm = getSettingsBinder();
        if (null != psm) {
            try {
                Bundle bundle = psm.getSystemLanguage();
                // Returns the toString of the stored value, not the object itself. For a Locale
                // that is a form such as "en_US".
                language = bundle.getSerializable("locale").toString();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
        return language;
    }

    /**
     * Set time zone
     * @param timeZone timeZone
     * @throws MiscException
     */
    public static void setTimeZone(String timeZone) throws MiscException {

        // Only null is rejected. The id's format is left to the service.
        if (null == timeZone) {
            throw new MiscException((byte) 98);
        }

        IPaxSettingsManager psm = getSettingsBinder();
        if (null != psm) {
            try {
                // A false reply from the service is reported as code 1, the same code used for a
                // missing service.
                if (!psm.setTimeZone(timeZone)) {
                    throw new MiscException((byte) 1);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get SIM data
     * @param fileId
     * @return SIM data
     * @throws MiscException
     */
    public static byte[] getSIMData(int fileId) throws MiscException {

        // fileId must be positive. It is read through loadEFTransparent, and the bytes are
        // returned as is.
        if (fileId <= 0) {
            throw new MiscException((byte) 98);
        }

        byte[] simData;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                simData = pdm.loadEFTransparent(fileId);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return simData;
    }

    /**
     * Disable/Enable Wifi Hotspot
     * @param disable Enable/Disable
     * @throws MiscException
     */
    public static void disableWifiHotspot(boolean disable) throws MiscException {
        // Forwards the hotspot lock to the device manager.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.disableWifiHotspot(disable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * whether Wifi Hotspot is disabled
     * @return Disabled/Enabled
     * @throws MiscException
     */
    public static boolean isWifiHotspotDisable() throws MiscException {
        // Preset false, but a missing device manager throws code 1 before that value can be
        // returned.
        boolean disable = false;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                disable = pdm.isWifiHotspotDisable();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return disable;
    }

    /**
     * Check whether supported by device
     * @return Support or not
     * @throws MiscException
     */
    public static boolean isSupportISOCertificate() throws MiscException {
        // Preset false. A missing advanced system manager leaves it false without an exception.
        IAdvanceSystemManager asm = getASMBinder();
        boolean supportCert = false;
        if (asm != null) {
            try {
                supportCert = asm.isSupportISOCertificate();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        }
        return supportCert;
    }

    /**
     * Get app sign file
     * @param packageName Package name
     * @param path Path
     * @return Result
     * @throws MiscException
     */
    public static byte[] getAppSignFile(String packageName, String path) throws MiscException {

        // Both strings are required. The bytes come back from the service unchanged.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(path)) {
            throw new MiscException((byte) 98);
        }
        byte[] signFile;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                signFile = pdm.getAppSignFile(packageName, path);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return signFile;
    }

    /**
     * Set system OTA enable/disable
     * @param enable Enable/Disable
     * @throws MiscException
     */
    public static void setSystemOTAEnable(boolean enable) throws MiscException {
        // Forwards the OTA switch to the device manager.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setSystemOTAEnable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get whether the system OTA is enabled
     * @return Enable/Disable
     * @throws MiscException
     */
    public static boolean isSystemOTAEnable() throws MiscException {
        // Throws code 1 when the device manager is missing, since there is no default to fall back
        // on.
        boolean ret;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                ret = pdm.isSystemOTAEnable();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return ret;
    }

    /**
     * Set whether to always force enter launcher before entering a certain activity
     * @param packageName Package of the certain activity
     * @param activityName Activity of the certain activity
     * @param enable Enable force mode
     * @throws MiscException
     */
    public static void setEnterThirdPartyLauncherUnconditional(String packageName,
                                                               String activityName, boolean enable) throws MiscException {
        // Both names are required before the service is looked up.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)) {
            throw new MiscException((byte) 98);
        }
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm == null) {
            throw new MiscException((byte) 1);
        }
        try {
            Bundle bundle = new Bundle();
            // The names are wrapped into an explicit Intent stored under "intent" in a Bundle, the
            // form the remote call takes.
            Intent intent = new Intent();

            ComponentName componentName = new ComponentName(packageName, activityName);
            intent.setComponent(componentName);
            bundle.putParcelable("intent", intent);
            pdm.setEnterThirdPartyLauncherUnconditional(bundle, enable);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new MiscException((byte) 100);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new MiscException(e.getMessage());
        }

    }

    /**
     * Force set enable/disable for location setting
     * @param enabled Enable/disable
     * @throws MiscException
     */
    public static void setLocationEnabled(boolean enabled) throws MiscException {
        // Forwards the location switch to the settings service.
        IPaxSettingsManager psm = getSettingsBinder();

        if (null != psm) {
            try {
                // A false reply from the settings service becomes code 1.
                if (!psm.setLocationEnabled(enabled)) {
                    throw new MiscException((byte) 1);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Get usage status of installed package
     * @param intervalType Type
     * @param beginTime Begin time
     * @param endTime End time
     * @return USAGE_STATS
     * @throws MiscException
     */
    public static List<USAGE_STATS> queryUsageStats(int intervalType, long beginTime,
                                          long endTime) throws MiscException {
        // intervalType must be 0 to 4.
        if (intervalType < 0 || intervalType > 4) {
            throw new MiscException((byte) 98);
        }

        // Both times must be non-negative, with begin not after end. Equal times are allowed.
        if (beginTime < 0 || endTime < 0 || beginTime > endTime) {
            throw new MiscException((byte) 98);
        }

        IPaxSettingsManager psm = getSettingsBinder();

        if (null != psm) {

            try {
                List<MyUsageStats> usageStats = psm.queryUsageStats(
                        intervalType, beginTime, endTime);

                // A null list from the service is returned as null. An empty one gives an empty
                // list.
                if (null == usageStats) {
                    return null;
                }

                List<USAGE_STATS> usageStatsList = new ArrayList<USAGE_STATS>();
                for (MyUsageStats tmp : usageStats) {
                    // Copies each MyUsageStats field into the public USAGE_STATS model, keeping
                    // the service's order.
                    USAGE_STATS statsInfo = new USAGE_STATS(tmp.mPackageName, tmp.mBeginTimeStamp, tmp.mEndTimeStamp,
                            tmp.mLastTimeUsed, tmp.mTotalTimeInForeground, tmp.mLaunchCount, tmp.mLastEvent);
    
                    usageStatsList.add(statsInfo);
                } 

                return usageStatsList;
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }


    /**
     * Take screenshot
     * @return Bitmap
     * @throws MiscException
     */
    public static Bitmap takeScreenshot() throws MiscException {
        // Returns the Bitmap from the service, which may be null. A missing device manager throws
        // code 1.
        IPaxDeviceManager pdm = getPDMBinder();
        Bitmap bitmap = null;
        if (pdm != null) {
            try {
                bitmap = pdm.takeScreenshot();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e(TAG, "takeScreenshot:" + e.toString());
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

        return bitmap;
    }


    /**
     * Set the boot animation src
     * @param animationPath Path of the animation src
     * @throws MiscException
     */
    public static void setBootAnimation(String animationPath) throws MiscException {
        // Only emptiness is checked. Whether the path exists is left to the service.
        if (TextUtils.isEmpty(animationPath)) {
            throw new MiscException((byte) 98);
        }

        IPaxDeviceManager pdm = getPDMBinder();

        if (pdm != null) {
            try {
                int ret = pdm.setBootAnimation(animationPath);
                // 0 is success. -3 from the service is reported as code -21, and any other value
                // is carried through as the exception's code.
                if (ret != 0) {
                    if (ret == -3) {
                        throw new MiscException((byte) -21);
                    }
                    else {
                        throw new MiscException("Function execute failed", ret);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e(TAG, "setBootAnimation:" + e.toString());
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }


    /**
     * Enable or disable an application
     * @param targetPackage Package of the application to set
     * @param enable Enabled or not
     * @throws MiscException
     */
    public static void setApplicationEnabled(String targetPackage, boolean enable) throws MiscException {
        // An empty or null package name gives code 98 before the lookup.
        if (TextUtils.isEmpty(targetPackage)) {
            throw new MiscException((byte) 98);
        }

        IPaxDeviceManager pdm = getPDMBinder();

        if (pdm != null) {
            try {
                int ret = pdm.setApplicationEnabled(targetPackage, enable);
                // -1 becomes code 100 and any other non-zero value is kept as the code. An
                // IllegalArgumentException from the service becomes code -50 below.
                if (-1 == ret) {
                    throw new MiscException((byte) 100);
                } else if (ret != 0) {
                    throw new MiscException("Function execute failed", ret);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e(TAG, "setApplicationEnabled:" + e.toString());
                throw new MiscException(e.getMessage());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(TAG, "setApplicationEnabled:" + e.toString());
                throw new MiscException((byte) -50);
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get device tamper info
     * @return tamper information
     * @throws MiscException
     */
    public static int getDeviceTamperInfo() throws MiscException {
        // The int is returned as the service gives it, with its bits not decoded here.
        IPaxDeviceManager pdm = getPDMBinder();
        int no_tamper = 0;
        if (pdm != null) {
            try {
                no_tamper = pdm.getDeviceTamperInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
                // An IllegalStateException's message is prefixed with the method name before being
                // rethrown.
                throw new MiscException("getDeviceTamperInfo:"+e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
        return no_tamper;
    }

    /**
     * Disable USB permission dialog(No user interrupt)
     * @param disable Enable/Disable
     * @throws MiscException
     */
    public static void disableUsbPermissionDialog(boolean disable) throws MiscException {
        // Forwards the USB permission dialog switch to the device manager.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.disableUsbPermissionDialog(disable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Check the settings password
     * @param password
     * @return true if the password is correct
     * @throws MiscException
     */
    public static boolean checkSettingsPassword(String password) throws MiscException {
        // Null or empty passwords are refused before the lookup.
        if (TextUtils.isEmpty(password)) {
            throw new MiscException((byte) 98);
        }

        IPaxSettingsManager psm = getSettingsBinder();

        if (null != psm) {
            try {
                int ret = psm.checkSettingsPassword(password);
                // A reply of 0 becomes code 100, 1 means a match and returns true, and any other
                // value returns false.
                if (0 == ret) {
                    throw new MiscException((byte) 100);
                }

                return ret == 1;
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Clear dns cache
     * @throws MiscException
     */
    public static boolean clearDnsCache() throws MiscException {

        // Uses the network control service, not the device manager.
        IPaxNetWorkControlManager pnwc = getPNWCBinder();

        if (null != pnwc) {
            try {
                int ret = pnwc.clearDnsCache();
                // Same mapping as checkSettingsPassword: 0 becomes code 100, 1 gives true and
                // other values give false.
                if (0 == ret) {
                    throw new MiscException((byte) 100);
                }

                return ret == 1;
            } catch (RemoteException e) {
                e.printStackTrace();
                // Unlike most methods, a RemoteException here is reported as code 1 without its
                // message.
                throw new MiscException((byte) 1);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Enable/disable USB security
     * @param enable enable/disable usb security function
     * @throws MiscException
     */
    public static void enableUsbSecurity(boolean enable) throws MiscException {

        // Forwards the USB security switch to the device manager.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.enableUsbSecurity(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

    /**
     * Add route to a host
     * @param interfaceNum interface number
     * @param strIpValue   ip
     * @return
     * @throws MiscException
     */
    public static boolean addRouteToHost(int interfaceNum, String strIpValue) throws MiscException{
        // The address is validated by PaxUtil.isValidIP before the route service is looked up.
        if (!PaxUtil.isValidIP(strIpValue)) {
            throw new MiscException((byte) 98);
        }
        IPaxRouteManager prm = getPRMBinder();


        if (null != prm) {
            try {
                // The address is converted by PaxUtil.ipstring2int, while the interface number
                // goes through unchecked. The service's boolean is returned.
                return prm.addRouteToHost(interfaceNum, PaxUtil.ipstring2int(strIpValue));
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Remove route to a host
     * @param interfaceNum interface number
     * @param strIpValue   ip
     * @return
     * @throws MiscException
     */
    public static boolean removeRouteToHost(int interfaceNum, String strIpValue) throws MiscException{
        // Same validation and conversion as addRouteToHost.
        if (!PaxUtil.isValidIP(strIpValue)) {
            throw new MiscException((byte) 98);
        }
        IPaxRouteManager prm = getPRMBinder();


        if (null != prm) {
            try {
                return prm.removeRouteToHost(interfaceNum, PaxUtil.ipstring2int(strIpValue));
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
    * qeury route to hosts num value
    * @return hosts list
    * @throws MiscException
    * */
    public static List<String> qeuryRouteToHost() throws MiscException{
        // The method name matches the remote call it forwards to. The list is returned unchanged.
        IPaxRouteManager prm = getPRMBinder();


        if (null != prm) {
            try {
                return prm.qeuryRouteToHost();
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }


    /**
     * Enable/disable an installed print service
     * @param context Context
     * @param packageName Package of app
     * @param className Name of print service
     * @param switchOn Enable/disable
     * @return boolean
     * @throws MiscException
     */
    public static boolean setPrintServiceEnable(Context context, final String packageName,
                                                    final String className, final boolean switchOn) throws MiscException {
        // Both names are required. The print binder is fetched here, but it is only checked after
        // the installed-service search.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            throw new MiscException((byte) 98);
        }

        boolean result = false;
        boolean invalidPrintServiceInfo = true;
        IPaxPrintPluginManager paxPrint = getPPPMBinder();

        PackageManager packageManager = context.getPackageManager();
        // Lists each installed service that answers the standard print service intent.
        List<ResolveInfo> installedPrinterServices = packageManager
            .queryIntentServices(new Intent("android.printservice.PrintService"),
                PackageManager.GET_META_DATA | PackageManager.GET_SERVICES);
        for (ResolveInfo service : installedPrinterServices) {
            // The pair must match one entry's package and class exactly, or code -50 is thrown
            // before any remote call.
            if (packageName.equals(service.serviceInfo.packageName) && className.equals(service.serviceInfo.name)) {
                invalidPrintServiceInfo = false;
                break;
            }
        }

        if (invalidPrintServiceInfo) {
            throw new MiscException((byte) -50);
        }

        if (null != paxPrint) {
            try {
                // The remote boolean becomes the result. result stays false only if this call
                // throws.
                result = paxPrint.setPrintServiceEnable(packageName, className, switchOn);

            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
        return result;
    }

    /**
     * Set AutoNavigationBar invisible
     * @param AutoNavigationBarInvisible
     * @throws MiscException
     */
    public static void setAutoNavigationBarInvisible(boolean AutoNavigationBarInvisible) throws MiscException {
        // Forwards the auto-hide setting to the device manager.
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                pdm.setAutoNavigationBarInvisible(AutoNavigationBarInvisible);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }
    }

    /**
     * Get whether AutoNavigationBar is invisible
     * @return Invisible
     * @throws MiscException
     */
    public static boolean isAutoNavigationBarInvisible() throws MiscException {
        // Preset true and returned without an exception when the device manager is missing.
        boolean isAutoNavigationBarInvisible = true;
        IPaxDeviceManager pdm = getPDMBinder();
        if (pdm != null) {
            try {
                isAutoNavigationBarInvisible = pdm.isAutoNavigationBarInvisible();
            } catch (RemoteException e) {
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        }
        return isAutoNavigationBarInvisible;
    }

    /**
     * Disable display of POS menus
     * @param menusToSet
     * @throws MiscException
     */
    public static void disablePosMenu(final Map<PosMenu, Boolean> menusToSet) throws MiscException {

        // A null map is rejected. An empty map is still sent to the service.
        if (null == menusToSet) {
            throw new MiscException((byte) 98);
        }

        IPaxDeviceManager pdm = getPDMBinder();
        Map<String, Boolean> menus = null;

        if (menusToSet != null) {

            menus = new HashMap<>();
            // Each PosMenu key becomes its toString text, so the map can cross the binder as
            // String to Boolean. Values are copied as is, null included.
            for (Map.Entry<PosMenu, Boolean> entry : menusToSet.entrySet()) {
                menus.put(entry.getKey().toString(), entry.getValue());
            }

        }

        if (pdm != null) {
            try {
                pdm.disableSystemMenu(menus);
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new MiscException((byte) 100);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                throw new MiscException(e.getMessage());
            }
        } else {
            throw new MiscException((byte) 1);
        }

    }

}
