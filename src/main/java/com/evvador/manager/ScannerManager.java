/*
 * Holds a scan sequence as it is built up and cleans scanned values. reset swaps in a new empty
 * buffer, so a builder obtained earlier from getSequence is no longer the live one.
 */
package com.evvador.manager;

public class ScannerManager {
    public static final String TAG = "ScannerManager";
    private StringBuilder sequence = new StringBuilder();

    public static int ENTER = 66;
    public static int H_TAB = 61;

    public StringBuilder getSequence() {
        return sequence;
    }

    public void reset() {
        sequence = new StringBuilder();
    }

    /**
     * Text that parses as an int is returned unchanged, so "-12" keeps its sign. Anything else
     * loses every non-word character, so "AB-12 3" becomes "AB123".
     */
    public static String decode(String rawValue) {
        boolean numeric = true;

        try{
            Integer.valueOf(rawValue);
        }catch(NumberFormatException nfe){
            numeric = false;
        }

        String value;
        if (!numeric) {
            value = rawValue.replaceAll("\\W", "");
        } else
            value = rawValue;

        return value;
    }
}
