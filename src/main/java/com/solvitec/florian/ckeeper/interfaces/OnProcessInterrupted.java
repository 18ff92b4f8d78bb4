package com.solvitec.florian.ckeeper.interfaces;

/**
 * Not a state transition; a failed configuration change instead surfaces as an error property, not
 * through this callback.
 */
public interface OnProcessInterrupted {
    /**
     * This event is not treated as a state transition of the equipment is used to monitor when an action
     * was a programming error or malfunction of the equipment. When occurring that has interrupted an
     * ongoing operation that are not completed told goal (receslecting, arrange cargo, fill, etc.).
     *
     * By contrast, if the equipment responded impossible to use an operation that is to modify
     * the configuration of a device permitted is normal behavior produces all EID_X_ERROR property
     * machine as a result of the order send.
     */
    public void onProcessInterrupted(int state, int cause, int d1, int d2);
}
