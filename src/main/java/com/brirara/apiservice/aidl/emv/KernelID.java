/*
 * Fixed integer identifiers for kernels. The values are not contiguous (nothing lies between 7 and
 * 11), so compare against these constants, not ranges.
 */
package com.brirara.apiservice.aidl.emv;

/**
 * 内核ID列表
 * Kernel ID list
 *
 */
@SuppressWarnings("unused")
public interface KernelID {

    int EMV = 0;
    int EMVCTLess = 1;
    int MASTER = 2;
    int VISA = 3;
    int AMEX = 4;
    int JCB = 5;
    int DISCOVER = 6;
    int PBOC = 7;
    int PURE = 11;
    int MIR = 12;
    int RUPAY = 13;
    int PAGO = 14;
    int MB = 15;
    int EFTPOS = 19;

    int DEFINE = 222;
    int NSICC = 218;
}
