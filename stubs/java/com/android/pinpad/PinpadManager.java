/*
 * Stand-in for the pinpad platform service of the card-reader terminals with a built-in PIN pad
 * (a system library of those devices, which no registry serves). This machine has no PIN pad: the
 * pad never turns on (status 0), no payment flow manager is offered and openPinpad gives no
 * socket, so the SDK's touch-reader code reports the pad as unavailable.
 */
package com.android.pinpad;

import android.content.Context;
import android.net.LocalSocket;

public final class PinpadManager {

    public static final int STATUS_OFF = 0;

    private static PinpadManager instance;

    private PinpadManager() {
    }

    public static synchronized PinpadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PinpadManager();
        }
        return instance;
    }

    /** The payment flow callbacks of the pad; none without a pad. */
    public PaymentFlowManager getPaymentFlowManager() {
        return null;
    }

    /** Asks the pad to power up; without a pad nothing happens. */
    public void turnOn() {
    }

    public int getStatus() {
        return STATUS_OFF;
    }

    /** The pad's data channel; null without a pad. */
    public LocalSocket openPinpad() {
        return null;
    }

    public void setLedLightsVisibility(boolean visible) {
    }

    public void lockUiInTransaction(UiLock lock) {
    }
}
