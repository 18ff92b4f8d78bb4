package com.fenmeza;

import android.app.Activity;

import com.pax.dal.IDAL;
import com.pax.dal.IScannerHw;

/**
 * Reads one barcode with the PAX hardware scanner on a thread of its own; the code (empty when nothing
 * was read) goes to onRead.
 */
public abstract class IScannerHwTester extends Thread {
    private static final int TIMEOUT_MS = 5000;
    private final Activity activity;

    public IScannerHwTester(Activity activity) {
        this.activity = activity;
    }

    public abstract void onRead(String data);

    @Override
    public void run() {
        // Without the DAL no scan is tried, and onRead still gets an empty code.
        IDAL dal = GetObj.getDal(activity);
        String code = null;
        if (dal != null) {
            IScannerHw scanner = dal.getScannerHw();
            scanner.open();
            code = scanner.read(TIMEOUT_MS);
            scanner.close();
        }
        // Called on this thread, not the UI thread; a null code becomes empty.
        onRead(code == null ? "" : code);
    }
}
