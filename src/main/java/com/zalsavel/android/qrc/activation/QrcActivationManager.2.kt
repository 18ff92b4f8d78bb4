package com.zalsavel.android.qrc.activation

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop

/**
 * Relies on QrcActivationManagerImpl's default state factory.
 */
internal fun QrcActivationManager.Companion.create(
    internalApi: QrcActivationManagerInternal,
    eventsLoop: EventsLoop,
): QrcActivationManager {
    return QrcActivationManagerImpl(internalApi, eventsLoop)
}

/**
 * The caller supplies a state factory that gets the change listener.
 */
internal fun QrcActivationManager.Companion.create(
    internalApi: QrcActivationManagerInternal,
    stateFactory: ((QrcActivationManager.State, QrcActivationManager.State) -> Unit) -> MutableState<QrcActivationManager.State>,
    eventsLoop: EventsLoop,
): QrcActivationManager {
    return QrcActivationManagerImpl(internalApi, eventsLoop, stateFactory)
}
