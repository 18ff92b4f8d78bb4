package com.alnolix.sdk.utils;

import java.util.Arrays;
import java.util.function.Predicate;

/**
 * Splits a payload into chunks of at most chunkSize bytes and hands them, in order, to a call
 * that also gets the chunk's number (from 1) and the number of chunks.
 */
public class ChunkSpliter {

    /** What is done with one chunk; its result is checked before the next chunk goes. */
    public interface ChunkFunction {
        Object apply(byte[] chunk, int count, int total);
    }

    private final byte[] payload;
    private final int chunkSize;

    public ChunkSpliter(byte[] payload, int chunkSize) {
        this.payload = payload;
        this.chunkSize = chunkSize;
    }

    /**
     * Runs the function on each chunk until one result fails the check; returns that result, or
     * the last chunk's result when all pass.
     */
    @SuppressWarnings("unchecked")
    public <T> T executeOnChunks(ChunkFunction function, Predicate<T> accepted) {
        // An empty payload still makes one call, with an empty chunk, since total is at least 1. A
        // 10-byte payload in 4-byte chunks gives 3 chunks of 4, 4 and 2 bytes.
        int total = Math.max(1, (payload.length + chunkSize - 1) / chunkSize);
        T result = null;
        for (int count = 1; count <= total; count++) {
            int from = (count - 1) * chunkSize;
            // Each chunk is a fresh copy, and the last one may be shorter than chunkSize.
            result = (T) function.apply(Arrays.copyOfRange(payload, from, Math.min(payload.length, from + chunkSize)), count, total);
            if (!accepted.test(result)) {
                break;
            }
        }
        return result;
    }
}
