// Stand-in for the iMin printer SDK (not served by any registry): reads the status of a printer model over its
// USB port.
package com.galvedex.printerlib.print;

import com.galvedex.printerlib.port.UsbPrinter;

public interface PrinterStater {
    int getPrinterStatus(UsbPrinter usbPrinter);
}
