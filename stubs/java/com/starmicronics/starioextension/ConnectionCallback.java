// Stand-in for the Star Micronics StarIOExtension SDK (not served by any registry): connection callbacks.
package com.starmicronics.starioextension;

public abstract class ConnectionCallback {
    public void onConnected(boolean isSuccess, int errorCode) {
    }

    public void onDisconnected() {
    }
}
