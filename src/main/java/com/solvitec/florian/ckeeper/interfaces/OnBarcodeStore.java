package com.solvitec.florian.ckeeper.interfaces;

/**
 * Called once the stored barcode has been read and confirmed by a device beep.
 */
public interface OnBarcodeStore {
    /**
     * Thrown when the user set a barcode to be stored on the hardware device,
     * this method is use to notify to the actor that the barcode is properly read
     * by the user by generating a beep into the hardware device
     */
    public void onBarcodeStore(String s);
}
