package com.alnolix.sdk.device.printer;

import com.alnolix.sdk.device.printer.data.PrinterResult;

/**
 * Used to create a custom listener for receiving feedback from printing requests
 *
 */
public interface IPrinterEventListener {

    /**
     * Called for each printer event, including a synthetic internal-error result when the service
     * disconnects mid-print.
     */
    void onPrinterEvent(PrinterResult printerResult);

}
