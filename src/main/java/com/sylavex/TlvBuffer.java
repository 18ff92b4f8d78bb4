package com.sylavex;

/**
 * Growing byte array of a TLV list.
 */
final class TlvBuffer {
    /**
     * Only the first length bytes hold data; the rest is spare room.
     */
    byte[] data = new byte[64];
    int length;

    void reserve(int count) {
        if (length + count > data.length) {
            // Grows to double the size or to the size needed, whichever is larger. For example, 64
            // bytes holding 60, with 100 to add, becomes 160.
            byte[] bigger = new byte[Math.max(data.length * 2, length + count)];
            System.arraycopy(data, 0, bigger, 0, length);
            data = bigger;
        }
    }

    void append(byte b) {
        reserve(1);
        data[length++] = b;
    }

    void append(byte[] bytes) {
        append(bytes, 0, bytes.length);
    }

    void append(byte[] bytes, int offset, int count) {
        reserve(count);
        System.arraycopy(bytes, offset, data, length, count);
        length += count;
    }
}
