/*
 * Exposes observable update notifications: Empty when no reader is updating, otherwise HasUpdates
 * listing updating readers. The companion invoke builds the implementation from a readers manager
 * and events loop.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.manager.ReadersManager

internal interface UpdateNotificationStateObserver {

    sealed class State {

        object Empty : State()

        class HasUpdates(val notifications: List<UpdateNotificationState>) : State()
    }

    val state: com.zalsavel.android.commons.state.State<State>

    companion object {

        operator fun invoke(
            readersManager: ReadersManager,
            eventsLoop: EventsLoop
        ): UpdateNotificationStateObserver = UpdateNotificationStateObserverImpl(readersManager, eventsLoop)
    }
}
