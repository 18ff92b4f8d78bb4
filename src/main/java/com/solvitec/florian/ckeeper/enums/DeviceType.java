package com.solvitec.florian.ckeeper.enums;

/**
 * Type of device acceptor
 */
public enum DeviceType {
    /**
     * Cash Acceptor
     */
    LCDT_900,
    /**
     * Recycler
     */
    LCDT_1000
}
