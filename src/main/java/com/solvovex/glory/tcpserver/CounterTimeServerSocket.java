/*
 * Watchdog body: each pass clears a flag and sleeps the configured delay in milliseconds. A
 * setAlive call during that sleep keeps the loop going; otherwise the loop ends and isDeconnected
 * is called once, unless setStopped was called first.
 */
package com.solvovex.glory.tcpserver;

import android.util.Log;

/**
 * Watchdog that reports a disconnection when no alive signal is received within the counter delay
 */

public class CounterTimeServerSocket implements Runnable
{
    private final String TAG = CounterTimeServerSocket.class.getSimpleName();
    private int counter = 25000;
    private volatile boolean isAlive = true ;
    private volatile boolean stopped = false ;
    private InterfaceIsDeconnected tcpServer ;

    public interface InterfaceIsDeconnected{
        void isDeconnected();
    }

    CounterTimeServerSocket (int counter , InterfaceIsDeconnected tcpServer){
        this.counter = counter ;
        this.tcpServer = tcpServer;
    }

    @Override
    public void run(){
        Log.e(TAG,TAG+ " in run method" );

        while (isAlive) {
            try {
                // Cleared before each sleep, so only a signal arriving during this sleep re-arms
                // the loop; with 25000, one silent 25 s pass ends the watch.
                isAlive = false ;
                Log.e(TAG,"isAlive  = " +  isAlive);
                // sleep for the counter delay; setAlive() re-arms the loop meanwhile
                Thread.sleep(counter);

                // Checked only after waking, so a stop takes effect up to one delay later and
                // suppresses the report.
                if (stopped) {
                    isAlive = false ;
                    break;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!stopped) {
            Log.e(TAG,TAG+ " in run method after the while " );
            tcpServer.isDeconnected();
        }
    }

    public void setStopped(){
        stopped = true ;
    }
    public void setAlive (){
        Log.e(TAG,"I send a signal that is alive");
        isAlive =true ;
    }
}
