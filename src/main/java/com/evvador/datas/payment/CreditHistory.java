package com.evvador.datas.payment;

/**
 * How a note moved a client's credit account: the credit before and the amount added (negative
 * when the note was paid from the account).
 */
public class CreditHistory {

    private final long id;
    private final float oldCredit;
    private final float amount;

    public CreditHistory(long id, float oldCredit, float amount) {
        this.id = id;
        this.oldCredit = oldCredit;
        this.amount = amount;
    }

    public long getId() {
        return id;
    }

    public float getOldCredit() {
        return oldCredit;
    }

    public float getAmount() {
        return amount;
    }

    /**
     * For example, a credit of 50 and a note of 12.5 paid from the account give 50 + (-12.5) =
     * 37.5.
     */
    public float getNewCredit() {
        return oldCredit + amount;
    }
}
