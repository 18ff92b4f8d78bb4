/*
 * Shared integer constants: TLV protocol and data type codes, a TLV header size of 5, and the
 * values 24, 16, 8, 0 and 0xFF.
 */
package com.torterio.io;

public class StreamConstant {
    public static final int TLV_FIRST_PROTOCOL = 1;
    public static final int TLV_ROW_DATA = 2;
    public static final int TLV_SECOND_PROTOCOL = 3;
    public static final int TLV_HEADER_SIZE = 5;
    public static final int MAGIC_N_24 = 0x18;//24
    public static final int MAGIC_N_16 = 0x10;//16
    public static final int MAGIC_N_0 = 0;//0
    public static final int MAGIC_N_8 = 8;
    public static final int MAGIC_N_0XFF = 0xFF;
}
