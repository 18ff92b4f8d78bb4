/*
 * Models a cash drawer whose one action is to open through a remote service held by a
 * PeripheralManager. open() sends the request with a binder callback. The service's response
 * string, or a disconnected status if the call throws, becomes the stored status and is passed to
 * the status listeners registered for the CASH_DRAWER type. Only the numeric id survives
 * parceling, so a drawer rebuilt from a Parcel has no manager until setPeripheralManager is
 * called, and open() needs that manager.
 */
package com.solralio.peripherals;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.solralio.utilities.Log;

import java.util.HashMap;
import java.util.List;

public class CashDrawer extends Peripheral {
    private static String TAG = "CashDrawer";
    public static final String STATUS_OPEN = "com.solralio.peripherals.STATUS_OPEN";
    public static final String STATUS_CLOSED = "com.solralio.peripherals.STATUS_CLOSED";
    public static final String PERIPHERAL_TYPE = "CASH_DRAWER";
    public static final String CAPABILITY_OPEN_QUERY = "com.solralio.peripherals.CAPABILITY_CASH_DRAWER_OPEN_QUERY";
    /**
     * Starts as disconnected and changes only through fireStatusChange.
     */
    private String mStatus = "com.solralio.peripherals.STATUS_DISCONNECTED";
    private int mId = 1;
    private static final String CASH_DRAWER_NAME = "CashDrawer";
    private PeripheralManager manager;
    /**
     * Rebuilds a drawer from its parceled id alone; status and manager are not carried across.
     */
    public static final Parcelable.Creator<CashDrawer> CREATOR = new Parcelable.Creator<CashDrawer>() {
        public CashDrawer createFromParcel(Parcel in) {
            return new CashDrawer(in);
        }

        public CashDrawer[] newArray(int size) {
            return new CashDrawer[size];
        }
    };

    protected CashDrawer(int id) {
        this.mId = id;
    }

    CashDrawer(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Must read exactly what writeToParcel writes, which is one int.
     */
    private void readFromParcel(Parcel in) {
        this.mId = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
    }

    /**
     * Reads manager fields, so setPeripheralManager must have been called first. If the service is
     * not bound, the call does nothing and no listener is notified.
     */
    public void open() {
        Log.d(TAG, " open:" + this.manager.mServiceBound);
        if (this.manager.mServiceBound) {
            IAsyncCallback.Stub callback = new IAsyncCallback.Stub() {
                public void handleResponse(String response) {
                    Log.d(CashDrawer.TAG, "handleResponse: " + response);
                    // The service's reply string becomes the new status as is, with no check
                    // against the STATUS constants.
                    CashDrawer.this.fireStatusChange(response);
                }
            };

            try {
                this.manager.mService.openCashDrawer(callback);
            } catch (RemoteException e) {
                Log.e(TAG, "Exception in openCashDrawer", e);
                // A failed remote call is reported to listeners as a disconnect, so they still get
                // a status change.
                this.fireStatusChange("com.solralio.peripherals.STATUS_DISCONNECTED");
            }
        }

    }

    /**
     * The status is stored even when it is null or empty, but listeners are notified only for a
     * non-empty status: a response of "" sets mStatus to "" and calls no listener.
     */
    private void fireStatusChange(String status) {
        List<PeripheralStatusListener> l = this.manager.getListeners("CASH_DRAWER");
        this.mStatus = status;
        if (status != null && status.length() > 0) {
            for (PeripheralStatusListener listener : l) {
                listener.onStatusChanged(this, status, null);
            }
        }

    }

    public HashMap<String, Object> getAttributes() {
        return null;
    }

    public String getId() {
        return String.valueOf(this.mId);
    }

    public String getName() {
        return "CashDrawer";
    }

    public String getConnectionType() {
        return "com.solralio.peripherals.USB_CONNECTION_TYPE";
    }

    public String getStatus() {
        return this.mStatus;
    }

    public String getPeripheralType() {
        return "CASH_DRAWER";
    }

    public String getModel() {
        return null;
    }

    public String getHardwareId() {
        return null;
    }

    /**
     * True only for the open-query capability; a null argument throws NullPointerException.
     */
    public boolean isCapable(String capability) {
        return capability.equals("com.solralio.peripherals.CAPABILITY_CASH_DRAWER_OPEN_QUERY");
    }

    public boolean startSession() {
        return false;
    }

    public boolean endSession() {
        return false;
    }

    /**
     * Package-private, so only code in this package can attach the manager that open() depends on.
     */
    void setPeripheralManager(PeripheralManager manager) {
        this.manager = manager;
    }
}
