/*
 * Holds a foreground notification for the update and holds back rapid changes. Each bound builder
 * becomes a Schedule action on the main loop; the first one arms a two-second task, and later ones
 * only replace the pending notification. When the task fires, startForeground shows the latest
 * one, so three builders within two seconds give one call with the third.
 */
package com.zalsavel.payments.android.readers.update

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import java.util.concurrent.TimeUnit

private const val NOTIFICATION_ID = -1231646415
private const val TASK_ID = "UpdateNotificationService-task"

class UpdateNotificationService : Service(), UpdateNotificationServiceLink {

    private val eventsLoop = EventsLoop.main

    /**
     * The binder delegates the link interface to the service, so bound clients call
     * bindNotification directly.
     */
    private inner class ServiceBinder : Binder(), UpdateNotificationServiceLink by this@UpdateNotificationService
    private val binder = ServiceBinder()

    private val state: MutableState<State> = MutableState.create(State.Ready, ::mutate)

    override fun bindNotification(builder: NotificationBuilder) {
        // Building happens on the caller's thread; only the state change is posted to the main
        // loop.
        eventsLoop.post { action(Action.Schedule(builder.build())) }
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onDestroy() {
        action(Action.Destroy)
        super.onDestroy()
    }

    private fun action(action: Action) {
        state.update { reduce(it, action) }
    }

    private fun reduce(state: State, action: Action): State = when (state) {
        is State.Ready -> reduce(state, action)
        is State.Scheduled -> reduce(state, action)
        is State.Destroyed -> reduce(state, action)
    }

    private fun reduce(state: State.Ready, action: Action): State = when (action) {
        is Action.Schedule -> State.Scheduled(action.notification)
        is Action.Done -> state
        is Action.Destroy -> State.Destroyed
    }

    private fun reduce(state: State.Scheduled, action: Action): State = when (action) {
        is Action.Schedule -> State.Scheduled(action.notification)
        is Action.Done -> State.Ready
        is Action.Destroy -> State.Destroyed
    }

    /**
     * Destroyed absorbs every action, so nothing can schedule or show a notification after
     * onDestroy.
     */
    private fun reduce(state: State.Destroyed, action: Action): State = state

    private fun mutate(old: State, new: State) {
        if (old !is State.Scheduled && new is State.Scheduled) {
            // Arming only on entry into Scheduled keeps one pending task; Schedule while Scheduled
            // just swaps the notification.
            eventsLoop.schedule(TASK_ID, 2, TimeUnit.SECONDS) { action(Action.Done) }
        }

        if (old is State.Scheduled && new is State.Ready) {
            // The notification comes from the old state, which is the last one scheduled before
            // the task fired.
            startForeground(NOTIFICATION_ID, old.notification)
        }

        if (old !is State.Destroyed && new is State.Destroyed) {
            // Cancelling the task stops a pending Done from reaching a destroyed service.
            eventsLoop.cancel(TASK_ID)
        }
    }

    sealed class State {
        object Ready : State()
        class Scheduled(val notification: Notification) : State()
        object Destroyed : State()
    }

    sealed class Action {
        class Schedule(val notification: Notification) : Action()
        object Done : Action()
        object Destroy : Action()
    }
}
