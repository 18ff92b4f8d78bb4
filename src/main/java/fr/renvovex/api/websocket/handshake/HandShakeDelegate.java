/*
 * Drives a client-side handshake over a WebSocket: start sends HELLO, and chain answers each
 * incoming step with the next one until WELCOME marks the session authenticated. Progress flags,
 * session id and attempt count are static, shared by all instances and read by EndpointAdapter,
 * while each instance holds only its socket, so withClient must be called before start or chain.
 */
package fr.renvovex.api.websocket.handshake;

import com.neovisionaries.ws.client.WebSocket;

import fr.renvovex.api.RenvovexConnectApiManager;
import fr.renvovex.api.model.HandshakeMessage;

public class HandShakeDelegate {

	private static boolean done;
	private static boolean failed;
	private static boolean started;
	private WebSocket client;
	private static String sessionId = "";
	private static int nbAttempt = 0;
	private static final int MAX_TRIES = 5;

	public HandShakeDelegate() {
	}

	public HandShakeDelegate withClient(WebSocket socket) {
		this.client = socket;
		return this;
	}

	public static void clearSession() {
		sessionId = "";
		started = false;
		done = false;
		failed = false;
		nbAttempt = 0;
		RenvovexConnectApiManager.getInstance().setAuthenticated(false);
	}

	public HandShakeDelegate start() {
		if (!started) {
			// With MAX_TRIES at 5, the sixth start since the count was last zeroed clears the
			// session, resetting the count and authentication, and HELLO is still sent.
			if (++nbAttempt > MAX_TRIES) clearSession();
			client.sendText(HandshakeMessage.getJson(HandShakeSteps.HELLO.toString()));
			started = true;
			failed = false;
			done = false;
		}
		return this;
	}

	public void chain(String message) {

		// GOODBYE messages are ignored entirely.
		if (!AbstractValueEnum.getFromValue(HandShakeSteps.getInstance(), HandshakeMessage.extractValueForKey(message, "function"))
				.equals(HandShakeSteps.GOODBYE)) {

			// The session id is kept once it is non-empty, until clearSession empties it.
			if (sessionId.isEmpty()) sessionId = HandshakeMessage.extractValueForKey(message, "session_id");

			if(AbstractValueEnum.getFromValue(HandShakeSteps.getInstance(), HandshakeMessage.extractValueForKey(message, "function")).equals(HandShakeSteps.ERROR)) {
				clearSession();
				// failed is set after clearSession because clearSession resets it to false.
				failed = true;
				return;
			}

			// Reply with the step following the received one, until WELCOME
			if(!(AbstractValueEnum.getFromValue(HandShakeSteps.getInstance(), HandshakeMessage.extractValueForKey(message, "function")).equals(HandShakeSteps.WELCOME))) {
				// For example, receiving WHOAREYOU sends IAM.
				client.sendText(HandshakeMessage.getJson(AbstractValueEnum
						.getNext(HandShakeSteps.getInstance(), HandshakeMessage.extractValueForKey(message, "function")).toString()));
			} else {
				done = true;
				nbAttempt = 0;
				RenvovexConnectApiManager.getInstance().setAuthenticated(done);
				
			}
		}
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static boolean isDone() {
		return done;
	}

	public static boolean isFailed() {
		return failed;
	}

	public static boolean isStarted() {
		return started;
	}

	/**
	 * Unlike clearSession, reset keeps the session id, attempt count and authenticated flag.
	 */
	public static void reset() {
		started = false;
		done = false;
		failed = false;
	}
	
}
