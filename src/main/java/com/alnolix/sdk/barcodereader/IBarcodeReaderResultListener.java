package com.alnolix.sdk.barcodereader;

import com.alnolix.sdk.barcodereader.data.BarcodeReaderResult;

/**
 * Interface definition for a callback to be invoked when a result exists after decoding an image.
 */
public interface IBarcodeReaderResultListener {

    /**
     * <p>Called when an error occurs during barcode processing.</p>
     *
     * @param errorCode ErrorCode returning error in case of any exception during barcode processing.
     */
    void onError(int errorCode);

    /**
     * Called when barcode is detected.
     *
     * @param barcodeReaderResult {@link BarcodeReaderResult}
     */
    void onBarcodeDetected(BarcodeReaderResult barcodeReaderResult);
}
