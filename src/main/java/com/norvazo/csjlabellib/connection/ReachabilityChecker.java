/*
 * Polls a host for reachability, running each check on a ReachableThread that is joined, until one
 * succeeds or about four seconds have passed; it returns the last result.
 */
package com.norvazo.csjlabellib.connection;

final class ReachabilityChecker {
    private SocketConnection owner;

    public ReachabilityChecker(SocketConnection socketconnection) {
        owner = socketconnection;
    }

    private boolean ping(String host, int timeout) {
        ReachableThread rt = new ReachableThread(host, timeout);
        rt.start();
        try {
            rt.join();
        } catch (InterruptedException interruptedexception) {
        }
        return rt.reachable;
    }

    public final boolean waitUntilReachable(String host) {
        long etime = System.currentTimeMillis();
        etime += 4000L;
        int count = 0;
        int timeout = 500;
        boolean ret = false;
        do {
            ret = ping(host, timeout);
            count++;
            if (ret)
                break;
            try {
                Thread.sleep(100L);
            } catch (Exception exception) {
            }
            // The check timeout grows after each failure: 500, 500, 1000, 2000, 3000, then stays
            // at 4000 ms. If every check uses its full timeout, checks of 500, 500, 1000 and 2000
            // ms with 100 ms pauses end near 4.4 s, and the loop stops.
            if (count == 1)
                timeout = 500;
            else if (count == 2)
                timeout = 1000;
            else if (timeout < 4000)
                timeout += 1000;
        } while (System.currentTimeMillis() < etime);
        return ret;
    }
}
