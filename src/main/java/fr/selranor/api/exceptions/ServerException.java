/*
 * Checked exception carrying one error constant; handle() logs its code, then picks a reaction. An
 * invalid session sends a warning signal with the session id and reconnects after a short pause. A
 * session id already in use reconnects after a longer pause with ping-pong control stopped. Other
 * errors are only logged. Reconnecting sets the reconnecting flag, disconnects, sleeps, then
 * retries.
 */
package fr.selranor.api.exceptions;

import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;
import fr.selranor.generated.enumeration.MessageType;

/**
 * Checked exception wrapping a RenvoVexError; handle() decides the reaction per error.
 */
public class ServerException extends Exception {

    private final RenvoVexError error;

    public ServerException(RenvoVexError error) {
        // The message is read now, so extra text set on the constant later does not change this
        // exception's text.
        super(error.getMessage());
        this.error = error;
    }

    public void handle() {

        Log.error(" \n ERROR CODE : " + error.getCode());

        switch (error) {
            case INVALID_SESSION:
                ApiManager.getInstance().sendMessageSignal(
                        MessageType.WARNING,
                        MessageApp.MSG_INVALID_SESSION.toString() +
                                "  [" + HandShakeDelegate.getSessionId() + "]");
                reconnect(false);
                break;
            case SESSION_ID_ALREADY_USED:
                reconnect(true);
                break;
            case MAX_CONNECTION_REACHED:
                Log.error(" Device busy ");
                break;
            case FIELD_ALREADY_DEFINED:
                Log.error(" Duplicate call ");
                break;
            case MISSING_FUNCTION:
                Log.error(" Function to call on server is mandatory ");
                break;
            case FUNCTION_NOT_IMPLEMENTED:
                Log.error(" Function hasn't been implemented : "+error.getMessage() );
                break;
            // Logs nothing beyond the error-code line above.
            case ON_DEVELOPMENT_PART:
                break;
            case UNKNOWN:
                Log.error(" Unknown error ");
                break;
            default:
                Log.error(error.getMessage());
        }
    }

    public RenvoVexError getError() {
        return error;
    }

    private void reconnect(boolean longWaiting) {

        try {
            ApiManager.getInstance().setReconnecting(true);
            // 250 ms for an invalid session; 2500 ms when the session id is already used.
            long delay = 250L;
            if (longWaiting) {
                delay = 2500L;
                ApiManager.getInstance().getPingPongDelegate().stopControl();
            }
            ApiManager.getInstance().disconnect();
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Log.warn(e.getMessage());
            }
            ApiManager.getInstance().retryConnect();

        } catch (ServerException e) {
            // Only a ServerException from the calls above clears the reconnecting flag; after a
            // successful retry the flag is left set here.
            ApiManager.getInstance().setReconnecting(false);
            Log.error(" Max tries reached ");
        }

    }
}
