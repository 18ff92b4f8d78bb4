package com.sylavex.common.client.model;

/**
 * Kind of card transaction; the code is the one-based index of its message type.
 */
public enum TransactionType {
    DEBIT(1),
    CREDIT(2),
    VOID(3);

    /**
     * The code is one-based and set explicitly, so it does not follow ordinal; DEBIT is 1.
     */
    public final int code;

    TransactionType(int code) {
        this.code = code;
    }
}
