/*
 * Receives the app's USB permission broadcast and unregisters itself from the owner's context,
 * which ends the registration made by ensurePermission. UsbConnection reads the grant itself back
 * through UsbManager.hasPermission.
 */
package com.norvazo.csjlabellib.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UsbPermissionReceiver extends BroadcastReceiver {
    private UsbConnection owner;

    UsbPermissionReceiver(UsbConnection usbconnection) {
        owner = usbconnection;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.norvazo.port.android.USB_PERMISSION".equals(action)) {
            intent.getParcelableExtra("device");
            intent.getBooleanExtra("permission", false);
            owner.context
                    .unregisterReceiver(owner.permissionReceiver);
        }
    }
}
