package com.alnolix.pclservice;

import com.alnolix.pclutilities.PclLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for a thread with cancel and idle management
 */
public abstract class ComThread extends Thread {
    protected static final String TAG = "PCLSERVICELIB_2.16.01";
    /**
     * Set by cancel() and read by checkInterruption(), so a loop stops at its next check rather
     * than at once.
     */
    protected AtomicBoolean mStopping = new AtomicBoolean(false);
    protected AtomicBoolean mIdle = new AtomicBoolean(false);

    /**
     * Cancel the thread, doesn't stop it immediately
     */
    void cancel() {
        PclLog.d(TAG, String.format("%s %d: Cancelling...", this.getClass().getSimpleName(), this.getId()));
        mStopping.set(true);
    }

    /**
     * Cancel the thread in Idle mode, doesn't stop it immediately
     */
    void setIdle(boolean idle) {
        PclLog.d(TAG, String.format("%s %d: idle %b", this.getClass().getSimpleName(), this.getId(), idle));
        mIdle.set(idle);
    }

    /**
     * Throws an interruption exception if thread received one
     * @return true of cancel was requested
     * @throws InterruptedException
     */
    protected boolean checkInterruption() throws InterruptedException {
        if (isInterrupted()) {
            throw new InterruptedException();
        }
        return mStopping.get();
    }

    /**
     * Throws an interruption exception if thread is idle or received one
     * @return true of cancel was requested
     * @throws InterruptedException
     */
    protected boolean checkIdle() throws InterruptedException {
        // Idle is tested before the interrupt flag, so an idle thread leaves through the same
        // InterruptedException path as an interrupted one.
        if (mIdle.get()) {
            throw new InterruptedException();
        }
        return checkInterruption();
    }
}
