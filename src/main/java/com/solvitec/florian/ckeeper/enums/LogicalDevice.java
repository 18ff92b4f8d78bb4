package com.solvitec.florian.ckeeper.enums;

/**
 * Enformation devices attended by system
 */
public enum LogicalDevice {
    /**
     *Validador de monedas
     */
    LCLD_COIN_VALIDATOR,
    /**
     * Cazamonedas
     */
    LCLD_COIN_DISPENSER,
    /**
     * Reciclador de notas
     */
    LCLD_NOTE_RECYCLER;


    /**
     * Device indexes are 1-based: LCLD_COIN_VALIDATOR is 1, LCLD_NOTE_RECYCLER is 3.
     */
    public int getIndex() {
        return ordinal() + 1;
    }
}
