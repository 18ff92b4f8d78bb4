/*
 * Runs a local-socket server that serves one client at a time. run owns the accept and read loop.
 * Each chunk read from the client goes into the parent's IpRxQueue. write, the
 * IpQueueThread.SendBufferInterface callback, sends outgoing buffers back to that client. Because
 * cancel, write and the loop's cleanup can run on different threads, each stream and socket field
 * has its own lock. Each time the client link is closed, message 4920 is dispatched synchronously
 * on the parent's update handler. After a disconnect the loop returns to accept and waits for a
 * new client.
 */
package com.alnolix.pclservice;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.Message;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import com.alnolix.pclutilities.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This thread is started when connection is for IP or Local device type
 */
class IpThread extends ComThread implements IpQueueThread.SendBufferInterface {

	private static final int RCVPORT = 5184;
	/**
	 * These locks are static, so every IpThread instance shares them; each guards one field so
	 * that closing and writing from other threads cannot collide with the run loop.
	 */
	private static final Object mIpOutStreamLock = new Object();
	private static final Object mIpInStreamLock = new Object();
	private static final Object mIpSocketLock = new Object();
	private static final Object mIpServerSocketLock = new Object();

	private AtomicBoolean mStopping = new AtomicBoolean(false);
	/**
	 * Cleared while run is blocked in accept, so cancel skips interrupt() then and relies on
	 * closing the server socket to end that wait.
	 */
	private AtomicBoolean mCanInterrupt = new AtomicBoolean(true);
	private AtomicBoolean mIdle = new AtomicBoolean(false);

	private final ComDriverThread mComDriverThread;

	private LocalServerSocket mmIpServerSocket;
	private LocalSocket mmIpSocket;
	private InputStream mmIpInStream;
	private OutputStream mmIpOutStream;

	/**
	 * Constructor
	 * @param comDriverThread parent thread
	 */
	public IpThread(ComDriverThread comDriverThread) {
		mComDriverThread = comDriverThread;

		mmIpServerSocket = null;
		mmIpSocket = null;
		mmIpInStream = null;
		mmIpOutStream = null;
	}

	/**
	 * Thread run
	 */
	public void run() {

		PclLog.d(TAG, "IpThread: Started");

		try {
			// LocalServerSocket binds a name in the Android local socket namespace, not a TCP
			// port: with RCVPORT 5184 the name is "127.0.0.1.5184".
			mmIpServerSocket = new LocalServerSocket ("127.0.0.1."+RCVPORT);
			// The latch is released only once the server socket exists, so a waiting parent
			// resumes only after the listener is in place.
			mComDriverThread.mLatch.countDown();

			while(!checkInterruption()) {
				// A new 8192-byte buffer is made on each pass; read fills a prefix of it and only
				// those bytes are copied out.
				byte[] mmIpInBuffer = new byte[8192];

				if ((mmIpSocket == null) && (mmIpServerSocket != null)) {
					// Throws InterruptedException when idle mode is set, leaving run through its
					// catch and finally before any new client is accepted; the returned cancel
					// flag is ignored here.
					checkIdle();
					try {
						mCanInterrupt.set(false);
						PclLog.d(TAG, "IpThread: Calling accept...");
						mmIpSocket = mmIpServerSocket.accept();//wait connection
						mCanInterrupt.set(true);
					} catch (IOException io) {
						PclLog.i(TAG, Log.getStackTraceString(io));
						// A SocketException or a pending cancel ends the loop, and in idle mode
						// checkIdle throws instead. Any other accept failure waits one second and
						// retries on the next pass.
						if (io instanceof SocketException || checkIdle()) {
							break;
						}
						sleep(1000);
					}
					synchronized(mIpSocketLock) {
						if (mmIpSocket != null) {
							PclLog.d(TAG, "IpThread: Connection accepted");
							try {
								mmIpInStream = mmIpSocket.getInputStream();
								mmIpOutStream = mmIpSocket.getOutputStream();
							} catch (IOException e) {
								PclLog.w(TAG, Log.getStackTraceString(e));
							}
						} else {
							PclLog.d(TAG, "IpThread: accept failed");
						}
					}
				}

				// Reads only when a client stream exists; read blocks until data arrives, the
				// stream ends, or the socket is shut down by cancel or closeIpStreams.
				if (mmIpInStream != null && !checkInterruption()) {
					try {
						int n = mmIpInStream.read(mmIpInBuffer);
						// End of stream (-1), or a cancel noticed after the read, drops the
						// client: streams and socket are closed, which makes the next pass call
						// accept again.
						if (n == -1 || checkInterruption()) {
							PclLog.d(TAG, "IpThread: End of stream");
							closeIpStreams();
							Message m = mComDriverThread.mUpdateHandler.obtainMessage(4920);
							mComDriverThread.mUpdateHandler.dispatchMessage(m);
						} else {
							byte[] sdata = Arrays.copyOf(mmIpInBuffer, n);
							// Only the n bytes read are copied, so a 5-byte read yields a 5-byte
							// array; put blocks while the queue is full.
							mComDriverThread.IpRxQueue.put(sdata);
						}
					} catch (IOException e) {
						PclLog.d(TAG, Log.getStackTraceString(e));
						closeIpStreams();
						Message m = mComDriverThread.mUpdateHandler.obtainMessage(4920);
						mComDriverThread.mUpdateHandler.dispatchMessage(m);
					}
				}
			}
		} catch(InterruptedException e) {
			PclLog.i(TAG, Log.getStackTraceString(e));
		} catch(IOException e1) {
			PclLog.w(TAG, "IpThread: new ServerSocket failed");
			// Counts the latch down on this path too, since the count-down after creation was
			// never reached, so the waiting parent is still released.
			mComDriverThread.mLatch.countDown();
		} finally {
			// release resources
			closeIpStreams();
			// Runs on every exit, including failed socket creation, so message 4920 is dispatched
			// even when no client was ever connected.
			Message m = mComDriverThread.mUpdateHandler.obtainMessage(4920);
			mComDriverThread.mUpdateHandler.dispatchMessage(m);
			closeLocalSocket();
			closeServerSocket();
			PclLog.d(TAG, "IpThread: Ended");
		}
	}

