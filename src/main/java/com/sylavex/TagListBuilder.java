package com.sylavex;

/**
 * A list of TLV tags as hex text.
 */
public final class TagListBuilder {
    /**
     * Tags are appended one after another with no separator, in upper-case hex.
     */
    public String tags = "";

    public TagListBuilder add(int tag) {
        // For example, add(0xDFE317) appends "DFE317".
        tags += Integer.toHexString(tag).toUpperCase();
        return this;
    }
}
