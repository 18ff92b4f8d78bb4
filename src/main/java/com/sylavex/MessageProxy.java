/*
 * Runs a background worker thread that polls a MessageSource, reads each incoming frame through
 * NspProtocol and dispatches it by its MESSAGE_NAME. PosResponse and EftRequest frames are queued
 * in pendingMessages, and a PosResponse is first acknowledged with a PosStatus. A SrvRequest is
 * answered with a SrvResponse after a web service call through a NepwebClient, which is cached per
 * URL. Caller threads send with send3 and read queued frames with receive. proxyLock serialises
 * channel use between the worker and send3, messageLock guards the queue, and static fields keep
 * the latest SrvRequest state for isSrvCompleted and takeEmptyResponseFlag.
 */
package com.sylavex;

import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

public final class MessageProxy implements Runnable {

    /**
     * Static and shared by every instance; set to the current time around each handled message and
     * web call, and held at 0 while a SrvResponse is being sent.
     */
    public static volatile long lastActivity;
    
    /**
     * Receive length used by send3 while it waits for the acknowledgement; the worker thread
     * passes 1 to recv2 instead.
     */
    private static final int MAX_MESSAGE_LENGTH = 3500;

    // State of current SRV request (web service call)
    private static String srvMessageType;
    /**
     * The sub type and transaction status are only refreshed when SRV_MESSAGE_TYPE is present, so
     * they can keep values from an earlier request.
     */
    private static String srvSubMessageType;
    private static String srvTrsStatus;
    /**
     * Set when the web call yields a zero-length array, which includes the timeout path of
     * sendWithTimeout.
     */
    private static boolean emptyResponse;

    /**
     * Not final because shutdown sets it to null under proxyLock.
     */
    private NspProtocol channel;
    private final MessageSource receiver;
    
    /**
     * Passed to each NepwebClient created for a new URL.
     */
    private boolean secure;

    // Set to stop the worker thread
    private boolean stopRequested = false;

    // This mutex handle the shutdown and the delete but also
    //   - only one user thread can use it
    //   - only the proxy thread can use it
    private final ReentrantLock proxyLock = new ReentrantLock();

    /**
     * Guards pendingMessages; the worker thread adds to the queue and receive removes from it.
     */
    public final ReentrantLock messageLock = new ReentrantLock();

    // This vector is to handle asynchronous messages (event)
    public final List<Message2> pendingMessages = new ArrayList<>();

    /**
     * Cleared by shutdown after the join and by run when the loop ends.
     */
    private Thread worker = null;

    /**
     * The worker starts before the constructor returns, so run may already be polling the receiver
     * when the caller gets the instance.
     */
    public MessageProxy(MessageSource receiver, boolean secure) {
        channel = new NspProtocol(receiver);
        this.receiver = receiver;
        this.secure = secure;
        stopRequested = false;
        worker = new Thread(this);
        worker.start();
    }
    
    /**
     * emptyResponse is left as it is; only takeEmptyResponseFlag resets it.
     */
    public static void clearSrvState() {
        srvMessageType = null;
        srvSubMessageType = null;
        srvTrsStatus = null;
    }
    
    /**
     * One client per web service URL, created on first use and never removed; it is only accessed
     * from dealMessage2 on the worker thread.
     */
    private final Map<String, NepwebClient> connections = new HashMap<String, NepwebClient>();
    
