// Stand-in for the Citizen label printer SDK (csjlabellib, not served by any registry): searches label printers on the network (0) or
// Bluetooth (1, 2). Neither search can be run here: both find no printer.
package com.norvazo.csjlabellib.discovery.search;

import android.content.Context;

public class PrinterSearcher {
    private static FoundPrinter[] found = new FoundPrinter[0];

    public void setContext(Context context) {
    }

    public String[] findPrinters(int ifType, int timeout, int[] error) {
        found = new FoundPrinter[0];
        if (error != null) error[0] = 0;
        return new String[0];
    }

    public String[] findPrinterAddresses(int ifType, int timeout) {
        return findPrinters(ifType, timeout, null);
    }

    public static FoundPrinter[] getFoundPrinters() {
        return found;
    }
}
