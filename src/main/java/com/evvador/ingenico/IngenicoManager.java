/*
 * Manages the link to a PclService payment terminal and its printer. The constructor creates
 * PclUtilities only when the device checks allow it. setDevice stores the chosen MyPrinter,
 * activates it over Bluetooth when needed, then unbinds, stops, restarts and rebinds the service.
 * PclServiceConnection fills mPclService once binding completes. transaction and the printing path
 * both read mPclService and return null or false while it is still null. Printing goes through a
 * PrintBitmapTask that opens the printer, sends the bitmap, closes the printer and then runs the
 * success or error Runnable.
 */
package com.evvador.ingenico;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.MyPrinter;
import com.evvador.printing.DevicePrinter;
import com.evvador.utility.Debug;
import com.branono.devicerecognizer.POSDevices;
import com.alnolix.pclservice.IPclService;
import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.TransactionIn;
import com.alnolix.pclservice.TransactionOut;
import com.alnolix.pclutilities.PclUtilities;

import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

public class IngenicoManager {
    public static final String TAG = "IngenicoManager";
    public static final String COMMENT = "INGENICO_TRANSACTION";

    /**
     * Static, so each new instance overwrites it; it is sent as the PACKAGE_NAME extra on every
     * start and bind intent.
     */
    public static String packageName;
    protected Context ctx;

    public PclUtilities mPclUtil;

    private PclServiceConnection mServiceConnection;

    /**
     * Set only by PclServiceConnection, so it stays null from bindService until onServiceConnected
     * arrives.
     */
    public IPclService mPclService = null;
    /**
     * Becomes true as soon as bindService returns true, which can be before mPclService is filled;
     * releaseService and onServiceDisconnected set it back to false.
     */
    protected boolean mBound = false;

    public static final String fileName = "pairing_addr.txt";

    /**
     * Set only when startService returns a non-null ComponentName and cleared only when
     * stopService returns true, so a failed stop leaves it true and a later startPclService is
     * skipped.
     */
    private boolean mServiceStarted = false;
    /**
     * True only while doTransaction runs; both the normal path and the exception path reset it.
     */
    public boolean isHandlingTransaction = false;
    private MyPrinter device;
    public static final String EURO = "978";
    /**
     * Number of dashes in horizontalLine, so that line is always 24 characters.
     */
    public static final int STANDARD_WIDTH = 24;

    /**
     * PclUtilities is only created when the device is neither PAX E nor Solralio; on those devices
     * mPclUtil stays null and every method that uses it becomes a no-op.
     */
    public IngenicoManager(Context context) {
        Debug.d(TAG,"IngenicoManager is called");
        this.ctx = context;

        packageName = context.getApplicationContext().getPackageName();

        if (!POSDevices.INSTANCE.isPaxE() && !POSDevices.INSTANCE.isSolralio()) {
            Debug.d(TAG,"PclUtilities is called");
            mPclUtil = new PclUtilities(ctx, packageName, fileName);
        }
    }

    /**
     * activePcl reads the device field, so the assignment must come first. The binding is then
     * dropped before the service is stopped, and a fresh start and bind follow, so the new device
     * is picked up by a newly created service.
     */
    public void setDevice(MyPrinter device) {
        Debug.d(TAG,"setDevice() is called");
        this.device = device;
        activePcl();
        releaseService();
        stopPclService();
        startPclService();
        initService();
    }


    private void startPclService() {
        if (!mServiceStarted) {
            Debug.d(TAG,"startPclService() is called");
            Intent actServ = new Intent(ctx, PclService.class);

            actServ.putExtra("PACKAGE_NAME", packageName);
            actServ.putExtra("FILE_NAME", fileName);

            // A null result means the service could not be started, so the flag stays false and
            // the next setDevice tries again.
            ComponentName tec = ctx.getApplicationContext().startService(actServ);

            if (tec != null) {
                mServiceStarted = true;
            }
        }
    }

