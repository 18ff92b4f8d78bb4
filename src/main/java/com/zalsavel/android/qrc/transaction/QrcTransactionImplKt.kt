/*
 * Builds the public transaction wrapper around an internal transaction, observed on the given
 * loop.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.commons.thread.EventsLoop

fun QrcTransaction.Companion.create(internalApi: QrcTransactionInternal,
                                    eventsLoop: EventsLoop): QrcTransaction =
        QrcTransactionImpl(internalApi, eventsLoop)
