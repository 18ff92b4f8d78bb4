/*
 * Exposes device settings and queries through two system binder services. "DeviceManagerService"
 * handles the language, the customer system log and the logcat level. "PaxSmartDeviceServcie"
 * handles lock password reset, storage, free memory and the battery percentage display. Every
 * method looks up its service on each call. A missing service throws CustomException code 1, a
 * NoSuchMethodError from an older service interface throws code 100, and RemoteException or
 * IllegalStateException is rethrown with its message. The two OTA methods delegate to MiscSettings
 * and rewrap MiscException in a CustomException.
 */
package com.pax.api.customer;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.pax.api.MiscException;
import com.pax.api.MiscSettings;
import com.pax.smartcardmanager.aidl.IPaxSmartDeviceManager;
import com.brimenix.os.IPaxDeviceManager;

public class UMSManager {
    /**
     * Protected so that other code in the package or subclasses can reach the same service;
     * returns null when it is not registered.
     */
    protected static IPaxDeviceManager getPDMBinder() {
        IBinder binder = ServiceManager.getService("DeviceManagerService");
        if(binder == null) return null;
        IPaxDeviceManager mDeviceMangagerBinder = IPaxDeviceManager.Stub.asInterface(binder);
        return mDeviceMangagerBinder;
    }

    protected static IPaxSmartDeviceManager getPSDMBinder() {
        // The name must match the registered service name character for character, or the lookup
        // returns null and callers throw code 1.
        IBinder binder = ServiceManager.getService("PaxSmartDeviceServcie");
        if (binder == null) {
            return null;
        } else {
            return IPaxSmartDeviceManager.Stub.asInterface(binder);
        }
    }

    /**
     * The numeric type is sent as its decimal string, so 2 is sent as "2"; no range check is made
     * here.
     */
    public static void setLanguageType(int type) throws CustomException {
        IPaxDeviceManager mDeviceMangagerBinder =  getPDMBinder();
        if (mDeviceMangagerBinder == null) {
            throw  new CustomException((byte) 1);
        }else{
            try {
                mDeviceMangagerBinder.setLanguageType(String.valueOf(type));
            } catch (RemoteException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace( );
                throw new CustomException( (byte) 100 );
            } catch (IllegalStateException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            }
        }
    }

