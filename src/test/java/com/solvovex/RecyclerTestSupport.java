package com.solvovex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Collects what a recycler reports to the app, and waits on the main looper for a report. */
class RecyclerTestSupport implements HandlerCoinAcceptor {

    final List<Message> received = new ArrayList<>();

    @Override
    public boolean handleMessage(Message msg) {
        // A copy is kept, because the looper recycles the message once handleMessage returns.
        received.add(Message.obtain(msg));
        // Returning true marks every report as handled.
        return true;
    }

    @Override
    public void finishTransaction(String msg) {
    }

    /** The next report of that kind, once it has come; it is taken off the list */
    Message await(int what) throws InterruptedException {
        // Waits up to 20 s. The main looper is idled on every round so that reports posted to it
        // get delivered.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : received) {
                if (m.what == what) {
                    // Removing inside the loop is fine only because the method returns right
                    // after, before the iterator moves on.
                    received.remove(m);
                    return m;
                }
            }
            Thread.sleep(20);
        }
        fail("no report " + what + " among " + whats());
        // Never reached, since fail throws.
        return null;
    }

    /** Waits for the device side, running the app's main looper meanwhile */
    void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // The timeout is checked only while the condition is still false, so a condition
            // already met returns at once.
            if (System.currentTimeMillis() > end) fail("device never got there; app got " + whats());
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    List<Integer> whats() {
        List<Integer> whats = new ArrayList<>();
        for (Message m : received) whats.add(m.what);
        return whats;
    }
}
