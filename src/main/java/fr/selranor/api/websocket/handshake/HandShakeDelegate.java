package fr.selranor.api.websocket.handshake;

import com.neovisionaries.ws.client.WebSocket;

import fr.selranor.api.ApiManager;
import fr.selranor.api.model.HandshakeMessage;

/**
 * Delegates every handshake steps
 */
public class HandShakeDelegate {

    /**
     * Current client, used to send the handshake messages
     */
    private WebSocket client;

    /** Max number of authentication tries */
    private static final int MAX_TRIES = 5;

    /** The is done. */
    private static boolean done;

    /** The failed. */
    private static boolean failed;

    /** The session id. */
    private static String sessionId = "";

    /** The nb attempt. */
    private static int nbAttempt;

    /** The started. */
    private static boolean started;

    /**
     * Instantiates a new hand shake delegate.
     */
    public HandShakeDelegate() {

    }

    /**
     * With client.
     *
     * @param client
     *            the client
     * @return the hand shake delegate
     */
    public HandShakeDelegate withClient(WebSocket client) {
        this.client = client;
        return this;
    }

    /**
     * Clear the session by initializing all statics values
     */
    public static void clearSession() {
        // Resets the retry count as well, so a fresh run of MAX_TRIES attempts starts after this.
        sessionId = "";
        started = false;
        done = false;
        failed = false;
        nbAttempt = 0;
        ApiManager.getInstance().setAuthenticated(false);
    }

    /**
     * Start.
     *
     * @return the hand shake delegate
     */
    public HandShakeDelegate start() {
        if (!started) {
            // On the sixth attempt the session is cleared, which sets nbAttempt back to 0, but
            // HELLO is still sent.
            nbAttempt++;
            if (nbAttempt > MAX_TRIES) {
                clearSession();
            }
            client.sendText(HandshakeMessage.getJson(HandShakeSteps.HELLO.toString()));
            started = true;
            failed = false;
            done = false;
        }
        return this;
    }

    /**
     * Resume the hand shake process
     *
     * @param message
     *            the json message
     */
    public void chain(String message) {
        // A GOODBYE message is ignored and nothing is sent back.
        if (!AbstractValueEnum.getFromValue(HandShakeSteps.getInstance(), HandshakeMessage.extractValueForKey(message, "function")).equals(HandShakeSteps.GOODBYE)) {
            // The first session_id received is kept for the rest of the session; clearSession() is
            // the only way to replace it.
            if (sessionId.isEmpty()) {
                sessionId = HandshakeMessage.extractValueForKey(message, "session_id");
            }
            if (AbstractValueEnum.getFromValue(HandShakeSteps.getInstance(), HandshakeMessage.extractValueForKey(message, "function")).equals(HandShakeSteps.WELCOME)) {
                done = true;
                nbAttempt = 0;
                ApiManager.getInstance().setAuthenticated(done);
                return;
            }
            if (AbstractValueEnum.getFromValue(HandShakeSteps.getInstance(), HandshakeMessage.extractValueForKey(message, "function")).equals(HandShakeSteps.ERROR)) {
                clearSession();
                // failed is set after clearSession() because clearSession() resets it to false.
                failed = true;
                return;
            }
            // The reply is the step after the one received, in declaration order: for example,
            // WHOAREYOU is answered with IAM.
            client.sendText(HandshakeMessage.getJson(AbstractValueEnum.getNext(HandShakeSteps.getInstance(), HandshakeMessage.extractValueForKey(message, "function")).toString()));
        }
    }

    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Checks if is done.
     *
     * @return true, if is done
     */
    public static boolean isDone() {
        return done;
    }

    /**
     * Checks if is failed.
     *
     * @return true, if is failed
     */
    public static boolean isFailed() {
        return failed;
    }

    /**
     * Checks if is started.
     *
     * @return true, if is started
     */
    public static boolean isStarted() {
        return started;
    }

    /**
     * Reset handshake delegate
     */
    public static void reset() {
        // Unlike clearSession(), this keeps the session id, the attempt count and the
        // authenticated flag.
        started = false;
        done = false;
        failed = false;
    }
}
