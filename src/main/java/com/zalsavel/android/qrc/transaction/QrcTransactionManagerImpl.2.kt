package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop

/**
 * Builds the public manager with the default state factory; use the other overload to supply a
 * custom state holder.
 */
fun QrcTransactionManager.Companion.create(
    internalApi: QrcTransactionManagerInternal,
    eventsLoop: EventsLoop
): QrcTransactionManager =
    QrcTransactionManagerImpl(
        internalApi,
        eventsLoop
    )

/**
 * The state factory receives the mutation callback and must return a state that invokes it on
 * every change.
 */
fun QrcTransactionManager.Companion.create(
    internalApi: QrcTransactionManagerInternal,
    stateFactory: ((QrcTransactionManager.State, QrcTransactionManager.State) -> Unit) -> MutableState<QrcTransactionManager.State>,
    eventsLoop: EventsLoop
): QrcTransactionManager =
    QrcTransactionManagerImpl(
        internalApi,
        eventsLoop,
        stateFactory
    )
