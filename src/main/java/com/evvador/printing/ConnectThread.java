/*
 * Opens a TCP socket to a host and port on its own thread, with a connect timeout, and reports the
 * result to the WiFiService. Each failure path calls connectionFailed with a message and returns.
 * On success it clears the service's mConnectThread and hands the socket to connected, holding the
 * service's lock.
 */
package com.evvador.printing;

import com.evvador.utility.Debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * connect to network device.
 *
 * on success connected() is called.<br>
 *  on failure connectionFailed() is called.<br>
 *
 */
class ConnectThread extends Thread {
    public static final String TAG = "ConnectThread";
    private final WiFiService service;
    private final String mmHost;
    private final int mmPort;
    private Socket mmSocket;
    /**
     * Milliseconds passed to Socket.connect, where zero waits without limit and a negative value
     * raises the IllegalArgumentException handled below.
     */
    private int mmTimeout;

    ConnectThread (WiFiService service, String host, int port, int timeout) {
        this.service = service;
        this.mmHost = host;
        this.mmPort = port;
        this.mmTimeout = timeout;
        // The socket is created here, unconnected, so that cancel() from another thread can close
        // it and make a pending connect fail.
        this.mmSocket = new Socket();
    }

    @Override
    public void run () {
        // No separator is added, so host "printer" gives the name "ConnectThreadprinter".
        setName(TAG + mmHost);

        try {
            //In default, Socket.connect() blocking method. Timeout(ms) is set.
            InetSocketAddress socketAddr = new InetSocketAddress(InetAddress.getByName(mmHost), mmPort);
            mmSocket.connect(socketAddr, mmTimeout);
        } catch (UnknownHostException e) {
            // UnknownHostException is a subclass of IOException, so this catch must stay before
            // the IOException one.
            service.connectionFailed("The address lookup fails");
            return;
        } catch (IOException e) {
            //close the socket
            try {
                mmSocket.close();
            } catch (IOException e2) {
                Debug.e(TAG, "unable to close() " + mmSocket.getInetAddress() +
                        " socket during connection failure");
            }

            service.connectionFailed("The socket is already connected or an error occurs while connecting");
            return;
        } catch (IllegalArgumentException e) {
            service.connectionFailed("The given SocketAddress is invalid or not supported or the timeout value is negative");
            return;
        }

        //reset the ConnectThread because we're done, then start the connected service
        synchronized (service) {
            service.mConnectThread = null;
            service.connected(mmSocket);
        }
    }

    void cancel () {
        try {
            if (mmSocket != null && !mmSocket.isClosed()) {
                // Shutdown is only attempted on a connected socket, because an unconnected one
                // throws.
                if (mmSocket.isConnected()) {
                    mmSocket.shutdownOutput();
                    mmSocket.shutdownInput();
                }
                mmSocket.close();
            }
        } catch (IOException e) {
            Debug.e(TAG, "close() of connect " + mmSocket.getInetAddress() + " socket failed");
        }
    }
}
