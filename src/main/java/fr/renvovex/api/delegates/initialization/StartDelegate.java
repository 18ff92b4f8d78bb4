/*
 * Tracks whether the remote payment machine's session is started and replays its setup on a
 * reboot. A start call stores the request, signals STARTED YES and runs widget initialisation in
 * the background; a stop call resets the widget, clears the request and signals NO. reboot replays
 * the stored user, terminal and start requests in that order, then waits for reconnection and
 * post-start work before refreshing stock levels. Disconnection is reported by feeding synthetic
 * state-change calls into the manager's own message handler.
 */
package fr.renvovex.api.delegates.initialization;

import fr.renvovex.api.RenvovexConnectApiManager;
import fr.renvovex.api.exceptions.RenvoVexError;
import fr.renvovex.api.exceptions.ServerException;
import fr.renvovex.api.model.MessageRequest;
import fr.renvovex.api.model.RequestStatus;
import fr.renvovex.api.signal.ClientEventType;
import fr.renvovex.api.signal.ClientState;
import fr.renvovex.api.websocket.handshake.HandShakeDelegate;
import fr.renvovex.core.logs.Log;
import fr.renvovex.generated.enumeration.EventStateType;
import fr.renvovex.generated.enumeration.EventType;
import fr.renvovex.generated.enumeration.MessageType;
import fr.renvovex.widgets.shared.MessageApp;

import java.util.UUID;

public class StartDelegate {

	/**
	 * setState matches these by substring, so any function name containing ".start" counts as a
	 * start call, and it is tested before ".stop".
	 */
	public static final String START_FUNC = ".start";
	public static final String STOP_FUNC = ".stop";
	public static final String TERMINAL_NAME_FUNC = ".setTerminal";
	public static final String USER_NAME_FUNC = ".setUserName";

	/**
	 * The accented characters are written as Unicode escapes so they keep their
	 * expected form.
	 */
	public static final String DISCONNECTION_SERIOUS_MESSAGE =
			"D\u00E9connexion inattendue de l'automate de paiement distant !";
	public static final String RECONNECTION_INFORMATION_MESSAGE =
			"Reconnexion r\u00E9ussie avec l'automate de paiement distant";

	/**
	 * Requests replayed by reboot; a non-null requestStart is what isStarted reports as started.
	 */
	private MessageRequest requestStart = null;
	private MessageRequest requestUser = null;
	private MessageRequest requestTerminal = null;
	private boolean lostMachine = false;
	private boolean isRebooting = false;
	/**
	 * True while widget initialisation after a start is pending; reboot's background thread waits
	 * until setDoingPostStart(false) clears it.
	 */
	private boolean isDoingPostStart = false;



	/**
	 * A function name containing neither marker is rejected with INVALID_REQUEST.
	 */
	public void setState(MessageRequest messReq) throws ServerException {
		if (messReq.getFunction().contains(START_FUNC)) {
			requestStart = messReq;
			RenvovexConnectApiManager.getInstance().sendClientSignal(ClientEventType.STARTED, ClientState.YES);
			// Raised before the initialisation thread starts, so a waiter does not read a stale
			// false.
			isDoingPostStart = true;
			Thread thread = new Thread(()->{
				RenvovexConnectApiManager.getInstance().initializeWidget();
			});
			thread.setDaemon(true);
			thread.start();
		} else if (messReq.getFunction().contains(STOP_FUNC)) {
			RenvovexConnectApiManager.getInstance().resetWidgetOnStop();
			requestStart = null;
			RenvovexConnectApiManager.getInstance().sendClientSignal(ClientEventType.STARTED, ClientState.NO);
		} else {
			throw new ServerException(
					RenvoVexError.INVALID_REQUEST.withExtraMessage(" on start delegate for " + messReq.getFunction()));
		}
	}

	public boolean isStarted() {
		return requestStart != null;
	}

	/**
	 * Does nothing unless started. isRebooting stays true while the user, terminal and start
	 * requests are re-executed. User and terminal failures only log warnings, but a failed start
	 * calls finishRestart, sends a serious-error message and throws INVALID_REBOOT.
	 */
	public void reboot() throws ServerException, InterruptedException {
		if (isStarted()) {

			// flag pour valider le restart dans la boucle d'execution
			isRebooting = true;
			if (requestUser != null) {
				RequestStatus s = RenvovexConnectApiManager.getInstance().execute(requestUser);
				if (!s.isValid()) {
					Log.warn(s.getErrorMessage());
				}
			}
			if (requestTerminal != null) {
				RequestStatus s = RenvovexConnectApiManager.getInstance().execute(requestTerminal);
				if (!s.isValid()) {
					Log.warn(s.getErrorMessage());
				}
			}
			
			RenvovexConnectApiManager.getInstance().sendMessageSignal(MessageType.WARNING,	MessageApp.MSG_RESTARTING.toString());
			RequestStatus requestStatus = RenvovexConnectApiManager.getInstance().execute(requestStart);
			
			isRebooting = false;
			
			// si le demarrage s'est mal passé
			if (!requestStatus.isValid()) {
				
				// on appelle le callback de la fin du restart
				finishRestart();
				
				RenvovexConnectApiManager.getInstance().sendMessageSignal(MessageType.SERIOUS_ERROR,	MessageApp.MSG_RESTART_ERROR.toString() + " : " + requestStatus.getErrorMessage());
				ServerException ex = new ServerException(RenvoVexError.INVALID_REBOOT.withExtraMessage(requestStatus.getErrorMessage()));
				throw ex;
			} else {
				RenvovexConnectApiManager.getInstance().sendMessageSignal(MessageType.INFORMATION, MessageApp.MSG_RESTART_OK.toString());

				// Follow-up in the background, so reboot returns without waiting: poll every
				// second until reconnection ends, rerun widget initialisation, poll every 100 ms
				// until the post-start flag is cleared, then refresh stock levels.
				Thread thread = new Thread(()->{
					// ATTENTE DE LA FIN DE LA RECONNEXION
					while(RenvovexConnectApiManager.getInstance().isReconnecting()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					
					// RELANCE LE POST START
					isDoingPostStart = true;
					Thread thread2 = new Thread(()->RenvovexConnectApiManager.getInstance().initializeWidget());
					thread2.setDaemon(true);
					thread2.start();
					
					while(isDoingPostStart()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							Log.warn("", e);
						}
					}
					
					RenvovexConnectApiManager.getInstance().refreshStockLevels();
				});
				thread.setDaemon(true);
				thread.start();
			}
		}
	}

