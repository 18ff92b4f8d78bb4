package com.sylavex;

/**
 * Hex text and timing helpers of the link.
 */
public final class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    public static String bytesToHex(byte[] data, int offset, int length) {
        // offset + length must not pass the end of data.
        char[] out = new char[length * 2];
        for (int i = 0; i < length; i++) {
            // Masking keeps b in 0..255, so b >> 4 indexes 0..15; 0xA2 gives "A2".
            int b = data[offset + i] & 0xFF;
            out[2 * i] = DIGITS[b >> 4];
            out[2 * i + 1] = DIGITS[b & 0x0F];
        }
        return new String(out);
    }

    public static String bytesToHex(byte[] data) {
        return bytesToHex(data, 0, data.length);
    }

    public static String toHex(byte[] data) {
        return bytesToHex(data);
    }

    /** Bytes of a hex text, or null when the text has an odd length or a non-hex character. */
    public static byte[] hexToBytes(String hex) {
        // Null or odd length gives null; "" gives an empty array.
        if (hex == null || hex.length() % 2 != 0) return null;
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts both cases, so "a2" and "A2" both give 0xA2.
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) return null;
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whether timeoutMs have passed since start (a timeout of 0 is passed at once). */
    public static boolean elapsed(long start, int timeoutMs) {
        return System.currentTimeMillis() - start >= timeoutMs;
    }
}
