/*
 * Integer function codes in three ranges, each code being its range base plus a small offset:
 * device peripheral functions from 0x1000, EMV level 1 permissions from 8192, and EMV level 2
 * functions from 12288.
 */
package com.brirara.apiservice.aidl.deviceadmin;

public interface DevFuncName {
    /**
     * Base of the peripheral group. MAGCARD_FUNC to RFCARD_FUNC take 0x1001 to 0x1004, while
     * GSENSOR_FUNC sits apart at 0x1101.
     */
    public static final int BASE_FUNCTION_OFFSET = 0x1000;
    public static final int MAGCARD_FUNC = BASE_FUNCTION_OFFSET + 0x01;
    public static final int PRINTER_FUNC = BASE_FUNCTION_OFFSET + 0x02;
    public static final int ICCARD_FUNC = BASE_FUNCTION_OFFSET + 0x03;
    public static final int RFCARD_FUNC = BASE_FUNCTION_OFFSET + 0x04;
    public static final int GSENSOR_FUNC = BASE_FUNCTION_OFFSET + 0x101;

    /**
     * Written in decimal, but 8192 equals 0x2000, so EMVL1_IC_PERM is 0x2001 and EMVL1_RFCARD_PERM
     * is 0x2002.
     */
    public static final int EMVL1_FUNCTION_OFFSET = 8192;
    public static final int EMVL1_IC_PERM = EMVL1_FUNCTION_OFFSET + 0x01;
    public static final int EMVL1_RFCARD_PERM = EMVL1_FUNCTION_OFFSET + 0x02;

    /**
     * 12288 equals 0x3000. The level 2 codes below run without gaps from 0x3001 (EMVL2_ALL_FUNC)
     * to 0x3011 (EMVL2_EFTPOS), seventeen values in all.
     */
    public static final int EMVL2_FUNCTION_OFFSET = 12288;
    public static final int EMVL2_ALL_FUNC = EMVL2_FUNCTION_OFFSET + 0x01;
    public static final int EMVL2_CONTACT = EMVL2_FUNCTION_OFFSET + 0x02;
    public static final int EMVL2_MASTERCARD = EMVL2_FUNCTION_OFFSET + 0x03;
    public static final int EMVL2_VISA = EMVL2_FUNCTION_OFFSET + 0x04;
    public static final int EMVL2_UPI = EMVL2_FUNCTION_OFFSET + 0x05;
    public static final int EMVL2_AMEX = EMVL2_FUNCTION_OFFSET + 0x06;
    public static final int EMVL2_DISCOVER = EMVL2_FUNCTION_OFFSET + 0x07;
    public static final int EMVL2_JCB = EMVL2_FUNCTION_OFFSET + 0x08;
    public static final int EMVL2_PURE = EMVL2_FUNCTION_OFFSET + 0x09;
    public static final int EMVL2_RUPAY = EMVL2_FUNCTION_OFFSET + 0x0A;
    public static final int EMVL2_MIR = EMVL2_FUNCTION_OFFSET + 0x0B;
    public static final int EMVL2_PAGO = EMVL2_FUNCTION_OFFSET + 0x0C;
    public static final int EMVL2_MB = EMVL2_FUNCTION_OFFSET + 0x0D;
    public static final int EMVL2_INTERACT = EMVL2_FUNCTION_OFFSET + 0x0E;
    public static final int EMVL2_CPACE = EMVL2_FUNCTION_OFFSET + 0x0F;
    public static final int EMVL2_WISE = EMVL2_FUNCTION_OFFSET + 0x10;
    public static final int EMVL2_EFTPOS = EMVL2_FUNCTION_OFFSET + 0x11;
}
