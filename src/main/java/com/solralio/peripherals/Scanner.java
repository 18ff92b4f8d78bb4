/*
 * Drives the device's built-in camera barcode scanner for a PeripheralManager. It caches a status
 * string, refreshes it from the manager's bound service, starts a scan activity configured from
 * caller attributes, and relays scan results and status changes to the manager's SCANNER
 * listeners. setPeripheralManager must run before initiateScan, startSession or endSession. It
 * stores the manager those methods read and registers the receiver that turns scan-data and
 * scan-status intents into listener callbacks. initiateScan launches a scan only when the
 * refreshed status is ready; results arrive later through that receiver.
 */
package com.solralio.peripherals;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scanner Class
 * Represents the built in camera scanner on the device.
 * All capabilities, attributes and statuses are part of the com.solralio.peripherals namespace
 * Ex. com.solralio.peripherals.ATTRIBUTE_BARCODE
 * <p/>
 * <p/>
 * Broadcasts
 * ----------
 * STATUS_BARCODE_DETECTED : Scan successful, sends barcode and barcode format using attributes
 *                           ATTRIBUTE_BARCODE and ATTRIBUTE_BARCODE_FORMAT.
 * STATUS_SCANNING :         Scanner is currently scanning.
 */


public class Scanner extends Peripheral {

    public static final String PERIPHERAL_TYPE = "SCANNER";
    public static final String CAPABILITY_CONTINUOUS_SCANNING
            = "com.solralio.peripherals.CAPABILITY_CONTINUOUS_SCANNING";
    public static final String CAPABILITY_DISPLAY_SCAN_FEED
            = "com.solralio.peripherals.CAPABILITY_DISPLAY_SCAN_FEED";
    public static final String CAPABILITY_LIMIT_SCAN_AREA
            = "com.solralio.peripherals.CAPABILITY_LIMIT_SCAN_AREA";
    public static final String CAPABILITY_PLAY_SCAN_SOUND
            = "com.solralio.peripherals.CAPABILITY_PLAY_SCAN_SOUND";
    public static final String CAPABILITY_SET_SCAN_DIRECTION
            = "com.solralio.peripherals.CAPABILITY_SET_SCAN_DIRECTION";
    public static final String CAPABILITY_ACTIVATE_LIGHT
            = "com.solralio.peripherals.CAPABILITY_LIGHT";
    public static final String BROADCAST_SCANNER_STATUS = "ScannerStatus";


    static final String SCANNER_NAME = "Scanner";
    public static final int CAMERA_NOT_SET = -1;
    public static final int REAR_CAMERA = 0;
    public static final int FRONT_CAMERA = 1;

    public boolean isBuiltinCamera() {
        return true;
    }

    /**
     * Set only by setPeripheralManager and null until then, so any method that refreshes status or
     * looks up listeners throws if it is called first.
     */
    PeripheralManager manager;
    /**
     * Holds the map from the latest initiateScan call that passed the ready check; getAttributes
     * returns it, and it is null before any such call.
     */
    HashMap<String, Object> attributes = null;

    public static final String STATUS_BARCODE_DETECTED
            = "com.solralio.peripherals.STATUS_BARCODE_DETECTED";

    /**
     * Constant broadcast sent when the scanner moves from any other
     * status to the scanning status.
     */
    public static final String STATUS_SCANNING = "com.solralio.peripherals.STATUS_SCANNING";

    public static final String STATUS_SUSPENDED = "com.solralio.peripherals.STATUS_SUSPENDED";


    /**
     * channel to recieve scanner updates
     */
    public static final String INTENT_SCANSTATUS = "com.swordfish.scanstatus";
    public static final String INTENT_SCANDATA = "com.swordfish.scandata";

    public static final String ATTRIBUTE_SCAN_AREA_LIMIT
            = "com.solralio.peripherals.ATTRIBUTE_SCAN_AREA_LIMIT";
    public static final String ATTRIBUTE_DISPLAY_FEED_PARENT
            = "com.solralio.peripherals.ATTRIBUTE_DISPLAY_FEED_PARENT";
    public static final String ATTRIBUTE_PLAY_SOUND
            = "com.solralio.peripherals.ATTRIBUTE_PLAY_SOUND";
    public static final String ATTRIBUTE_CONTINUOUS_SCAN
            = "com.solralio.peripherals.ATTRIBUTE_CONTINUOUS_SCAN";
    public static final String ATTRIBUTE_SET_DIRECTION
            = "com.solralio.peripherals.ATTRIBUTE_SET_DIRECTION";
    public static final String ATTRIBUTE_ACTIVATE_LIGHT
            = "com.solralio.peripherals.ATTRIBUTE_ACTIVATE_LIGHT";
    public static final String ATTRIBUTE_BARCODE
            = "com.solralio.peripherals.ATTRIBUTE_BARCODE";
    public static final String ATTRIBUTE_BARCODE_FORMAT
            = "com.solralio.peripherals.ATTRIBUTE_BARCODE_FORMAT";

