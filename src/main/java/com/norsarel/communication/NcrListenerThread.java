package com.norsarel.communication;

import com.norsarel.posprinter.NcrDeviceConst;

/**
 * This class represents the listener thread.
 * It is executed in its own thread.
 *
 */
public class NcrListenerThread extends Thread
{
  /**
   * Written by abort and read by run on different threads, so it is volatile to make the loop
   * see the change.
   */
  private volatile boolean mAbort=false;
  private boolean mIsAlive=false;
  private NcrPortEventListener mPortEventListener=null;
  /**
   * The Constructor, which stores the NcrPortEventListener reference as member and initializes the class.
   * @param [in] portEventListener
   * A reference to the NcrPortEventListener, which has to be informed, if there
   * is something to read.
   */
	public NcrListenerThread(NcrPortEventListener portEventListener)
	{
		mPortEventListener = portEventListener;
	}

	/**
	 * Used, to disable or enable the listener thread.
	 * @param [in] abort
	 * false: enables the listener thread
	 * true: disables the listener thread
	 */
	public void abort(boolean abort)
	{
		mAbort=abort;
	}
	/**
	 * Used, to check, if the listener thread is still alive.
	 *
	 * @return false: listener thread is disabled
	 * @return true: listener thread is enabled
	 */
	public boolean IsAlive()
	{
		return mIsAlive;
	}

	/**
	 * Used, to get the error state of the NcrPortEventListener
	 * @return  the error state of the NcrPortEventListener
	 */
	public NcrDeviceConst.NcrErrorCode getPortEventListenerErrorState()
	{
		return mPortEventListener.getErrorState();
	}

	/**
	 * overwritten runnable method.
	 * It lets the NcrPortEventListener read data until the thread is aborted.
	 */
	@Override
	public void run()
	{
		// The abort flag is checked only between reads, so a blocking readData delays shutdown
		// until it returns.
		while(!mAbort)
		{
			// Set on every pass, so IsAlive only reports true once the loop has started.
			mIsAlive=true;

			// The loop spins as fast as readData returns; any pacing depends on readData blocking.
			mPortEventListener.readData();
		}
		// prepare for termination
		mIsAlive=false;
	}
}
