package com.solvitec.florian.ckeeper.interfaces;

/**
 * true marks the start of a held-note transition and false its end, so handlers must expect the
 * pair.
 */
public interface OnNoteHeldInBezel {
    /**
     * This event can be used to decide whether to use the connection with the terminal or not,
     * this event is considered a state transition of the equipment when the outcome is true
     * and end of the transition when the value is false.
     *
     * When the event occurs is common that the equipment has put notes on hold or disable.
     * If the value is true is an attempt to fraud and the option to take to decide, within a limited time,
     * is to continue taking notes or block it and return the bills.
     *
     * In the case of equipment recycler's best to see the behavior of the equipment itself because sometimes
     * accept payments when it is held in the bezel.
     */
    public void onNoteHeldInBezel(boolean held);
}
