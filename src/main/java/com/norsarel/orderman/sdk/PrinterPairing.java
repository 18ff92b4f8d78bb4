package com.norsarel.orderman.sdk;

/**
 * Provides a way to acquire information about the printer that is in 'paired' state.
 */
public final class PrinterPairing
{
    //
    // This action is broadcast whenever the printer pairing changes.
    //
    public static final String ACTION_PRINTER_PAIRING_CHANGED = "com.norsarel.orderman.sdk.ACTION_PRINTER_PAIRING_CHANGED";

    /**
     * Returns the paired printer.
     * @return paired printer data
     */
    public static byte[] getPairedPrinter() {
        // Throws RuntimeException, so no paired-printer data is returned and no byte layout is
        // defined here.
        throw new RuntimeException("stub");
    }
}
