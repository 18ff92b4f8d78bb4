package com.solvitec.florian.ckeeper.interfaces;

/**
 * The four int values d1 to d4 carry device details alongside the state and cause.
 */
public interface OnDisable {
    /**
     * Thrown when one device or more get disable,
     * if the device get disable in an except case the device should send and OnProcessInterrupted event too
     */
    public void onDisable(int state, String cause, int d1, int d2, int d3, int d4);
}