	private void dealMessage2(NspProtocol channel, Message2 msg) {
		
	    lastActivity = System.currentTimeMillis();
	    
		String name = msg.getValue("MESSAGE_NAME");
		if (name == null) {
			SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() No MESSAGE_NAME !");
			return;
		}

		// Acknowledgements are expected to be consumed by send3 while it holds proxyLock, so a
		// PosStatus arriving here is only logged.
		if (name.contentEquals("PosStatus")) {
			SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() PosStatus received by the proxy...");
			return;
		} else if ((name.contentEquals("PosResponse"))
				|| (name.contentEquals("EftRequest"))) {

			// A PosResponse is acknowledged with a PosStatus
			if (name.contentEquals("PosResponse")) {
				// The acknowledgement echoes MESSAGE_TYPE and MESSAGE_ID from the response, with
				// GLOBAL_STATUS 1.
				Message2 statusMsg = new Message2();
				statusMsg.setValue("MESSAGE_NAME", "PosStatus");
				statusMsg.setValue("MESSAGE_TYPE", msg.getValue("MESSAGE_TYPE"));
				statusMsg.setValue("MESSAGE_ID", msg.getValue("MESSAGE_ID"));
				statusMsg.setValue("GLOBAL_STATUS", "1");
				byte[] statusBytes;
				try {
					statusBytes = statusMsg.content.getBytes("ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					statusBytes = statusMsg.content.getBytes();
				}
				channel.send2(statusBytes);
			}
			
			// We handle PosResponse and EftRequest

			// Copy the message content
			Message2 localMessage = new Message2();
			// Only the content string is carried into a new Message2 before it is queued for
			// receive.
			localMessage.content = msg.content;
			// Adding the message to the vector
			messageLock.lock();
			pendingMessages.add(localMessage);
			messageLock.unlock();
			return;
		} else if (name.contentEquals("SrvRequest")) {

			String messageType = msg.getValue("MESSAGE_TYPE");
			String webServiceUrl = msg.getValue("WEB_SERVICE_URL");
			String timeoutStr = msg.getValue("TIMEOUT");
			String content = msg.getValue("DATA");
			// DATA takes precedence; when only DATA_ZLA is present, the reply carries the result
			// back under DATA_ZLA too.
			boolean zla = false;
			if (content == null) {
			    content = msg.getValue("DATA_ZLA");
			    if (content != null)
			        zla = true;
			}

			srvMessageType = msg.getValue("SRV_MESSAGE_TYPE");
			if (srvMessageType != null) {
				srvSubMessageType = msg.getValue("SRV_SUB_MESSAGE_TYPE");
				srvTrsStatus = msg.getValue("SRV_TRS_STATUS");
			}

			Message2 ret_msg = new Message2();
			ret_msg.setValue("MESSAGE_NAME", "SrvResponse");
			ret_msg.setValue("MESSAGE_TYPE", messageType);
			boolean wsOk = false;
			if ((messageType != null) && (messageType.contentEquals("CallWS"))) {

				if ((webServiceUrl == null) || (timeoutStr == null) || (content == null)) {
					SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() mandatory parameter missing");
				} else {
					// A client already built for the same URL is reused, so the secure flag and
					// other settings come from the first request to that URL.
					NepwebClient net = connections.get(webServiceUrl);
					if (net == null) {
						String[] urls = new String[1];
						urls[0] = webServiceUrl;
						net = new NepwebClient(urls, 1, null, secure);
						connections.put(webServiceUrl, net);
					}
					byte[] data;
					try {
						data = content.getBytes("ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						data = content.getBytes();
					}

					int timeout;
					// Kept when TIMEOUT is not an integer; for example "abc" logs the parse error
					// and the call uses Defaults.timeout.
					timeout = Defaults.timeout;
					try {
						timeout = Integer.parseInt(timeoutStr);
					} catch (Exception ee1) {
						SylavexLogger.sylavexLogger.severe("[Proxy] timeout " + timeoutStr + " " + ee1);
					}
					
					try {
                        lastActivity = System.currentTimeMillis();
                        
						emptyResponse = false;
						
						// Throws a RuntimeException when the sending thread failed, which the
						// catch below turns into GLOBAL_STATUS 4.
						byte[] ws_ret = sendWithTimeout(net, data, zla, timeout);
						
						lastActivity = System.currentTimeMillis();
						
						if (ws_ret != null) {
						    // A timed-out call also returns an empty array, so it still counts as
						    // success with empty DATA and sets emptyResponse.
						    if (ws_ret.length==0)
						        emptyResponse = true;
							String ws_string = new String(ws_ret, "ISO-8859-1");
							if (zla)
							    ret_msg.setValue("DATA_ZLA", ws_string);
							else
							    ret_msg.setValue("DATA", ws_string);
							wsOk = true;
						}
						
					} catch (Exception e) {
						// Any failure leaves wsOk false, so the reply is still sent, with status
						// 4.
						SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() " + e);
					}
				}
			} else {
				SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() bad MESSAGE_TYPE " + messageType);
			}

			// A reply is sent for every SrvRequest, including a missing parameter or a bad
			// MESSAGE_TYPE: status 1 on a result, otherwise 4.
			if (wsOk)
				ret_msg.setValue("GLOBAL_STATUS", "1");
			else
				ret_msg.setValue("GLOBAL_STATUS", "4");

			byte[] respBytes;
			try {
				respBytes = ret_msg.content.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				respBytes = ret_msg.content.getBytes();
			}
			
			// Held at 0 for the duration of send2 and restored after it.
			lastActivity = 0;
			channel.send2(respBytes);
			lastActivity = System.currentTimeMillis();
			
			return;

		}
		SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() Unknown MESSAGE_NAME: " + name);
	}

	/**
	 * Runs the call on a SendThread and waits at most timeout plus one second; for a timeout of
	 * 5000 ms the join waits up to 6000 ms.
	 */
	private byte[] sendWithTimeout(NepwebClient net, byte[] data, boolean zla, int timeout) {
        // Start the sending on a thread
        SendThread sender = new SendThread(this,net, data, zla, timeout);
        sender.start();
        
        // Waiting the response but not forever
        long madness = timeout + 1000;
        try {
            sender.join(madness);
        } catch (InterruptedException e) {
            SylavexLogger.sylavexLogger.severe("send() Interrupted" + e);
        }
        
        // If the sending has been badly or unsuccesfuly done;
        if (sender.exception != null) {
            SylavexLogger.sylavexLogger.severe("send() Exception during sendWithTimeout " + sender.exception);
            throw new RuntimeException(sender.exception);
        }
        
        // If we wait too long
        if (!sender.done) {
            SylavexLogger.sylavexLogger.severe("send() sending thread is blocked ? " + sender.exception);
            sender.interrupt();
            return new byte[0];
        }

        return sender.result;
	  
	}

    /**
     * True only when the last SrvRequest had sub type Completion and transaction status 1.
     */
    public static boolean isSrvCompleted() {
        if ((srvSubMessageType == null) || (!("Completion".contentEquals(srvSubMessageType))))
            return false;
        if ((srvTrsStatus == null) || (!("1".contentEquals(srvTrsStatus))))
            return false;
        return true;
    }
    
    /**
     * Reads and clears the flag in one call, so an empty response is reported once.
     */
    public static boolean takeEmptyResponseFlag() {
        if (!emptyResponse)
            return false;
        emptyResponse = false;
        return true;
    }

	/**
	 * Each discarded message is logged before the queue is emptied.
	 */
	private void clearMessageVector2() {
		for (Message2 m : pendingMessages) {
			SylavexLogger.sylavexLogger.severe("[Proxy] clearMessageVector() this message will never be read " + m.content);
		}
		pendingMessages.clear();
	}

	/**
	 * Returns the send2 result, -1 when MESSAGE_NAME is missing or empty, or 0 when the PosRequest
	 * was not acknowledged or the wait ended on a null receive.
	 */
	public final int send3(Message2 msg) {

		proxyLock.lock();
		try {

			String Name = msg.getValue("MESSAGE_NAME", 0);
			if ((Name == null) || (Name.isEmpty())) {
				SylavexLogger.sylavexLogger.severe("[Proxy] send() wrong message as MESSAGE_NAME is mandatory");
				return -1;
			}

			// Only a PosRequest waits for an acknowledgement; it first drops queued messages from
			// earlier exchanges and is tagged with PROXY_V.
			boolean willWaitStatus = false;
			if (Name.contentEquals("PosRequest")) {
				clearMessageVector2();
				willWaitStatus = true;
			    msg.setValue("PROXY_V", "1");
			}

			byte[] data;
			try {
				data = msg.content.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				data = msg.content.getBytes();
			}
			int ret = channel.send2(data);

			// proxyLock is held throughout, so the worker thread cannot read frames while this
			// loop consumes them.
			while ((ret > 0) && (willWaitStatus)) {
				byte[] recv_tab = channel.recv2(MAX_MESSAGE_LENGTH);
				if (recv_tab == null) {
					ret = 0;
					break;
				}
				Message2 m = new Message2();
				try {
					m.content = new String(recv_tab, "ISO-8859-1");
				} catch (UnsupportedEncodingException e) {
					m.content = new String(recv_tab);
				}
				String name = m.getValue("MESSAGE_NAME");
				if ((name != null) && (name.contentEquals("PosStatus"))) {
					String status = m.getValue("GLOBAL_STATUS");
					if ((status != null) && (status.contentEquals("1"))) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
							SylavexLogger.sylavexLogger.fine("[Proxy] send() Message acknowledged");
						willWaitStatus = false;
						lastActivity = System.currentTimeMillis();
						// willWaitStatus is now false, so continue ends the loop with the positive
						// send result.
						continue;
					} else {
						SylavexLogger.sylavexLogger.severe("[Proxy] send() Message has not been acknowledged");
						ret = 0;
						break;
					}
				} else if ((name != null) && (name.contentEquals("PosResponse"))) {
					SylavexLogger.sylavexLogger.severe("[Proxy] send() We received a response of an old request");
					Message2 statusMsg = new Message2();
					statusMsg.setValue("MESSAGE_NAME", "PosStatus");
					statusMsg.setValue("MESSAGE_TYPE", m.getValue("MESSAGE_TYPE"));
					statusMsg.setValue("MESSAGE_ID", m.getValue("MESSAGE_ID"));
					statusMsg.setValue("GLOBAL_STATUS", "1");

					try {
						data = statusMsg.content.getBytes("ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						data = statusMsg.content.getBytes();
					}

					channel.send2(data);

					String status = m.getValue("GLOBAL_STATUS");
					if (status == null || !status.contentEquals("1")) {
						try {
							data = msg.content.getBytes("ISO-8859-1");
						} catch (UnsupportedEncodingException e) {
							data = msg.content.getBytes();
						}
						ret = channel.send2(data);
					} else {
						SylavexLogger.sylavexLogger.severe(
								"[Proxy] send() The request was successful there is a doublon possibility");
						ret = 0;
					}
				} else {
					SylavexLogger.sylavexLogger
							.severe("[Proxy] send() wrong message received while waiting status. This message is lost forever...");
				}
			}

			return ret;
		} finally {
			proxyLock.unlock();
		}
	}

	/**
	 * Polls the queue about every millisecond and returns 1 with the oldest message copied into
	 * msg, or 0 when nothing arrived before HexUtils.elapsed reports the timeout; with timeout 0
	 * it does not sleep between checks.
	 */
	public final int receive(Message2 msg, int timeout) {

		long start = System.currentTimeMillis();

		boolean msg_read = false;
		do {
			messageLock.lock();

			if (!pendingMessages.isEmpty()) {
				Message2 tmp_Msg = pendingMessages.get(0);
				pendingMessages.remove(0);

				msg.content = tmp_Msg.content;
				msg_read = true;
			}

			messageLock.unlock();
			// No message to read, sleep
			if ((!msg_read) && (timeout != 0)) {
				HexUtils.sleep(1);
			}
		} while ((!msg_read) && (!HexUtils.elapsed(start, timeout)));

		if (msg_read)
			return 1;
		else
			return 0;
	}

	/**
	 * Joins the worker before nulling the channel so the thread cannot use a null channel; taking
	 * proxyLock also waits for a send3 already in progress.
	 */
	public final void shutdown() {
		// First in case the thread is sleeping inside read
		Thread thread = worker;
		if (thread != null) {
			stopRequested = true;
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			worker = null;
		}

		proxyLock.lock();
		if (channel != null) {
			channel = null;
		}
		proxyLock.unlock();

		clearMessageVector2();
	}

	@Override
	public final void finalize() {
		shutdown();

		try {
			super.finalize();
		} catch (Throwable e) {
			SylavexLogger.sylavexLogger.severe("[Proxy] finalize() " + e);
		}
	}

	/**
	 * proxyLock is held across the read and the dispatch, including any web service call, so send3
	 * waits until the handling ends. An exception ends the loop, and the thread exits.
	 */
	@Override
	public final void run() {
		try {
			SylavexLogger.sylavexLogger.info("[Proxy] run() Started");
			do {
				proxyLock.lock();
				try {
					// Is there a message in the receiving buffer?
					if ((receiver != null) && (!stopRequested) && (receiver.isDataAvailable(0))) {
						SylavexLogger.sylavexLogger.info("[Proxy] run() something received");
						byte[] recvBuf = channel.recv2(1);
						if (recvBuf == null) {
							SylavexLogger.sylavexLogger.warning("[Proxy] run() no message received");
						} else {
							SylavexLogger.sylavexLogger.info("[Proxy] run() message received");
							Message2 m = new Message2();
							try {
								m.content = new String(recvBuf, "ISO-8859-1");
							} catch (UnsupportedEncodingException e) {
								m.content = new String(recvBuf);
							}
							
							dealMessage2(channel, m);
							
							SylavexLogger.sylavexLogger.info("[Proxy] run() message handled");
						}
					}
				} finally {
					proxyLock.unlock();
				}
				HexUtils.sleep(1);
			} while (!stopRequested);
			SylavexLogger.sylavexLogger.severe("[Proxy] run() Stopped");
		} catch (Exception e) {
			SylavexLogger.sylavexLogger.severe("[Proxy] " + e);
		}

		worker = null;
	}

}
