package com.evvador.tools;

import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Reads the answer of the scan started by Tools.takePhoto (zxing's IntentIntegrator, request code
 * IntentIntegrator.REQUEST_CODE).
 */
public class BarCodeScannerIntent {

    /**
     * The scan result, or null when the answer belongs to another request.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        // zxing returns null for a request code other than its own, which lets other activity
        // results pass through.
        com.google.zxing.integration.android.IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result == null)
            return null;
        // Contents are null when the scan was cancelled. Callers use this package's IntentResult
        // rather than zxing's.
        return new IntentResult(result.getContents(), result.getFormatName());
    }
}