    private void initService() {
        if (!mBound) {
            Debug.d(TAG,"initService() is called");
            mServiceConnection = new PclServiceConnection();
            Intent intent = new Intent(ctx, PclService.class);
            intent.putExtra("PACKAGE_NAME", packageName);
            intent.putExtra("FILE_NAME", fileName);
            // mBound records only that the bind request was accepted; the service object arrives
            // later through PclServiceConnection.
            mBound = ctx.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void activePcl() {
        if (device != null && mPclUtil != null) {
            try {
                Debug.d(TAG,"activePcl() is called");
                Debug.d(TAG, device.address);
                // Only Bluetooth connections get ActivateCompanion; other modes skip activation. A
                // null connection string throws here, and the catch below shows the same error
                // toast.
                if (device.connection.equals(DevicePrinter.ConnectionMode.Bluetooth.toString())) {
                    Debug.d(TAG,"ActivateCompanion() is called");
                    int res = mPclUtil.ActivateCompanion(device.address);

                    Debug.d(TAG,"ActivateCompanion() = " + res);
                    // Only a result of 0 counts as failure; every other value is treated as
                    // success.
                    if (res == 0) {
                        Debug.d(TAG,"ActivateCompanion failure");
                        Toast.makeText(ctx.getApplicationContext(), R.string.error_connecting_to_terminal_ingenico_tpe, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                Toast.makeText(ctx.getApplicationContext(), R.string.error_connecting_to_terminal_ingenico_tpe, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public MyPrinter getDevice() {
        if(device == null){
            Debug.d(TAG,"getDevice == null");
        }
        return device;
    }


    public void releaseService() {
        if (mBound) {
            Debug.d(TAG,"releaseService() is called");
            ctx.getApplicationContext().unbindService(mServiceConnection);
            mBound = false;
        }
    }

    /**
     * Returns transOut only when doTransaction returns true and the C3 error is "0000". A missing
     * service, an exception or any other error code all give null, so callers cannot tell these
     * cases apart.
     */
    public TransactionOut transaction(Activity activity, double amount, int type) {
        boolean res = false;

        TransactionIn transIn = new TransactionIn();
        TransactionOut transOut = new TransactionOut();

        // amount is sent in cents, its sign selects credit or debit
        transIn.setAmount(String.valueOf(Math.abs(Math.round(amount * 100.00))));
        String currencyCode = EURO;
        transIn.setCurrencyCode(currencyCode);
        String operation;

        // Amounts above zero are sent as "C", while zero and negative amounts are sent as "D". For
        // -19.99, the product is -1998.9999999999998, Math.round gives -1999, and the amount field
        // becomes "1999" with operation "D".
        if(amount > 0){
            operation = "C";
        } else{
            operation = "D";
        }

        transIn.setOperation(operation);
        String termNum = "58";
        transIn.setTermNum(termNum);
        String authoType = "2";
        transIn.setAuthorizationType(authoType);
        String ctrlCheque = "2";
        transIn.setCtrlCheque(ctrlCheque);
        String userData = "";
        transIn.setUserData1(userData);

        Debug.i(TAG, "Amount:" + transIn.getAmount());
        Debug.i(TAG, "Currency:" + transIn.getCurrencyCode());
        Debug.i(TAG, "Operation:" + transIn.getOperation());
        Debug.i(TAG, "TermNum:" +transIn.getTermNum());
        Debug.i(TAG, "AuthoType:" + transIn.getAuthorizationType());
        Debug.i(TAG, "CtrlCheque:" + transIn.getCtrlCheque());
        Debug.i(TAG, "UserData:" + transIn.getUserData1());


        try {
            if (mPclService != null) {
                isHandlingTransaction = true;
                Debug.d(TAG,"doTransaction is called");
                // doTransaction fills transOut in place; if mPclService is null, res stays false
                // and null is returned below.
                res = mPclService.doTransaction(transIn, transOut);
                isHandlingTransaction = false;
            }

            Debug.d(TAG,"doInBackground is called / ret = " + res);
        } catch (Exception ex) {
            isHandlingTransaction = false;
            Debug.e(TAG, "Exception = " + ex.getMessage());
        }

        if (res) {
            Debug.d(TAG, "getC3Error = " + transOut.getC3Error());
            if (transOut.getC3Error().equals("0000")) {

                return transOut;
            }
        }

        return null;
    }

    private class PclServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Debug.d(TAG,"onServiceConnected() is called");

            // The cast assumes the binder is PclService's LocalBinder, meaning the service runs in
            // the same process; any other binder would throw ClassCastException.
            PclService.LocalBinder binder = (PclService.LocalBinder) service;
            mPclService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Debug.d(TAG,"onServiceDisconnected() is called");

            mPclService = null;
            mBound = false;
        }

    }

    /**
     * Returns an empty set when PclUtilities was never created or no companions are paired. The
     * HashSet drops any duplicate BluetoothDevice.
     */
    public Set<BluetoothDevice> getDevices() {
        Set<BluetoothDevice> devices = new HashSet<>();

        if (mPclUtil != null) {
            Set<PclUtilities.BluetoothCompanion> btComps = mPclUtil.GetPairedCompanions();

            if (btComps != null) {
                Debug.d(TAG,"getDevices btComps size = " + btComps.size());
                if (btComps.size() > 0) {
                    for (PclUtilities.BluetoothCompanion b : btComps) {
                        devices.add(b.getBluetoothDevice());
                    }
                }
            }
        }

        return devices;
    }

    /**
     * The service is stopped through ctx rather than the application context used to start it. The
     * flag is cleared only when stopService reports that a running service was stopped.
     */
    public void stopPclService() {
        if (mServiceStarted) {
            Intent actServ = new Intent(ctx, PclService.class);
            if (ctx.stopService(actServ)) {
                mServiceStarted = false;
            }
        }
    }


    /**
     * Pending messages are flushed before the bitmap is sent. The result is false when no service
     * is bound.
     */
    private boolean printBitmapObject(final Bitmap theBitmap, byte[] mResult) {
        boolean printText = false;

        if (mPclService != null) {
            mPclService.flushMessages();
            printText = mPclService.printBitmapObject(theBitmap, mResult);
            Debug.d(TAG,"printText = " + printText);
        }

        return printText;
    }

    private boolean openPrinter(byte[] mResult) {
        return setPrinterActivation(true, mResult);
    }


    private boolean closePrinter(byte[] mResult) {
        return setPrinterActivation(false, mResult);
    }

    /**
     * One path for opening and closing, chosen by activation; the result is false whenever
     * mPclService is null.
     */
    private boolean setPrinterActivation(boolean activation, byte[] mResult) {
        boolean printerStarted = false;

        if (mPclService != null) {
            if (activation) {
                Debug.d(TAG,"setPrinterActivation result = " + printerStarted);
                printerStarted = mPclService.openPrinter(mResult);
            } else {
                printerStarted = mPclService.closePrinter(mResult);
            }
        }

        Debug.d(TAG,"setPrinterActivation result = " + printerStarted);

        return printerStarted;
    }

    public String horizontalLine() {
        StringBuilder horizontalLine = new StringBuilder();

        for (int i = 0; i < STANDARD_WIDTH; i++) {
            horizontalLine.append("-");
        }

        return horizontalLine.toString();
    }


    /**
     * mResult is a one-byte buffer handed to printBitmapObject; the task reports success or
     * failure through the two Runnables.
     */
    public void bitmap(final Bitmap theBitmap, final Runnable success, final Runnable error) {
        Debug.e(TAG,"bitmap() is called");
        byte[] mResult = new byte[1];
        PrintBitmapTask task = new PrintBitmapTask(mResult, theBitmap, success, error);
        task.execute();
    }

    private class PrintBitmapTask {

        private final byte[] mResult;
        private final Bitmap bitmap;
        private final Runnable runnable;
        private final Runnable errRunnable;

        PrintBitmapTask(byte[] mResult, Bitmap bitmap, Runnable success, Runnable error) {
            this.bitmap = bitmap;
            this.mResult = mResult;
            this.runnable = success;
            this.errRunnable = error;
        }

        public void execute() {
            // Passes doInBackground and onPostExecute to Observable.fromCallable; onPostExecute
            // receives the Boolean that doInBackground returns.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        /**
         * Success depends only on openPrinter: the results of printBitmapObject and closePrinter
         * are ignored. Open and close share mResultX, and the bitmap uses the separate mResult.
         * The printer is closed only if opening succeeded.
         */
        protected Boolean doInBackground() {
            Debug.d(TAG, "doInBackground is called");
            byte[] mResultX = new byte[1];
            boolean print = openPrinter(mResultX);

            if (print) {
                Debug.d(TAG, "openPrinter successfull");
                printBitmapObject(bitmap, mResult);
                closePrinter(mResultX);
            }
            return print;
        }

        protected Unit onPostExecute(Boolean result) {
            if (result) {
                runnable.run();
            } else {
                errRunnable.run();
            }
            // Null stands for Kotlin Unit, the return type the callback must have.
            return null;
        }
    }

}
