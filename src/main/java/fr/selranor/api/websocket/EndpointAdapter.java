package fr.selranor.api.websocket;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;

import fr.renvovex.core.logs.Log;
import fr.renvovex.widgets.shared.MessageApp;
import fr.selranor.api.ApiManager;
import fr.selranor.api.exceptions.RenvoVexError;
import fr.selranor.api.exceptions.ServerException;
import fr.selranor.api.model.HandshakeMessage;
import fr.selranor.api.websocket.handshake.AbstractValueEnum;
import fr.selranor.api.websocket.handshake.HandShakeDelegate;
import fr.selranor.api.websocket.handshake.HandShakeSteps;
import fr.selranor.generated.enumeration.MessageType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Custom {@link WebSocketAdapter}
 */
public class EndpointAdapter extends WebSocketAdapter {

    /** The handshake delegate. */
    private final HandShakeDelegate delegate = new HandShakeDelegate();

    /**
     * Marks the connection active, waits briefly, then sends HELLO through the delegate and starts
     * ping/pong control, so the handshake begins before pong tracking does.
     */
    @Override
    public void onConnected(WebSocket client, Map<String, List<String>> headers) {
        ApiManager.getInstance().sendMessageSignal(MessageType.INFORMATION, MessageApp.MSG_CONNECTED.toString());
        ApiManager.getInstance().setHasActiveConnection(true);

        // The 100 ms pause comes before the first handshake message; an interrupt only logs a
        // warning and the handshake still starts.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Log.warn("Has been interrupted : " + e.getMessage());
        }

        // start() does nothing while a handshake is already started, so a repeated connect event
        // does not send HELLO twice.
        delegate.withClient(client).start();
        ApiManager.getInstance().getPingPongDelegate().startControl();
    }

    @Override
    public void onTextMessage(WebSocket client, String message) {
        // Until the handshake is done, every text message goes to the handshake chain; only
        // afterwards is it passed to ApiManager.onMessage.
        try {
            if (!hasError(message)) {
                if (!HandShakeDelegate.isDone()) {
                    if (!HandShakeDelegate.isFailed()) {
                        delegate.chain(message);
                    } else {
                        // Once the handshake has failed, the next incoming message clears the
                        // session, which lets a later start() send HELLO again.
                        HandShakeDelegate.clearSession();
                        Log.error(" Error hand shake has failed");
                    }
                } else {
                    // when authentication process is done, any message from the current client counts as a pong and is processed
                    if(client.equals(ApiManager.getInstance().getClient())){
                        ApiManager.getInstance().getPingPongDelegate().updateLastPongReceived();
                    }
                    Log.info(" FROM WSS : " + message);
                    ApiManager.getInstance().onMessage(message);
                }
            } else {
                Log.error(message);
            }
        } catch (ServerException e) {
            // Every ServerException raised by hasError ends up here, so the job is reported by its
            // job_id before the exception handles itself.
            ApiManager.getInstance().onError(HandshakeMessage.extractValueForKey(message, "job_id"), message);
            Log.error(" FROM WSS ERROR : " + message);
            e.handle();
        }
    }

    @Override
    public void onDisconnected(WebSocket client, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        //if current client, take in account that we are offline, otherwise it's obviously an old client, which can happen after a force reconnection
        if(client.equals(ApiManager.getInstance().getClient())) {
            // A disconnect caused by pong timeout is left to the ping/pong logic;
            // manageDisconnection runs only for other disconnects.
            ApiManager.getInstance().setOffline(true);
            if (!ApiManager.getInstance().isPongTimeout()) {
                ApiManager.getInstance().manageDisconnection();
            }
        }
        else Log.debug("Old client removed");
    }

    @Override
    public void onCloseFrame(WebSocket client, WebSocketFrame frame) {
        //nothing to really do
    }

    @Override
    public void onPongFrame(WebSocket websocket, WebSocketFrame frame) {
        System.out.println("****************\t RECEIVE PONG \t\t*****************"+"  ==> "+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        //validate pong token if any
        if(websocket.equals(ApiManager.getInstance().getClient())){
            //If pong frame has no session id, or session id is invalid, then it's not a valid pong
            if(frame.getPayloadText().equalsIgnoreCase(HandShakeDelegate.getSessionId())) {
                ApiManager.getInstance().getPingPongDelegate().updateLastPongReceived();
            }
        }
    }

    @Override
    public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        super.onPingFrame(websocket, frame);
        System.out.println("****************\t RECEIVE PING \t\t*****************"+"  ==> "+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        System.out.println("PING PAYLOAD = "+frame.getPayloadText()) ;
    }

    @Override
    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
        super.onSendingFrame(websocket, frame);
        // The ping-sent time is recorded when the frame is about to be sent, which gives the pong
        // timeout its starting point.
        if(frame.isPingFrame()) {
            ApiManager.getInstance().getPingPongDelegate().updateLastPingSent();
            System.out.println("****************\t SEND PING \t\t*****************"+"  ==> "+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        } else if(frame.isPongFrame()){
            System.out.println("****************\t SEND PONG \t\t*****************"+"  ==> "+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        }
    }

    @Override
    public void onError(WebSocket client, WebSocketException exception) {
        //Nothing to handle here, this is managed by disconnection error
    }

    @Override
    public void onSendError(WebSocket client, WebSocketException exception, WebSocketFrame frame) {
        //Nothing to handle here, this is managed by disconnection error
    }

    /**
     * Checks if an error has been received from the backend.
     *
     * @param message
     *            the message
     * @return false when no error was found
     * @throws ServerException
     *             the server exception
     */
    private boolean hasError(String message) throws ServerException {
        // During the handshake an ERROR function always throws: with the matching RenvoVexError, or
        // with UNKNOWN when no code matches.
        if (!HandShakeDelegate.isDone() && AbstractValueEnum.getFromValue(HandShakeSteps.getInstance(), HandshakeMessage.extractValueForKey(message, "function"))
                .equals(HandShakeSteps.ERROR)) {
            int errorCode = HandshakeMessage.getStatusCode(message);
            for (RenvoVexError error : RenvoVexError.values()) {
                if (error.getValue() == errorCode) {
                    System.out.println("ERROR : " + message);
                    throw new ServerException(error);
                }
            }
            throw new ServerException(RenvoVexError.UNKNOWN);
        }
        // A non-empty status throws when its code matches a known error, or when it is nonzero;
        // status code 0 with no matching error counts as no error.
        if (!HandshakeMessage.extractValueForKey(message, "status").isEmpty()) {
            int errorCode = HandshakeMessage.getStatusCode(message);
            for (RenvoVexError error : RenvoVexError.values()) {
                if (error.getValue() == errorCode) {
                    throw new ServerException(error.withExtraMessage(HandshakeMessage.extractValueForKey(HandshakeMessage.extractValueForKey(message, "status"), "is_message")));
                }
            }
            if (errorCode != 0) {
                throw new ServerException(RenvoVexError.SERVER_BROADCAST.withExtraMessage(HandshakeMessage.extractValueForKey(HandshakeMessage.extractValueForKey(message, "status"), "is_message")).withNumericValue(errorCode));
            }
        }
        // This method never returns true; errors are reported only by throwing.
        return false;
    }
}
