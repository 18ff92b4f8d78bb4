/*
 * Base for a link thread that owns two handoff queues and, around each connection, starts and
 * stops three helper threads. manageConnectedSocket starts an IpQueueThread on IpRxQueue that is
 * given this thread, then an IpThread, then an IpQueueThread on IpTxQueue that is given that
 * IpThread, and waits on a latch until all three count it down. manageDisconnectedSocket cancels
 * them in the reverse order and polls each one until it dies. A Handler turns MSG_CLOSE_IP
 * messages into a call to close().
 */
package com.alnolix.pclservice;

import android.os.Handler;
import android.os.Message;

import com.alnolix.pclutilities.PclLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;

/**
 * Class handling incoming and outgoing messages.
 */

public abstract class ComDriverThread extends ComThread implements IpQueueThread.SendBufferInterface {

    protected BluetoothService bluetoothService;
    /**
     * Both queues are fair SynchronousQueues: they have no capacity, each put waits for a matching
     * take, and waiting threads are served in FIFO order.
     */
    BlockingQueue<byte[]> IpTxQueue;
    BlockingQueue<byte[]> IpRxQueue;

    IpThread mIpThread = null; //  IP
    IpQueueThread mIpTxThread = null; // Intermediate thread for messages BT -> SDK
    IpQueueThread mIpRxThread = null; // Intermediate thread for messages SDK -> BT
    // used to stop the IP connections from the other threads
    protected static final int MSG_CLOSE_IP = 0x00001338;

    /**
     * Recreated for each connection with a count of 3, because a CountDownLatch cannot be reset.
     */
    CountDownLatch mLatch;


    public abstract void close();

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object; only MSG_CLOSE_IP has an effect.
     */
    protected Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_IP:
                    close();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    ComDriverThread(BluetoothService service) {
        super();
        bluetoothService = service;
        IpTxQueue = new SynchronousQueue<byte[]>(true);
        IpRxQueue = new SynchronousQueue<byte[]>(true);
    }


    protected void manageConnectedSocket() throws InterruptedException {
        // The await in this method returns only after three countDown calls on this latch.
        mLatch = new CountDownLatch(3); // Need to start 3 threads

        PclLog.d("PCLSERVICELIB_2.16.01", String.format("%s: manageConnectedSocket start threads", this.getClass().getSimpleName()));
        // start the message queue thread for SDK -> BT
        mIpRxThread = new IpQueueThread(IpRxQueue, this, mLatch);
        mIpRxThread.start();

        // start the IP thread
        mIpThread = new IpThread(this);
        mIpThread.start();

        // start the message queue thread for BT -> SDK
        mIpTxThread = new IpQueueThread(IpTxQueue, mIpThread, mLatch);
        // Started after the IpThread because this thread is given mIpThread as its target.
        mIpTxThread.start();

        // wait for the threads to start
        mLatch.await();
        PclLog.d("PCLSERVICELIB_2.16.01", String.format("%s: manageConnectedSocket Threads running", this.getClass().getSimpleName()));
    }

    /**
     * Works before the first connection because every null helper is skipped. If this thread is
     * interrupted, the InterruptedException from sleep re-sets the flag and ends that wait, so
     * each later helper is still cancelled but not waited for.
     */
    protected void manageDisconnectedSocket() {

        PclLog.d("PCLSERVICELIB_2.16.01", String.format("%s: manageDisconnectedSocket stop threads", this.getClass().getSimpleName()));

        // stop the message queue for BT -> SDK
        if (mIpTxThread != null && mIpTxThread.isAlive()) {

            PclLog.d("PCLSERVICELIB_2.16.01", String.format("%s: manageDisconnectedSocket stop IpTxThread", this.getClass().getSimpleName()));
            mIpTxThread.cancel();
            // Polls every 10 ms until the helper ends or this thread is interrupted.
            while ((isInterrupted() == false) && (mIpTxThread.isAlive())) {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    interrupt();
                    break;
                }
            }
        }

        // stop the IP thread
        if (mIpThread != null && mIpThread.isAlive()) {
            PclLog.d("PCLSERVICELIB_2.16.01", String.format("%s: manageDisconnectedSocket stop IpThread", this.getClass().getSimpleName()));
            mIpThread.cancel();
            while ((isInterrupted() == false) && (mIpThread.isAlive())) {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    interrupt();
                    break;
                }
            }

        }

        // stop the message queue for SDK -> BT
        if (mIpRxThread != null && mIpRxThread.isAlive()) {
            PclLog.d("PCLSERVICELIB_2.16.01", String.format("%s: manageDisconnectedSocket stop IpRxThread", this.getClass().getSimpleName()));
            mIpRxThread.cancel();
            while ((isInterrupted() == false) && (mIpRxThread.isAlive())) {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    interrupt();
                    break;
                }
            }
        }
        PclLog.d("PCLSERVICELIB_2.16.01", String.format("%s: manageDisconnectedSocket threads stopped", this.getClass().getSimpleName()));
    }


}
