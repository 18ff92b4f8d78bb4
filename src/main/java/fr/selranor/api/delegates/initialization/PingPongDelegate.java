/*
 * Watches for missing pong replies and triggers a disconnection when they stop. Callers stamp
 * pings and pongs through the update methods. startControl starts a daemon thread that waits for
 * ApiManager authentication, then calls checkTimeout every 500 ms while authenticated.
 */
package fr.selranor.api.delegates.initialization;

import fr.renvovex.core.logs.Log;
import fr.selranor.api.ApiManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PingPongDelegate
{
	private Thread controlThread;
	public final long PING_INTERVAL = 5000L;
	/**
	 * Must be set before checkTimeout runs; startControl sets it to now.
	 */
	private Date lastPongReceived = null;
	private Date lastPingSent = null;
	private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public PingPongDelegate()
	{
	}

	public void updateLastPongReceived()
	{
		this.lastPongReceived = new Date();
	}

	public void updateLastPingSent()
	{
		this.lastPingSent = new Date();
	}

	public void startControl()
	{
		Log.trace("****************\t START PING PONG CONTROL \t\t*****************");
		ApiManager.getInstance().setPongTimeout(false);
		this.lastPongReceived = new Date();

		// A repeated start only clears the timeout flag and restamps the pong; no second thread is
		// started.
		if (this.controlThread == null)
		{
			this.controlThread = new Thread(this::doControlWhileConnected);
			this.controlThread.setDaemon(true);
			this.controlThread.start();
		}
	}

	public void stopControl()
	{
		Log.trace("****************\t STOP PING PONG CONTROL \t\t*****************");
		if (this.controlThread != null)
		{
			this.controlThread.interrupt();
			this.controlThread = null;
		}
	}

	private synchronized void doControlWhileConnected()
	{
		try
		{
			// Polls every millisecond until authenticated; the loop below ends as soon as
			// authentication is lost.
			while (!ApiManager.getInstance().isAuthenticated())
			{
				Thread.sleep(1L);
			}

			while (ApiManager.getInstance().isAuthenticated())
			{
				// Patience avant d'executer
				Thread.sleep(500L);
				this.checkTimeout();
			}
		}
		catch (final InterruptedException exception)
		{
			Log.trace("****************\t INTERRUPTED \t\t*****************  ==>  " + this.formatter.format(new Date()));
			if (this.controlThread != null)
			{
				try
				{
					this.checkTimeout();
					if (!this.controlThread.isAlive())
					{
						Log.trace("****************\t RESTART THREAD \t\t*****************  ==>  " + this.formatter.format(new Date()));
						this.controlThread.start();
					}
				}
				catch (final Exception ignored)
				{
				}
			}
		}
	}

	private void checkTimeout()
	{
		final Date now = new Date();

		// No check runs before the first ping. The pong delay is reduced by the ping-pong gap,
		// capped at 5000 ms: pong at 0, ping at 3000, now at 12000 gives 12000 - 3000 = 9000 >
		// 5000, a timeout; now at 7000 gives 4000, none.
		if (this.lastPingSent != null)
		{
			final long difference;

			long deltaBetweenPings = Math.abs(this.lastPingSent.getTime() - this.lastPongReceived.getTime());
			long deltaWithNowAndLastPong = Math.abs(now.getTime() - this.lastPongReceived.getTime());
			difference = deltaWithNowAndLastPong - Math.min(deltaBetweenPings, this.PING_INTERVAL);
			if (difference > this.PING_INTERVAL)
			{
				Log.trace("****************\t TIMEOUT EXCEEDED \t\t*****************  ==>  " + this.formatter.format(now));
				// In offline mode a timeout is only logged.
				if (!ApiManager.getInstance().isOffline())
				{
					ApiManager.getInstance().setPongTimeout(true);
					ApiManager.getInstance().manageDisconnection();
				}
			}
		}
	}
}
