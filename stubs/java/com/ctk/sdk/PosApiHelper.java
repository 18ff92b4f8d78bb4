// Stand-in for the Ciontek CS20 terminal SDK (com.ctk.sdk, not served by any registry): the terminal's built-in
// printer. Only that terminal has it: every call answers ERROR_NO_DEVICE.
package com.ctk.sdk;

import android.graphics.Bitmap;

public class PosApiHelper {
    public static final int ERROR_NO_DEVICE = -1;

    private static PosApiHelper instance;

    public static synchronized PosApiHelper getInstance() {
        if (instance == null) instance = new PosApiHelper();
        return instance;
    }

    public int PrintInit() {
        return ERROR_NO_DEVICE;
    }

    public int PrintStr(String text) {
        return ERROR_NO_DEVICE;
    }

    public int PrintBarcode(String contents, int width, int height, String format) {
        return ERROR_NO_DEVICE;
    }

    public int PrintBmp(Bitmap bitmap) {
        return ERROR_NO_DEVICE;
    }

    public int PrintStart() {
        return ERROR_NO_DEVICE;
    }
}
