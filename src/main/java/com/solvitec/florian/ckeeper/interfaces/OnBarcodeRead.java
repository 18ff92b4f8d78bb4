package com.solvitec.florian.ckeeper.interfaces;

/**
 * Called with the scanned code as a string.
 */
public interface OnBarcodeRead {
    /**
     * Trown when the user scan an barcode using the bar code scanner attached to the
     * hardeware device
     * @param s readed code
     */
    public void onBarcodeRead(String s);
}
