package com.sylavex;

/**
 * Makes one web service call for the terminal, so that the proxy can stop waiting for it.
 */
final class SendThread extends Thread {
    private final NepwebClient net;
    private final byte[] data;
    private final boolean zla;
    private final int timeout;
    /**
     * Null when the call threw or has not finished yet.
     */
    volatile byte[] result;
    volatile Exception exception;
    volatile boolean done;

    SendThread(MessageProxy proxy, NepwebClient net, byte[] data, boolean zla, int timeout) {
        super("nepweb-call");
        // A daemon thread, so a call still hanging never keeps the process alive.
        setDaemon(true);
        this.net = net;
        this.data = data;
        this.zla = zla;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        try {
            result = net.send(data, zla, timeout);
        } catch (Exception e) {
            exception = e;
        }
        // Written last, after result or exception, so a reader that sees it true also sees the
        // outcome.
        done = true;
    }
}
