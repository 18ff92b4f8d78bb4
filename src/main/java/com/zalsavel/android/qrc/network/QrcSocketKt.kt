/*
 * Builds QrcSocket instances and maps between the public event types and the socket's internal
 * ones. The first create makes each socket from a client derived from the given one, with a
 * TraceInterceptor tagging requests with the id. The second create takes the state and socket
 * factories from the caller.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The derived client is built again each time the socket factory runs, that is, on each accepted
 * Start.
 */
fun QrcSocket.Companion.create(id: UUID, okHttpClient: OkHttpClient, eventsLoop: EventsLoop, log: Log): QrcSocket {
  return QrcSocketImpl(
    { url, listener ->
      okHttpClient
        .newBuilder()
        .addInterceptor(TraceInterceptor(id))
        .build()
        .newWebSocket(
          request = Request.Builder()
            .url(url)
            .build(),
          listener = listener
        )
    }, eventsLoop, log
  )
}

fun QrcSocket.Companion.create(stateFactory: (((QrcSocket.State, QrcSocket.State) -> Unit)?) -> MutableState<QrcSocket.State>, function: (url: String, listener: WebSocketListener) -> WebSocket, eventsLoop: EventsLoop, log: Log): QrcSocket {
  return QrcSocketImpl(function, eventsLoop, log, stateFactory)
}

/**
 * Subscribe is the only outgoing public event, so the mapping is one to one.
 */
internal fun QrcSocket.EventOut.toInternalEventOut(): SocketEventOut.Subscribe {
  return when (this) {
    is QrcSocket.EventOut.Subscribe -> SocketEventOut.Subscribe(
      qrcSessionUuid = this.qrcSessionUuid
    )
  }
}

/**
 * Ping maps to null because it is answered at socket level. An Error keeps only its type, not its
 * message.
 */
internal fun SocketEventIn.toPublicEventIn(): QrcSocket.EventIn? {
  return when (this) {
    is SocketEventIn.Subscribed -> QrcSocket.EventIn.Subscribed(
      qrcSessionUuid = qrcSessionUuid
    )
    SocketEventIn.Scanned -> QrcSocket.EventIn.Scanned
    SocketEventIn.Processed -> QrcSocket.EventIn.Processed
    is SocketEventIn.Completed -> QrcSocket.EventIn.Completed(
      ack = ack
    )
    is SocketEventIn.Error -> QrcSocket.EventIn.Error(
      type = type
    )
    SocketEventIn.Ping -> null
  }
}
