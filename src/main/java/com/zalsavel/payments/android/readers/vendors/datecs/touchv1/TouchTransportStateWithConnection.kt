/*
 * Marks transport states that carry a pinpad socket.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

internal interface TouchTransportStateWithConnection {
    val socket: PinpadSocket
}