    private static String TAG = "Scanner";
    /**
     * Cached status string; it starts as disconnected and is replaced by service refreshes and by
     * incoming status intents.
     */
    private String mStatus = "com.solralio.peripherals.STATUS_DISCONNECTED";
    /**
     * Default id when none is given; it is the only state written to and read from a Parcel.
     */
    private int mId = 1;

    public static final Parcelable.Creator<Scanner> CREATOR = new Parcelable.Creator<Scanner>() {
        public Scanner createFromParcel(Parcel in) {
            return new Scanner(in);
        }

        public Scanner[] newArray(int size) {
            return new Scanner[size];
        }
    };

    /**
     * Restores only mId, so a scanner rebuilt from a Parcel has no manager, a disconnected status
     * and no attributes until setPeripheralManager is called again.
     */
    Scanner(Parcel in) {
        readFromParcel(in);
    }

    Scanner(int Id) {
        mId = Id;
    }

    public void readFromParcel(Parcel in) {
        mId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeInt(mId);
    }


    /**
     * Both registered filters deliver here; the action decides whether the intent carries a
     * barcode result or a new status string.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(INTENT_SCANDATA)) {
                scanData(intent);
            } else if (intent.getAction().equals(INTENT_SCANSTATUS)) {
                Log.d(TAG, "Update status");
                // The intent's extra overwrites the cached status without asking the service, and
                // the new status is relayed to listeners unchanged, with no attributes.
                mStatus = intent.getStringExtra(BROADCAST_SCANNER_STATUS);
                broadcastStatusChange(mStatus, null);
            }
        }
    };

    //   Barcode related extras
    public static final String FORMAT_EXTRA = "format";
    public static final String TIME_EXTRA = "time";
    public static final String BARCODE_EXTRA = "barcode";

    //   Scan Parameters extras
    public static final String BEEP_EXTRA = "beep";
    public static final String SINGLESCAN_EXTRA = "SingleScan";
    public static final String WIDTH_EXTRA = "width";
    public static final String HEIGHT_EXTRA = "height";
    public static final String XPOS_EXTRA = "xpos";
    public static final String YPOS_EXTRA = "ypos";
    public static final String FACING_EXTRA = "facing";
    public static final String LEDSTATE_EXTRA = "ledState";
    public static final String SWITCH_CAMERA_EXTRA = "switchcamera";


    /**
     * Starts the scan activity configured from the given attributes.
     */
    public String initiateScan(HashMap<String, Object> attrs) {

        // Defaults used when an attribute is absent: no beep, light on, continuous scanning.
        boolean beep = false;
        boolean ledLight = true;
        boolean continuousScan = true;
        int facing = REAR_CAMERA;
        int direction = CAMERA_NOT_SET;
        boolean switchCamera = false;
        Rect limitAreaRect;
        Activity context;

        // Refreshes from the service first, when it is bound, so the ready check below sees the
        // current status rather than the cached one.
        getUpdatedStatus();

        // Any non-ready status is relayed to listeners and returned; no activity starts and attrs
        // is not stored.
        if (!mStatus.equals("com.solralio.peripherals.STATUS_READY")) {
            broadcastStatusChange(mStatus, null);
            return mStatus;
        }

        Log.d(TAG, " initiateScan:" + manager.mServiceBound);
        // attrs must not be null, because the lookup on the next line dereferences it before any
        // null check.
        attributes = attrs;
        Object disp = attributes.get(ATTRIBUTE_DISPLAY_FEED_PARENT);
        context = null;

        // The feed parent may be an Activity or a framework Fragment; for a Fragment its host
        // Activity is used, which is null when the Fragment is not attached.
        if (disp instanceof Activity) {
            context = (Activity) attributes.get(ATTRIBUTE_DISPLAY_FEED_PARENT);
        } else if (disp instanceof Fragment) {
            context = ((Fragment) attributes.get(ATTRIBUTE_DISPLAY_FEED_PARENT)).getActivity();
        }

        // An empty string, unlike the status strings returned elsewhere, means no Activity was
        // found to start the scan from.
        if (context == null) {
            return "";
        }

        // IF Attribute for limiting the scan area is not set, then set it to
        // default values
        limitAreaRect = (Rect) attributes.get(ATTRIBUTE_SCAN_AREA_LIMIT);
        if (limitAreaRect == null) {
            // Rect takes left, top, right, bottom, so this default is left 550, top 50, right 0,
            // bottom 0. The width and height computed below then come out as -550 and -50, and
            // only the x and y positions are sent.
            limitAreaRect = new Rect(550, 50, 0, 0);
        }

        // IF Attribute for scan direction is not set, then use direction 2
        if (!containsKey(ATTRIBUTE_SET_DIRECTION)) {
            direction = 2;
        } else {
            // A present value must be an Integer; another type throws ClassCastException, and a
            // null value throws NullPointerException on unboxing.
            direction = (Integer) attributes.get(ATTRIBUTE_SET_DIRECTION);
        }
        if ((direction == 2) || (direction == 4)) {
            switchCamera = true;
        }

        // Directions 1 and 2 use the rear camera, all others the front camera
        if ((direction == 1) || (direction == 2)) {
            facing = REAR_CAMERA;
        } else {
            facing = FRONT_CAMERA;
        }

        if (containsKey(ATTRIBUTE_ACTIVATE_LIGHT)) {
            // The same rule applies to each flag: a present key must map to a non-null Boolean.
            ledLight = (boolean) attributes.get(ATTRIBUTE_ACTIVATE_LIGHT);
        }
        if (containsKey(ATTRIBUTE_CONTINUOUS_SCAN)) {
            continuousScan = (boolean) attributes.get(ATTRIBUTE_CONTINUOUS_SCAN);
        }
        if (containsKey(ATTRIBUTE_PLAY_SOUND)) {
            beep = (boolean) attributes.get(ATTRIBUTE_PLAY_SOUND);
        }
        Log.d(TAG, "direction: " + direction + "  activateLight:" + ledLight + " playSound:"
                + beep + " continuousScan:" + continuousScan);


        // Prepare Intent
        Intent intent = new Intent("com.solralio.swordfish.zbar.scan");

        // The scan activity takes the opposite sense, so continuous scanning is sent as SingleScan
        // false.
        intent.putExtra(SINGLESCAN_EXTRA, !continuousScan);
        intent.putExtra(XPOS_EXTRA, limitAreaRect.left);
        intent.putExtra(YPOS_EXTRA, limitAreaRect.top);
        int width = limitAreaRect.right - limitAreaRect.left;
        int height = limitAreaRect.bottom - limitAreaRect.top;

        // Width and height go into the intent only for a positive area; otherwise it carries just
        // the position.
        if (width > 0 && height > 0) {
            intent.putExtra(WIDTH_EXTRA, width);
            intent.putExtra(HEIGHT_EXTRA, height);
        }
        intent.putExtra(FACING_EXTRA, facing);
        intent.putExtra(LEDSTATE_EXTRA, ledLight);
        intent.putExtra(SWITCH_CAMERA_EXTRA, switchCamera);
        intent.putExtra(BEEP_EXTRA, beep);

        // Does not wait for a result: it returns the ready status at once, and the receiver
        // handles any later scan-data intent.
        context.startActivity(intent);
        return mStatus;
    }

