package com.solvitec.florian.ckeeper.interfaces;

/**
 * Reports value paid out of the balance.
 */
public interface OnValueOut {
    /**
     * On the equipment corresponds to the issue of those assigned to each note or coin value balance
     */
    public void onValueOut(int amount, int extra , Byte recycler_note);
}
