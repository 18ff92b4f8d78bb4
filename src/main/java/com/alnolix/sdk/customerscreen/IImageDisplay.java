package com.alnolix.sdk.customerscreen;

import android.graphics.Bitmap;

import com.alnolix.sdk.IIngenicoApi;
import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.customerscreen.data.ImageDisplayResult;

/**
 * Customer screen image API. Operations are expected to run inside a session opened with
 * openSession and ended with closeSession.
 */
public interface IImageDisplay extends IIngenicoApi {
    /**
     * Open an image display session.
     *
     * @return The operation result
     * @throws IngenicoException
     */
    public ImageDisplayResult openSession() throws IngenicoException;

    /**
     * Close the image display session.
     *
     * @return the result of the operation
     * @throws IngenicoException
     */
    public ImageDisplayResult closeSession() throws IngenicoException;

    /**
     * Clear the screen
     *
     * @return the result of the operation
     * @throws IngenicoException
     */
    public ImageDisplayResult clear() throws IngenicoException;


    /**
     * Display the image on the screen
     *
     * @return the result of the operation
     * @throws IngenicoException
     */
    public ImageDisplayResult postImage(Bitmap image) throws IngenicoException;
}
