/*
 * Exposes a barcode scanner adapter obtained through a static default-adapter accessor. It offers
 * resource-observer registration, starting and cancelling a read tied to a result listener, and a
 * scanning-state query. Every method here throws RuntimeException when called.
 */
package com.norsarel.orderman.sdk.barcode;

import com.norsarel.orderman.sdk.ResourceObserver;

/**
 * Main functional class of scanner driver. Contains all core functions
 * such as start or cancel reading.
 */

public class BarcodeScannerAdapter {
    public static BarcodeScannerAdapter getDefaultAdapter() {
        throw new RuntimeException("stub");
    }
    public String getAdapterName() {
        throw new RuntimeException("stub");
    }
    public void registerResourceObserver(ResourceObserver observer) {
        throw new RuntimeException("stub");
    }
    public void deregisterResourceObserver(ResourceObserver observer) {
        throw new RuntimeException("stub");
    }
    /**
     * Takes a read mode, a BarcodeConfig and the listener that will receive scan results.
     */
    public boolean startReading(int readMode, BarcodeConfig config,
                               BarcodeResultListener resultListener) {
        throw new RuntimeException("stub");
    }
    public void cancelReading(BarcodeResultListener resultListener) {
        throw new RuntimeException("stub");
    }

    public boolean isScanning() {
        throw new RuntimeException("stub");
    }
}
