/*
 * Runs a TLS listener thread that accepts one client at a time on the SSL port and forwards its
 * decrypted bytes into an SslToIpBridgeThread tied to the local TCP port. Each pass of run()
 * rebuilds the TLS context from the PKCS12 key store (and the optional trust store), binds a fresh
 * server socket, then accepts and pumps clients until the running flag drops or the listener
 * fails. Load and handshake results go through notifySSL, which broadcasts an intent only when the
 * combined "connected" state flips. setSocketRunning(false) is the only stop path; it clears the
 * flag polled by every loop and interrupts any sleep.
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alnolix.pclutilities.PclLog;
import com.alnolix.pclutilities.SslObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

class SslServerThread extends Thread {

	int m_sslPort;
	private static final String TAG = "PCLSERVICELIB_2.16.01"; //$NON-NLS-1$

	/**
	 * Last known load and handshake results; only their AND is ever broadcast, so both start false
	 * and the first broadcast happens once both become true.
	 */
	private boolean mSslLoadValid = false;
	private boolean mSslHandShakeValid = false;

	private SslObject m_sslKeyStore;
	private SslObject m_sslTrustStore;
	private int m_tcpPort;
	private boolean m_mutualAuthentication;
	SSLServerSocket m_sslServerSocket= null;
	SSLSocket m_sslSocket = null;
	/**
	 * Polled by every loop in run() and createSslServerSocket(); the one-second accept timeout and
	 * five-second read timeout bound how long a cleared flag goes unnoticed.
	 */
	private Boolean m_socketRunning = true;
	public DataOutputStream m_os;
	public DataInputStream m_is;
	Context m_context;
 	private SSLServerSocketFactory m_factory;

	/**
	 * notifySSL maps TO_CONNECT and INVALID_LOAD onto the load flag and CONNECTED and
	 * HANDSHAKE_INVALID onto the handshake flag; any other value leaves both flags unchanged.
	 */
	public enum SslState {
		CERT_TO_LOAD,
		INVALID_LOAD,
		TO_CONNECT,
		HANDSHAKE_INVALID,
		CONNECTED;
	}
 

	/**
	 * Creates the thread that accepts SSL connections on the SSL port and
	 * bridges them to the local TCP port.
	 *
	 * @param SSLKeyStore
	 * @param SSLTrustStore
	 * @param TCPPort
	 * @param SSLPort
	 * @param context
	 */
	public SslServerThread(Context context, SslObject SSLKeyStore, int SSLPort, int TCPPort, SslObject SSLTrustStore) {

		m_context = context;
 		m_sslKeyStore = SSLKeyStore;
		m_sslTrustStore = SSLTrustStore;

		// A trust store is what turns on client authentication: createSslServerSocket passes this
		// flag to setNeedClientAuth.
		if (m_sslTrustStore != null) {
			PclLog.d(TAG, "Mutual Authentification required");
			m_mutualAuthentication = true;
		} else {
			m_mutualAuthentication = false;
		}

 		// The factory stays null until initSslContext succeeds, and run() calls that before
 		// createSslServerSocket uses it.
 		m_factory = null;

		m_sslPort = SSLPort;
		m_tcpPort = TCPPort;
 	}

	/**
	 * return current value of running flag.
	 *
	 * @return
	 */
	public Boolean getSocketRunning() {
		return m_socketRunning;
	}

	/**
	 * set current value of running flag to stop loop.
	 *
	 * @param m_socketRunning
	 */
	public void setSocketRunning(Boolean m_socketRunning) {
 		this.m_socketRunning = m_socketRunning;

		// Interrupting wakes the thread from its retry and pause sleeps so the cleared flag is
		// seen at once.
		if (!this.m_socketRunning) {
			SslServerThread.this.interrupt();
		}
	}


	/**
	 * Init SSLSocketFactory.
	 *
	 * @return true if factory ok, false if factory not ok.
	 */
	private boolean initSslContext() {
		boolean ret = true;

		try {

			KeyManagerFactory kmf = null;
			SSLContext ctx;
 			KeyStore ks;
			X509TrustManager[] trustAllCerts = null;


			ctx = SSLContext.getInstance("TLS");
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			ks = KeyStore.getInstance("PKCS12");
		    FileInputStream fin = null;

			try {
				// A non-null path is read straight from the file system; otherwise the store is a
				// private file of the named package, opened through that package's context.
				if (m_sslKeyStore.getPath() != null) {
					fin = new FileInputStream(m_sslKeyStore.getPath());
				} else {
					fin = m_context.createPackageContext(m_sslKeyStore.getPackage(), 0).openFileInput(m_sslKeyStore.getName());
				}

	 			// The same password unlocks both the store and its private keys.
	 			ks.load(fin, m_sslKeyStore.getPassword().toCharArray());
				kmf.init(ks, m_sslKeyStore.getPassword().toCharArray());

				//control an nb of days period
				Enumeration<String> alias = ks.aliases();

				// Every certificate in the store must be valid right now; an expired or
				// not-yet-valid one throws and becomes INVALID_LOAD, so initSslContext returns
				// false and run() ends the thread.
				do{
					X509Certificate cert = (X509Certificate)ks.getCertificate(alias.nextElement());
					cert.checkValidity();

				}while(alias.hasMoreElements());
				//end control
			} catch (FileNotFoundException | KeyStoreException | CertificateNotYetValidException | CertificateExpiredException | NullPointerException e) {
				// Only these listed causes are reported as INVALID_LOAD; any other exception still
				// fails initialisation but sends no notification.
				notifySSL(SslState.INVALID_LOAD);
				throw new Exception(e);
			} catch (Exception e) {
				throw new Exception(e);
			} finally {
				if (fin != null) {
					try {
						fin.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			//chargement de truststore => mutual authentification required
			if (m_sslTrustStore != null) {
				// Without a trust store, trustAllCerts stays null, and SSLContext.init then falls
				// back to the platform default trust managers.
				try {
					if (m_sslTrustStore.getPath() != null) {
						fin = new FileInputStream(m_sslTrustStore.getPath());
					} else {
						fin = m_context.createPackageContext(m_sslTrustStore.getPackage(), 0).openFileInput(m_sslTrustStore.getName());
					}

					// The trust store stream is handed to PCLTrustManager and closed in the
					// finally block right after construction.
					trustAllCerts = new X509TrustManager[]{new PCLTrustManager(fin)};
				} catch (FileNotFoundException | KeyStoreException | CertificateNotYetValidException | CertificateExpiredException | NullPointerException | NoSuchAlgorithmException e) {
					notifySSL(SslState.INVALID_LOAD);
					throw new Exception(e);
				} catch (Exception e) {
					PclLog.w(TAG, Log.getStackTraceString(e));
					throw new Exception(e);
				} finally {
					if (fin != null) {
						try {
							fin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			ctx.init(kmf.getKeyManagers(), trustAllCerts, new SecureRandom());
			this.m_factory = ctx.getServerSocketFactory();

		}
		catch (Exception e) {
			ret = false;
			PclLog.w(TAG, getClass().getName() + String.format("(%d) initSslContext Exception: ", m_sslPort) + Log.getStackTraceString(e));
		}

		// TO_CONNECT is sent only after the factory exists, marking the load half of the state
		// valid.
		if (ret == true) {
			notifySSL(SslState.TO_CONNECT);
		}

		return ret;
	}


	/**
	 * Notify IHM of SSL load and handcheck state.
	 * @param currentState
	 */
	public void notifySSL(SslState currentState) {

		boolean currentSslConnect;
		boolean currentSslLoadValid = mSslLoadValid;
		boolean currentSslHandshakeValid = mSslHandShakeValid;

		PclLog.w(TAG, getClass().getName() + String.format("(%d) notifySSL %s", m_sslPort, currentState.toString()));

		switch (currentState) {
			case TO_CONNECT:
				currentSslLoadValid = true;
				break;
			case CONNECTED:
				currentSslHandshakeValid = true;
				break;
			case INVALID_LOAD:
				currentSslLoadValid = false;
				break;
			case HANDSHAKE_INVALID:
				currentSslHandshakeValid = false;
				break;
			default:
				break;
		}

		// The combined state is what gets broadcast. Example: from false/false, TO_CONNECT gives
		// true/false, still false, so nothing is sent; CONNECTED then gives true/true, which
		// changes false to true and broadcasts SSL_STATE=true; a later HANDSHAKE_INVALID
		// broadcasts false.
		currentSslConnect = currentSslLoadValid && currentSslHandshakeValid;

		Intent slot = new Intent();
		slot.setAction("com.alnolix.pclservice.intent.action.SSL_NOTIFY");

		if (currentSslConnect != (mSslLoadValid && mSslHandShakeValid)) {
			slot.putExtra("SSL_STATE", currentSslConnect);
			m_context.sendBroadcast(slot);
		}

		this.mSslLoadValid = currentSslLoadValid;
		this.mSslHandShakeValid = currentSslHandshakeValid;
	}

	private boolean createSslServerSocket() {

		// A BindException (port still held) is retried every second for as long as the thread
		// runs; any other exception gives up, and run() then returns.
		while (true == m_socketRunning) {

			PclLog.d(TAG, getClass().getName() + String.format("(%d) CREATE sslServerSocket", m_sslPort));

			try {
				// The socket is created unbound so that reuse-address and the other options are in
				// place before bind.
				this.m_sslServerSocket = (SSLServerSocket) m_factory.createServerSocket();
				this.m_sslServerSocket.setEnabledProtocols(new String[]{"TLSv1", "TLSv1.1", "TLSv1.2"});
				this.m_sslServerSocket.setNeedClientAuth(m_mutualAuthentication);
				this.m_sslServerSocket.setReuseAddress(true);
				// The one-second accept timeout turns accept() into a poll, letting the accept
				// loop recheck m_socketRunning.
				this.m_sslServerSocket.setSoTimeout(1000);
				this.m_sslServerSocket.bind(new InetSocketAddress(this.m_sslPort));

				return true;
			}
			catch (BindException e) {
				PclLog.e(TAG, getClass().getName() + String.format("(%d) createSslServerSocket BindException: ", m_sslPort) + Log.getStackTraceString(e));

				try {
					if (null != m_sslServerSocket)
						this.m_sslServerSocket.close();
				} catch (IOException e1) {
					PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(e1));
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e2) {
					PclLog.i(TAG, e2.getMessage());
				}

			}
			catch (Exception e) {
				PclLog.e(TAG, getClass().getName() + String.format("(%d) createSslServerSocket Exception: ", m_sslPort) + Log.getStackTraceString(e));
				return false;
			}
		}

		// Reached only when the flag was cleared while bind kept failing.
		PclLog.w(TAG, getClass().getName() + String.format("(%d) createSslServerSocket aborted", m_sslPort));

		return false;
	}

	private void closeSocket(){
		try
		{
			if (null != this.m_sslSocket){
				PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE sslSocket", m_sslPort));
				this.m_sslSocket.close();
			}
		}
		catch (IOException e)
		{
			PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort)+ Log.getStackTraceString(e));
		}
	}

	/**
	 * The streams are closed before the client socket; closeSocket() follows in every caller.
	 */
	private void closeStreams(){
		try {
			if (null != this.m_os) {
				PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE os", m_sslPort));
				this.m_os.close();
			}
		} catch (IOException e) {
			PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException: ", m_sslPort) + Log.getStackTraceString(e));
		}

		try {
			if (null != this.m_is){
				PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE is", m_sslPort));
				this.m_is.close();
			}
		} catch (IOException e) {
			PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException", m_sslPort) + Log.getStackTraceString(e));
		}

	}

	/**
	 * Releases the client streams, the client socket and the listening socket, so the next outer
	 * pass can bind the port again.
	 */
	private void clean() {
		closeStreams();
		closeSocket();
		try {
			if (null != this.m_sslServerSocket){
				PclLog.d(TAG, getClass().getName() + String.format("(%d) CLOSE sslServerSocket", m_sslPort));
				this.m_sslServerSocket.close();
			}
		} catch (IOException e) {
			PclLog.e(TAG, getClass().getName() + String.format("(%d) IOException", m_sslPort) + Log.getStackTraceString(e));
		}
	}

	public void run() {

		byte[] buff;

		PclLog.d(TAG, getClass().getName() + String.format("(%d) START THREAD", m_sslPort));
		
		// Each outer pass reloads the stores and so rechecks certificate validity before a new
		// server socket is bound.
		while (true == m_socketRunning) {
		

 			if (false == initSslContext()) return;

			if (false == createSslServerSocket()) return;

			while (true == m_socketRunning) {

				try {
					// Only one client is served at a time, because the next accept() starts only
					// after the bridge loop below ends.
					this.m_sslSocket = (SSLSocket) m_sslServerSocket.accept();
				}
				catch (SocketTimeoutException e) {
					// no client within the accept timeout, poll again
					continue;
				}
				catch (Exception e) {
					PclLog.w(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
					break;
				}
				PclLog.d(TAG, getClass().getName() + String.format("(%d) ACCEPTED", m_sslPort));

				try {
					// Reads on the client time out after five seconds, so the bridge loop can
					// recheck the running flag and the bridge thread.
					this.m_sslSocket.setSoTimeout(5000);
					this.m_os = new DataOutputStream(m_sslSocket.getOutputStream());
					this.m_is = new DataInputStream(m_sslSocket.getInputStream());
				} catch (SSLHandshakeException e) {
					PclLog.w(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
					// A handshake failure marks the handshake state invalid and breaks out, which
					// cleans up and rebuilds the whole listener.
					notifySSL(SslState.HANDSHAKE_INVALID);

					closeStreams();
					closeSocket();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e2) {
						Log.i(TAG, getClass().getName() + String.format("(%d) Exception", m_sslPort), e2);
					}
					break;
				} catch (Exception e) {
					PclLog.i(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));
					// Other setup failures drop only this client; after a one-second pause the
					// same server socket keeps accepting.
					closeStreams();
					closeSocket();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e2) {
						Log.w(TAG, getClass().getName() + String.format("(%d) Exception", m_sslPort), e2);
					}
					continue;
				}

				if (this.m_sslSocket != null) {
					notifySSL(SslState.CONNECTED);
				}

				PclLog.d(TAG, getClass().getName() + String.format("(%d) START BRIDGE on port %d", m_sslPort, m_tcpPort));
				// The bridge thread receives this instance, and the loop below writes into the
				// bridge's m_os.
				SslToIpBridgeThread bridgeThread = new SslToIpBridgeThread(m_tcpPort, this);
				bridgeThread.start();

				// Pumping stops on a stop request or when the bridge thread has ended; the loop
				// then goes back to accept().
				while (true == m_socketRunning && null != this.m_sslSocket && bridgeThread.isAlive()) {
					buff = new byte[1024];

					try {
						int len = this.m_is.read(buff);

						// A negative length means the peer closed the stream, and throwing sends
						// it through the same teardown as a read error.
						if (len < 0) {

							PclLog.d(TAG, getClass().getName() + String.format("(%d) READ len=%d", m_sslPort, len));
							throw new Exception();                            // This error is entered if the socket is simply closed
						}

						// Bytes are dropped until the bridge has its output stream ready, and a
						// zero-length read writes nothing.
						if ((null != bridgeThread.m_os) && (0 < len)) {

							bridgeThread.m_os.write(buff, 0, len);
						}
					}

					catch (SocketTimeoutException e) {
						//just continue, it is not an error nothing to read
						continue;
					} catch (Exception e) {
						PclLog.i(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(e));

						//close bridge thread
						try {
							// Closing the bridge's input stream and then interrupting it ends that
							// thread's side of the connection before this side's streams and
							// socket are closed.
							if (bridgeThread.m_is != null) {
								bridgeThread.m_is.close();
							}
						} catch (Exception ex) {
							PclLog.e(TAG, getClass().getName() + String.format("(%d) Exception: ", m_sslPort) + Log.getStackTraceString(ex));
						}
						PclLog.d(TAG, getClass().getName() + String.format("(%d) INTERRUPT bridgeThread", m_sslPort));

						bridgeThread.interrupt();

						//close streams
						closeStreams();
						closeSocket();
						break;
					}
				}

				PclLog.d(TAG, getClass().getName() + String.format("(%d) STOP BRIDGE", m_sslPort));
			}

			// After a stop or an accept or handshake failure the listener is torn down and, after
			// a 500 ms pause, rebuilt if still running.
			clean();

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				PclLog.d(TAG, getClass().getName() + String.format("(%d) %s", m_sslPort, e.getMessage()));
				// The interrupt is set again so a stop request that came during the pause is not
				// lost.
				this.interrupt();
			}
		}

		PclLog.d(TAG, getClass().getName() + String.format("(%d) STOP THREAD", m_sslPort));
	}

}
