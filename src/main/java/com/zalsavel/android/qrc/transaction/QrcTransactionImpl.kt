/*
 * Wraps an internal QR transaction and exposes it through the public QrcTransaction API. On
 * construction it observes the internal state on the given events loop. Each internal state is
 * mapped onto a coarser public state and pushed into its own MutableState, which starts at
 * Initial. Cancel actions are forwarded to the internal API, and info is taken straight from it.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

class QrcTransactionImpl(private val internalApi: QrcTransactionInternal, eventsLoop: EventsLoop) : QrcTransaction {

    override val info = internalApi.info

    override val state = MutableState.create<QrcTransaction.State>(QrcTransaction.State.Initial)

    private val stateObserver = object : StateObserver<QrcTransactionInternal.State> {
        override fun onNext(internalState: QrcTransactionInternal.State) {
            // Several internal states collapse into one public state. FetchingUrl, Connecting and
            // Subscribing all appear as Starting, Processed and FetchingResult both appear as
            // Authorizing, and Subscribed exposes the session payload as QrCodePayload.
            state.update { internalState.toPublicState() }
        }
    }

    // Maps the internal transaction state onto the public one
    private fun QrcTransactionInternal.State.toPublicState(): QrcTransaction.State = when (this) {
        is QrcTransactionInternal.State.Initial -> QrcTransaction.State.Initial
        is QrcTransactionInternal.State.FetchingUrl -> QrcTransaction.State.Starting
        is QrcTransactionInternal.State.HasSocket.Connecting -> QrcTransaction.State.Starting
        is QrcTransactionInternal.State.HasSocket.Subscribing -> QrcTransaction.State.Starting
        is QrcTransactionInternal.State.HasSocket.Subscribed -> QrcTransaction.State.QrCodePayload(session.payload)
        is QrcTransactionInternal.State.HasSocket.Scanned -> QrcTransaction.State.Scanned
        is QrcTransactionInternal.State.HasSocket.Processed -> QrcTransaction.State.Authorizing
        is QrcTransactionInternal.State.FetchingResult -> QrcTransaction.State.Authorizing
        is QrcTransactionInternal.State.Completed -> QrcTransaction.State.Completed(payment)
        is QrcTransactionInternal.State.Failed -> QrcTransaction.State.Failed(reason)
    }

    override fun action(action: QrcTransaction.Action) {
        when(action) {
            QrcTransaction.Action.Cancel -> internalApi.action(QrcTransactionInternal.Action.Cancel)
        }
    }

    /**
     * Runs after the fields above it are initialised, so stateObserver and state already exist
     * when the first update arrives.
     */
    init {
        internalApi.state.addObserver(stateObserver, eventsLoop)
    }
}