    /*
     * This method returns the names of the barcode format codes 0 to 16 as strings.
     * It uses ScannerBarcodeFormat class.
     */
    public List<String> getSupportedBarcodeFormats() {
        // Yields 17 entries, one for each code from 0 through 16; codes in that range without a
        // named constant, such as 2 or 15, come back as UNKNOWN (2) and UNKNOWN (15).
        List result = new ArrayList<String>();
        for (int i = 0; i <= 16; i++) {
            result.add(ScannerBarcodeFormat.barcodeToString(i));
        }
        return result;
    }


    @Override
    public String getId() {
        return String.valueOf(mId);
    }

    @Override
    public String getName() {
        return SCANNER_NAME;
    }

    @Override
    public String getHardwareId() {
        return null;
    }

    @Override
    public String getModel() {
        return null;
    }

    @Override
    public String getConnectionType() {
        return "com.solralio.peripherals.BUILTIN_CONNECTION_TYPE";
    }

    @Override
    public String getStatus() {
        return mStatus;
    }


    @Override
    public boolean startSession() {
        // Only reports whether the refreshed status is ready; it neither changes the status nor
        // notifies listeners.
        getUpdatedStatus();
        Log.d(TAG, "startSession...." + mStatus);
        if (mStatus.equals("com.solralio.peripherals.STATUS_READY")) {
            return true;
        }

        return false;
    }