	/**
	 * Clears only the start request; the user and terminal requests stay for a later reboot.
	 */
	public void reset() {
		if (isStarted()) {
			Log.trace("[CM-API] RESET");
			requestStart = null;
		}
	}

	/**
	 * Waits 250 ms, then passes a state-change RPC to the manager's onMessage as if it had arrived
	 * from outside. The call carries a fresh random job_id and the current handshake session id,
	 * and a ServerException from it goes to its own handle method.
	 */
	private void sendStateSignal(int eventType, int state) {
		try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
			Log.error(" error while waiting on signal sending send state signal");
		}
		try {
			RenvovexConnectApiManager.getInstance().onMessage("{\"cashmag_ws_rpc_call\":"
					+ "{\"function\":\"RenvovexConnectApiManager.crCashRecycler.signalStateChanged\","
					+ "\"job_id\":\"" + UUID.randomUUID().toString() + "\","
					+ "\"params\":{\"event_type\":" + eventType + ",\"state\":" + state + "},"
					+ "\"session_id\":\"" + HandShakeDelegate.getSessionId() + "\"}}");
		} catch (ServerException e) {
			e.handle();
		}
	}

	/**
	 * Only when started: marks DEVICE_ONLINE as NO, resets nine other states to NONE and then
	 * shows the disconnection error. With a 250 ms pause per signal this takes at least 2.5
	 * seconds.
	 */
	public void sendDisconnectionSignals() {
		if (isStarted()) {
			sendStateSignal(EventType.DEVICE_ONLINE.getValue(), EventStateType.NO.getValue());
			sendStateSignal(EventType.DOOR_CLOSED.getValue(), EventStateType.NONE.getValue());
			sendStateSignal(EventType.OUTPUT_TRAY_EMPTY.getValue(), EventStateType.NONE.getValue());
			sendStateSignal(EventType.DEPOSITS_OPEN.getValue(), EventStateType.NONE.getValue());
			sendStateSignal(EventType.CASH_LOCK_CLOSED.getValue(), EventStateType.NONE.getValue());
			sendStateSignal(EventType.CASHBOX_PRESENT.getValue(), EventStateType.NONE.getValue());
			sendStateSignal(EventType.CASHBOX_ARMED.getValue(), EventStateType.NONE.getValue());
			sendStateSignal(EventType.LOADER_PRESENT.getValue(), EventStateType.NONE.getValue());
			sendStateSignal(EventType.DEVICE_STARTED.getValue(), EventStateType.NONE.getValue());
			sendStateSignal(EventType.INTERACTIVE_DEVICE_ACTIVATED.getValue(), EventStateType.NONE.getValue());
			RenvovexConnectApiManager.getInstance().sendMessageSignal(MessageType.SERIOUS_ERROR,
					MessageApp.MSG_DISCONNECTED.toString());
		}
	}

	/**
	 * Unlike sendDisconnectionSignals, this runs whether or not a start is stored and sets
	 * DEVICE_ONLINE to NONE.
	 */
	public void sendStopDeviceSignals() {
		sendStateSignal(EventType.DEVICE_ONLINE.getValue(), EventStateType.NONE.getValue());
	}

	public boolean hasLostMachine() {
		return lostMachine;
	}

	public void setLostMachine(boolean lostMachine) {
		this.lostMachine = lostMachine;
	}

	public boolean isRebooting() {
		return isRebooting;
	}

	public MessageRequest getRequestStart() {
		return requestStart;
	}

	public MessageRequest getRequestUser() {
		return requestUser;
	}

	public MessageRequest getRequestTerminal() {
		return requestTerminal;
	}

	public void setUser(MessageRequest request) {
		this.requestUser = request;
	}

	public void setTerminal(MessageRequest request) {
		this.requestTerminal = request;
	}

	/**
	 * Empty hook; reboot calls it after a failed start.
	 */
	public void finishRestart() {
	}
	
	public void initRestart() {
	}

	public boolean isDoingPostStart() {
		return isDoingPostStart;
	}

	public void setDoingPostStart(boolean isDoingPostStart) {
		this.isDoingPostStart = isDoingPostStart;
	}
}
