/*
 * Implements the com.orderman.rubicon barcode listener interface; both callbacks throw
 * RuntimeException whenever called.
 */
package com.norsarel.orderman.sdk.barcode;

class BarcodeResultListenerProxy implements com.orderman.rubicon.barcode.BarcodeResultListener {

    public void onScanResult(com.orderman.rubicon.barcode.BarcodeResultData resultData) {
        throw new RuntimeException("stub");
    }

    public void onScanFailed() {
        throw new RuntimeException("stub");
    }
    
}