    @Override
    public boolean endSession() {
        getUpdatedStatus();
        Log.d(TAG, "Scanner status:" + mStatus);

        // If scanning in progress , then dont end scanning
        if (mStatus.equals(STATUS_SCANNING)) {
            broadcastStatusChange("com.solralio.peripherals.STATUS_BUSY", null);
            return false;
        }
        // Otherwise listeners are told READY, while the cached status and the service's status are
        // left as they were.
        broadcastStatusChange("com.solralio.peripherals.STATUS_READY", null);
        return true;
    }

    @Override
    public String getPeripheralType() {
        return PERIPHERAL_TYPE;
    }

    @Override
    public boolean isCapable(String capability) {
        // capability must not be null; the result is true only for the six capability constants
        // above, compared by string content.
        return capability.equals(CAPABILITY_CONTINUOUS_SCANNING)
                || capability.equals(CAPABILITY_DISPLAY_SCAN_FEED)
                || capability.equals(CAPABILITY_LIMIT_SCAN_AREA)
                || capability.equals(CAPABILITY_PLAY_SCAN_SOUND)
                || capability.equals(CAPABILITY_SET_SCAN_DIRECTION)
                || capability.equals(CAPABILITY_ACTIVATE_LIGHT);
    }

    @Override
    public HashMap<String, Object> getAttributes() {
        return attributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Registers the same receiver under two single-action filters, so both intents reach
     * onReceive.
     */
    void setPeripheralManager(PeripheralManager peripheralManager, Context context) {
        manager = peripheralManager;
        context.registerReceiver(mBroadcastReceiver, new IntentFilter(INTENT_SCANDATA));
        context.registerReceiver(mBroadcastReceiver, new IntentFilter(INTENT_SCANSTATUS));
    }


    /**
     * Does nothing when the service is not bound, leaving the cached status in place; a
     * RemoteException is logged and also keeps the old value.
     */
    private void getUpdatedStatus() {
        Log.d(TAG, " getUpdatedStatus...");
        if (manager.mServiceBound) {
            try {
                mStatus = manager.mService.getScannerStatus();
                Log.d(TAG, " getUpdatedStatus..mStatus:." + mStatus);
            } catch (RemoteException e) {
                Log.e(TAG, "Exception in getScannerStatus", e);
            }
        }
    }

    private void updateStatus() {
        if (manager.mServiceBound) {
            try {
                manager.mService.setScannerStatus(mStatus);
            } catch (RemoteException e) {
                Log.e(TAG, "Exception in setScannerStatus", e);
            }
        }
    }


    /**
     * Guards the optional attribute lookups in initiateScan; a null or empty map counts as having
     * no keys.
     */
    private boolean containsKey(String key) {
        if (attributes == null || attributes.isEmpty()) {
            return false;
        }
        return attributes.containsKey(key);
    }

    /**
     * Missing format or time extras default to -1, so a result without a format is reported as
     * UNKNOWN (-1); the barcode is null when its extra is absent.
     */
    private void scanData(Intent intent) {
        String barcodes = intent.getStringExtra(BARCODE_EXTRA);
        int format = intent.getIntExtra(FORMAT_EXTRA, -1);
        int time = intent.getIntExtra(TIME_EXTRA, -1);
        Log.d(TAG, "scandata barcode:" + barcodes + " format:" + format);
        Log.d(TAG + " PERFORMANCE", "scan time:" + time + " secs");
        HashMap<String, Object> attr = new HashMap<>();
        attr.put(ATTRIBUTE_BARCODE, barcodes);
        attr.put(ATTRIBUTE_BARCODE_FORMAT, ScannerBarcodeFormat.barcodeToString(format));
        broadcastStatusChange(STATUS_BARCODE_DETECTED, attr);
    }

    private void broadcastStatusChange(String status, HashMap<String, Object> attr) {
        List<PeripheralStatusListener> listeners;

        // Call all its status listeners if any
        listeners = manager.getListeners(PERIPHERAL_TYPE);
        Log.d(TAG, "broadcastStatusChange listeners:  " + listeners.size());
        for (PeripheralStatusListener listener : listeners) {
            listener.onStatusChanged(this, status, attr);
        }
    }


}
