package com.solvitec.florian.ckeeper.enums;

/**
 * Enformation devices attended by this libray
 */
public enum SmartDevice {
    /**
     * Dispensador de monedas (hopper)
     */
    LCSD_COIN_HOPPER,
    /**
     * Dispensador de notas dispensadas por gravedad
     */
    LCSD_NOTE_FLOAT,
    /**
     * Dispensador de notas de alta velocidad
     */
    LCSD_NOTE_PAYOUT,
    LCSD_PCB;

    /**
     * 1-based device index: LCSD_COIN_HOPPER is 1 and LCSD_PCB is 4.
     */
    public int getIndex() {
        return ordinal() + 1;
    }
}