	/**
	 * Writes the buffer to socket
	 * @param data input buffer
	 * @throws InterruptedException
	 */
	@Override
	public void write(byte[] data) throws InterruptedException {
		synchronized (mIpOutStreamLock) {
			// Runs on the caller's thread but checks this IpThread's interrupt and cancel flags,
			// so an interrupted IpThread makes write throw to the caller. The lock keeps
			// closeIpStreams from clearing the stream mid-write, and an IOException only logs and
			// drops the buffer.
			if (mmIpOutStream != null && !checkInterruption()) {
				try {
					mmIpOutStream.write(data);
					mmIpOutStream.flush();
				} catch (IOException e) {
					PclLog.d(TAG, "IpThread: write IOException");
				}
			}
		}
	}

	/**
	 * Cancels the thread loop
	 */
	@Override
	void cancel() {
		super.cancel();

		// Closing the client and server sockets unblocks a pending read or accept in run;
		// interrupt is sent only when run is not inside accept.
		closeLocalSocket();
		closeServerSocket();

		if (mCanInterrupt.get()) {
			interrupt();
		}
	}

	/**
	 * Closes the input stream, then the output stream, each under its own lock, then the client
	 * socket, leaving mmIpSocket null so run's next pass returns to accept.
	 */
	private void closeIpStreams() {
		PclLog.d(TAG, "IpThread: closeIpStreams");

		synchronized (mIpInStreamLock) {
			if (mmIpInStream != null) {
				try {
					mmIpInStream.close();
				} catch (IOException e) {
					PclLog.w(TAG, Log.getStackTraceString(e));
				}
				mmIpInStream = null;
			}
		}

		synchronized (mIpOutStreamLock) {
			if (mmIpOutStream != null) {
				try {
					mmIpOutStream.close();
				} catch (IOException e) {
					PclLog.w(TAG, Log.getStackTraceString(e));
				}
				mmIpOutStream = null;
			}
		}

		closeLocalSocket();
	}

	private void closeLocalSocket() {
		synchronized(mIpSocketLock) {
			if (mmIpSocket != null) {
				try {

					PclLog.d(TAG, "IpThread: shutdownOutput");
					// Output is shut down, then input, then the socket is closed; an IOException
					// at any step skips the remaining steps, yet the field is still cleared.
					mmIpSocket.shutdownOutput();
					PclLog.d(TAG, "IpThread: shutdownInput");
					mmIpSocket.shutdownInput();
					PclLog.d(TAG, "IpThread: close socket");
					mmIpSocket.close();

				} catch (IOException e) {
					PclLog.w(TAG, Log.getStackTraceString(e));
				}
				mmIpSocket = null;
			}
		}
	}

	private void closeServerSocket() {
		synchronized(mIpServerSocketLock) {
			if (mmIpServerSocket != null) {
				try {
					PclLog.d(TAG, "IpThread: close server socket");
					// Os.shutdown is available from API 21 on, so on those versions the listening
					// descriptor is shut down before close.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						shutdownServerSocket();
					}
					mmIpServerSocket.close();
				} catch (IOException e) {
					PclLog.w(TAG, Log.getStackTraceString(e));
				}
			}
		}
	}

	private void shutdownServerSocket()
	{
		try {
			PclLog.d(TAG, "IpThread: shutdownServerSocket");
			Os.shutdown(mmIpServerSocket.getFileDescriptor(), OsConstants.SHUT_RDWR);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
