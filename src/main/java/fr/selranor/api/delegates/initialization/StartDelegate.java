/*
 * Tracks whether the remote payment machine was started and replays its setup on reboot. setState
 * stores or clears the start request and signals STARTED. setUser and setTerminal store requests
 * that reboot runs again before the start request. After a start, widget setup runs on a daemon
 * thread, and isDoingPostStart marks that phase until setDoingPostStart clears it. The signal
 * methods push device states into ApiManager.onMessage as locally built RPC calls.
 */
package fr.selranor.api.delegates.initialization;

import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.api.signal.ClientEventType;
import fr.selranor.api.signal.ClientState;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;
import fr.selranor.generated.enumeration.EventStateType;
import fr.selranor.generated.enumeration.EventType;
import fr.selranor.generated.enumeration.MessageType;

import java.util.UUID;

public class StartDelegate
{
	public static final String START_FUNC = ".start";
	public static final String STOP_FUNC = ".stop";
	public static final String TERMINAL_NAME_FUNC = ".setTerminal";
	public static final String USER_NAME_FUNC = ".setUserName";

	public static final String DISCONNECTION_SERIOUS_MESSAGE = "D\u00e9connexion inattendue de l'automate de paiement distant !";
	public static final String RECONNECTION_INFORMATION_MESSAGE = "Reconnexion r\u00e9ussie avec l'automate de paiement distant";

	/**
	 * Non-null means started; isStarted checks only this field.
	 */
	private MessageRequest requestStart = null;
	private MessageRequest requestUser = null;
	private MessageRequest requestTerminal = null;
	private boolean lostMachine = false;
	private boolean isRebooting = false;
	private boolean isDoingPostStart = false;

	public StartDelegate()
	{
	}

	/**
	 * The function name is matched by substring, ".start" first; a request matching neither
	 * ".start" nor ".stop" throws INVALID_REQUEST.
	 */
	public void setState(MessageRequest requestStart) throws ServerException
	{
		if (requestStart.getFunction().contains(START_FUNC))
		{
			this.requestStart = requestStart;

			ApiManager.getInstance().sendClientSignal(ClientEventType.STARTED, ClientState.YES);
			// Set before the widget thread starts, so waiters see the post-start phase at once.
			isDoingPostStart = true;
			Thread startWidgetThread = new Thread(() -> ApiManager.getInstance().initializeWidget());
			startWidgetThread.setDaemon(true);
			startWidgetThread.start();
		}
		else if (requestStart.getFunction().contains(STOP_FUNC))
		{
			ApiManager.getInstance().resetWidgetOnStop();
			this.requestStart = null;
			ApiManager.getInstance().sendClientSignal(ClientEventType.STARTED, ClientState.NO);
		}
		else
		{
			throw new ServerException(RenvoVexError.INVALID_REQUEST.withExtraMessage(" on start delegate for " + requestStart.getFunction()));
		}
	}

	public boolean isStarted()
	{
		return this.requestStart != null;
	}

	/**
	 * Does nothing unless started. isRebooting stays true while the user, terminal and start
	 * requests run in that order; user and terminal failures only warn, while a start failure
	 * sends a serious error and throws INVALID_REBOOT.
	 */
	public void reboot() throws ServerException, InterruptedException
	{
		if (this.isStarted())
		{
			this.isRebooting = true;

			if (this.requestUser != null)
			{
				RequestStatus status = ApiManager.getInstance().execute(this.requestUser);

				if (!status.isValid())
				{
					Log.warn(status.getErrorMessage());
				}
			}
			if (this.requestTerminal != null)
			{
				RequestStatus status = ApiManager.getInstance().execute(this.requestTerminal);

				if (!status.isValid())
				{
					Log.warn(status.getErrorMessage());
				}
			}

			ApiManager.getInstance().sendMessageSignal(MessageType.WARNING, MessageApp.MSG_RESTARTING.toString());
			RequestStatus status = ApiManager.getInstance().execute(this.requestStart);

			this.isRebooting = false;
			if (!status.isValid())
			{
				this.finishRestart();
				ApiManager.getInstance().sendMessageSignal(MessageType.SERIOUS_ERROR, MessageApp.MSG_RESTART_ERROR.toString() + " : " + status.getErrorMessage());
				throw new ServerException(RenvoVexError.INVALID_REBOOT.withExtraMessage(status.getErrorMessage()));
			}
			else
			{
				ApiManager.getInstance().sendMessageSignal(MessageType.INFORMATION, MessageApp.MSG_RESTART_OK.toString());
				// Polls each second until ApiManager stops reconnecting, reruns widget setup, then
				// polls every 100 ms until the post-start flag clears before refreshing stock
				// levels; being a daemon, it lets reboot return at once.
				Thread postReboot = new Thread(() -> {
					while (ApiManager.getInstance().isReconnecting())
					{
						try
						{
							Thread.sleep(1000);
						} catch (InterruptedException e) {}
					}
					isDoingPostStart = true;
					Thread startWidgetThread = new Thread(() -> ApiManager.getInstance().initializeWidget());
					startWidgetThread.setDaemon(true);
					startWidgetThread.start();
					while (isDoingPostStart())
					{
						try
						{
							Thread.sleep(100);
						}
						catch (InterruptedException e)
						{
							Log.warn("", e);
						}
					}
					ApiManager.getInstance().refreshStockLevels();
				});
				postReboot.setDaemon(true);
				postReboot.start();
			}
		}
	}

