/*
 * Messages the socket can receive. Ping stays internal and never becomes a public event.
 */
package com.zalsavel.android.qrc.network

internal sealed class SocketEventIn {

  class Subscribed(
    val qrcSessionUuid: String
  ) : SocketEventIn()

  object Scanned : SocketEventIn()

  object Processed : SocketEventIn()

  class Completed(
    val ack: String
  ) : SocketEventIn()

  class Error(
    val type: QrcSocket.ErrorType,
    val message: String? = null
  ) : SocketEventIn()

  object Ping : SocketEventIn()
}
