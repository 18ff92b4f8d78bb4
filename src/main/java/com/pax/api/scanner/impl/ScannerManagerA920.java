/*
 * Drives a barcode scanner that runs as a separate activity. scanStart launches it by intent
 * action, and results and lifecycle events come back as broadcasts to a receiver that scanOpen
 * registers on the stored context. The flags isScanerOpened and isScannerStarted gate open, start,
 * stop and close, so a repeated or out-of-order open, start or close returns false. Close resets
 * the scanner action and batch count, while period, timeout and camera choice persist on the
 * shared instance.
 */
package com.pax.api.scanner.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.provider.Settings;
import android.util.Log;

import com.pax.api.scanner.BarcodeParam;
import com.pax.api.scanner.ScanResult;
import com.pax.api.scanner.ScannerListener;

import java.io.File;
import java.util.HashMap;

public class ScannerManagerA920 {
    private static final String TAG = "PAX_ScannerManager";

    /**
     * Only broadcasts with this action reach the receiver; scanStop sends its cancel under a
     * different action.
     */
    private static final String BARCODE_RECEIVER = "com.pax.barcode.receiver";
    private static final String BARCODE_SCANS_ACTION = "com.pax.scanner.Scans";
    private static final String BARCODE_CORTEX_ACTION = "com.pax.codecorp.CortexScan";
    private static final String BARCODE_LASER_ACTION = "com.pax.moto.scanner.CaptureActivity";
    private static final String BARCODE_SANIT_ACTION = "com.pax.scanner.SanIt";
    private static final String BARCODE_CCD_ACTION = "com.pax.zxing.client.android.CaptureActivity";

    private static final int CAMERA_BACK = 0;
    private static final int CAMERA_FRONT = 1;

    private static ScannerManagerA920 instance;

    private BroadcastReceiver barcodeRec = null;

    private boolean isScanerOpened = false;
    private boolean isScannerStarted = false;
    private boolean isScanAppDestroyed = true;

    private ScanResult scanResult = null;

    private Context ctx = null;

    /**
     * -1 is what is sent when no batch mode is set; open, stop and close all restore it, so
     * setBatchScanMode must follow each open.
     */
    private int scanBatchItems = -1;
    private int scanContinuePeriod = 0;
    private ScannerListener callback = null;
    /**
     * Becomes true only when a resume broadcast arrives; scanStop uses it to decide whether to
     * wait.
     */
    private boolean startCompleted = false;
    private boolean useFrontCcd = false;
    private int timeOut = 0;
    /**
     * Scanner action chosen by setScannerType; null means detect again on each start.
     */
    private String mAction = null;

    public void setCtx(Context ctx) {
        // The receiver is registered on the old context, so switching contexts while open closes
        // the scanner first to unregister it there; the caller must then reopen.
        if (this.ctx != null && this.ctx != ctx && isScanerOpened) {
            scanClose();
        }
        this.ctx = ctx;
    }

    private String getBarcodeAction() {
        String action = mAction;
        // Detection order when no type is set: matching .lic file, then /dev/sha204, then
        // lic.data, else the CCD action. The first hit wins even if several exist.
        if (action == null) {
            if (isCodeLicExists()) {
                action = BARCODE_CORTEX_ACTION;
            } else if (isSanItExists()) {
                action = BARCODE_SANIT_ACTION;
            } else if (isScansExists()) {
                action = BARCODE_SCANS_ACTION;
            } else {
                action = BARCODE_CCD_ACTION;
            }
        }
        return action;
    }

    private boolean isCodeLicExists() {
        boolean isExists = false;
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        File mFile = new File("/data/resource/public");
        String[] tmp = mFile.list();
        // list returns null when the directory is missing or unreadable, which counts as no match.
        if (tmp != null) {
            for (String str : tmp) {
                // A file counts only with the lower-cased ANDROID_ID plus an underscore as prefix
                // and .lic as suffix, e.g. id AB12 matches ab12_x.lic but not ab12.lic.
                if (str.startsWith(androidId.toLowerCase() + "_") && str.endsWith(".lic")) {
                    isExists = true;
                    break;
                }
            }
        }
        return isExists;
    }

    private boolean isSanItExists() {
        return new File("/dev/sha204").exists();
    }

    private boolean isScansExists() {
        boolean isExists = false;
        File mFile = new File("/data/resource/public");
        String[] tmp = mFile.list();
        if (tmp != null) {
            for (String str : tmp) {
                if (str.equalsIgnoreCase("lic.data")) {
                    isExists = true;
                    break;
                }
            }
        }
        return isExists;
    }

    private ScanResult getScanResult(Intent intent) {
        ScanResult result = new ScanResult();
        // Either field is null if the broadcast omitted that extra.
        result.setFormat(intent.getStringExtra("format"));
        result.setContent(intent.getStringExtra("content"));
        return result;
    }

    public static ScannerManagerA920 getInstance(Context ctx) {
        if (instance == null) {
            instance = new ScannerManagerA920();
        }
        // The context is replaced on every call, which can close an open scanner through setCtx.
        instance.setCtx(ctx);
        return instance;
    }

