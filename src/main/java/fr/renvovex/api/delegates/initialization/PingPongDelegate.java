/*
 * Watches the ping/pong exchange and triggers a disconnection when pongs stop arriving. Callers
 * record each ping sent and each pong received. startControl runs one daemon thread that waits for
 * authentication and then checks every 500 ms while authenticated. A timeout sets the manager's
 * pong-timeout flag and calls manageDisconnection, unless the manager is offline. stopControl
 * interrupts the thread and drops it.
 */
package fr.renvovex.api.delegates.initialization;

import fr.renvovex.api.RenvovexConnectApiManager;
import fr.renvovex.core.logs.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PingPongDelegate {

	private Thread controlThread;

	/**
	 * In milliseconds: both the cap on the ping-to-pong gap and the allowed delay past it.
	 */
	public final long PING_INTERVAL = 5000;
	
	private Date lastPongReceived = null;
	private Date lastPingSent = null;

	private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public void updateLastPongReceived() {
		lastPongReceived = new Date();
	}

	public void updateLastPingSent() {
		lastPingSent = new Date();
	}

	public void startControl() {
		Log.trace("****************\t START PING PONG CONTROL \t\t*****************");
		RenvovexConnectApiManager.getInstance().setPongTimeout(false);
		// Resetting the pong time keeps a fresh start from timing out at once on a stale value.
		lastPongReceived = new Date();
		// A second start while a thread exists only resets the flag and pong time.
		if (controlThread == null) {
			controlThread = new Thread(this::doControlWhileConnected);
			controlThread.setDaemon(true);
			controlThread.start();
		}
	}

	public void stopControl() {
		Log.trace("****************\t STOP PING PONG CONTROL \t\t*****************");
		if (controlThread != null) {
			controlThread.interrupt();
			controlThread = null;
		}
	}

	private synchronized void doControlWhileConnected() {
		try {
			// Polls every millisecond until authenticated, so no check runs before login.
			while (!RenvovexConnectApiManager.getInstance().isAuthenticated()) {
				Thread.sleep(1);
			}

			while (RenvovexConnectApiManager.getInstance().isAuthenticated()) {
				Thread.sleep(500);
				checkTimeout();
			}
		} catch (InterruptedException ex) {
			Log.trace("****************\t INTERRUPTED \t\t*****************  ==>  "+ formatter.format(new Date()));
			// After an interrupt, if the field still holds a thread, one last timeout check runs
			// and that thread is started again only if it is not alive; any exception here is
			// ignored.
			if (controlThread != null) {
				try {
					checkTimeout();
					if (!controlThread.isAlive()) {
						Log.trace("****************\t RESTART THREAD \t\t*****************  ==>  "	+ formatter.format(new Date()));
						controlThread.start();
					}
				} catch (Exception e) {
					// DO nothing
				}
			}
		}
	}

	/**
	 * Subtracts the last ping-to-pong gap, capped at PING_INTERVAL, from the time since the last
	 * pong. With a pong at 10000 ms and a ping at 12000 ms the gap is 2000; at 16000 ms the result
	 * is 6000-2000=4000, so no timeout, and at 18000 ms it is 8000-2000=6000 > 5000, so a timeout.
	 * Nothing is checked before the first ping.
	 */
	private void checkTimeout() {
		Date now = new Date();
		if (lastPingSent != null) {
			long referenceTime = Math.abs(lastPingSent.getTime() - lastPongReceived.getTime());
			referenceTime = Math.min(referenceTime, PING_INTERVAL);
			long diffFromPong = Math.abs(now.getTime() - lastPongReceived.getTime());
			diffFromPong = diffFromPong - referenceTime;
			if (diffFromPong > (PING_INTERVAL)) {
				Log.trace("****************\t TIMEOUT EXCEEDED \t\t*****************  ==>  "+ formatter.format(now));
				if (!RenvovexConnectApiManager.getInstance().isOffline()) {
					RenvovexConnectApiManager.getInstance().setPongTimeout(true);
					RenvovexConnectApiManager.getInstance().manageDisconnection();
				}
			}
		}
	}

}
