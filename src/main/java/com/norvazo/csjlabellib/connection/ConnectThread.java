/*
 * Makes one TCP connect attempt with a timeout on its own thread. It stores the new socket in the
 * owning SocketConnection and reports success through the connected flag, which the owner reads
 * after join.
 */
package com.norvazo.csjlabellib.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final class ConnectThread extends Thread {
    private SocketConnection owner;
    private InetSocketAddress isa;
    private int timeout;
    public volatile boolean connected;

    public ConnectThread(SocketConnection socketconnection,
                         InetSocketAddress inetsocketaddress, int timeout) {
        owner = socketconnection;
        isa = inetsocketaddress;
        this.timeout = timeout;
        connected = false;
    }

    @Override
    public final void run() {
        owner.socket = null;
        try {
            Socket socket = new Socket();
            owner.socket = socket;
            owner.socket.connect(isa, timeout);
            connected = true;
        } catch (IOException ioexception) {
            // An IOException, including a connect timeout, leaves connected false, and the owner
            // then retries.
            connected = false;
        }
    }
}
