package com.alnolix.sdk.barcodereader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;
import com.alnolix.sdk.barcodereader.data.BarcodeReaderInputData;
import com.alnolix.sdk.barcodereader.data.BarcodeReaderResult;
import com.alnolix.sdk.barcodereader.data.PreviewSize;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This API is used to read barcodes using mobile camera or external device. <br>
 * <br>
 * In order to proceed to barcode reading, one must follow these steps :
 *
 * <ol>
 * <li>Call {@link BarcodeReader#getInstance(Context)}</li>
 * <li>Register barcode reader listener by using
 * {@link #registerBarcodeReaderListener(IBarcodeReaderResultListener)}</li>
 * <li>Configure barcode reading by get supported symbols
 * {@link BarcodeReader#getSupportedSymbols()} for which application must be
 * scanning and achievable preview sizes
 * {@link BarcodeReader#getPreviewSizes(int)} for local reading.</li>
 * <li>Start reading by calling :
 * {@link BarcodeReader#start(BarcodeReaderInputData)} or when using local
 * reading
 * {@link BarcodeReader#start(BarcodeReaderInputData, Surface)}</li>
 * <li>When reading is finished, call {@link BarcodeReader#stop()}</li>
 * </ol>
 *
 * Note: If you only want to receive barcode string without any UI handling on
 * remote service side. Create basic input data and use method
 * {@link BarcodeReader#start(BarcodeReaderInputData)}.
 */
public final class BarcodeReader extends ServiceConnector implements IBarcodeReader {

    /**
     * APPLICATION TAG.
     */
    private static final String TAG = "BarcodeReader";

    /**
     * Binder for barcode reader remote service.
     */
    private BarcodeReaderInterface binder;

    /**
     * Singleton instance.
     */
    private static IBarcodeReader instance;

    /**
     * List of listeners.
     */
    private List<IBarcodeReaderResultListener> barcodeReaderResultListeners;

    /**
     * Private constructor.
     *
     * @param context from which API is called
     */
    private BarcodeReader(Context context) {
        super(context);
        // Listeners live on the client side; one internal stub fans remote callbacks out to all of
        // them.
        this.barcodeReaderResultListeners =
                new CopyOnWriteArrayList<IBarcodeReaderResultListener>();
    }

    /**
     * Get singleton instance of {@link BarcodeReader}.
     *
     * @param context from which API is called
     * @return IBarcodeReader instance
     * @see IBarcodeReader
     */
    public static IBarcodeReader getInstance(Context context) {
        if (instance == null) {
            instance = new BarcodeReader(context);
        }
        return instance;
    }

    @Override
    public List<PreviewSize> getPreviewSizes(int format) throws IngenicoException {
        ensureServiceIsReady();
        try {
            // Unlike ApiManagement, binder is not null-checked here, so a call before the service
            // is bound depends on ensureServiceIsReady.
            return (List<PreviewSize>) binder.getPreviewSizes(format).getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public List<Integer> getSymbols() {
        // Fixed local list, independent of the service; getSupportedSymbols asks the remote side
        // instead.
        return Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16,
                19, 20, 21, 22, 23, 24);
    }

    @Override
    public List<Integer> getSupportedSymbols() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return (List<Integer>) binder.getSupportedSymbols().getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void start(BarcodeReaderInputData data) throws IngenicoException {
        ensureServiceIsReady();
        try {
            // Passing a null surface makes the proxy write a 0 marker, which the service reads
            // back as no surface.
            binder.start(data, null).getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void start(BarcodeReaderInputData data, Surface surface) throws IngenicoException {
        ensureServiceIsReady();
        try {
            binder.start(data, surface).getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void stop() throws IngenicoException {
        ensureServiceIsReady();
        try {
            binder.stop().getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public void registerBarcodeReaderListener(IBarcodeReaderResultListener listener) {
        // Duplicates are ignored, so each listener receives each event once.
        if (!barcodeReaderResultListeners.contains(listener)) {
            this.barcodeReaderResultListeners.add(listener);
        }
    }

    @Override
    public void unregisterBarcodeReaderListener(IBarcodeReaderResultListener listener) {
        barcodeReaderResultListeners.remove(listener);
    }

    /**
     * Internal ingenico barcodereader listener.
     */
    private BarcodeReaderListener barcodeReaderResultListener = new BarcodeReaderListener.Stub() {
        @Override
        public void onPreviewReceived(Bitmap bitmap) {
            for (IBarcodeReaderResultListener listener : barcodeReaderResultListeners) {
                // Only listeners that also implement IBarcodeReaderListener receive preview
                // bitmaps; detection and error events go to every listener.
                if (listener instanceof IBarcodeReaderListener) {
                    ((IBarcodeReaderListener) listener).onPreviewReceived(bitmap);
                }
            }
        }

        @Override
        public void onBarcodeDetected(BarcodeReaderResult result) {
            for (IBarcodeReaderResultListener listener : barcodeReaderResultListeners) {
                listener.onBarcodeDetected(result);
            }
        }

        @Override
        public void onError(int errorCode) {
            for (IBarcodeReaderResultListener listener : barcodeReaderResultListeners) {
                listener.onError(errorCode);
            }
        }
    };

    /**
     * Binds the remote interface and registers the internal listener on it.
     */
    @Override
    protected void onServiceReady(IBinder serviceBinder) {
        binder = BarcodeReaderInterface.Stub
                .asInterface(serviceBinder);
        try {
            // A failed registration is only logged; the binder stays set, but no callbacks will
            // arrive.
            binder.registerBarcodeReaderListener(barcodeReaderResultListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error registering listener for onBarcodeDetected", e);
        }
    }

    @Override
    protected void onServiceUnbinded() {
        try {
            // Unregistering goes through the binder first, so the field is cleared only
            // afterwards.
            binder.unregisterBarcodeReaderListener(barcodeReaderResultListener);
        } catch (RemoteException e) {
            Log.e(TAG, "Error unregistering listener for onBarcodeDetected", e);
        }
        this.binder = null;
    }

    @Override
    protected String getServiceName() {
        return "BarcodeReaderService";
    }

}
