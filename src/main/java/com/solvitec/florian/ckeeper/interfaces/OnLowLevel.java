package com.solvitec.florian.ckeeper.interfaces;

import java.util.HashMap;

/**
 * Map keys are "ucoinshopper" for the internal hopper list and "ucoinsdevice" for the acceptor or
 * recycler list.
 */
public interface OnLowLevel {
    /**
     * Thrown when detect low sT the estipulated level on the acceptor, on the coin hopper or on the recycler
     * @param  levelsChanges levels changes in the hopper , the key are "ucoinshopper" if change refer
     *                       to the internal coin hopper list, and "ucoinsdevice" if is change refer to the
     *                       device(cash accceptor or recycler) coin hopper list
     */
    public void onLowLevel(HashMap<String, Integer> levelsChanges);
}
