package com.fenmeza;

/**
 * Conversions of card data.
 */
public final class Convert {
    private static final Convert INSTANCE = new Convert();
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static Convert getInstance() {
        return INSTANCE;
    }

    /** The bytes as hex text, two digits each, e.g. 04 A2 becomes "04A2". */
    public String bcdToStr(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder out = new StringBuilder(bytes.length * 2);
        // Masking after the shift drops the sign bits of negative bytes, so 0xA2 gives "A" then
        // "2".
        for (byte b : bytes) out.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        return out.toString();
    }
}
