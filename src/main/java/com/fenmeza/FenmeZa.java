/*
 * Wraps the PAX terminal's device layer so the app can print a bitmap receipt, open the cash
 * drawer and probe the serial ports. The constructor gets the DAL from NeptuneLiteUser and takes
 * the cash drawer, printer and comm manager handles from it. The other methods only use those
 * handles, so they depend on the constructor having found a DAL. Printer failures are logged and
 * not rethrown.
 */
package com.fenmeza;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.pax.dal.ICashDrawer;
import com.pax.dal.IComm;
import com.pax.dal.IDAL;
import com.pax.dal.IDalCommManager;
import com.pax.dal.IPrinter;
import com.pax.dal.entity.EUartPort;
import com.pax.dal.entity.UartParam;
import com.pax.dal.exceptions.PrinterDevException;
import com.pax.neptunelite.api.NeptuneLiteUser;

public class FenmeZa {
    private final String TAG = "FenmeZa";
    private IDAL idal;
    private IDalCommManager commManager;
    private ICashDrawer cashDrawer;
    private IPrinter printer;
    private IComm uartComm;

    public FenmeZa(Context context) {
        try {
            idal = NeptuneLiteUser.getInstance().getDal(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When no DAL is available, the user gets a toast and the three device fields stay null.
        if (idal == null) {
            Toast.makeText(context, "error occurred,DAL is null.", Toast.LENGTH_LONG).show();
        } else {
            cashDrawer = idal.getCashDrawer();
            printer = idal.getPrinter();
            commManager = idal.getCommManager();
        }
    }

    public void listPort(){
        for (EUartPort port : commManager.getUartPortList()) {
            UartParam param = null;
            try {
                param = new UartParam();
                param.setPort(port);
                // Serial settings in the usual notation: 9600 baud, 8 data bits, no parity, 1 stop
                // bit.
                param.setAttr("9600,8,n,1");

                // Each pass overwrites uartComm, so the field ends up holding the last port that
                // was tried. Each port's exception is caught inside the loop, so one failing port
                // does not stop the others.
                uartComm = commManager.getUartComm(param);
                uartComm.connect();
                uartComm.send("123456".getBytes());

            }catch (Exception e){
                Log.e(TAG, "Exception " + e.getMessage());
            }
        }
    }

    private void cutPaper(){
        try {
            printer.cutPaper(0);
        } catch (PrinterDevException e) {
            Log.e(TAG, "PrinterDevException " + e.getMessage());
        }
    }

    public boolean startPrint(Bitmap imageToPrint) {
        try {
            // Order matters: the bitmap is added first and start() then runs the job. The paper is
            // cut, and init() resets the printer for the next receipt. Any PrinterDevException
            // returns false. cutPaper catches its own failure, so a failed cut still returns true.
            printer.printBitmap(imageToPrint);
            printer.start();
            cutPaper();
            printer.init();
            return true;
        } catch (PrinterDevException e) {
            Log.e(TAG, "PrinterDevException " + e.getMessage());
        }
        return false;
    }

    public void connect(){
        Log.d(TAG, "connect() is called");
        try {
            printer.init();
        } catch (PrinterDevException e) {
            Log.e(TAG, "PrinterDevException " + e.getMessage());
        }
    }

    public void openCashDrawer(){
        cashDrawer.open();
    }
}
