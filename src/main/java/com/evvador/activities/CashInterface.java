package com.evvador.activities;

import com.evvador.datas.NoteTicket;

/**
 * A payment screen whose payment list (PaymentAdapter) changes its lines and payers.
 */
public interface CashInterface {

    /**
     * Recomputes and shows the payments after a change of the list.
     */
    void update();

    void removePayer(int numberPayer);

    /**
     * Shows the empty view when the payment list has no line left.
     */
    void setEmptyView();

    /**
     * Reverses a card payment of this amount (reference: the payment's reference or template);
     * true when the reversal is done.
     */
    boolean performReverse(float amount, String reference);

    /**
     * The note being paid, or null when the screen pays no note.
     */
    default NoteTicket getTicket() {
        return null;
    }
}
