package com.solvitec.florian.ckeeper.interfaces;

/**
 * timestamp records when the warning happened, not when it is delivered.
 */
public interface OnWarning {
    /**
     * Trown when an warning is generated from this library or the firmware,
     * with a timestamp indicating when it happen and wha was the warning code
     */
    public void onWarning(long timestamp, String warning);
}
