package com.sylavex;

/**
 * Options of the card used in a transaction.
 */
public enum CardOption {
    /**
     * Marks the card as a test card.
     */
    TEST_CARD
}
