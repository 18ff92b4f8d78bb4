/*
 * Drives one configured printer: a background worker checks a task list every two seconds and runs
 * the newest task. mConnect, sendDocument and disconnect each pick a transport from
 * device.connection, device.getModel() and device.isType. That transport may be raw command bytes
 * over Wi-Fi, Bluetooth or USB, or bitmaps handed to terminal SDKs. Progress is reported through
 * the PrintingListener callbacks. The worker's isRunning flag gates tasks: the worker sets it when
 * a task starts and onDisconnected clears it, and onEndPrintingTask removes the finished task.
 * Repeated connection failures are counted and, past a limit, the pending list goes to a backup
 * printer through OnBackUpConnectErrorListener.
 */
package com.evvador.printing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.RemoteException;

import com.WintecPrintManager;
import com.norvazo.sdk.labelprint.LabelPrinter;
import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.KitchenHistory;
import com.evvador.datas.MyPrinter;
import com.evvador.imin.IminManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.DocumentManager;
import com.evvador.printing.model.Prepare;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.MyUSBManager;
import com.velrelin.PayBridgeManager;
import com.branono.devicerecognizer.POSDevices;
import com.google.gson.annotations.Expose;
import com.alnolix.sdk.device.printer.data.PrinterStatus;
import com.gallavio.GallaVioManager;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.fenmeza.FenmeZa;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.starioextension.StarIoExtManager;
import com.alrotro.AlrotroManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.WebSocket;

public class DevicePrinter implements Cloneable, PrintingListener {

    /**
     * Worker started by the constructor; stopThread sets this field to null, which is the loop's
     * exit condition, and onDisconnected clears its isRunning flag.
     */
    protected PrintingThread printThread;
    /**
     * Pending tasks with the newest at index 0; created lazily by getPrintingTasks and shared by
     * the worker, the callbacks and the backup listener.
     */
    private List<PrintingTask> printingTasks;

    public static final String TAG = "DevicePrinter";

    public static final double COEFF = 2.0d;

    /**
     * True keeps the link open between tasks: mConnect with a runnable then skips reconnecting,
     * and an unforced disconnect only releases the worker.
     */
    public boolean stayConnect;

    /**
     * Wi-Fi/Ethernet transport; mConnect passes this printer to it as the listener for the
     * connection outcome.
     */
    public MobilePrinter wfPrinter;
    public BluetoothPrintDriver btPrintDriver;

    /**
     * Printer configuration that drives every branch below; with signature, one of the two fields
     * marked for Gson serialization when only exposed fields are written.
     */
    @Expose
    public MyPrinter device;

    /**
     * Created only for Pax connections, so the Pax branches in mConnect and sendDocument rely on
     * device.connection not changing after construction.
     */
    private FenmeZa fenmeZa;

    /**
     * Connection mode string followed by the address, e.g. mode Bluetooth and address A give
     * BluetoothA; used as the printer id in kitchen history rows.
     */
    @Expose
    public String signature;

    /**
     * Set by connectUSB; sendDocument writes to endpoint 0 of intf and only takes the USB path
     * once usbStream is non-null.
     */
    private UsbDeviceConnection usbStream;
    private UsbInterface intf;
    public LabelPrinter labelPrinter;

    public WintecPrintManager wintecPrintManager;
    public WebSocket conn;

    protected Context context;

    /**
     * Both the Bluetooth and Wi-Fi drivers are built whatever the mode; the worker is started
     * last, after stayConnect and signature are set.
     */
    public DevicePrinter(Context context, MyPrinter device, OnBackUpConnectErrorListener onBackUpConnectErrorListener) {
        this.device = device;
        this.context = context;
        this.onBackUpConnectErrorListener = onBackUpConnectErrorListener;

        btPrintDriver = new BluetoothPrintDriver(context);
        wfPrinter = new MobilePrinter(context);

        if (device.connection.equals(ConnectionMode.Pax.toString())) {
            Debug.d(TAG, "ConnectionMode.Pax");

            fenmeZa = new FenmeZa(context);
        }

        stayConnect = true;

        // Only a printer that is neither Ingenico nor Star mPOP and uses WiFi_Ethernet drops its
        // link after each task; every other combination stays connected.
        if (!device.isType(DeviceType.Ingenico)) {
            if (!device.isStarMpopCommand()) {
                if (device.connection.equals(ConnectionMode.WiFi_Ethernet.toString())) {
                    stayConnect = false;
                }
            }
        }

        signature = device.connection + device.address;

        // Called for its side effect, so the list exists before the worker starts reading it.
        getPrintingTasks();
        executeThread();
    }

