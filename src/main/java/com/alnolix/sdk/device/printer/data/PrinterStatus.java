package com.alnolix.sdk.device.printer.data;

/**
 * Printing Response status.
 */
public enum PrinterStatus {
    /** When result has been successfully give. */
    PRINTER_STATUS_OK(0, "Printing successful"),
    /** When there is no printer on the terminal. */
    PRINTER_STATUS_NO_PRINTER_ON_TERMINAL(-1, "Terminal does not have a printer"),
    /** When a parameter (height, width of an image) is not correct. */
    PRINTER_STATUS_WRONG_ATTRIBUTE_PARAMETER(-2, "Mostly width or height are incorrect"),
    /** When the printer has no paper. */
    PRINTER_STATUS_NO_PAPER(-3, "No paper is detected or printer is opened"),
    /** When the printer is not available or still printing. */
    PRINTER_STATUS_PRINTER_NOT_AVAILABLE(-4, "Printer is not available or print already in progress"),
    /** When a parameter has not been filled. */
    PRINTER_STATUS_MISSING_PARAMETER(-5, "One or several parameters are missing"),
    /** When a error occurred during the printing. */
    PRINTER_STATUS_PRINTING_ERROR(-6, "A error occurred during printing"),
    /** When image must be in black and white. */
    PRINTER_STATUS_WRONG_MODE_PARAMETER(-7, "Image must be in black and white"),
    /** When internal error. */
    PRINTER_STATUS_INTERNAL_ERROR(0xfffe, "Internal error"),
    /** Status unknown. */
    PRINTER_STATUS_UNKNOWN(0xffff, "The result is unknown");
    /**
     * Numeric codes are not contiguous: 0 down to -7 are ordinary results, and 0xfffe (65534) and
     * 0xffff (65535) are positive values, not -2 and -1.
     */
    private final int num;
    private final String text;

    PrinterStatus(final int value, final String val) {
        num = value;
        text = val;
    }

    /**
     * @return int numeric value.
     */
    public int getNumValue() {
        // This is the value matched by getEnum. Codes are unique, so at most one constant matches.
        return num;
    }

    /**
     * @return String text value.
     */
    public String getTextValue() {
        // The human-readable description of the status.
        return text;
    }

    /**
     * Retrieve the PrinterStatus matching a numeric value.
     *
     * @param numValue the numeric value
     * @return the matching status, or {@link #PRINTER_STATUS_UNKNOWN} if none matches
     */
    public static PrinterStatus getEnum(final int numValue) {
        // This is a linear scan over all ten constants, so the first match is the only match.
        for (final PrinterStatus v : values()) {
            if (v.getNumValue() == numValue) {
                return v;
            }
        }
        // Any unmatched code, such as -8 or 1, maps to UNKNOWN rather than throwing or returning
        // null.
        return PRINTER_STATUS_UNKNOWN;
    }
}
