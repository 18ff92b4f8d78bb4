package com.sylavex;

/**
 * One tag, length and value of a TLV list.
 */
public final class TlvEntry {
    public int tag;
    /**
     * Set apart from value; TlvIterator always sets it to value.length.
     */
    public int length;
    public byte[] value;

    public TlvEntry() {
    }

    public TlvEntry(int tag, int length, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }
}
