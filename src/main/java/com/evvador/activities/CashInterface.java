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
     * The note being paid, or null when the screen pays no note.
     */
    default NoteTicket getTicket() {
        return null;
    }
}
