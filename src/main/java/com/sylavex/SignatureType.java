package com.sylavex;

/**
 * Tickets that a completion asks the server to sign, by their TLV tag.
 */
public enum SignatureType {
    CUSTOMER(0xDFE317),
    MERCHANT(0xDFE318),
    CUSTOMER_HANDWRITTEN(0xDFE373);

    public final int tagValue;

    SignatureType(int tagValue) {
        this.tagValue = tagValue;
    }
}
