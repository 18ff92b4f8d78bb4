package com.alnolix.sdk.barcodereader;

import android.graphics.Bitmap;

/**
 * Interface definition for a callback to be invoked when a result exists after decoding an image.
 * <p>
 * Note: This interface is deprecated. Use {@link IBarcodeReaderResultListener} instead.
 * </p>
 */
@Deprecated
public interface IBarcodeReaderListener extends IBarcodeReaderResultListener {

    /**
     * <p>
     * Called when a raw image is returned.
     * Raw image is the image that is captured by Barcode service.
     * </p>
     *
     * @param bitmap {@link Bitmap}
     */
    void onPreviewReceived(Bitmap bitmap);
}
