/*
 * Keeps one update notification published through a bound service, binding when a notification is
 * published and unbinding when it is withdrawn or the service drops. Callers and the
 * ServiceConnection callbacks both feed actions into action(). The reducer picks the next state
 * from the current state and the action, and mutate then does the side effects by comparing the
 * old and next states. Service callbacks are posted to the events loop, so state updates run there
 * rather than inside the callback.
 */
package com.zalsavel.payments.android.readers.update

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop

internal class UpdateNotificationServiceLinkerImpl(
    private val context: ContextWrapper,
    private val eventsLoop: EventsLoop
) : UpdateNotificationServiceLinker,
    ServiceConnection {

    /**
     * Holds the current state, starting at Disconnected, with mutate registered to receive the old
     * and next state of each update.
     */
    private val state = MutableState.create<State>(State.Disconnected, ::mutate)

    sealed class State {

        object Disconnected : State()

        class Connecting(val notification: NotificationBuilder) : State()

        class Connected(
            val notification: NotificationBuilder,
            val link: UpdateNotificationServiceLink
        ) : State()
    }

    // Binds or unbinds the service on state transitions and hands the notification to the link once connected
    internal fun mutate(
        old: State,
        next: State
    ) {
        // Binds only when entering Connecting, so a second Publish while already Connecting
        // replaces the notification without binding twice.
        if (old !is State.Connecting && next is State.Connecting) {
            context.bindService(this)
        }

        // Any move into Disconnected unbinds, including Unpublish while still Connecting, while
        // Disconnected to Disconnected does nothing.
        if (old !is State.Disconnected && next is State.Disconnected) {
            context.unbindService(this)
        }

        // Runs on every update that yields Connected, so a Publish while Connected pushes the new
        // notification to the same link.
        if (next is State.Connected) {
            next.link.bindNotification(next.notification)
        }
    }

    /**
     * Only Publish leaves Disconnected, and a stray Connected callback here is ignored, so its
     * link is not kept.
     */
    private fun reduce(
        current: State.Disconnected,
        action: UpdateNotificationServiceLinker.Action
    ) = when (action) {
        is UpdateNotificationServiceLinker.Action.Publish -> State.Connecting(action.notification)

        is UpdateNotificationServiceLinker.Action.Unpublish -> current

        is UpdateNotificationServiceLinker.Action.Connected -> current

        is UpdateNotificationServiceLinker.Action.Disconnected -> current
    }

    /**
     * The notification held while Connecting is the one carried into Connected when the link
     * arrives, so the latest Publish wins.
     */
    private fun reduce(
        current: State.Connecting,
        action: UpdateNotificationServiceLinker.Action
    ) = when (action) {
        is UpdateNotificationServiceLinker.Action.Publish -> State.Connecting(action.notification)

        is UpdateNotificationServiceLinker.Action.Unpublish -> State.Disconnected

        is UpdateNotificationServiceLinker.Action.Connected -> State.Connected(
            current.notification,
            action.link
        )

        is UpdateNotificationServiceLinker.Action.Disconnected -> State.Disconnected
    }

    /**
     * A second Connected action while already Connected throws AssertionError, so the service must
     * not report a connection twice without a disconnect between.
     */
    private fun reduce(
        current: State.Connected,
        action: UpdateNotificationServiceLinker.Action
    ) = when (action) {
        is UpdateNotificationServiceLinker.Action.Publish -> State.Connected(
            action.notification,
            current.link
        )

        is UpdateNotificationServiceLinker.Action.Unpublish -> State.Disconnected

        is UpdateNotificationServiceLinker.Action.Connected -> throw AssertionError()

        is UpdateNotificationServiceLinker.Action.Disconnected -> State.Disconnected
    }

    /**
     * Dispatches on the current state's type to the matching overload, which decides the reaction
     * to the action.
     */
    internal fun reduce(
        current: State,
        action: UpdateNotificationServiceLinker.Action
    ) = when (current) {
        is State.Disconnected -> reduce(current, action)

        is State.Connecting -> reduce(current, action)

        is State.Connected -> reduce(current, action)
    }

    /**
     * Single entry point for every action, whether it comes from callers or from the posted
     * service callbacks.
     */
    override fun action(
        action: UpdateNotificationServiceLinker.Action
    ) { state.update { current -> reduce(current, action) } }

    override fun onServiceConnected(
        name: ComponentName,
        service: IBinder?
    ) {
        // The binder must be an UpdateNotificationServiceLink, because a null or any other binder
        // makes the cast inside this posted block throw.
        eventsLoop.post {
            action(
                UpdateNotificationServiceLinker.Action.Connected(
                    service as UpdateNotificationServiceLink
                )
            )
        }
    }

    override fun onServiceDisconnected(
        name: ComponentName
    ) {
        eventsLoop.post {
            action(UpdateNotificationServiceLinker.Action.Disconnected)
        }
    }
}
