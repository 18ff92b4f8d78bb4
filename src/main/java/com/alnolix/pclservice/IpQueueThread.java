package com.alnolix.pclservice;

import com.alnolix.pclutilities.PclLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Thread loop with a blocking queue handler loop. The thread is left by poison or with a cancel request.
 */
public class IpQueueThread extends ComThread {

    /**
     * Interface for thread notifications
     */
    public interface SendBufferInterface {
        /**
         * This method is called when a buffer must be sent
         * @param buffer buffer to send
         * @throws InterruptedException
         */
        void write(byte[] buffer) throws InterruptedException;
    }

    private BlockingQueue<byte[]> mIpQueue;
    private SendBufferInterface   mSendBufferInterface;
    private CountDownLatch        mLatch;

    /**
     * Constructor
     * @param ipQueue input queue
     * @param sendBufferInterface interface for outputing bytes
     * @param latch instance of {@link CountDownLatch} for synchronizing the thread
     */
    public IpQueueThread(BlockingQueue<byte[]> ipQueue, SendBufferInterface sendBufferInterface, CountDownLatch latch) {
        mIpQueue = ipQueue;
        mSendBufferInterface = sendBufferInterface;
        mLatch = latch;
    }

    /**
     * Thread run
     */
    @Override
    public void run() {
        byte[] buf;

        PclLog.d(TAG, String.format("IpQueueThread %d: Started", getId()));

        // Counted down before the loop starts, so the creator waiting on the latch resumes as soon
        // as this thread runs.
        mLatch.countDown();

        try {
            PclLog.d(TAG, String.format("IpQueueThread %d:  wait", getId()));
            while(!checkInterruption()) {                         // thread is left when poison or when a cancel is requested
                // The 100 ms timeout bounds how long a cancel request can go unseen while the
                // queue stays empty.
                buf = mIpQueue.poll(100, TimeUnit.MILLISECONDS);        // leave thread when poison received
                if (buf != null) {
                    // A zero-length buffer is the poison value, so a real payload must never be
                    // empty or it ends the thread.
                    if (buf.length == 0) {        // poison received
                        break;
                    }

                    // Read into a local so the null check and the call use the same reference.
                    SendBufferInterface sendBufferInterface = mSendBufferInterface;
                    if (sendBufferInterface != null) {
                        sendBufferInterface.write(buf);                        // callback to manage the buffer
                    }
                }
            }
        } catch (InterruptedException e) {
            PclLog.d(TAG, String.format("IpQueueThread %d:  Interrupted", getId()));
        }
        PclLog.d(TAG, String.format("IpQueueThread %d:  Ended", getId()));
    }

    /**
     * Cancels the thread loop
     */
    @Override
    protected void cancel() {
        super.cancel();
        // Interrupting wakes a blocked poll() or write() at once instead of waiting out the poll
        // timeout.
        interrupt();
    }
}
