// Stand-in for the PCL library's service and the Ingenico terminal behind it (a device): bound
// locally, it answers for the terminal that PclUtilities has activated. With no activated
// terminal no call reaches a terminal (false). A transaction is approved (C3 error "0000", the
// amount echoed) when its amount is a positive number of cents, its currency an ISO number and its
// operation "C" (debit) or "D" (credit); otherwise the terminal refuses it (C3 error "0003").
// The printer prints a bitmap between openPrinter and closePrinter.
package com.alnolix.pclservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

import com.alnolix.pclutilities.PclUtilities;

public class PclService extends Service implements IPclService {

    public class LocalBinder extends Binder {
        public IPclService getService() {
            return PclService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();
    private PclUtilities pclUtilities;
    private boolean printerOpen = false;

    private void setUp(Intent intent) {
        if (intent != null && intent.getStringExtra("FILE_NAME") != null) {
            pclUtilities = new PclUtilities(this, intent.getStringExtra("PACKAGE_NAME"), intent.getStringExtra("FILE_NAME"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setUp(intent);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        setUp(intent);
        return binder;
    }

    private boolean terminalLinked() {
        return pclUtilities != null && pclUtilities.getActivatedCompanion() != null;
    }

    @Override
    public synchronized boolean doTransaction(TransactionIn transactionIn, TransactionOut transactionOut) {
        if (!terminalLinked()) return false;
        boolean valid = transactionIn.getAmount().matches("[0-9]+") && Long.parseLong(transactionIn.getAmount()) > 0
                && transactionIn.getCurrencyCode().matches("[0-9]{3}")
                && (transactionIn.getOperation().equals("C") || transactionIn.getOperation().equals("D"));
        transactionOut.setC3Error(valid ? "0000" : "0003");
        transactionOut.setAmount(valid ? transactionIn.getAmount() : "0");
        return true;
    }

    @Override
    public void flushMessages() {
    }

    @Override
    public synchronized boolean printBitmapObject(Bitmap bitmap, byte[] result) {
        boolean printed = printerOpen && bitmap != null;
        result[0] = (byte) (printed ? 0 : 1);
        return printed;
    }

    @Override
    public synchronized boolean openPrinter(byte[] result) {
        printerOpen = terminalLinked();
        result[0] = (byte) (printerOpen ? 0 : 1);
        return printerOpen;
    }

    @Override
    public synchronized boolean closePrinter(byte[] result) {
        boolean wasOpen = printerOpen;
        printerOpen = false;
        result[0] = 0;
        return wasOpen;
    }
}
