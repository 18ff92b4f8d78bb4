/*
 * Resolves a host name and tests whether it answers within the timeout, on its own thread; any
 * exception, such as a failed lookup, leaves reachable false.
 */
package com.norvazo.csjlabellib.connection;

import java.net.InetAddress;

final class ReachableThread extends Thread {
    private String host;
    private int timeout;
    public volatile boolean reachable;

    public ReachableThread(String host, int timeout) {
        this.host = host;
        this.timeout = timeout;
        reachable = false;
    }

    @Override
    public final void run() {
        try {
            reachable = InetAddress.getByName(host).isReachable(timeout);
        } catch (Exception e) {
            reachable = false;
        }
    }
}
