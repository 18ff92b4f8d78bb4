package com.solvitec.florian.ckeeper.enums;

/**
 * Represents the acceptance states in which the equipment can be
 */
public enum InhibitStates {
    /**
     * Note or coin inspected as ok
     */
    ACCEPTED,
    /**
     * Note not yet authenticated or integrated to the balance
     */
    ACCEPTED_NOT_PAYD,
    /**
     * Equipment rejecting piece
     */
    REJECTED,
}
