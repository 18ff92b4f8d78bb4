/*
 * Client-side printer access over a bound service: a single lazily created instance sends images,
 * configuration and state queries through PrinterInterface, and relays the service's printer
 * events to application listeners. Images larger than CHUNK_SIZE are split and sent as partial
 * requests. An internal binder callback is registered with the service when it becomes ready and
 * unregistered when it unbinds. The printerOngoing flag is set when a print is accepted, cleared
 * by an event whose printing state is false, and, if still set at unbind, triggers a synthetic
 * internal-error event to listeners.
 */
package com.alnolix.sdk.device.printer;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;
import com.alnolix.sdk.device.printer.data.PrinterConfigResult;
import com.alnolix.sdk.device.printer.data.PrinterRequest;
import com.alnolix.sdk.device.printer.data.PrinterResult;
import com.alnolix.sdk.device.printer.data.PrinterStateResult;
import com.alnolix.sdk.device.printer.data.PrinterStatus;
import com.alnolix.sdk.internal.ServiceResult;
import com.alnolix.sdk.utils.ChunkSpliter;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Api to manage device printer.
 */
public final class Printer extends ServiceConnector implements IPrinter {

    private static final String TAG = "Printer";
    /**
     * 180 KiB, that is 184320 bytes; a 200000-byte image exceeds it and goes through
     * printAsChunks.
     */
    private static final int CHUNK_SIZE = 180 * 1024;
    private static IPrinter instance = null;

    /**
     * Copy-on-write so the callback can iterate while the app registers or unregisters listeners
     * from other threads, without ConcurrentModificationException.
     */
    private final List<IPrinterEventListener> printerListenerList = new CopyOnWriteArrayList<>();
    private final AtomicBoolean printerOngoing = new AtomicBoolean(false);
    /**
     * Binder callback from the service; it fans each event out to the app listeners before
     * clearing printerOngoing.
     */
    private final PrinterEventListener printerListener = new PrinterEventListener.Stub() {
        @Override
        public void onPrinterEvent(PrinterResult printerResult) {
            Log.d(TAG, "onPrinterEvent: " + printerResult);
            // Call all listeners' callback
            for (IPrinterEventListener l : printerListenerList) {
                l.onPrinterEvent(printerResult);
            }

            // Boolean.FALSE.equals keeps a null printing state from clearing the flag or throwing.
            if (Boolean.FALSE.equals(printerResult.getPrintingState())) {
                printerOngoing.set(false);
            }
        }
    };

    private PrinterInterface binder;

    private Printer(Context context) {
        super(context);
    }

    /**
     * Retrieve the instance of the printer api.
     *
     * @param context Android context
     * @return Printer api interface
     */
    public static IPrinter getInstance(Context context) {
        if (instance == null) {
            instance = new Printer(context);
        }
        return instance;
    }

    @Override
    public PrinterRequest print(byte[] byteImage, Integer paperWidth, Integer paperHeight)
            throws IngenicoException {
        ensureServiceIsReady();

        Log.d(TAG, "Print with image size: " + byteImage.length);

        try {
            // An image of exactly CHUNK_SIZE still goes in one request; only strictly larger
            // images are split.
            if (byteImage.length > CHUNK_SIZE) {
                return printAsChunks(byteImage, paperWidth, paperHeight);
            } else {
                PrinterRequest result = binder.print(byteImage, paperWidth, paperHeight).getContentOrException();
                if (result.isAccepted()) {
                    printerOngoing.set(true);
                }
                return result;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Error printing image", e);
            throw new IngenicoException(e);
        }
    }

    private PrinterRequest printAsChunks(byte[] payload, Integer paperWidth, Integer paperHeight) throws RemoteException {
        ChunkSpliter chunkSpliter = new ChunkSpliter(payload, CHUNK_SIZE);
        // Each chunk goes through printPartial with its index and the total count; a failed chunk
        // yields null rather than throwing, and the acceptance test in the second lambda treats
        // null as not accepted.
        PrinterRequest result = chunkSpliter.executeOnChunks((b, count, total) -> {
                    Log.d(TAG, "Chunk " + count + " / " + total);
                    try {
                        ServiceResult serviceResult = binder.printPartial(b, paperWidth, paperHeight, count, total);
                        return serviceResult != null ? serviceResult.getContentOrException() : null;
                    } catch (RemoteException | IngenicoException e) {
                        Log.e(TAG, "Error printing image", e);
                        return null;
                    }
                },
                c -> c != null && c.isAccepted());

        // A null overall result becomes a RemoteException, which print wraps in IngenicoException.
        if (result == null) {
            throw new RemoteException("Error printing large image. Is the service too old?");
        }

        if (result.isAccepted()) {
            printerOngoing.set(true);
        }
        return result;
    }

    @Override
    public PrinterConfigResult getConfig() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return binder.getConfig().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "Error retrieving printer config", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public PrinterStateResult getState() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return binder.getState().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "Error retrieving printer state", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public void registerPrinterEventListener(IPrinterEventListener listener) {
        // Registering the same listener twice keeps a single entry, so it is notified once per
        // event.
        if (!printerListenerList.contains(listener)) {
            printerListenerList.add(listener);
        }
    }

    @Override
    public void unregisterPrinterEventListener(IPrinterEventListener listener) {
        printerListenerList.remove(listener);
    }

    @Override
    protected void onServiceReady(IBinder service) {
        binder = PrinterInterface.Stub.asInterface(service);

        // Register for response
        try {
            // A failed registration is only logged; print calls still proceed, but this object has
            // no callback registered with the service.
            binder.registerPrinterEventListener(printerListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error registering listener for onPrinterEvent", e);
        }
    }

    @Override
    protected void onServiceUnbinded() {
        try {
            binder.unregisterPrinterEventListener(printerListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error unregistering listener for onPrinterEvent", e);
        }

        // Send error to the user if something went wrong
        if (printerOngoing.get()) {
            PrinterResult result =
                    PrinterResult.builder().setStatus(PrinterStatus.PRINTER_STATUS_INTERNAL_ERROR).setPrintingState(false).build();
            for (IPrinterEventListener l : printerListenerList) {
                l.onPrinterEvent(result);
            }
            printerOngoing.set(false);
        }
        // Cleared last because the unregister call above still needs it.
        binder = null;
    }

    @Override
    protected String getServiceName() {
        return "PrinterService";
    }
}
