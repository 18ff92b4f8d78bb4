package com.evvador.tools;

/**
 * The result of a barcode scan: the scanned text, null when the scan was cancelled.
 */
public class IntentResult {

    private final String contents;
    private final String formatName;

    /**
     * Package-private, so instances are made only inside this package.
     */
    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
