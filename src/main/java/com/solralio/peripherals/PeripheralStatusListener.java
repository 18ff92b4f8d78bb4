package com.solralio.peripherals;

import java.util.HashMap;

/**
 * Told when a peripheral that it was added to, through PeripheralManager.addListener, reports a new
 * status; attributes carries the data that comes with it (null when none).
 */
public interface PeripheralStatusListener {
    /**
     * attributes may be null, so check it before reading any entry.
     */
    void onStatusChanged(Peripheral peripheral, String status, HashMap<String, Object> attributes);
}