    /**
     * Callers that change the list hold this printer's lock, as pushTask, the worker and
     * onEndPrintingTask do.
     */
    public List<PrintingTask> getPrintingTasks() {
        if (printingTasks == null) {
            printingTasks = new ArrayList<>();
        }
        return printingTasks;
    }

    public FenmeZa getFenmeZa() {
        return fenmeZa;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isStayConnect() {
        return stayConnect;
    }

    public synchronized void pushTask(PrintingTask printingTask) {
        // New tasks are inserted at the front, so the worker always takes the most recently pushed
        // task first (LIFO). The list is an ArrayList, so inserts, removals and the worker's read
        // of index 0 are synchronized on this printer.
        getPrintingTasks().add(0, printingTask);
        Debug.d(TAG, device.toString() + " / pushTask is called / size = " + getPrintingTasks().size());
     }

    public void init() {
    }

    /**
     * Starts the polling worker: each round it runs the task at index 0 if the list is non-empty
     * and no task is running, then sleeps two seconds.
     */
    private synchronized void executeThread() {
        printThread = new PrintingThread(()  -> {
            PrintingThread current;
            // The field is re-read each round, so after stopThread nulls it the loop ends at its
            // next check; the interrupt only cuts the current sleep short.
            while ((current = printThread) != null) {
                if (!getPrintingTasks().isEmpty()) {
                    // isRunning stays true from the start of a task until onDisconnected clears
                    // it, so a task that has returned but not disconnected still blocks the next
                    // one.
                    if (current.isRunning) {
                        Debug.d(TAG, device.toString() + " / you have to wait !");
                    } else {
                        Debug.d(TAG, device.toString() + " / executeThread");
                        current.isRunning = true;
                        try {
                            PrintingTask task;
                            synchronized (DevicePrinter.this) {
                                // The task is only read here; it stays in the list until
                                // onEndPrintingTask removes it, so a task that disconnects without
                                // ending is picked again on a later round unless a newer one was
                                // pushed.
                                task = getPrintingTasks().get(0);
                            }
                            // The task runs on this worker thread; an exception is logged and the
                            // loop carries on polling.
                            task.run();
                        } catch (Exception e) {
                            Debug.e(TAG, "Exception " + e.getMessage());
                        }
                    }
                }
                try {
                    // Polling interval: a pushed task waits up to two seconds before the worker
                    // sees it.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Debug.e(TAG, "InterruptedException");
                }
            }
        });
        printThread.start();
    }

    /**
     * Interrupts the sleep and nulls the field; the worker exits when its loop condition next
     * reads null.
     */
    public void stopThread() {
        Debug.d(TAG, device.toString() + " / stopThread ");
        if (printThread != null) {
            printThread.interrupt();
            printThread = null;
        }
    }

    /**
     * Thread subclass that only carries the isRunning flag gating the worker loop.
     */
    private static class PrintingThread extends Thread {
        public boolean isRunning = false;

        public PrintingThread(Runnable runnable) {
            super(runnable);
        }
    }

    /**
     * Return codes of sendDocument; RESULT_NOT_HANDLE means the outcome arrives later through SDK
     * callbacks that call onEndPrintingTask and onDisconnected or onConnectFailed themselves.
     */
    public static final int RESULT_NOT_HANDLE = -1;
    public static final int RESULT_OK = 1;
    public static final int RESULT_NOT_OK = 0;


    @Override
    public void onConnecting(PrintingTask printingTask) {
        Debug.d(TAG, device.toString() + " / onConnecting is called");
    }

    @Override
    public void onConnected(PrintingTask printingTask) {
        Debug.d(TAG, device.toString() + " / onConnected is called");
    }


    @Override
    public void onEndPrintingTask(PrintingTask printingTask) {
        Debug.d(TAG, device.toString() + " / onEndPrintingTask is called");
        // A success ends the failure streak, so the next failure writes a fresh
        // unavailable-printer audit entry and the backup count starts from zero.
        unavailablePrinter = false;
        failedAttempts = 0;
        try {
            if (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.ENABLE_KITCHEN_HISTORY, false)) {
                // Only tasks whose what is 16 or 1 are recorded; their object is cast to Prepare,
                // and a cast or database error is only logged, so the task is still removed below.
                if (printingTask.getWhat() == 16 || printingTask.getWhat() == 1) {
                    MyApplication.getInstance().getDatabase().kitchenTracingHelper.insert(
                            new KitchenHistory(0L, signature, device.name, (Prepare) printingTask.getObject(), Tools.now())
                    );
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception = " + e.getMessage());
        }
        if (printingTask != null) {
            synchronized (this) {
                // Removed under the same lock the worker uses to read index 0.
                getPrintingTasks().remove(printingTask);
            }
        }
    }

    /**
     * Set on the first failure after a success so the audit entry is written once per outage;
     * cleared by onEndPrintingTask.
     */
    public boolean unavailablePrinter = false;
    /**
     * Failures since the last success or the last backup hand-off.
     */
    public int failedAttempts = 0;

    /**
     * A null task counts nothing. Each failure raises failedAttempts, and the first since a
     * success writes an NF525 audit entry with the address and message. On the third failure
     * (counts 1, 2, 3) the counter resets to 0. If a backup id is configured, a second audit entry
     * is written and the pending list is passed to the backup listener. A fourth failure starts
     * again at 1.
     */
    @Override
    public void onConnectFailed(PrintingTask printingTask, String msg) {
        Debug.d(TAG, device.toString() + " / onConnectFailed is called / failedAttempts = " + failedAttempts);
        if (printingTask != null) {
            failedAttempts++;
            if (!unavailablePrinter) {
                Debug.d(TAG, device.toString() + " / unavailablePrinter");
                unavailablePrinter = true;
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("data_1", device.address);
                    map.put("data_2", msg);
                    MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_UNVAILABLE_PRINTER, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_UNVAILABLE_PRINTER, map).toString());
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }
            if (failedAttempts > 2) {
                failedAttempts = 0;
                if (device.idBackup > 0) {
                    try {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("data_1", device.address);
                        map.put("data_2", context.getString(R.string.backup_printer));
                        MyApplication.getInstance().getTracing().addNF525Operation(context, NF525_Events.AUDIT_UNVAILABLE_PRINTER, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_UNVAILABLE_PRINTER, map).toString());
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception " + e.getMessage());
                    }
                    if (onBackUpConnectErrorListener != null) {
                        // The live list is passed, the same one the worker reads, so any change
                        // the listener makes is seen here.
                        onBackUpConnectErrorListener.onObjectReady(device.idBackup, getPrintingTasks());
                    }
                }
            }
        }
    }

    /**
     * Releases the worker for the next task; both the thread and the task must be non-null,
     * otherwise it only logs.
     */
    @Override
    public void onDisconnected(PrintingTask printingTask) {
        Debug.d(TAG, device.toString() + " / onDisconnected is called");
        if (printThread == null) {
            Debug.d(TAG, "printThread == null");
        }
        if (printingTask == null) {
            Debug.d(TAG, "printingTask == null");
        }
        if (printThread != null && printingTask != null) {
            printThread.isRunning = false;
        }
    }

    /**
     * Shallow copy from Object.clone: the clone shares the task list, worker thread, drivers and
     * device with this printer.
     */
    @Override
    public DevicePrinter clone() throws CloneNotSupportedException {
        return (DevicePrinter) super.clone();
    }

    /**
     * Receives the backup printer id and the pending tasks when onConnectFailed hands off after
     * three failures.
     */
    public interface OnBackUpConnectErrorListener {
        void onObjectReady(long idBackup, List<PrintingTask> printingTasks);
    }

    public OnBackUpConnectErrorListener onBackUpConnectErrorListener;


    protected DevicePrinter object;

    /**
     * Closes the transport for the configured model or mode, unless the printer stays connected
     * and isForced is false.
     */
    public void disconnect(PrintingTask printingTask, boolean isForced) {
        Debug.d(TAG, "disconnect() is called");
        if (printingTask == null) {
            Debug.d(TAG, "disconnect() printingTask == null");
        }
        // Unforced disconnect on a stay-connected printer keeps the link and only releases the
        // worker.
        if (!isForced && isStayConnect()) {
            if (printingTask != null) {
                Debug.d(TAG, "onDisconnected() printingTask != null");
                onDisconnected(printingTask);
            }
        } else {
            Debug.d(TAG, toString());
            if (device.getModel().equals(DeviceModel.Citizen_Label.toString())) {
                if (labelPrinter != null) {
                    labelPrinter.disconnect();
                    if (printingTask != null) {
                        onDisconnected(printingTask);
                    }
                }
            } else if (device.getModel().equals(DeviceModel.Star_MPOP.toString())) {
                // Resets the application-wide Star manager; onDisconnected is called even with a
                // null task, which it tolerates.
                MyApplication.getInstance().resetStarManager();
                onDisconnected(printingTask);
            } else if (device.connection.equals(ConnectionMode.WiFi_Ethernet.toString())) {
                // Star-command printers over Wi-Fi are closed after a one-second pause on a
                // separate thread, so the caller returns without waiting.
                if (device.isStarCommand()) {
                    new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        wfPrinter.disconnect();
                    }).start();
                } else {
                    wfPrinter.disconnect();
                }
            } else if (device.isBluetoothDevice()) {
                // The driver buffer is cleared before the link is closed.
                btPrintDriver.ClearData();
                btPrintDriver.close();
                if (printingTask != null) {
                    onDisconnected(printingTask);
                }
            } else if (device.connection.equals(ConnectionMode.Wintec_Printer.toString())) {
                if (wintecPrintManager != null) {
                    wintecPrintManager.disconnect();
                }
            }
        }
    }

    /**
     * The first matching branch wins, in this order: Ingenico type, Ingenico_Axium, Alrotro,
     * CiontekCS20, Pax, Star mPOP, Bluetooth, PayBridge, Wi-Fi, Wintec, SUNMI, Imin, then USB.
     * Bitmap terminals get getBitmapDocument at a pixel width, and the others get the command
     * bytes from getICommandBuilder. Any branch that does not return earlier ends with RESULT_OK.
     */
    public int sendDocument(PrintingTask printingTask, DocumentManager documentManager) {
        Debug.d(TAG, "sendBytes is called");
        if (device.isType(DeviceType.Ingenico)) {
            Debug.d(TAG, "DevicePrinter.DeviceType.Ingenico");
            if (device.isType(DeviceType.Ticket)) {
                Debug.d(TAG, "DevicePrinter.DeviceType.Ticket");
                Debug.d(TAG, "htmlStringbuilder = " + documentManager.getHtmlStringbuilder().toString());

                // Ingenico tickets go out as a 400-pixel-wide bitmap; the success callback ends
                // and releases the task, and the failure callback counts a connection failure.
                MyApplication.getInstance().getIngenicoManager()
                        .bitmap(
                                documentManager.getBitmapDocument(400),
                                () -> {
                                    onEndPrintingTask(printingTask);
                                    onDisconnected(printingTask);
                                },
                                () -> onConnectFailed(printingTask, "onPrintingTask"));
                return RESULT_NOT_HANDLE;
            }
        } else if (device.connection.equals(ConnectionMode.Ingenico_Axium.toString())) {
            Debug.d(TAG, "Ingenico_Axium");
            Debug.d(TAG, "DevicePrinter.DeviceType.Ticket");

            // The callback can fire while printing is still under way; only an OK status with
            // getPrintingState false ends the task, and any other status counts as a failed
            // connection.
            GallaVioManager.Companion.getInstance().print(context, documentManager.getBitmapDocument(GallaVioManager.Companion.getWidth()), result -> {
                if (result.getStatus() == PrinterStatus.PRINTER_STATUS_OK) {
                    if (!result.getPrintingState()) {
                        onEndPrintingTask(printingTask);
                        onDisconnected(printingTask);
                    }
                } else {
                    onConnectFailed(printingTask, "Failure");
                }
            });
            return RESULT_NOT_HANDLE;
        } else if (device.connection.equals(ConnectionMode.Alrotro_Printer.toString())) {
            Debug.d(TAG, "Alrotro_Printer");
            // Handed to the Alrotro manager with no result check, so this branch always reports
            // RESULT_OK.
            AlrotroManager.getInstance().print(context, documentManager);
            return RESULT_OK;
        } else if (device.connection.equals(ConnectionMode.CiontekCS20.toString())) {
            Debug.d(TAG, "CiontekCS20");
            int ret = documentManager.getPosApiHelper().PrintStart();
            Debug.d(TAG, "PrintStart = " + ret);
            // PrintStart returning 0 means success; any other value is RESULT_NOT_OK.
            if (ret == 0) {
                return RESULT_OK;
            }
            return RESULT_NOT_OK;
        } else if (device.connection.equals(ConnectionMode.Pax.toString())) {
            Debug.d(TAG, "DevicePrinter.ConnectionMode.Pax.toString()");

            // Bitmap width in pixels: 400 by default, 600 on the Pax E700 and E800.
            int width = 400;
            if (POSDevices.INSTANCE.isPaxE700() || POSDevices.INSTANCE.isPaxE800()) {
                width = 600;
            }
            boolean ret = getFenmeZa().startPrint(documentManager.getBitmapDocument(width));
            if (ret) {
                return RESULT_OK;
            }
            return RESULT_NOT_OK;
        } else if (device.isStarMpopCommand()) {
            byte[] bytes = documentManager.getICommandBuilder().getCommands();
            StarIoExtManager starManager = MyApplication.getInstance().getStarManager();
            if (starManager != null) {
                // Writes to the port of the application-wide Star manager; with no manager this
                // branch falls through to RESULT_OK.
                StarIOPort port = starManager.getPort();
                try {
                    port.writePort(bytes, 0, bytes.length);
                    return RESULT_OK;
                } catch (Exception e) {
                    e.printStackTrace();
                    return RESULT_NOT_OK;
                }
            }
        } else if (device.isBluetoothDevice()) {
            byte[] bytes = documentManager.getICommandBuilder().getCommands();
            // On a failed write the buffer is cleared and the printer reopened at the same address
            // so the next attempt has a link, while this attempt reports RESULT_NOT_OK.
            if (!btPrintDriver.excute(bytes, bytes.length)) {
                btPrintDriver.ClearData();
                btPrintDriver.OpenPrinter(device.address);
                return RESULT_NOT_OK;
            } else {
                btPrintDriver.ClearData();
            }
        } else if (device.connection.equals(ConnectionMode.PayBridge.toString())) {
            byte[] bytes = documentManager.getICommandBuilder().getCommands();
            Debug.d(TAG, "PayBridge");
            // mConnect returns early for PayBridge, so both connection callbacks are fired here
            // before printing.
            onConnecting(printingTask);
            onConnected(printingTask);

            PayBridgeManager payBridgeManager = new PayBridgeManager(context);

            // bridgePrint runs through Observable.fromCallable; the result callback ends and
            // releases the task and the error callback counts a failure, while this method goes on
            // to return RESULT_OK.
            Observable.Companion.fromCallable(
                    () -> payBridgeManager.bridgePrint(bytes),
                    result -> {
                        Debug.d(TAG, "result");
                        if (result != null) {
                            Debug.d(TAG, result.toString());
                        }
                        onEndPrintingTask(printingTask);
                        onDisconnected(printingTask);
                        return null;
                    },
                    exception -> {
                        Debug.d(TAG, "onConnectFailed");
                        onConnectFailed(printingTask, "");
                        return null;
                    }
            );
        } else if (device.connection.equals(ConnectionMode.WiFi_Ethernet.toString())) {
            byte[] bytes = documentManager.getICommandBuilder().getCommands();
            // A false return from executeDirectIo is the only Wi-Fi case reported as
            // RESULT_NOT_OK.
            if (!wfPrinter.executeDirectIo(bytes, false)) {
                return RESULT_NOT_OK;
            }
        } else if (device.connection.equals(ConnectionMode.Wintec_Printer.toString())) {
            byte[] bytes = documentManager.getICommandBuilder().getCommands();
            // Nothing is sent unless mConnect has created the Wintec manager.
            if (wintecPrintManager != null) {
                wintecPrintManager.printBytes(bytes);
            }
        } else if (device.connection.equals(ConnectionMode.SUNMI_Printer.toString())) {
            byte[] bytes = documentManager.getICommandBuilder().getCommands();
            try {
                // A RemoteException from the SUNMI service is logged and the method still returns
                // RESULT_OK.
                MyApplication.getInstance().getSunmiServiceInstance().getWoyouService().sendRAWData(bytes, null);
            } catch (RemoteException e) {
                Debug.e(TAG, "RemoteException " + e.getMessage());
            }
        } else if (device.connection.equals(ConnectionMode.Imin_Printer.toString())) {
            byte[] bytes = documentManager.getICommandBuilder().getCommands();
            // A new IminManager is built for every document.
            IminManager iminManager = new IminManager(context);
            iminManager.print(bytes);
        } else if (usbStream != null) {
            if (device.connection.equals(ConnectionMode.USB_Host.toString())) {
                byte[] bytes = documentManager.getICommandBuilder().getCommands();

                Debug.d(TAG, "ConnectionMode.USB_Host");
                Debug.d(TAG, "bytes.length = " + bytes.length);

                int ret;

                // From Android P a single bulkTransfer takes the whole buffer; a timeout of 0
                // waits without limit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ret = usbStream.bulkTransfer(intf.getEndpoint(0), bytes, bytes.length, 0);
                } else {
                    // Older versions: send the data in chunks of 16384 bytes
                    if (bytes.length > 16384) {
                        // For 40000 bytes: send 16384 (remaining 23616, tail moved down), send
                        // 16384 (remaining 7232, moved down), then send the last 7232, after which
                        // remaining is negative and the loop ends. This bulkTransfer overload
                        // always reads from index 0, hence the shift, which rewrites the bytes
                        // array in place.
                        ret = 0;

                        int remaining = bytes.length;
                        while (remaining > 0) {
                            if (remaining >= 16384) {
                                ret = usbStream.bulkTransfer(intf.getEndpoint(0), bytes, 16384, 0);
                            } else {
                                ret = usbStream.bulkTransfer(intf.getEndpoint(0), bytes, remaining, 0);
                            }
                            // A negative return is a failed transfer; stopping here keeps ret
                            // negative so the method reports RESULT_NOT_OK.
                            if (ret < 0) {
                                break;
                            }
                            remaining -= 16384;

                            // Negative remaining means the last partial chunk was just sent;
                            // breaking before arraycopy avoids a negative copy length, which would
                            // throw.
                            if (remaining < 0) {
                                break;
                            }
                            // Shift the unsent data to the start of the buffer
                            System.arraycopy(bytes, 16384, bytes, 0, remaining);
                        }
                    } else {
                        ret = usbStream.bulkTransfer(intf.getEndpoint(0), bytes, bytes.length, 0);
                    }
                }
                // ret holds the result of the last chunk sent; a failed transfer stops sending and
                // is reported as RESULT_NOT_OK.
                Debug.d(TAG, "bulkTransfer = " + ret);
                if (ret < 0) {
                    return RESULT_NOT_OK;
                }
            }
        }
        return RESULT_OK;
    }


    /**
     * Opens the transport for the configured mode, then runs runnable, reporting onConnecting,
     * onConnected or onConnectFailed on the way. Nothing happens when address or connection is
     * null. With a runnable on a stay-connected printer, the existing link is assumed and runnable
     * runs at once. Wintec and Pax report connected without checking the device.
     */
    public void mConnect(boolean firstLaunch, PrintingTask printingTask, Runnable runnable) {
        if (device.address != null && device.connection != null) {
            if (runnable != null && isStayConnect()) {
                runnable.run();
                return;
            }
            if (device.connection.equals(ConnectionMode.PayBridge.toString())) {
                return;
            }
            Debug.d(TAG, "mConnect is called / firstLaunch = " + firstLaunch);
            Debug.d(TAG, device.address + " / " + device.connection);
            // Citizen label printers get a fresh LabelPrinter; only the WiFi_Ethernet path
            // connects, and a connect result of 0 means success.
            if (device.getModel().equals(DeviceModel.Citizen_Label.toString())) {
                labelPrinter = new LabelPrinter();
                if (device.connection.equals(ConnectionMode.Bluetooth.toString())) {
                    Debug.e(TAG, "Citizen_Label connect Bluetooth " + device.address);
                } else if (device.connection.equals(ConnectionMode.WiFi_Ethernet.toString())) {
                    Debug.e(TAG, "Citizen_Label connect WiFi_Ethernet " + device.address);
                    labelPrinter.disconnect();
                    onConnecting(printingTask);
                    if (labelPrinter.connect(0, device.address) == 0) {
                        onConnected(printingTask);
                        if (runnable != null) {
                            runnable.run();
                        }
                        return;
                    } else {
                        Debug.e(TAG, "Connect or Printer Error " + device.address);
                        onConnectFailed(printingTask, context.getString(R.string.error_connexion));
                        return;
                    }
                }
            } else if (firstLaunch && device.isBluetoothDevice()) {
                Debug.d(TAG, "isBluetoothDevice");

                btPrintDriver.ClearData();
                btPrintDriver.close();
                onConnecting(printingTask);
                if (!btPrintDriver.OpenPrinter(device.address)) {
                    btPrintDriver.ClearData();
                    btPrintDriver.close();
                    onConnectFailed(printingTask, context.getString(R.string.error_connexion));
                } else {
                    onConnected(printingTask);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            } else if (device.connection.equals(ConnectionMode.WiFi_Ethernet.toString())) {
                // 9100 is the usual raw TCP printing port; MobilePrinter gets the runnable, the
                // task and this listener so it can report the outcome.
                wfPrinter.connect(device.address, 9100, 6000, runnable, printingTask, this);
            } else if (device.connection.equals(ConnectionMode.Wintec_Printer.toString())) {
                wintecPrintManager = new WintecPrintManager();
                wintecPrintManager.connect();
                onConnecting(printingTask);
                onConnected(printingTask);
                if (runnable != null) {
                    runnable.run();
                }
            } else if (device.connection.equals(ConnectionMode.SUNMI_Printer.toString())) {
                onConnecting(printingTask);
                // onConnected fires only when the SUNMI service is available, but runnable runs
                // either way; the Imin branch below behaves the same.
                if (MyApplication.getInstance().getSunmiServiceInstance().getWoyouService() != null) {
                    onConnected(printingTask);
                }
                if (runnable != null) {
                    runnable.run();
                }
            } else if (device.connection.equals(ConnectionMode.Imin_Printer.toString())) {
                onConnecting(printingTask);
                if (new IminManager(context).getManagerPrint() != null) {
                    onConnected(printingTask);
                }
                if (runnable != null) {
                    runnable.run();
                }
            } else if (device.connection.equals(ConnectionMode.Pax.toString())) {
                Debug.d(TAG, "ConnectionMode.Pax");

                // fenmeZa is non-null here because the constructor creates it for every Pax
                // connection.
                fenmeZa.connect();

                onConnecting(printingTask);
                onConnected(printingTask);
                if (runnable != null) {
                    runnable.run();
                }
            } else {
                // Only USB_Host with the Default_ESCPOS or Star model connects; any other mode or
                // model returns without running runnable or any callback.
                if (device.connection.equals(ConnectionMode.USB_Host.toString())) {
                    if (device.getModel().equals(DeviceModel.Default_ESCPOS.toString()) || device.getModel().equals(DeviceModel.Star.toString())) {

                        Debug.d(TAG, "connection == USB_Host");

                        MyUSBManager myUSBManager = new MyUSBManager(context.getApplicationContext());
                        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

                        UsbDevice usbDevice = myUSBManager.search(device.address);
                        Debug.d(TAG, "usbManager " + device.address);

                        // A device not found at the stored address, or no USB service, counts as a
                        // failed connection.
                        if (usbDevice == null || usbManager == null ) {
                            Debug.e(TAG, "usbDevice == null");
                            onConnectFailed(printingTask, context.getString(R.string.error_connexion));
                            return;
                        } else if (!usbManager.hasPermission(usbDevice)) {
                            MyUSBManager permissionUsbManager = new MyUSBManager(context.getApplicationContext());
                            permissionUsbManager.callable = () -> {
                                connectUSB(usbManager, usbDevice, printingTask, runnable);
                                return null;
                            };

                            // setPackage makes the broadcast explicit, and from API 31 a
                            // PendingIntent must state its mutability; FLAG_MUTABLE lets the
                            // system add the permission result to it.
                            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION").setPackage(context.getPackageName()), Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
                            IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
                            // The receiver is registered before permission is requested so the
                            // reply is not missed; the deferred connectUSB call sits in callable
                            // on that same MyUSBManager.
                            context.registerReceiver(permissionUsbManager.mUsbReceiver, filter);

                            permissionUsbManager.service.requestPermission(usbDevice, usbPermissionIntent);
                            return;
                        } else {
                            connectUSB(usbManager, usbDevice, printingTask, runnable);
                            return;
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Claims interface 0 with force set, which lets Android detach a kernel driver holding it. A
     * null connection or refused claim counts as a failed connection; otherwise the connecting and
     * connected callbacks fire, then callback runs.
     */
    private void connectUSB(UsbManager manager, UsbDevice usbDevice, PrintingTask printingTask, Runnable callback) {
        intf = usbDevice.getInterface(0);
        if (manager.hasPermission(usbDevice)) {
            usbStream = manager.openDevice(usbDevice);
        } else {
            Debug.e(TAG, "Not permit");
        }
        if (usbStream == null || !usbStream.claimInterface(intf, true)) {
            Debug.d(TAG, "claimInterface false");
            onConnectFailed(printingTask, context.getString(R.string.error_connexion));
        } else {
            Debug.d(TAG, "USB Connected : " + device.address);
            onConnecting(printingTask);
            onConnected(printingTask);
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Matched by toString against the stored device.connection string, so renaming a constant
     * would stop existing stored values from matching.
     */
    public enum ConnectionMode {
        WiFi_Ethernet,
        Bluetooth,
        USB_Host,
        NCR_Printer,
        SUNMI_Printer,
        Wintec_Printer,
        Select_Connection,
        Pax,
        CiontekCS20,
        PayBridge,
        KitchenDisplay,
        Ingenico_Axium,
        Imin_Printer,
        Alrotro_Printer
    }

    /**
     * Matched by toString against device.getModel(), with the same renaming constraint as
     * ConnectionMode.
     */
    public enum DeviceModel {
        Default_ESCPOS,
        Star,
        Star_MPOP,
        Citizen_Label,
        PaxCommand,
    }

    public enum DeviceFields {
        name,
        width,
        address,
        mode,
        rubrics,
        rubricsToInforme,
        types,
        model,
        baudrate,
        access,
        activated
    }

    /**
     * Checked through device.isType; a device that is both Ingenico and Ticket takes the Ingenico
     * bitmap path in sendDocument.
     */
    public enum DeviceType {
        Ticket,
        Prepare,
        Ingenico,
        Order,
        Barcode
    }


    public enum AccessMode {
        Local,
        Distant
    }

    public boolean isMultiple = false;

}
