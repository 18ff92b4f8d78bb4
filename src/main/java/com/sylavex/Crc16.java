package com.sylavex;

import android.util.Base64;

/**
 * CRC-16/CCITT (polynomial 0x1021, initial value 0xFFFF) of the NSP link blocks, and the Base64 text form
 * in which the server carries tickets and identifiers inside TLV values.
 */
public final class Crc16 {

    private Crc16() {
    }

    /** Continues a CRC over the first len bytes of buf. */
    public static int update(byte[] buf, int len, int crc) {
        for (int i = 0; i < len; i++) {
            // The byte enters the high half of the register and is processed MSB first.
            crc ^= (buf[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            // Keeps the register at 16 bits after the shifts.
            crc &= 0xFFFF;
        }
        return crc;
    }

    public static int compute(byte[] buf, int len) {
        // Starts at 0xFFFF; over the ASCII text "123456789" the result is 0x29B1.
        return update(buf, len, 0xFFFF);
    }

    public static boolean check(byte[] buf, int len, int crc) {
        return compute(buf, len) == crc;
    }

    /** Base64 text of the bytes. */
    public static String encode(byte[] value) {
        // NO_WRAP adds no line breaks, so the text stays on one line.
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }

    /** Bytes of a Base64 text, or null when the text is not Base64. */
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Sleeps, so that a message stays on screen. */
    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