	/**
	 * Clears only the start request, without the STARTED signal or widget reset a ".stop" request
	 * triggers; user and terminal requests are kept.
	 */
	public void reset()
	{
		if (this.isStarted())
		{
			Log.trace("[CM-API] RESET");
			this.requestStart = null;
		}
	}

	/**
	 * Waits 250 ms, then feeds ApiManager.onMessage a signalStateChanged call with a random job id
	 * and the handshake session id; eventType 3 and state 0 give params
	 * {"event_type":3,"state":0}. An interrupted wait is logged and the signal still goes out.
	 */
	private void sendStateSignal(int eventType, int state)
	{
		try
		{
			Thread.sleep(250);
		} catch (InterruptedException e)
		{
			Log.error(" error while waiting on signal sending send state signal");
		}
		try
		{
			ApiManager.getInstance().onMessage(String.format("{\"cm_ws_rpc_call\":{\"function\":\"ApiManager.crCashRecycler.signalStateChanged\",\"job_id\":\"%s\",\"params\":{\"event_type\":%d,\"state\":%d},\"session_id\":\"%s\"}}", UUID.randomUUID().toString(), eventType, state, HandShakeDelegate.getSessionId()));
		} catch (ServerException e)
		{
			e.handle();
		}
	}

	public void sendDisconnectionSignals()
	{
		// Only when started: marks the device offline, sets nine more states to NONE, then sends
		// the disconnection message; ten 250 ms waits hold the caller at least 2.5 seconds.
		if (isStarted())
		{
			this.sendStateSignal(EventType.DEVICE_ONLINE.getValue(), EventStateType.NO.getValue());
			this.sendStateSignal(EventType.DOOR_CLOSED.getValue(), EventStateType.NONE.getValue());
			this.sendStateSignal(EventType.OUTPUT_TRAY_EMPTY.getValue(), EventStateType.NONE.getValue());
			this.sendStateSignal(EventType.DEPOSITS_OPEN.getValue(), EventStateType.NONE.getValue());
			this.sendStateSignal(EventType.CASH_LOCK_CLOSED.getValue(), EventStateType.NONE.getValue());
			this.sendStateSignal(EventType.CASHBOX_PRESENT.getValue(), EventStateType.NONE.getValue());
			this.sendStateSignal(EventType.CASHBOX_ARMED.getValue(), EventStateType.NONE.getValue());
			this.sendStateSignal(EventType.LOADER_PRESENT.getValue(), EventStateType.NONE.getValue());
			this.sendStateSignal(EventType.DEVICE_STARTED.getValue(), EventStateType.NONE.getValue());
			this.sendStateSignal(EventType.INTERACTIVE_DEVICE_ACTIVATED.getValue(), EventStateType.NONE.getValue());

			ApiManager.getInstance().sendMessageSignal(MessageType.SERIOUS_ERROR, MessageApp.MSG_DISCONNECTED.toString());
		}
	}

	/**
	 * Runs even when not started and sets DEVICE_ONLINE to NONE rather than NO.
	 */
	public void sendStopDeviceSignals()
	{
		this.sendStateSignal(EventType.DEVICE_ONLINE.getValue(), EventStateType.NONE.getValue());
	}

	public boolean hasLostMachine()
	{
		return this.lostMachine;
	}

	public void setLostMachine(boolean lostMachine)
	{
		this.lostMachine = lostMachine;
	}

	public void initRestart()
	{
	}

	public void finishRestart()
	{
	}

	public boolean isRebooting()
	{
		return this.isRebooting;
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

	public void setUser(MessageRequest requestUser) {
		this.requestUser = requestUser;
	}


	public void setTerminal(MessageRequest requestTerminal) {
		this.requestTerminal = requestTerminal;
	}

	/**
	 * Polled by the post-reboot thread, which moves on only once this is set back to false.
	 */
	public boolean isDoingPostStart() {
		return isDoingPostStart;
	}

	public void setDoingPostStart(boolean doingPostStart) {
		isDoingPostStart = doingPostStart;
	}
}
