/*
 * Gives an app a channel to the terminal through a bound remote service. It forwards capability
 * checks, options, connect, byte reads and writes, stream access and close to the remote proxy.
 * Each forwarding method first calls prepareForMethod, which revalidates the proxy or binds again.
 * If no proxy is available, the call is skipped and the method returns false, null or zero. A
 * RemoteException is logged and then rethrown. Instances come from getTerminalChannel, which
 * registers the caller's ServiceConnection before the constructor binds.
 */
package com.solralio.commerce.payment;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class TerminalChannel extends ProxyManager<ITerminalChannel> implements AutoCloseable, ITerminalChannel {
    private static final String TAG = "TerminalChannel";
    public static final int SO_CONNECT_TIMEOUT = 1000;
    public static final String OPEN_CHANNEL_CAPABILITY = "OPEN_CHANNEL_CAPABILITY";
    /**
     * Has no initializer, so the proxy stored here through setProxy during the superclass
     * constructor is kept; an initializer would run afterwards and clear it.
     */
    private ITerminalChannel mProxy;

    /**
     * Attaches the connection first because constructing the channel already tries to bind.
     */
    public static TerminalChannel getTerminalChannel(Context context, ServiceConnection serviceConnection, Map options) {
        TransactionServiceConnector.attachServiceConnection(serviceConnection);
        return new TerminalChannel(context, options);
    }

    /**
     * Wraps the descriptor returned by getStream for reading; the output helper below does the
     * same for writing.
     */
    public static InputStream getInputStreamFromParceledDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        return new FileInputStream(parcelFileDescriptor.getFileDescriptor());
    }

    public static OutputStream getOutputStreamFromParceledDescriptor(ParcelFileDescriptor parcelFileDescriptor) {
        return new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
    }

    /**
     * Returns false both when the service is not bound and when the remote side reports the
     * capability as missing, so false alone does not tell these cases apart.
     */
    public boolean isCapable(String capability) throws RemoteException {
        String methodMsg = "isCapable(" + capability + ")";
        boolean isCapable = false;
        if (this.prepareForMethod(methodMsg)) {
            try {
                isCapable = this.getProxy().isCapable(capability);
            } catch (RemoteException e) {
                this.errorOccurred(methodMsg, e);
                throw e;
            }
        }

        return isCapable;
    }

    public Map getOptions() throws RemoteException {
        Map options = null;
        if (this.prepareForMethod("getOptions")) {
            try {
                options = this.getProxy().getOptions();
            } catch (RemoteException e) {
                this.errorOccurred("getOptions", e);
                throw e;
            }
        }

        return options;
    }

    public boolean isConnected() throws RemoteException {
        boolean isConnected = false;
        if (this.prepareForMethod("isConnected")) {
            try {
                isConnected = this.getProxy().isConnected();
            } catch (RemoteException e) {
                this.errorOccurred("isConnected", e);
                throw e;
            }
        }

        return isConnected;
    }

    public void connect(Map options) throws RemoteException {
        if (this.prepareForMethod("connect")) {
            try {
                this.getProxy().connect(options);
            } catch (RemoteException e) {
                this.errorOccurred("connect", e);
                throw e;
            }
        }

    }

    public ParcelFileDescriptor getStream() throws RemoteException {
        ParcelFileDescriptor stream = null;
        if (this.prepareForMethod("getStream")) {
            try {
                stream = this.getProxy().getStream();
            } catch (RemoteException e) {
                this.errorOccurred("getStream", e);
                throw e;
            }
        }

        return stream;
    }

    /**
     * Returns 0 without reading when no proxy is bound; otherwise the remote count is returned
     * unchanged.
     */
    public int read(byte[] buffer, int timeout, int flags) throws RemoteException {
        int bytesRead = 0;
        if (this.prepareForMethod("read")) {
            try {
                bytesRead = this.getProxy().read(buffer, timeout, flags);
            } catch (RemoteException e) {
                this.errorOccurred("read", e);
                throw e;
            }
        }

        return bytesRead;
    }

    /**
     * When no proxy is bound, the write is skipped after a logged warning and nothing is thrown.
     */
    public void write(byte[] buffer, int timeout, int flags) throws RemoteException {
        if (this.prepareForMethod("write")) {
            try {
                this.getProxy().write(buffer, timeout, flags);
            } catch (RemoteException e) {
                this.errorOccurred("write", e);
                throw e;
            }
        }

    }

    /**
     * Closes the remote channel only; the binding and death link stay until tearDown.
     */
    public void close() throws RemoteException {
        if (this.prepareForMethod("close")) {
            try {
                this.getProxy().close();
            } catch (RemoteException e) {
                this.errorOccurred("close", e);
                throw e;
            }
        }

    }

    /**
     * Stores the proxy only if the connector reports it valid, so a failed bind leaves mProxy null
     * and later calls are skipped.
     */
    void establishBinderLink(Map options) {
        ITerminalChannel proxy = TransactionServiceConnector.getTerminalChannelBinder(this.getContext(), options);
        if (TransactionServiceConnector.isConnectionValid(proxy)) {
            this.setProxy(proxy);
        }

    }

    ITerminalChannel getExistingProxyInstance() {
        return this.mProxy;
    }

    void setProxy(ITerminalChannel terminalChannel) {
        this.mProxy = terminalChannel;
    }

    private TerminalChannel(Context context, Map initOptions) {
        super("TerminalChannel", context, initOptions);
    }
}
