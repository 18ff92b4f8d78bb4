/*
 * Defines the actions sent to the service linker: Publish and Unpublish carry the manager's
 * requests, while Connected and Disconnected carry a service link or its loss. The factory builds
 * the implementation around a wrapped context and the given events loop.
 */
package com.zalsavel.payments.android.readers.update

import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop

interface UpdateNotificationServiceLinker {

    fun action(action: Action)

    sealed class Action {
        class Publish(val notification: NotificationBuilder) : Action()
        object Unpublish : Action()
        class Connected(val link: UpdateNotificationServiceLink) : Action()
        object Disconnected : Action()
    }

    companion object {
        operator fun invoke(context: Context, eventsLoop: EventsLoop): UpdateNotificationServiceLinker =
            UpdateNotificationServiceLinkerImpl(ContextWrapperImpl(context), eventsLoop)
    }
}
