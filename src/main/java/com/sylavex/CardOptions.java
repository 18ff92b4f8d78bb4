package com.sylavex;

import java.util.EnumSet;

/**
 * The options of a card.
 */
public final class CardOptions {
    /**
     * An EnumSet holds each option at most once.
     */
    private final EnumSet<CardOption> options = EnumSet.noneOf(CardOption.class);

    public boolean hasOption(CardOption option) {
        return options.contains(option);
    }
}
