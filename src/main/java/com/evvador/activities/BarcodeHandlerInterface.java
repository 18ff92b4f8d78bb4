/*
 * Lets a screen receive a scanned or typed code through _handleBarCode.
 */
package com.evvador.activities;

public interface BarcodeHandlerInterface {

    void _handleBarCode(String barCode);
}
