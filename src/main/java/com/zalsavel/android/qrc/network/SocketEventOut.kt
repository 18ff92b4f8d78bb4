/*
 * Messages sent out; Pong answers a received Ping.
 */
package com.zalsavel.android.qrc.network

internal sealed class SocketEventOut {

  class Subscribe(
    val qrcSessionUuid: String
  ) : SocketEventOut()

  object Pong : SocketEventOut()

}
