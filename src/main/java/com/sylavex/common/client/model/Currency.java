package com.sylavex.common.client.model;

/**
 * A currency: ISO alpha code, number of decimals and ISO numeric code.
 */
public class Currency {
    private final String alphaCode;
    /**
     * Decimal digits of the minor unit; with 2, 1050 minor units read 10.50.
     */
    private final int fraction;
    private final int numericalCode;

    /**
     * The codes are stored as given, without checks.
     */
    public Currency(String alphaCode, int fraction, int numericalCode) {
        this.alphaCode = alphaCode;
        this.fraction = fraction;
        this.numericalCode = numericalCode;
    }

    public String getAlphaCode() {
        return alphaCode;
    }

    public int getFraction() {
        return fraction;
    }

    public int getNumericalCode() {
        return numericalCode;
    }
}
