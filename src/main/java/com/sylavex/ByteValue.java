package com.sylavex;

/**
 * A value the server gives in a TLV tag, kept in its text form.
 */
public final class ByteValue {
    public final String value;

    public ByteValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Gives the value itself, so it can be concatenated as text.
        return value;
    }
}
