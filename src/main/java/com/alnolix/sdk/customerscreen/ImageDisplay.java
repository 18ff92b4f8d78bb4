/*
 * Client for the remote image display service. A single process-wide instance connects through
 * ServiceConnector to the service named by getServiceName, and each public call forwards to the
 * binder proxy. onServiceReady stores the proxy and onServiceUnbinded clears it, and every call
 * runs ensureServiceIsReady before it touches binder. The calls are synchronized on the instance,
 * so this object sends only one request at a time, and a RemoteException is wrapped in the SDK's
 * own exception type.
 */
package com.alnolix.sdk.customerscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.ServiceConnector;
import com.alnolix.sdk.customerscreen.data.ImageDisplayResult;

public final class ImageDisplay extends ServiceConnector implements IImageDisplay {
    private static ImageDisplay instance;
    private ImageDisplayInterface binder;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static ImageDisplay getInstance(Context context) {
        if (instance == null) {
            instance = new ImageDisplay(context);
        }
        return instance;
    }

    private ImageDisplay(Context context) {
        super(context);
    }

    @Override
    protected void onServiceReady(IBinder service) {
        binder = ImageDisplayInterface.Stub.asInterface(service);
    }

    @Override
    protected void onServiceUnbinded() {
        binder = null;
    }

    @Override
    public synchronized ImageDisplayResult openSession() throws IngenicoException {
        ensureServiceIsReady();
        try {
            // getContentOrException unwraps the service's ServiceResult, and the cast requires the
            // service to put an ImageDisplayResult in it.
            return (ImageDisplayResult) binder.openSession().getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public synchronized ImageDisplayResult closeSession() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return (ImageDisplayResult) binder.closeSession().getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public synchronized ImageDisplayResult clear() throws IngenicoException {
        ensureServiceIsReady();
        try {
            return (ImageDisplayResult) binder.clear().getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }

    @Override
    public synchronized ImageDisplayResult postImage(Bitmap image) throws IngenicoException {
        ensureServiceIsReady();
        try {
            return (ImageDisplayResult) binder.postImage(image).getContentOrException();
        } catch (RemoteException e) {
            throw new IngenicoException(e);
        }
    }


    @Override
    protected String getServiceName() {
        return "ImageDisplayService";
    }
}
