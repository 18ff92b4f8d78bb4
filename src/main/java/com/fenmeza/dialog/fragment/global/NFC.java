/*
 * Polls the internal card reader on a background thread for at most five seconds and reports
 * through a Handler the caller supplies. start() ends any earlier loop, opens the reader and
 * starts a DetectMThread, whose constructor has already launched a timer thread. The loop calls
 * detectM with the handler and pauses 100 ms between passes. It runs until the timer sets the
 * volatile isTimeout flag and posts NFCFragment.ResultNFC.TIMEOUT, or until stop() interrupts both
 * threads.
 */
package com.fenmeza.dialog.fragment.global;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pax.dal.entity.EPiccType;
import com.fenmeza.PiccTester;

/**
 * 读取PAX的nfc模块
 * read nfc on pax terminal
 */
public class NFC {
    private static final String TAG = "PAXNFC";
    private static final int TIMEOUT = 5000;

    private DetectMThread detectMThread;
    private static NFC mInstance = null;

    private NFC () {
        Log.d(TAG , "NFC is called");
    }

    /**
     * 得到类的实例
     * @return instance of this class
     */
    public static NFC getInstance () {
        Log.d(TAG , "getInstance() is called");
        // Lazy singleton: the first call creates the instance and later calls return that same
        // one, so all callers share one detectMThread slot.
        if(mInstance == null) mInstance = new NFC();
        return mInstance;
    }

    /**
     * 启动监听读取NFC的信息
     * start to listen for nfc reading
     * @param ctx Context
     * @param handler Handler
     */
    public void start(Context ctx , Handler handler) {
        Log.d(TAG , "start() is called");
        // Calling stop() first means a second start() ends the previous loop and timer rather than
        // leaving two loops posting to handlers.
        stop();
        PiccTester.getInstance(ctx.getApplicationContext() , EPiccType.INTERNAL).open();
        detectMThread = new DetectMThread(ctx , handler);
        detectMThread.start();
    }

    /**
     * 停止监听读取NFC的信息
     * stop to listen for nfc reading
     */
    public void stop() {
        Log.d(TAG , "stop() is called");
        if(null!=detectMThread) {
            detectMThread.stopThreads();
            detectMThread = null;
        }
    }


    /**
     * Polls the NFC reader until a timeout thread flags the timeout
     * and sends a timeout message to the handler.
     */
    private static class DetectMThread extends Thread {
        private final Context ctx;
        private final Handler handler;
        private Thread timeoutThread;
        /**
         * volatile so the loop thread sees the timer thread's write; without it the while
         * condition could keep reading a stale false.
         */
        volatile boolean isTimeout = false;

        public DetectMThread(Context ctx,  Handler handler) {

            this.ctx = ctx;
            this.handler = handler;

            timeoutThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        Thread.sleep(TIMEOUT);
                        Log.e(TAG,"Is Timeout");
                        isTimeout = true;
                        handler.sendMessage(handler.obtainMessage(NFCFragment.ResultNFC.TIMEOUT));
                    } catch (InterruptedException e) {
                        Log.e(TAG,"InterruptedException " + e.getMessage());
                    }
                }
            });

            timeoutThread.start();

        }

        public void stopThreads() {
            // Interrupting the timer while it sleeps skips the flag and the TIMEOUT message.
            // Interrupting this thread ends the loop at its next sleep, because sleep throws at
            // once if the interrupt arrived during detectM.
            timeoutThread.interrupt();
            timeoutThread = null;
            this.interrupt();
        }

        @Override
        public void run() {
            Log.d(TAG , "run() is called");
            super.run();
            while (!isTimeout) {
                Log.d(TAG , "isAlive()");
                PiccTester.getInstance(ctx, EPiccType.INTERNAL).detectM(handler);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.e(TAG,"InterruptedException " + e.getMessage());
                    break;
                }
            }
            Log.e(TAG,"enf of main thread");
        }
    }
}
