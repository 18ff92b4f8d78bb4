package com.solvitec.florian.ckeeper.interfaces;

import java.util.HashMap;

/**
 * Receives the same "ucoinshopper" and "ucoinsdevice" keyed map as OnLowLevel, with levels updated
 * after automatic coin dispensing.
 */
public interface OnMaxCoinsWarning {
    /**
     * Called when initiating dispensing cargo, unloading or any process that implies automatic coins
     * dispensed from cashbox of the equipment, in the callback will return all levels update coins on the machine
     * @param levelsChanges levels changes in the hopper , the key are "ucoinshopper" if change refer
     *                       to the internal coin hopper list, and "ucoinsdevice" if is change refer to the
     *                       device(cash accceptor or recycler) coin hopper list
     */
    public void onMaxCoinsWarning(HashMap<String, Integer> levelsChanges);
}
