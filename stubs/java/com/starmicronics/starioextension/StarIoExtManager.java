// Stand-in for the Star Micronics StarIOExtension SDK (not served by any registry): keeps a port to a Star
// mPOP open and hands what its barcode reader sends to the listener, on the main looper. It opens the ports
// that the StarIOPort stand-in opens (LAN); for any other the connection fails through the callback.
package com.starmicronics.starioextension;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.Arrays;

public class StarIoExtManager {
    public enum Type {Standard, WithBarcodeReader, OnlyBarcodeReader}

    public static final int CONNECTION_FAILURE = 1;

    private final Type type;
    private final String portName;
    private final String portSettings;
    private final int timeout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StarIoExtManagerListener listener;
    private volatile StarIOPort port;

    public StarIoExtManager(Type type, String portName, String portSettings, int timeout, Context context) {
        this.type = type;
        this.portName = portName;
        this.portSettings = portSettings;
        this.timeout = timeout;
    }

    public void setListener(StarIoExtManagerListener listener) {
        this.listener = listener;
    }

    public StarIOPort getPort() {
        return port;
    }

    public void connect(ConnectionCallback callback) {
        new Thread(() -> {
            try {
                port = StarIOPort.getPort(portName, portSettings, timeout);
            } catch (StarIOPortException e) {
                handler.post(() -> {
                    callback.onConnected(false, CONNECTION_FAILURE);
                    if (listener != null && type != Type.Standard) listener.onBarcodeReaderImpossible();
                });
                return;
            }
            handler.post(() -> {
                callback.onConnected(true, 0);
                if (listener != null) {
                    listener.onAccessoryConnectSuccess();
                    if (type != Type.Standard) listener.onBarcodeReaderConnect();
                }
            });
            if (type != Type.Standard) read(port);
        }).start();
    }

    private void read(StarIOPort p) {
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = p.readPort(buffer, 0, buffer.length)) > 0) {
                byte[] data = Arrays.copyOf(buffer, n);
                handler.post(() -> {
                    if (listener != null) listener.onBarcodeDataReceive(data);
                });
            }
        } catch (StarIOPortException ignored) {
        }
        if (port == p) {
            handler.post(() -> {
                if (listener != null) listener.onBarcodeReaderDisconnect();
            });
        }
    }

    public void disconnect(ConnectionCallback callback) {
        StarIOPort p = port;
        port = null;
        if (p != null) p.close();
        handler.post(() -> {
            callback.onDisconnected();
            if (listener != null) listener.onAccessoryDisconnect();
        });
    }
}
