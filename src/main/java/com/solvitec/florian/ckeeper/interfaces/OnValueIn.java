package com.solvitec.florian.ckeeper.interfaces;

/**
 * value is the balance accumulated over several deposits, not the single piece.
 */
public interface OnValueIn {
    /**
     * On the equipment turns the value assigned to each coin or note is accumulated value input to the balance over several deposits
     */
    public void onValueIn(int value, int cobrable, Byte idDepositoMonedas);
}
