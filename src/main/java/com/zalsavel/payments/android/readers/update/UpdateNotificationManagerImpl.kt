/*
 * Turns reader update states into one foreground notification. Each observed value goes through
 * reduce to a new State, and MutableState then calls mutate with the old and new State, which
 * tells the service linker to publish or unpublish. A finished update is posted as a separate
 * plain notification.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.payments.android.readers.update.UpdateNotificationManager.State
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.update.NotificationFactory.Type.ReaderBooting
import com.zalsavel.payments.android.readers.update.NotificationFactory.Type.ReaderUpdating
import com.zalsavel.payments.android.readers.update.NotificationFactory.Type.UpdateSuccess

/**
 * Fixed id for the success notification, posted through the notification manager rather than the
 * service.
 */
private const val NOTIFICATION_ID_SUCCESS = -14125123

internal class UpdateNotificationManagerImpl(
    private val factory: NotificationFactory,
    private val manager: NotificationManagerWrapper,
    private val linker: UpdateNotificationServiceLinker,
    observer: UpdateNotificationStateObserver,
    eventsLoop: EventsLoop
    ) : UpdateNotificationManager, StateObserver<UpdateNotificationStateObserver.State> {

    /**
     * mutate runs on each update, receiving the previous and the new State.
     */
    override val state: MutableState<State> = MutableState.create(State.Inactive, ::mutate)

    init {
        // Registration happens in the constructor, so values start arriving on the given events
        // loop as soon as the instance exists.
        observer.state.addObserver(this, eventsLoop)
    }

    override fun onNext(value: UpdateNotificationStateObserver.State) {
        state.update { reduce(it, value) }
    }

    internal fun mutate(old: State, new: State) {
        if (new is State.Active) {
            // Compared by identity: reduce creates a new builder for every Active result, so each
            // new progress value is published again.
            if (old !is State.Active || new.notification !== old.notification) {
                linker.action(UpdateNotificationServiceLinker.Action.Publish(new.notification))
            }
        } else if (new is State.Inactive && old !is State.Inactive) {
            linker.action(UpdateNotificationServiceLinker.Action.Unpublish)
        }
    }

    /**
     * With HasUpdates, a reader already shown stays selected while it is still in the list; for
     * example, Active("b") with entries a and b follows b. Otherwise the first entry wins, and an
     * empty list makes first() throw.
     */
    internal fun reduce(state: State, value: UpdateNotificationStateObserver.State): State = when (value) {
        is UpdateNotificationStateObserver.State.HasUpdates -> {

            // Keep following the reader already shown, otherwise pick the first one
            val current =
                when (state) {
                    is State.Active -> value.notifications.firstOrNull { it.tag == state.tag }
                    is State.Inactive -> null
                } ?: value.notifications.first()

            // A NotUpdating entry inside HasUpdates is treated as impossible and raises
            // AssertionError.
            when (current) {
                is UpdateNotificationState.NotUpdating -> throw AssertionError()
                is UpdateNotificationState.InProgress -> State.Active(current.tag, factory.create(ReaderUpdating(current.progress)))
                is UpdateNotificationState.Rebooting -> State.Active(current.tag, factory.create(ReaderBooting))
                is UpdateNotificationState.Success -> {
                    // Returning Inactive after posting success makes mutate unpublish the
                    // foreground progress notification.
                    manager.notify(NOTIFICATION_ID_SUCCESS, factory.create(UpdateSuccess))
                    State.Inactive
                }
            }
        }
        else -> State.Inactive
    }
}
