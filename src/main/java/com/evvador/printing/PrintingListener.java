/*
 * Receives connection lifecycle callbacks, each given the PrintingTask concerned; WiFiService
 * calls every method except onEndPrintingTask.
 */
package com.evvador.printing;

import com.evvador.printing.tasks.PrintingTask;

public interface PrintingListener {
    void onConnecting(PrintingTask printingTask);

    void onConnectFailed(PrintingTask printingTask, String reason);

    void onEndPrintingTask(PrintingTask printingTask);

    void onConnected(PrintingTask printingTask);

    void onDisconnected(PrintingTask printingTask);
}
