package com.brirara.apiservice.aidl.util;

/**
 * Byte helpers of the device service data: big-endian numbers and concatenation.
 */
public class ByteUtil {

    private ByteUtil() {
    }

    /** The two bytes of a short, high byte first. */
    public static byte[] getBytes(short value) {
        // Big-endian: 0x1234 gives {0x12, 0x34}. A negative short keeps its two's-complement
        // bytes, so -1 gives {0xFF, 0xFF}.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** The arrays one after the other. */
    public static byte[] merage(byte[]... arrays) {
        int length = 0;
        for (byte[] array : arrays) length += array.length;
        byte[] result = new byte[length];
        int offset = 0;
        for (byte[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }
}
