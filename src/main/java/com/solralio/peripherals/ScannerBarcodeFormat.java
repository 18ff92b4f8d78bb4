/*
 * Translates the integer format codes carried by scan results into readable names, using the
 * constants below as switch cases. Scanner uses it both to label incoming results and to list
 * supported formats.
 */
package com.solralio.peripherals;

/*
 * Barcode and their types
 */
public class ScannerBarcodeFormat {

    /**
     * Codes are sparse and not in numeric order: 0 and 1 are markers, the rest lie between 8 and
     * 128, and the DataBar pair at 34 and 35 is declared last.
     */
    public static final int SF_NONE = 0;
    public static final int SF_PARTIAL = 1; // Partial data from a barcode was extracted
    public static final int SF_EAN8 = 8;
    public static final int SF_UPCE = 9;
    public static final int SF_ISBN10 = 10;
    public static final int SF_UPCA = 12;
    public static final int SF_EAN13 = 13;
    public static final int SF_ISBN13 = 14;
    public static final int SF_I25 = 25;    // Interleaved 2 of 5
    public static final int SF_CODABAR = 38;
    public static final int SF_CODE39 = 39;
    public static final int SF_PDF417 = 57;
    public static final int SF_QRCODE = 64;    // 2-D matrix symbology
    public static final int SF_CODE93 = 93;
    public static final int SF_CODE128 = 128;
    public static final int SF_DATABAR = 34;
    public static final int SF_DATABAR_EXP = 35;


    /**
     * Each constant maps to its own name without the SF_ prefix; a switch needs distinct case
     * values, so two constants sharing a number would not compile.
     */
    public static String barcodeToString(int barcode) {
        String ret;
        switch (barcode) {
            case SF_NONE:
                ret = "NONE";
                break;

            case SF_PARTIAL:
                ret = "PARTIAL";
                break;

            case SF_EAN8:
                ret = "EAN8";
                break;

            case SF_UPCE:
                ret = "UPCE";
                break;

            case SF_ISBN10:
                ret = "ISBN10";
                break;

            case SF_UPCA:
                ret = "UPCA";
                break;

            case SF_EAN13:
                ret = "EAN13";
                break;

            case SF_ISBN13:
                ret = "ISBN13";
                break;

            case SF_I25:
                ret = "I25";
                break;

            case SF_CODABAR:
                ret = "CODABAR";
                break;

            case SF_CODE39:
                ret = "CODE39";
                break;

            case SF_PDF417:
                ret = "PDF417";
                break;

            case SF_QRCODE:
                ret = "QRCODE";
                break;

            case SF_CODE93:
                ret = "CODE93";
                break;

            case SF_CODE128:
                ret = "CODE128";
                break;

            case SF_DATABAR:
                ret = "DATABAR";
                break;

            case SF_DATABAR_EXP:
                ret = "DATABAR_EXP";
                break;

            // Any other value, negative ones included, is returned with the number embedded, so 7
            // gives UNKNOWN (7) and -1 gives UNKNOWN (-1).
            default:
                ret = "UNKNOWN (" + barcode + ")";
                break;
        }
        return ret;
    }
}
