package com.zalsavel.android.qrc.transaction

import androidx.annotation.VisibleForTesting
import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

/**
 * Production factory that reads the user config from the auth state, so the implementation is
 * built with its default state factory.
 */
internal fun QrcTransactionManagerInternal.Companion.create(
    zettleAuth: ZettleAuth,
    transactionFactory: (QrcTransactionInfoInternal) -> QrcTransactionInternal,
    eventsLoop: EventsLoop,
    log: Log
): QrcTransactionManagerInternal {
    return QrcTransactionManagerInternalImpl(
        transactionFactory = transactionFactory,
        userConfig = zettleAuth.userConfigState,
        eventsLoop = eventsLoop,
        log = log
    )
}

/**
 * Test-only variant that takes the user config state and the state factory directly, so tests can
 * watch State transitions.
 */
@VisibleForTesting
internal fun QrcTransactionManagerInternal.Companion.create(
    userConfig: State<UserConfig>,
    transactionFactory: (QrcTransactionInfoInternal) -> QrcTransactionInternal,
    stateFactory: (((QrcTransactionManagerInternal.State, QrcTransactionManagerInternal.State) -> Unit) -> MutableState<QrcTransactionManagerInternal.State>),
    eventsLoop: EventsLoop,
    log: Log
): QrcTransactionManagerInternal {
    return QrcTransactionManagerInternalImpl(
        transactionFactory = transactionFactory,
        userConfig = userConfig,
        eventsLoop = eventsLoop,
        log = log,
        stateFactory = stateFactory
    )
}
