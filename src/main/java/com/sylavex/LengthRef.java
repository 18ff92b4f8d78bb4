package com.sylavex;

/**
 * An int that the NSP reading steps hand back to their caller.
 */
final class LengthRef {
    /**
     * Mutable, so that a step can set it and the caller can read it afterwards.
     */
    int value;

    LengthRef(NspProtocol owner, int value) {
        this.value = value;
    }
}
