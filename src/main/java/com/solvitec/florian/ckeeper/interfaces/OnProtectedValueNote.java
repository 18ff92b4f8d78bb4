package com.solvitec.florian.ckeeper.interfaces;

/**
 * Reports a change in protected note levels, including ones triggered by suspected fraudulent
 * notes.
 */
public interface OnProtectedValueNote {
    /**
     * Call when these levels change in the recycler are properties below the level initial.
     * Is called when the equipment detects fraudulent (such as the passage of note variants when
     * using the TCheck mechanism makes some note checking patterns) when the software
     * decrease their levels, increase their levels when taking or unloading values
     */
    public void onProtectedValueNote(int luminairedState, int nNoteLevels, int levels);
}
