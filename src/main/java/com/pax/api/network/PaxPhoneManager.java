package com.pax.api.network;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.brimenix.os.IPaxDeviceManager;

/**
 * Telephony Management
 */
public class PaxPhoneManager {
    private static final String TAG = "PaxPhoneManager";

    private static PaxPhoneManager uniqueInstance;

    private PaxPhoneManager() {
    }

    /**
     * Get instance of PaxPhoneManager
     *
     * @return PaxPhoneManager
     */
    public static PaxPhoneManager getInstance() {
        if (uniqueInstance == null) {
            uniqueInstance = new PaxPhoneManager();
        }

        return uniqueInstance;
    }

    /**
     * Returns null when DeviceManagerService is not registered; callers turn that into code 1.
     */
    private IPaxDeviceManager getPDMBinder() {

        IBinder binder = ServiceManager.getService("DeviceManagerService");

        if (binder == null) {
            return null;
        }

        return IPaxDeviceManager.Stub.asInterface(binder);
    }

    /**
     * Get subid to support dual sim feature.
     *
     * @param slotId,0 is first sim,and 1 is second sim
     *
     * @return int[],subid of sim card 0 or 1 ordered by slotId;
     * @throws PaxPhoneException,98 - parameter error. </br>
     * 			              01 - service not available. </br>
     *				              100 - not support for this device. </br>
     */
    public int[] getSubId(int slotId) throws PaxPhoneException {
        // Only slots 0 and 1 are accepted; anything else throws code 98 before the service is
        // looked up.
        if (slotId < 0 || slotId > 1)
            throw new PaxPhoneException((byte)98);

        IPaxDeviceManager deviceManager = getPDMBinder();
        if (deviceManager == null) {
            throw new PaxPhoneException((byte)1);
        }

        try {
            return deviceManager.getSubId(slotId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new PaxPhoneException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            // A service lacking the method is reported as unsupported.
            throw new PaxPhoneException((byte)100);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new PaxPhoneException(e.getMessage());
        }
    }

    /**
     * Set Default Data Subid to support dual sim feature.
     *
     * @param subId the subscription id, not negative
     *
     * @throws PaxPhoneException,98 - parameter error. </br>
     * 			              01 - service not available. </br>
     *				              100 - not support for this device. </br>
     */
    public void setDefaultDataSubId(int subId) throws PaxPhoneException {
        if (subId < 0)
            throw new PaxPhoneException((byte)98);

        IPaxDeviceManager deviceManager = getPDMBinder();
        if (deviceManager == null) {
            throw new PaxPhoneException((byte)1);
        }

        try {
            deviceManager.setDefaultDataSubId(subId);
        } catch (RemoteException e) {
            e.printStackTrace();
            throw new PaxPhoneException(e.getMessage());
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            throw new PaxPhoneException((byte)100);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new PaxPhoneException(e.getMessage());
        }
    }

    /**
     * Register a listener to the specified subscription for the provided events.
     * The events are shifted into the high bits of the listen mask and the subscription
     * id is added to the low bits.
     *
     * @param context
     * @param listener
     * @param subId
     * @param events
     *
     * @throws PaxPhoneException,98 - parameter error.
     */
    public void listenPhoneState(Context context, PhoneStateListener listener, int subId, int events) throws PaxPhoneException {
        // Legacy means API 22 or lower; the shift and the event limit both depend on it.
        boolean isLegacy = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ;
        int MAX_EVENT = isLegacy ? 32768:2048;
        // The bound is inclusive: events of 32768 (legacy) or 2048 pass. For example, on legacy,
        // events 1 shifted by 16 gives 65536.
        if (events > MAX_EVENT || events < 0)
            throw new PaxPhoneException((byte)98);

        int sInput = events << (isLegacy ? 16:20) ;
        int tmp = subId;
        // subId is added into the low bits unchecked; a subId at or above 1 << 16 (or 1 << 20)
        // overlaps the event bits.
        sInput = sInput + tmp;

        // A null context throws NullPointerException here rather than PaxPhoneException.
        TelephonyManager tm =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(listener, sInput);
    }
}