    public static void setCustomerSysLogEnable (boolean enable) throws CustomException {
        IPaxDeviceManager mDeviceMangagerBinder =  getPDMBinder();
        if (mDeviceMangagerBinder == null) {
            throw  new CustomException((byte) 1);
        }else{
            try {
                mDeviceMangagerBinder.setCustomerSysLogEnable(enable);
            } catch (RemoteException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace( );
                throw new CustomException( (byte) 100 );
            } catch (IllegalStateException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            }
        }
    }
    /**
     * The initial -1 is always either overwritten by the remote call or bypassed by an exception.
     */
    public static boolean getCustomerSysLogStatus () throws CustomException {
        int status = -1;
        IPaxDeviceManager mDeviceMangagerBinder =  getPDMBinder();
        if (mDeviceMangagerBinder == null) {
            throw  new CustomException((byte) 1);
        } else {
            try {
                status = mDeviceMangagerBinder.getCustomerSysLogStatus();
            } catch (RemoteException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace( );
                throw new CustomException( (byte) 100 );
            } catch (IllegalStateException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            }
        }
        // The service reports 0 for enabled; any other value, including negative error codes,
        // reads as disabled.
        if (status == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 控制ota升级的开关
     */
    @Deprecated
    public static void setSystemOTAEnable(boolean enable) throws CustomException {

        try {
            MiscSettings.setSystemOTAEnable(enable);
        } catch (MiscException e) {
            e.printStackTrace();
            throw new CustomException(e.getMessage());
        }

    }

    /**
     * 获取ota升级的开关的状态
     */
    @Deprecated
    public static boolean isSystemOTAEnable() throws CustomException {
        boolean LogCatStatus = false;
        try {
            LogCatStatus = MiscSettings.isSystemOTAEnable();
        } catch (MiscException e) {
            e.printStackTrace();
            throw new CustomException(e.getMessage());
        }
        return LogCatStatus;

    }
    public static void setLogcatLevel(int level) throws CustomException {
        // Only levels 0 to 4 are accepted; for example, 5 or -1 throws code 98 before the service
        // is looked up.
        if (level < 0 || level > 4){
            throw new CustomException( (byte) 98 );
        }
        IPaxDeviceManager mDeviceMangagerBinder = getPDMBinder();
        if (mDeviceMangagerBinder == null) {
            throw  new CustomException((byte) 1);
        } else {
            try {
                mDeviceMangagerBinder.setLogCatLevel(level);
            } catch (RemoteException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace( );
                throw new CustomException( (byte) 100 );
            } catch (IllegalStateException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            }
        }

    }

    public static int getLogcatLevel() throws CustomException {
        IPaxDeviceManager mDeviceMangagerBinder = getPDMBinder();
        if (mDeviceMangagerBinder == null) {
            throw  new CustomException((byte) 1);
        } else {
            try {
                // The level from the service is returned unchanged, without the 0 to 4 range check
                // that setLogcatLevel applies.
                return mDeviceMangagerBinder.getLogCatLevel();
            } catch (RemoteException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace( );
                throw new CustomException( (byte) 100 );
            } catch (IllegalStateException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            }
        }
    }

    public static void resetLockPwd() throws CustomException {
        IPaxSmartDeviceManager smartDeviceManagerBinder = getPSDMBinder();
        if (smartDeviceManagerBinder == null) {
            throw new CustomException( (byte) 1 );
        } else {
            try {
                // A result of 0 means the operation is unsupported; the CustomException thrown
                // here is not caught by the catch clauses below, so it reaches the caller as code
                // 100.
                int ret = smartDeviceManagerBinder.resetLockPwd();
                if (ret == 0)
                    throw new CustomException( (byte) 100 );
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new CustomException( e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new CustomException((byte) 100);
            } catch (IllegalStateException  e ) {
                e.printStackTrace();
                throw new CustomException( e.getMessage());
            }

        }
    }

    public static int getStorageTotal() throws CustomException {
        IPaxSmartDeviceManager smartDeviceManagerBinder = getPSDMBinder();
        if (smartDeviceManagerBinder == null) {
            throw new CustomException( (byte) 1 );
        } else {
            try {
                // A total of 0 is reported as code 100, and any other value is returned as is.
                int ret = smartDeviceManagerBinder.getStorageTotal();
                if (ret == 0)
                    throw new CustomException( (byte) 100 );
                return ret;
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new CustomException( e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new CustomException((byte) 100);
            } catch (IllegalStateException  e ) {
                e.printStackTrace();
                throw new CustomException( e.getMessage());
            }

        }
    }

    public static int getMemFree() throws CustomException {
        IPaxSmartDeviceManager smartDeviceManagerBinder = getPSDMBinder();
        if (smartDeviceManagerBinder == null) {
            throw new CustomException( (byte) 1 );
        } else {
            try {
                // Two special results are handled: 0 throws code 100, and -1 is returned as 0, so
                // a reading of -1 gives 0 free memory.
                int ret = smartDeviceManagerBinder.getMemFree();
                if (ret == 0)
                    throw new CustomException( (byte) 100 );
                if (ret == -1)
                    ret = 0;
                return ret;
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new CustomException( e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new CustomException((byte) 100);
            } catch (IllegalStateException  e ) {
                e.printStackTrace();
                throw new CustomException( e.getMessage());
            }

        }
    }

    public static void enableBatteryPercent(boolean enable) throws CustomException {
        IPaxSmartDeviceManager smartDeviceManagerBinder = getPSDMBinder();
        if (smartDeviceManagerBinder == null) {
            throw new CustomException( (byte) 1 );
        } else {
            try {
                // As with resetLockPwd, a result of 0 throws code 100 straight to the caller, and
                // any other result counts as success.
                int ret = smartDeviceManagerBinder.enableBatteryPercent(enable);
                if (ret == 0)
                    throw new CustomException( (byte) 100 );
            } catch (RemoteException e) {
                e.printStackTrace();
                throw new CustomException( e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                throw new CustomException((byte) 100);
            } catch (IllegalStateException  e ) {
                e.printStackTrace();
                throw new CustomException( e.getMessage());
            }

        }
    }
}
