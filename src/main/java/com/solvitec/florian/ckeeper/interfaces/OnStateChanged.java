package com.solvitec.florian.ckeeper.interfaces;

/**
 * Device states indicate the current mode of operation through the other possible values
 * Negative values correspond to generic exceptions while non-negative values indicate
 * performing the expected tasks
 */
public interface OnStateChanged {
    /**
     * Functions to which will be subscribe to receive the events about State Change of the device
     */
    public void onStateChanged(int state, int cause);
}
