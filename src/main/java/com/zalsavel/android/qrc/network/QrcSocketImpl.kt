/*
 * Runs one OkHttp WebSocket as a state machine driven by actions. Public calls and socket listener
 * callbacks are all posted onto the events loop and then go through actionInternal. There, the
 * current state's extension functions pick the next state, and onEffect does the socket work that
 * a transition needs. States move Initial to Opening to Ready, swap between Ready and Event for
 * each incoming message, and go to Closed on any stop, failure or close.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

internal class QrcSocketImpl(
  private val factory: (url: String, listener: WebSocketListener) -> WebSocket,
  private val eventsLoop: EventsLoop,
  log: Log,
  stateFactory: (onTransition: ((old: QrcSocket.State, new: QrcSocket.State) -> Unit)?) -> MutableState<QrcSocket.State> = {
    MutableState.create(
      initial = QrcSocket.State.Initial,
      mutate = it
    )
  }
) : QrcSocket {

  private val logger = log.get("QrcSocket")
  // The factory is passed null, so no transition callback is installed; the default factory starts
  // in Initial.
  override val state: MutableState<QrcSocket.State> = stateFactory(null)

  // Posting instead of acting at once keeps caller actions in the loop's order alongside the
  // listener's callbacks.
  override fun action(action: QrcSocket.Action) {
    eventsLoop.post {
      actionInternal(action)
    }
  }

  /**
   * Runs on the events loop.
   */
  private fun actionInternal(action: QrcSocket.Action) {
    // The lambda picks the new state, logs it and runs effects before returning it. For example,
    // Send leaves Ready as Ready, and onEffect then writes the message.
    state.update { current ->
      val new = when (action) {
        is QrcSocket.Action.Start -> current.onStart(factory, action.url)
        is QrcSocket.Action.Stop -> current.onStop()
        is QrcSocket.Action.Send -> current
        is QrcSocket.Action.Internal.OnOpened -> current.onOpened()
        is QrcSocket.Action.Internal.OnClosed -> current.onStop()
        is QrcSocket.Action.Internal.OnMessage -> current.onMessage(action.event)
        is QrcSocket.Action.Internal.OnMessageDone -> current.onMessageDone(action.event)
      }
      logger.d("State: $current -> $new Action: $action")
      onEffect(current, new, action)
      return@update new
    }
  }

  private fun onEffect(
    old: QrcSocket.State,
    state: QrcSocket.State,
    action: QrcSocket.Action
  ) {
    // Leaving a socket-holding state closes that socket with code 1000, the WebSocket
    // normal-closure code, e.g. Stop from Ready to Closed.
    if (old is QrcSocket.State.HasSocket && state !is QrcSocket.State.HasSocket) {
      old.socket.close(1000, null)
    }
    // Send is written only in Ready; in any other state the action changes nothing.
    if (state is QrcSocket.State.Ready && action is QrcSocket.Action.Send) {
      state.socket.send(action.event.toInternalEventOut().toJSONObject().toString())
    }
  }

  private fun QrcSocket.State.onMessage(event: QrcSocket.EventIn): QrcSocket.State {
    return if (this is QrcSocket.State.Ready) {
      QrcSocket.State.Event(
        event = event,
        socket = socket
      )
    } else {
      this
    }
  }

  private fun QrcSocket.State.onMessageDone(event: QrcSocket.EventIn): QrcSocket.State {
    // The identity check means only the done action for the same event instance returns to Ready.
    return if (this is QrcSocket.State.Event && event === this.event) {
      QrcSocket.State.Ready(
        socket = socket
      )
    } else {
      this
    }
  }

  private fun QrcSocket.State.onOpened(): QrcSocket.State {
    return if (this is QrcSocket.State.Opening) {
      QrcSocket.State.Ready(
        socket = socket
      )
    } else {
      this
    }
  }

  private fun QrcSocket.State.onStart(
    factory: (url: String, listener: WebSocketListener) -> WebSocket,
    url: String
  ): QrcSocket.State {
    // Start acts only from Initial, so a repeat Start or a Start after Closed leaves the state as
    // it is.
    return if (this is QrcSocket.State.Initial) {
      QrcSocket.State.Opening(
        socket = factory(url, SocketListener())
      )
    } else {
      this
    }
  }

  // Every state, Initial included, goes to Closed.
  private fun QrcSocket.State.onStop(): QrcSocket.State {
    return QrcSocket.State.Closed
  }

  // Inner, so each callback can re-post onto this instance's events loop and feed actionInternal.
  inner class SocketListener : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
      eventsLoop.post {
        super.onOpen(webSocket, response)
        actionInternal(QrcSocket.Action.Internal.OnOpened)
      }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
      eventsLoop.post {
        super.onMessage(webSocket, text)
        logger.d("Socket App -> Backup $text")
        // Ping gets a Pong on the same socket without changing state; text whose parse result is
        // null is skipped.
        when (val eventIn = text.toEventIn()) {
          SocketEventIn.Ping -> webSocket.send(SocketEventOut.Pong.toJSONObject().toString())
          else -> {
            val result = eventIn?.toPublicEventIn()
            if (result != null) {
              // Both actions run in one posted task, so the state passes Ready, then Event, then
              // back to Ready.
              actionInternal(QrcSocket.Action.Internal.OnMessage(result))
              actionInternal(QrcSocket.Action.Internal.OnMessageDone(result))
            }
          }
        }
      }
    }

    /**
     * Failure and normal closure both become Closed.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
      eventsLoop.post {
        super.onFailure(webSocket, t, response)
        actionInternal(QrcSocket.Action.Internal.OnClosed)
      }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
      eventsLoop.post {
        super.onClosed(webSocket, code, reason)
        actionInternal(QrcSocket.Action.Internal.OnClosed)
      }
    }
  }
}
