/*
 * Runs one QR-code in-store payment as a state machine. Every input becomes an Action: calls from
 * the caller, service callbacks and socket state changes alike. action() posts each Action to the
 * events loop, where reduce() picks the next State from the current one. The state holder passes
 * each old/new pair to onMutate. onMutate runs the side effects for a state being entered or left:
 * creating the session, starting, subscribing and stopping the socket, fetching the result with
 * the ack, and cancelling the backend session. Those side effects report back only by posting more
 * actions, so control cycles through action, reduce and onMutate until Completed or Failed absorbs
 * everything.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.analytics.TransactionAnalyticsAdapter
import com.zalsavel.android.qrc.model.QrcCoordinates
import com.zalsavel.android.qrc.network.QrcCreateInStoreSessionResult
import com.zalsavel.android.qrc.network.QrcGetInStoreSessionResult
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.QrcSocket
import com.zalsavel.android.sdk.core.payment.PaymentTypeValidator
import com.zalsavel.payments.android.core.LocationInfo

/**
 * All dependencies are passed in. createSocket is invoked from inside the FetchingUrl reducer,
 * once per created session. stateFactory receives the change callback and returns the state
 * holder; the default builds one starting in Initial.
 */
internal class QrcTransactionInternalImpl(override val info: QrcTransactionInfoInternal,
                                          private val validator: PaymentTypeValidator,
                                          private val service: QrcService,
                                          private val createSocket: () -> QrcSocket,
                                          private val locationInfo: LocationInfo,
                                          internal val analytics: TransactionAnalyticsAdapter,
                                          private val eventsLoop: EventsLoop,
                                          log: Log,
                                          stateFactory: ((QrcTransactionInternal.State, QrcTransactionInternal.State) -> Unit) -> MutableState<QrcTransactionInternal.State> = { MutableState.create(QrcTransactionInternal.State.Initial, it) }) : QrcTransactionInternal {

    // Logger obtained from the given log by two get calls, the second keyed by this transaction's
    // id.
    internal val logger: Log = log.get("QrcTransaction").get(info.id.toString())

    // onMutate reads socketObserver, which is initialized further down, so the callback is only
    // usable once construction has finished.
    override val state: MutableState<QrcTransactionInternal.State> = stateFactory(this::onMutate)

    override val publicApi: QrcTransaction = QrcTransaction.create(this, eventsLoop)

    // Turns the socket's Ready, Event and Closed states into actions and ignores any other socket
    // state. Going through action() queues the result on the events loop instead of reducing it
    // inside the socket's notification.
    private val socketObserver = StateObserver<QrcSocket.State> { state ->
        when (state) {
            is QrcSocket.State.Ready -> action(QrcTransactionInternal.Action.SocketStateChanged.Ready)
            is QrcSocket.State.Event -> action(QrcTransactionInternal.Action.SocketStateChanged.Event(state.event))
            is QrcSocket.State.Closed -> action(QrcTransactionInternal.Action.SocketStateChanged.Closed)
            else -> {}
        }
    }

    // Each check compares the kinds of the old and new state, so a side effect fires only on the
    // edge where a kind is entered or left. For example, Connecting to Subscribing stays inside
    // HasSocket, so the socket is neither restarted nor stopped, but the Subscribing check still
    // fires.
    private fun onMutate(old: QrcTransactionInternal.State, state: QrcTransactionInternal.State) {
        if (old !is QrcTransactionInternal.State.FetchingUrl && state is QrcTransactionInternal.State.FetchingUrl) {
            onCreateSession()
        }
        // Entering any HasSocket state from outside it starts the new state's socket at the
        // session's wssUrl and attaches socketObserver.
        if (old !is QrcTransactionInternal.State.HasSocket && state is QrcTransactionInternal.State.HasSocket) {
            state.socket.action(QrcSocket.Action.Start(state.session.wssUrl))
            state.socket.state.addObserver(socketObserver)
        }
        // Leaving HasSocket, for FetchingResult or Failed, detaches the observer before Stop. Any
        // state the stopped socket reports afterwards is then not posted as a further action.
        if (old is QrcTransactionInternal.State.HasSocket && state !is QrcTransactionInternal.State.HasSocket) {
            old.socket.state.removeObserver(socketObserver)
            old.socket.action(QrcSocket.Action.Stop)
        }
        // Reached only from Connecting after Ready, so Subscribe with the session id is sent over
        // an opened socket.
        if (old !is QrcTransactionInternal.State.HasSocket.Subscribing && state is QrcTransactionInternal.State.HasSocket.Subscribing) {
            state.socket.action(QrcSocket.Action.Send(QrcSocket.EventOut.Subscribe(state.session.id)))
        }
        // FetchingResult is entered only from a socket Completed event, whose ack is carried in
        // the state and used here.
        if (old !is QrcTransactionInternal.State.FetchingResult && state is QrcTransactionInternal.State.FetchingResult) {
            onGetInStoreSessionResult(state.ack)
        }
        // Failing from a socket-holding state cancels the backend session whatever the reason,
        // including a merchant Cancel or a closed socket. Failures from Initial or FetchingUrl
        // have no session and skip this.
        if (old is QrcTransactionInternal.State.HasSocket && state is QrcTransactionInternal.State.Failed) {
            onCancelSession(old.session.id)
        }
        if (old is QrcTransactionInternal.State.FetchingResult && state is QrcTransactionInternal.State.Failed) {
            onCancelSession(old.session.id)
        }
    }

    // With no last known location, no request is made. LocationFetchFail is posted, and the
    // FetchingUrl reducer turns it into Failed(LocationFetchFailed).
    private fun onCreateSession() {
        val location = locationInfo.lastKnown
        if (location == null) {
            action(QrcTransactionInternal.Action.CreateSessionRequest.LocationFetchFail)
        } else {
            val coordinates = QrcCoordinates(location.latitude, location.longitude)
            // Success is wrapped in CreateSessionRequest.Result, and the FetchingUrl reducer maps
            // its variant. Failure is logged and posted as Error, which ends as
            // Failed(NetworkError).
            service.createInStoreSession(info.checkout, coordinates, info.currency) { result ->
                if (result is Success) {
                    action(QrcTransactionInternal.Action.CreateSessionRequest.Result(result.value))
                }
                if (result is Failure) {
                    logger.e("Session creation failed", result.error)
                    action(QrcTransactionInternal.Action.CreateSessionRequest.Error)
                }
            }
        }
    }

    // Success becomes a Result action mapped by the FetchingResult reducer. Failure becomes Error,
    // which ends as Failed(NetworkError).
    private fun onGetInStoreSessionResult(ack: String) {
        service.getInStoreSessionResult(ack) {
            if (it is Success) {
                action(QrcTransactionInternal.Action.GetInStoreSessionResultRequest.Result(it.value))
            }
            if (it is Failure) {
                logger.e("Session get session result failed", it.error)
                action(QrcTransactionInternal.Action.GetInStoreSessionResultRequest.Error)
            }
        }
    }

    // The outcome is only logged and no action is posted, so the transaction stays Failed whatever
    // the cancel call returns.
    private fun onCancelSession(qrcSessionId: String) {
        service.cancelInStoreSession(qrcSessionId) {
            if (it is Success) {
                logger.d("Session cancellation with result ${it.value}")
            }
            if (it is Failure) {
                logger.e("Session cancellation failed", it.error)
            }
        }
    }

    // Reductions run on the events loop, so each action is applied against the state current when
    // it is processed, not when it was posted. For example, a CreateSessionRequest.Result arriving
    // after a Cancel reaches Failed, whose reducer drops it.
    override fun action(action: QrcTransactionInternal.Action) {
        eventsLoop.post {
            state.update { current ->
                val state = reduce(current, action)
                logger.d("State: $current -> $state Action: $action")
                // Analytics fire on a reference change only. Reducers return this for ignored
                // actions, so a repeated Subscribed event in Subscribed produces no call. Any
                // freshly built state does produce a call.
                if (current !== state) {
                    analytics.map(current, state, action)
                }
                state
            }
        }
    }

    // This when is an expression with no else, so it must cover every State subtype. A new State
    // needs a branch here and its own reducer.
    private fun reduce(current: QrcTransactionInternal.State, action: QrcTransactionInternal.Action): QrcTransactionInternal.State = when (current) {
        is QrcTransactionInternal.State.Initial -> current.reduce(action)
        is QrcTransactionInternal.State.FetchingUrl -> current.reduce(action)
        is QrcTransactionInternal.State.HasSocket.Connecting -> current.reduce(action)
        is QrcTransactionInternal.State.HasSocket.Subscribed -> current.reduce(action)
        is QrcTransactionInternal.State.HasSocket.Subscribing -> current.reduce(action)
        is QrcTransactionInternal.State.HasSocket.Scanned -> current.reduce(action)
        is QrcTransactionInternal.State.HasSocket.Processed -> current.reduce(action)
        is QrcTransactionInternal.State.FetchingResult -> current.reduce(action)
        is QrcTransactionInternal.State.Completed -> current.reduce(action)
        is QrcTransactionInternal.State.Failed -> current.reduce(action)
    }

    // Start validates the checkout amount. Ok moves to FetchingUrl, whose entry triggers
    // onCreateSession. Any other result fails with the reason from toQrcTransactionFailureReason.
    // All other actions except Cancel leave Initial unchanged.
    private fun QrcTransactionInternal.State.Initial.reduce(action: QrcTransactionInternal.Action) = when (action) {
        is QrcTransactionInternal.Action.Start -> when (val result = validator.validate(info.checkout.amount)) {
            is PaymentTypeValidator.Result.Ok -> QrcTransactionInternal.State.FetchingUrl
            else -> QrcTransactionInternal.State.Failed(info.id, result.toQrcTransactionFailureReason())
        }
        is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.CancelledByMerchant)
        else -> this
    }

    // A created session yields Connecting with a new socket from createSocket(). Every other
    // server outcome maps to a failure reason, with InvalidInputFormat and MerchantNotFound both
    // giving TechnicalError. Socket and result-fetch actions are ignored here.
    private fun QrcTransactionInternal.State.FetchingUrl.reduce(action: QrcTransactionInternal.Action) = when (action) {
        is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.CancelledByMerchant)
        is QrcTransactionInternal.Action.NotAuthenticated -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NotAuthenticated)
        is QrcTransactionInternal.Action.CreateSessionRequest.Error -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NetworkError)
        is QrcTransactionInternal.Action.CreateSessionRequest.LocationFetchFail -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.LocationFetchFailed)
        is QrcTransactionInternal.Action.CreateSessionRequest.Result -> when (action.result) {
            is QrcCreateInStoreSessionResult.SessionCreated -> QrcTransactionInternal.State.HasSocket.Connecting(action.result.session, createSocket())
            is QrcCreateInStoreSessionResult.InvalidInputFormat -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.TechnicalError)
            is QrcCreateInStoreSessionResult.ActivationNotCompleted -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.ActivationNotCompleted)
            is QrcCreateInStoreSessionResult.MerchantNotFound -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.TechnicalError)
            is QrcCreateInStoreSessionResult.FeatureNotEnabledOrMissingPermission -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.FeatureNotEnabled)
            // This branch compares by equality rather than an is-check, so it matches the
            // NoProductName object itself.
            QrcCreateInStoreSessionResult.NoProductName -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.ProductWithoutDescription)
            is QrcCreateInStoreSessionResult.SellerDataError -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.SellerDataError)
            is QrcCreateInStoreSessionResult.BackendError -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.BackendError)
        }
        else -> this
    }

    // Waiting for the socket to open. Ready keeps the same session and socket and moves to
    // Subscribing. A close, or any event before Ready, fails with TechnicalError.
    private fun QrcTransactionInternal.State.HasSocket.Connecting.reduce(action: QrcTransactionInternal.Action) = when (action) {
        is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.CancelledByMerchant)
        is QrcTransactionInternal.Action.NotAuthenticated -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NotAuthenticated)
        is QrcTransactionInternal.Action.SocketStateChanged.Ready -> QrcTransactionInternal.State.HasSocket.Subscribing(session, socket)
        is QrcTransactionInternal.Action.SocketStateChanged.Closed -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.TechnicalError)
        is QrcTransactionInternal.Action.SocketStateChanged.Event -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.TechnicalError)
        else -> this
    }

    // Incoming events may skip steps. Scanned, Processed or Completed can arrive without a prior
    // Subscribed, and each jumps directly to its state. Completed carries its ack into
    // FetchingResult. Closed gives NetworkError.
    private fun QrcTransactionInternal.State.HasSocket.Subscribing.reduce(action: QrcTransactionInternal.Action) = when (action) {
        is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.CancelledByMerchant)
        is QrcTransactionInternal.Action.NotAuthenticated -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NotAuthenticated)
        is QrcTransactionInternal.Action.SocketStateChanged.Closed -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NetworkError)
        is QrcTransactionInternal.Action.SocketStateChanged.Event -> when (action.event) {
            is QrcSocket.EventIn.Subscribed -> QrcTransactionInternal.State.HasSocket.Subscribed(session, socket)
            is QrcSocket.EventIn.Scanned -> QrcTransactionInternal.State.HasSocket.Scanned(session, socket)
            is QrcSocket.EventIn.Processed -> QrcTransactionInternal.State.HasSocket.Processed(session, socket)
            is QrcSocket.EventIn.Completed -> QrcTransactionInternal.State.FetchingResult(action.event.ack, session)
            is QrcSocket.EventIn.Error -> QrcTransactionInternal.State.Failed(info.id, action.event.type.toFailureReason())
        }
        else -> this
    }

    // Same as Subscribing, except that a repeated Subscribed keeps this instance.
    private fun QrcTransactionInternal.State.HasSocket.Subscribed.reduce(action: QrcTransactionInternal.Action) = when (action) {
        is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.CancelledByMerchant)
        is QrcTransactionInternal.Action.NotAuthenticated -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NotAuthenticated)
        is QrcTransactionInternal.Action.SocketStateChanged.Closed -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NetworkError)
        is QrcTransactionInternal.Action.SocketStateChanged.Event -> when (action.event) {
            is QrcSocket.EventIn.Subscribed -> this
            is QrcSocket.EventIn.Scanned -> QrcTransactionInternal.State.HasSocket.Scanned(session, socket)
            is QrcSocket.EventIn.Processed -> QrcTransactionInternal.State.HasSocket.Processed(session, socket)
            is QrcSocket.EventIn.Completed -> QrcTransactionInternal.State.FetchingResult(action.event.ack, session)
            is QrcSocket.EventIn.Error -> QrcTransactionInternal.State.Failed(info.id, action.event.type.toFailureReason())
        }
        else -> this
    }

    // Only forward moves are taken. Subscribed and Scanned keep this instance, while Processed and
    // Completed advance.
    private fun QrcTransactionInternal.State.HasSocket.Scanned.reduce(action: QrcTransactionInternal.Action) = when (action) {
        is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.CancelledByMerchant)
        is QrcTransactionInternal.Action.NotAuthenticated -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NotAuthenticated)
        is QrcTransactionInternal.Action.SocketStateChanged.Closed -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NetworkError)
        is QrcTransactionInternal.Action.SocketStateChanged.Event -> when (action.event) {
            is QrcSocket.EventIn.Subscribed -> this
            is QrcSocket.EventIn.Scanned -> this
            is QrcSocket.EventIn.Processed -> QrcTransactionInternal.State.HasSocket.Processed(session, socket)
            is QrcSocket.EventIn.Completed -> QrcTransactionInternal.State.FetchingResult(action.event.ack, session)
            is QrcSocket.EventIn.Error -> QrcTransactionInternal.State.Failed(info.id, action.event.type.toFailureReason())
        }
        else -> this
    }

    // Cancel keeps this instance, so from Processed on a merchant cancel has no effect. Only
    // Completed, an Error event, Closed or NotAuthenticated leave this state.
    private fun QrcTransactionInternal.State.HasSocket.Processed.reduce(action: QrcTransactionInternal.Action) = when (action) {
        is QrcTransactionInternal.Action.Cancel -> this
        is QrcTransactionInternal.Action.NotAuthenticated -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NotAuthenticated)
        is QrcTransactionInternal.Action.SocketStateChanged.Closed -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NetworkError)
        is QrcTransactionInternal.Action.SocketStateChanged.Event -> when (action.event) {
            is QrcSocket.EventIn.Subscribed -> this
            is QrcSocket.EventIn.Scanned -> this
            is QrcSocket.EventIn.Processed -> this
            is QrcSocket.EventIn.Completed -> QrcTransactionInternal.State.FetchingResult(action.event.ack, session)
            is QrcSocket.EventIn.Error -> QrcTransactionInternal.State.Failed(info.id, action.event.type.toFailureReason())
        }
        else -> this
    }

    // The socket was already stopped on entry, so only the result request and NotAuthenticated can
    // move on, and Cancel is ignored. A Completed result yields Completed with the returned
    // payment. The other outcomes map to failure reasons.
    private fun QrcTransactionInternal.State.FetchingResult.reduce(action: QrcTransactionInternal.Action) = when (action) {
        is QrcTransactionInternal.Action.Cancel -> this
        is QrcTransactionInternal.Action.NotAuthenticated -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NotAuthenticated)
        is QrcTransactionInternal.Action.GetInStoreSessionResultRequest.Error -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.NetworkError)
        is QrcTransactionInternal.Action.GetInStoreSessionResultRequest.Result -> when (action.result) {
            is QrcGetInStoreSessionResult.Completed -> QrcTransactionInternal.State.Completed(info.id, action.result.payment)
            is QrcGetInStoreSessionResult.NotFound -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.TechnicalError)
            is QrcGetInStoreSessionResult.FeatureNotEnabledOrMissingPermission -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.FeatureNotEnabled)
            is QrcGetInStoreSessionResult.SellerDataError -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.SellerDataError)
            is QrcGetInStoreSessionResult.BackendError -> QrcTransactionInternal.State.Failed(info.id, QrcTransactionFailureReason.BackendError)
        }
        else -> this
    }

    // Terminal: every action returns the same instance, so no further transition, side effect or
    // analytics call happens.
    private fun QrcTransactionInternal.State.Completed.reduce(action: QrcTransactionInternal.Action) = this

    // Terminal as well. Any session cancellation has already been triggered by onMutate on entry.
    private fun QrcTransactionInternal.State.Failed.reduce(action: QrcTransactionInternal.Action) = this

}
