/*
 * Copies bytes one way, from a plain TCP connection to a port on the local host into the output
 * stream of a paired SslServerThread. The thread first connects to the local port, retrying every
 * second while the SSL side reports its socket as running. It then forwards each chunk it reads
 * until the SSL side stops, its output stream is null, or the local stream ends. Afterwards it
 * closes its own streams, the local socket, and also the SSL thread's input stream and SSL socket,
 * so ending this bridge also ends the SSL session.
 */
package com.alnolix.pclservice;

import android.util.Log;

import com.alnolix.pclutilities.PclLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class SslToIpBridgeThread extends Thread {
	public SslServerThread m_sslServerThread;
	private int m_port = 0;
	/**
	 * Set once the local connection exists, and public so other code can reach them; they stay
	 * null if the thread ends before connecting, which the cleanup code checks for.
	 */
	public DataInputStream m_is;
	public DataOutputStream m_os;

	/**
	 * Takes the local port to connect to and the SSL thread whose running flag, streams and socket
	 * this thread both reads and closes.
	 */
	public SslToIpBridgeThread(int port, SslServerThread SslServerThread) {
		m_port = port;
		m_sslServerThread = SslServerThread;
	}

    @Override
    public void run() {		
		PclLog.d("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) START THREAD", m_sslServerThread.m_sslPort, m_port));
		Socket info = null;		

		// Only a failed local connect repeats this loop, through continue; every other path runs
		// the cleanup code and either breaks or rethrows, so one thread serves a single bridge
		// session.
		while (true) {
			try {
				// If the SSL side is not running, no socket is opened, info stays null, and the
				// dereference below raises the NullPointerException caught further down, which
				// leads to cleanup and the end of the thread.
				if (m_sslServerThread.getSocketRunning()) {
					try {
		                info = new Socket(InetAddress.getLocalHost(), m_port);
		                PclLog.d("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) CONNECTED", m_sslServerThread.m_sslPort, m_port));
					} catch (IOException e) {
						PclLog.e("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) IOException: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
						try {
							// Waits one second between connection attempts, so a port with no
							// listener is retried about once a second rather than in a tight loop.
							sleep(1000);
						} catch (InterruptedException e1) {
						}
						// retry the local connection without closing anything
						continue;
					}
				}
                this.m_is = new DataInputStream(info.getInputStream());
				this.m_os = new DataOutputStream(info.getOutputStream());
				PclLog.d("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) START BRIDGE", m_sslServerThread.m_sslPort, m_port));
                // READ FROM SOCKET AND FORWARD TO THREAD OUTPUTSTREAM
				while (m_sslServerThread.getSocketRunning() && info != null) {
					// A new 1024-byte buffer each pass caps every forwarded chunk at 1024 bytes;
					// read may return fewer.
					byte[] data = new byte[1024];
					int len = m_is.read(data);
					// read returns -1 at end of stream, so a local peer that closes makes len
					// negative and takes the else branch; len is never 0 here because the buffer
					// is not empty.
					if ((m_sslServerThread.m_os != null) && (len > 0)) {
						m_sslServerThread.m_os.write(data, 0, len);
						
					} else {
						if (m_sslServerThread.m_os == null) {
							PclLog.d("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) BRIDGE EXCEPTION os == null", m_sslServerThread.m_sslPort, m_port));
						} else {
							PclLog.d("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) BRIDGE EXCEPTION len=%d", m_sslServerThread.m_sslPort, m_port, len));
						}
						// Turns end of stream, or a missing SSL output stream, into the
						// IOException handler below, which falls through to the shared cleanup.
						throw new IOException();  // throw and close sockets
					}
				}
				PclLog.d("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) STOP BRIDGE", m_sslServerThread.m_sslPort, m_port));
			} catch (IOException e) {
                PclLog.e("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) IOException: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
			} catch (NullPointerException e) {
				PclLog.e("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) IOException: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
			} catch (Throwable e) {
				try {
					if (m_is != null) {
						m_is.close();
					}
				} catch (IOException e2) {
					PclLog.e("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) IOException: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e2));
				}
				try {
					if (m_os != null) {
						m_os.close();
					}
				} catch (IOException e2) {
					PclLog.e("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) Exception: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e2));
				}
				try {
					if (m_sslServerThread.m_is != null) {
						m_sslServerThread.m_is.close();
					}
					if (m_sslServerThread.m_sslSocket != null) {
						m_sslServerThread.m_sslSocket.close();
					}
				} catch (Exception e2) {
					PclLog.e("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) Exception: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e2));
				}
				try {
					if (info != null) {
                        info.close();
					}
					PclLog.d("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) Socket closed", m_sslServerThread.m_sslPort, m_port));
				} catch (IOException e2) {
					PclLog.e("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) Exception:", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e2));
				}
				throw e;
			}
			// Reached after a normal stop or a caught IOException or NullPointerException. The
			// local and SSL sides are closed here in the same order as in the Throwable handler.
			try {
				if (m_is != null) {
					m_is.close();
				}
			} catch (IOException e) {
				PclLog.e("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) IOException: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
			}
			try {
				if (m_os != null) {
					m_os.close();
				}
			} catch (IOException e) {
				PclLog.e("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) Exception: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
			}
			try {
				if (m_sslServerThread.m_is != null) {
					m_sslServerThread.m_is.close();
				}
				if (m_sslServerThread.m_sslSocket != null) {
					m_sslServerThread.m_sslSocket.close();
				}
			} catch (Exception e) {
				PclLog.e("PCLSERVICELIB_2.16.01",  getClass().getName() + String.format("(%d<->%d) Exception: ", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
			}
			try {
				if (info != null) {
                    info.close();
				}
				PclLog.d("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) Socket closed", m_sslServerThread.m_sslPort, m_port));
			} catch (IOException e) {
				PclLog.e("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) Exception:", m_sslServerThread.m_sslPort, m_port) + Log.getStackTraceString(e));
			}
			// Leaves the retry loop after one session.
			break;
		}
		PclLog.d("PCLSERVICELIB_2.16.01", getClass().getName() + String.format("(%d<->%d) STOP THREAD", m_sslServerThread.m_sslPort, m_port));
	}
}