    public boolean scanOpen() {
        // The previous result is cleared even when the call fails because the scanner is already
        // open.
        scanResult = null;
        if (isScanerOpened) {
            return false;
        }
        scanBatchItems = -1;
        isScanerOpened = true;

        barcodeRec = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                if (data != null) {
                    // A broadcast with an action extra is a lifecycle event; one without it is
                    // treated as a scan result.
                    String action = data.getStringExtra("action");
                    if (action != null) {
                        if (action.equals("setPrefs")) {
                            // ignored
                        } else if (action.equals("destory")) {
                            isScanAppDestroyed = true;
                            if (callback != null) {
                                callback.scanOnComplete();
                            }
                        } else if (action.equals("resume")) {
                            isScanAppDestroyed = false;
                            startCompleted = true;
                        } else if (action.equals("cancel")) {
                            if (callback != null) {
                                callback.scanOnCancel();
                            }
                        }
                    } else {
                        // Kept in scanResult as well as passed to the listener; with no listener
                        // the result is only stored.
                        scanResult = getScanResult(data);
                        if (callback != null) {
                            callback.scanOnRead(scanResult);
                        }
                    }
                }
            }
        };

        registerBarcodeReceiver(barcodeRec);
        return true;
    }

    public boolean scanClose() {
        if (isScannerStarted) {
            // Stopping first sends cancel to a running activity before the receiver that would
            // hear its events is removed.
            scanStop();
        }
        // Clears any scanner type, so setScannerType must be repeated after reopening.
        mAction = null;
        scanBatchItems = -1;
        if (isScanerOpened) {
            isScanerOpened = false;
            if ((ctx != null) && (barcodeRec != null)) {
                // unregisterReceiver throws if the receiver is not registered on this context;
                // that is printed, and closing still reports true.
                try {
                    ctx.unregisterReceiver(barcodeRec);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                barcodeRec = null;
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean setBatchScanMode(int maxItems) {
        if (!isScanerOpened) {
            return false;
        }
        // Negative counts are rejected and leave the current value; 0 is accepted.
        if (maxItems >= 0) {
            scanBatchItems = maxItems;
            return true;
        }
        return false;
    }

    public void setContinuousScanPeriod(int period) {
        // Zero or negative periods are ignored, keeping the last positive value or the initial 0.
        if (period > 0) {
            scanContinuePeriod = period;
        }
    }

    public boolean scanStart(final ScannerListener listener) {
        if (isScanerOpened && !isScannerStarted) {
            int cameraNumber = Camera.getNumberOfCameras();
            // With a single camera the front choice is switched off and stays off, so cameraId is
            // CAMERA_BACK.
            if (cameraNumber == 1) {
                useFrontCcd = false;
            }
            startCompleted = false;
            isScannerStarted = true;
            this.callback = listener;

            Intent intent = new Intent();
            String action = getBarcodeAction();
            intent.putExtra("MaxScanBatchItems", scanBatchItems);
            intent.putExtra("scanContinuePeriod", scanContinuePeriod);
            intent.putExtra("cameraId", useFrontCcd ? CAMERA_FRONT : CAMERA_BACK);
            intent.putExtra("timeOut", timeOut);
            intent.setAction(action);
            // NEW_TASK is needed because ctx may be a non-activity context such as the
            // application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            ctx.startActivity(intent);

            return true;
        } else {
            return false;
        }
    }

    private void registerBarcodeReceiver(BroadcastReceiver barcodeRec) {
        IntentFilter intent = new IntentFilter();
        intent.addAction(BARCODE_RECEIVER);
        ctx.registerReceiver(barcodeRec, intent);
    }

    public void scanStop() {
        scanBatchItems = -1;
        if (!isScannerStarted)
            return;

        // If no resume has arrived yet, blocks the calling thread for a fixed second before
        // sending cancel, without re-checking startCompleted afterwards.
        if (!startCompleted) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.setAction("com.pax.barcode.Action");
        intent.putExtra("action", "cancel");
        ctx.sendBroadcast(intent);
        isScannerStarted = false;
    }

    public BarcodeParam getBarcodeParam() {
        BarcodeParam param = new BarcodeParam();
        param.paramMap = new HashMap<String, Object>();
        param.paramMap.put("preferences_use_front_ccd", useFrontCcd);
        return param;
    }

    public boolean setBarcodeParam(BarcodeParam param) {
        if (!isScanerOpened) {
            return false;
        }
        if ((param == null) || (param.paramMap == null) || !param.paramMap.containsKey("preferences_use_front_ccd")) {
            return false;
        }
        // The value must be a non-null Boolean, or the cast or unboxing throws.
        useFrontCcd = (Boolean) (param.paramMap.get("preferences_use_front_ccd"));
        return true;
    }

    public void setTimeOut(int timeOut) {
        // Non-positive timeouts are ignored; the initial 0 is sent when none was set.
        if (timeOut > 0) {
            this.timeOut = timeOut;
        }
    }

    public void setUseFrontCcd(boolean useFrontCcd) {
        this.useFrontCcd = useFrontCcd;
    }

    // type: 0 = CCD, 1 = CORTEX, 2 = SANIT, 3 = SCANS
    public boolean setScannerType(int type) {
        // A type whose resource check fails returns false and keeps the previous action. Unknown
        // types change nothing yet return true, and types 0 and 3 are set without any check.
        switch (type) {
        case 1:
            if (isCodeLicExists()) {
                mAction = BARCODE_CORTEX_ACTION;
            } else {
                Log.e(TAG, "Scanner type CORTEX cannot be used!");
                return false;
            }
            break;
        case 2:
            if (isSanItExists()) {
                mAction = BARCODE_SANIT_ACTION;
            } else {
                Log.e(TAG, "Scanner type SANIT cannot be used!");
                return false;
            }
            break;
        case 0:
            mAction = BARCODE_CCD_ACTION;
            break;
        case 3:
            mAction = BARCODE_SCANS_ACTION;
            break;
        default:
            break;
        }
        return true;
    }

}
