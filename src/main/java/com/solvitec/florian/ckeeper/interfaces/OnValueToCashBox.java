package com.solvitec.florian.ckeeper.interfaces;

/**
 * cashbox_type selects the hopper, the questionable cashbox or the real cashbox.
 */
public interface OnValueToCashBox {
    /**
     * Event to charge each time a note or coin is sent to cashbox,
     * indicating the statement which refers to coin hopper, questionable cashbox or real cashbox,
     * as the total value (just the input)
     */
    public void onValueToCashBox(int amount, int extra, byte cashbox_type);
}
