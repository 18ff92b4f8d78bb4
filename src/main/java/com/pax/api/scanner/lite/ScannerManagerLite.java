/*
 * A single facade that picks one decoder backend by probing the file system, then guards every
 * call to it. getInstance chooses CHScanner when a device node exists, else ZMScanner with the
 * first directory holding a lic.data file, else ZBarScanner, and caches that choice in static
 * fields. Each later call checks that a backend exists, that init has succeeded, and that its
 * arguments are in range, logging and returning null, false or nothing on failure before
 * delegating. The init flag is static and is set only from a successful backend init.
 */
package com.pax.api.scanner.lite;

import android.content.Context;
import android.util.Log;

import com.pax.api.scanner.ScanResult;
import com.pax.api.scanner.ScanResultRaw;

import java.io.File;

public class ScannerManagerLite implements IScannerManager {

    private static final String TAG = "ScannerManagerLite";

    private ScannerManagerLite() {
    }

    private static ScannerManagerLite mInstance;
    /**
     * Static, so the backend picked by the first getInstance call is reused by every later call
     * for the life of the process.
     */
    private static IScannerManager scannerEx;

    /**
     * Static and shared: after one successful init, further init calls return false until unInit
     * clears the flag.
     */
    private static boolean isInit = false;

    private static final String AP_LIC = "/cache/data/license";
    private static final String AP_LIC0 = "/data/resource/public";

    /**
     * The first call probes the file system. Once scannerEx is set, later calls skip the probes
     * and return the cached instance. The license directories are tried in order, so AP_LIC0 wins
     * when both hold lic.data.
     */
    public static IScannerManager getInstance() {
        if (scannerEx != null) {
            return mInstance;
        }
        File file = new File("/dev/sha204");
        boolean device_P = file.exists();

        if (device_P) {
            scannerEx = new CHScanner();

        } else {
            if (new File(AP_LIC0 + "/lic.data").exists()) {

                scannerEx = new ZMScanner(AP_LIC0);

            } else if (new File(AP_LIC + "/lic.data").exists()) {

                scannerEx = new ZMScanner(AP_LIC);

            } else {

                scannerEx = new ZBarScanner();
            }
        }

        if (scannerEx == null) {
            return null;
        }
        mInstance = new ScannerManagerLite();

        return mInstance;
    }

    @Override
    public boolean init(Context context, int decodeImgWidth, int decodeImgHeight) {
        if (scannerEx == null) {
            Log.e(TAG, "ScannerManagerLite.getInstance() = null!");
            return false;
        }
        // Only 1280x720 and 640x480 pass. Any other pair, such as 1920x1080, is rejected before
        // the backend is touched.
        if (!((decodeImgWidth == 1280 && decodeImgHeight == 720) ||
                (decodeImgWidth == 640 && decodeImgHeight == 480))) {
            Log.e(TAG, "The param data is invalid!");
            return false;
        }

        // A repeat init while already initialized returns false, not true.
        if (isInit)
            return false;

        // The flag is set only when the backend init returns true.
        isInit = scannerEx.init(context, decodeImgWidth, decodeImgHeight);
        return isInit;
    }

    @Override
    public void unInit() {
        if (scannerEx == null) {
            Log.e(TAG, "ScannerManagerLite.getInstance() = null!");
            return;
        }
        if (!isInit) {
            Log.e(TAG, "init() has not be called!");
            return;
        }
        scannerEx.unInit();
        isInit = false;
    }

    @Override
    public ScanResult startDecode(byte[] image) {
        if (scannerEx == null) {
            Log.e(TAG, "ScannerManagerLite.getInstance() = null!");
            return null;
        }
        if (!isInit) {
            Log.e(TAG, "init() has not be called!");
            return null;
        }
        if (image == null) {
            Log.e(TAG, "The param data can't be null!");
            return null;
        }
        return scannerEx.startDecode(image);
    }

    @Override
    public ScanResultRaw startDecodeRaw(byte[] image) {
        if (scannerEx == null) {
            Log.e(TAG, "ScannerManagerLite.getInstance() = null!");
            return null;
        }
        if (!isInit) {
            Log.e(TAG, "init() has not be called!");
            return null;
        }
        if (image == null) {
            Log.e(TAG, "The param data can't be null!");
            return null;
        }
        return scannerEx.startDecodeRaw(image);
    }

    @Override
    public ScanResultRaw startDecodeRawWithTimeout(byte[] image, long timeout) {
        // Runs before the null and init checks, so any backend other than ZMScanner returns null
        // here regardless of the other arguments.
        if (!(scannerEx instanceof ZMScanner)) {
            Log.e("posapi", "This interface only supports ZMScanner");
            return null;
        }
        if (scannerEx == null) {
            Log.e(TAG, "ScannerManagerLite.getInstance() = null!");
            return null;
        }
        if (!isInit) {
            Log.e(TAG, "init() has not be called!");
            return null;
        }
        if (image == null) {
            Log.e(TAG, "The param data can't be null!");
            return null;
        }

        // Sets a floor of 500 ms: a timeout of 200 becomes 500, and 800 is passed through
        // unchanged.
        timeout = timeout < 500 ? 500 : timeout;
        return ((ZMScanner) scannerEx).startDecodeRawWithTimeout(image, timeout);
    }

    @Override
    public void enableCodec(int codecType) {
        if (scannerEx == null) {
            Log.e(TAG, "ScannerManagerLite.getInstance() = null!");
            return;
        }
        if (!isInit) {
            Log.e(TAG, "init() has not be called!");
            return;
        }
        // Rejects values outside 1 to 24 before delegating. In-range values that a backend has no
        // case for are left to that backend.
        if (codecType < 1 || codecType > 24) {
            Log.e(TAG, "The param codec should be 1~24!");
            return;
        }
        scannerEx.enableCodec(codecType);
    }

    @Override
    public void disableCodec(int codecType) {
        if (scannerEx == null) {
            Log.e(TAG, "ScannerManagerLite.getInstance() = null!");
            return;
        }
        if (!isInit) {
            Log.e(TAG, "init() has not be called!");
            return;
        }
        if (codecType < 1 || codecType > 24) {
            Log.e(TAG, "The param codec should be 1~24!");
            return;
        }
        scannerEx.disableCodec(codecType);
    }
}
