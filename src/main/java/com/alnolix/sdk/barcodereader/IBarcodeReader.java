package com.alnolix.sdk.barcodereader;

import android.view.Surface;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.barcodereader.data.BarcodeReaderInputData;
import com.alnolix.sdk.barcodereader.data.PreviewSize;

import java.util.List;

/**
 * This interface is used by Bar code service, for bar code detection.
 */
public interface IBarcodeReader {

    /**
     * This method is used to get the supported symbols (Barcode Symbologies) of the Device.
     *
     * @return Integer List of the supported Barcode Symbologies.
     * @throws IngenicoException on failure.
     */
    List<Integer> getSupportedSymbols() throws IngenicoException;
    /**
     * This method is used to get the supported preview camera sizes by device.
     *
     * @param cameraType {@link com.alnolix.sdk.barcodereader.constants.CameraTypes}.
     * @return List of preview camera sizes.
     * @throws IngenicoException on failure.
     */
    List<PreviewSize> getPreviewSizes(int cameraType) throws IngenicoException;

    /**
     * This method is used to start barcode service.
     *
     * @param barcodeReaderInputData {@link BarcodeReaderInputData}.
     * @param surface            {@link Surface}.
     * @throws IngenicoException on failure.
     */
    void start(BarcodeReaderInputData barcodeReaderInputData, Surface surface) throws IngenicoException;

    /**
     * This method is used to stop barcode service.
     *
     * @throws IngenicoException on failure.
     */
    void stop() throws IngenicoException;

    /**
     * This method is used to get the symbols (Barcode Symbologies) of the Device.
     * <p>
     * Note:This method is deprecated, Use {@link IBarcodeReader#getSupportedSymbols()} instead.
     * </p>
     *
     * @return Integer List of Barcode Symbologies.
     */
    @Deprecated
    List<Integer> getSymbols();

    /**
     * This method is used to register barcode reader listener.
     *
     * @param barcodeReaderListener {@link IBarcodeReaderResultListener}.
     */
    void registerBarcodeReaderListener(IBarcodeReaderResultListener barcodeReaderListener);

    /**
     * This method is used to unregister barcode reader listener.
     *
     * @param barcodeReaderListener {@link IBarcodeReaderResultListener}.
     */
    void unregisterBarcodeReaderListener(IBarcodeReaderResultListener barcodeReaderListener);

    /**
     * This method is used to start barcode service.
     * <p>
     * Note:This method is deprecated, Use {@link IBarcodeReader#start(BarcodeReaderInputData, Surface)} instead.
     * </p>
     *
     * @param barcodeReaderInputData {@link BarcodeReaderInputData}.
     */
    @Deprecated
    void start(BarcodeReaderInputData barcodeReaderInputData) throws IngenicoException;
}
