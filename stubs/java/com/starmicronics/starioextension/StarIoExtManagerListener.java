// Stand-in for the Star Micronics StarIOExtension SDK (not served by any registry): events of a StarIoExtManager.
package com.starmicronics.starioextension;

public abstract class StarIoExtManagerListener {
    public void onBarcodeReaderImpossible() {
    }

    public void onBarcodeReaderConnect() {
    }

    public void onBarcodeReaderDisconnect() {
    }

    public void onBarcodeDataReceive(byte[] data) {
    }

    public void onAccessoryConnectSuccess() {
    }

    public void onAccessoryConnectFailure() {
    }

    public void onAccessoryDisconnect() {
    }

    public void onStatusUpdate(String message) {
    }
}
