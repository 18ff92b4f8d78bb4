/*
 * Bridges WebSocket events to the connection manager and the handshake. On connect it flags the
 * connection active, sends HELLO and starts ping-pong control. Each text message is first checked
 * by hasError, then fed to the handshake chain until the handshake is done, and after that
 * forwarded to the manager's onMessage. Disconnects and pongs are acted on only for the manager's
 * current client, so events from a replaced socket are ignored.
 */
package fr.renvovex.api.websocket;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;

import fr.renvovex.api.RenvovexConnectApiManager;
import fr.renvovex.api.exceptions.RenvoVexError;
import fr.renvovex.api.exceptions.ServerException;
import fr.renvovex.api.model.HandshakeMessage;
import fr.renvovex.api.websocket.handshake.AbstractValueEnum;
import fr.renvovex.api.websocket.handshake.HandShakeDelegate;
import fr.renvovex.api.websocket.handshake.HandShakeSteps;
import fr.renvovex.core.logs.Log;
import fr.renvovex.generated.enumeration.MessageType;
import fr.renvovex.widgets.shared.MessageApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class EndpointAdapter extends WebSocketAdapter {

	/**
	 * The delegate holds this adapter's socket, but the handshake flags it reads are static and
	 * shared by every delegate.
	 */
	private final HandShakeDelegate delegate = new HandShakeDelegate();

	public EndpointAdapter() {
	}

	@Override
	public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
		RenvovexConnectApiManager.getInstance().sendMessageSignal(MessageType.INFORMATION, MessageApp.MSG_CONNECTED.toString());
		RenvovexConnectApiManager.getInstance().setHasActiveConnection(true);
		try {
			// The 100 ms pause comes before HELLO is sent; an interrupt is only logged and the
			// handshake still starts.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Log.warn("Has been interrupted : " + e.getMessage());
		}
		delegate.withClient(websocket).start();
		RenvovexConnectApiManager.getInstance().getPingPongDelegate().startControl();
	}

	@Override
	public void onTextMessage(WebSocket websocket, String message) {
		try {
			// hasError never returns true: it either returns false or throws ServerException,
			// which the catch below reports with the message's job_id.
			if (!hasError(message)) {
				if (!HandShakeDelegate.isDone()) {
					if (!HandShakeDelegate.isFailed()) {
						delegate.chain(message);
					} else {
						// After a failed handshake, the next text message resets all session state
						// instead of being chained, so a later start sends HELLO again.
						HandShakeDelegate.clearSession();
						Log.error(" Error hand shake has failed");
					}
				} else {
					// The unbraced if guards only the pong update: any text from the current
					// client counts as a sign of life, while logging and onMessage run for every
					// socket.
					if(websocket.equals(RenvovexConnectApiManager.getInstance().getClient()))
					RenvovexConnectApiManager.getInstance().getPingPongDelegate().updateLastPongReceived();
					Log.info(" FROM WSS : " + message);
					RenvovexConnectApiManager.getInstance().onMessage(message);
				}
			} else {
				Log.error(message);
			}
		} catch (ServerException se) {
			RenvovexConnectApiManager.getInstance().onError(HandshakeMessage.extractValueForKey(message, "job_id"), message);
			Log.error(" FROM WSS ERROR : " + message);
			se.handle();
		}
	}

	@Override
	public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame,
			boolean closedByServer) {
		// Only the current client marks the app offline; a disconnect from an earlier socket is
		// just logged.
		if (websocket.equals(RenvovexConnectApiManager.getInstance().getClient())) {
			RenvovexConnectApiManager.getInstance().setOffline(true);
			// While the pong-timeout flag is set, manageDisconnection is not called from here.
			if (!RenvovexConnectApiManager.getInstance().isPongTimeout()) {
				RenvovexConnectApiManager.getInstance().manageDisconnection();
			}
		}else {
			Log.debug("Old client removed");
			
		}
	}

	@Override
	public void onError(WebSocket websocket, WebSocketException cause) {
	}

	@Override
	public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) {
	}

	@Override
	public void onCloseFrame(WebSocket websocket, WebSocketFrame frame) {
	}

	@Override
	public void onPongFrame(WebSocket websocket, WebSocketFrame frame) {
		System.out.println("****************\t RECEIVE PONG \t\t***************** " + " ==> "+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		if(websocket.equals(RenvovexConnectApiManager.getInstance().getClient())) {
			// A pong counts only when it comes from the current client and its payload equals the
			// session id, ignoring case.
			if(frame.getPayloadText().equalsIgnoreCase(HandShakeDelegate.getSessionId())) {
				RenvovexConnectApiManager.getInstance().getPingPongDelegate().updateLastPongReceived();
			}
		}
	}

	@Override
	public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
		super.onPingFrame(websocket, frame);
		System.out.println("****************\t RECEIVE PING \t\t***************** " + " ==> " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		System.out.println("PING PAYLOAD = " + frame.getPayloadText());
	}

	@Override
	public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
		super.onSendingFrame(websocket, frame);
		if(frame.isPingFrame()) {
			// Outgoing pings record their send time, the counterpart of updateLastPongReceived.
			RenvovexConnectApiManager.getInstance().getPingPongDelegate().updateLastPingSent();
			System.out.println("****************\t SEND PING \t\t***************** " + " ==> " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		} else if(frame.isPongFrame()) {
			System.out.println("****************\t SEND PONG \t\t***************** " + " ==> " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
		}
	}
	/**
	 * Throws a ServerException when the message is a handshake ERROR or carries
	 * an error status; otherwise returns false.
	 * 
	 * @throws ServerException 
	 * 
	 */
	private boolean hasError(String message) throws ServerException {
		int value;
		if (!HandShakeDelegate.isDone()) {
			// The function field is checked only before the handshake is done; a value no step
			// matches makes getFromValue throw IllegalArgumentException, which the ServerException
			// catch in onTextMessage does not handle.
			if (AbstractValueEnum.getFromValue(HandShakeSteps.getInstance(),HandshakeMessage.extractValueForKey(message, "function")).equals(HandShakeSteps.ERROR)){
				value = HandshakeMessage.getStatusCode(message);
				for (RenvoVexError renvoVexError : RenvoVexError.values()) {
					if (renvoVexError.getValue() == value) {
						System.out.println("ERROR : " + message);
						throw new ServerException(renvoVexError);
					}
				}
				// An ERROR whose status code matches no RenvoVexError is still thrown, as UNKNOWN.
				throw new ServerException(RenvoVexError.UNKNOWN);
			}
		}
		// Any message with a status is checked; a code matching a RenvoVexError is reported with
		// the status is_message text.
		if (!HandshakeMessage.extractValueForKey(message, "status").isEmpty()) {
			value = HandshakeMessage.getStatusCode(message);

			for (RenvoVexError renvoVexError : RenvoVexError.values()) {

				if (renvoVexError.getValue() == value) {
					throw new ServerException(
							renvoVexError.withExtraMessage(HandshakeMessage.extractValueForKey(HandshakeMessage.extractValueForKey(message, "status"), "is_message")));
				}

			}
			// A nonzero code with no match is thrown as SERVER_BROADCAST carrying that number; a
			// zero code with no match, or an empty status, lets the message through.
			if (value != 0) {
				throw new ServerException(RenvoVexError.SERVER_BROADCAST.withExtraMessage(HandshakeMessage.extractValueForKey(HandshakeMessage.extractValueForKey(message, "status"), "is_message")).withNumericValue(value));
			}
		}
		return false;
	}
}
