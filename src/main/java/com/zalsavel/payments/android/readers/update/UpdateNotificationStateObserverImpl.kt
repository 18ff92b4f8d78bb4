/*
 * Turns readers-manager state into the list of update notifications. It observes the readers
 * manager on the events loop, and each onNext reduces the previous list against the new reader
 * states, so each reader's entry advances from its own prior entry. Entries are matched by tag,
 * unseen readers start as NotUpdating, and readers that end as NotUpdating are dropped, so their
 * history is lost.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.manager.ReadersManager

import kotlin.math.ceil

internal class UpdateNotificationStateObserverImpl(
    readersManager: ReadersManager,
    eventsLoop: EventsLoop
) : UpdateNotificationStateObserver,
    StateObserver<ReadersManager.State> {

    override val state = MutableState.create<UpdateNotificationStateObserver.State>(
        UpdateNotificationStateObserver.State.Empty
    )

    /**
     * Subscribes from the constructor, so reduce starts running on the events loop as soon as the
     * readers manager publishes.
     */
    init {
        readersManager.state.addObserver(this, eventsLoop)
    }

    /**
     * Any readers-manager state other than HasReaders resets to Empty, discarding every reader's
     * progress.
     */
    internal fun reduce(
        current: UpdateNotificationStateObserver.State,
        state: ReadersManager.State
    ) = when (state) {
        is ReadersManager.State.HasReaders -> when (current) {
            is UpdateNotificationStateObserver.State.Empty -> onStateChanged(emptyList(), state.readers)

            is UpdateNotificationStateObserver.State.HasUpdates -> onStateChanged(
                current.notifications,
                state.readers
            )
        }

        else -> UpdateNotificationStateObserver.State.Empty
    }

    override fun onNext(value: ReadersManager.State) {
        state.update { current -> reduce(current, value) }
    }

    /**
     * A reader that is not Connected becomes NotUpdating, which onStateChanged then drops, so a
     * disconnect mid-update removes its entry.
     */
    private fun reduce(
        current: UpdateNotificationState,
        cardReaderState: CardReaderState
    ) = when (cardReaderState) {
        is CardReaderState.Connected -> when (current) {
            is UpdateNotificationState.NotUpdating -> reduce(
                current,
                cardReaderState.updateState
            )

            is UpdateNotificationState.InProgress -> reduce(
                current,
                cardReaderState.updateState
            )

            is UpdateNotificationState.Rebooting -> reduce(
                current,
                cardReaderState.updateState
            )

            is UpdateNotificationState.Success -> reduce(
                current,
                cardReaderState.updateState
            )
        }

        else -> UpdateNotificationState.NotUpdating(current.tag)
    }

    // Readers that end up not updating are left out of the notifications
    private fun onStateChanged(
        current: List<UpdateNotificationState>,
        states: List<CardReaderState>
    ) = states.asSequence()
        .map { state ->
            val notification = current.firstOrNull { notification -> notification.tag == state.tag }
                ?: UpdateNotificationState.NotUpdating(state.tag)

            // Only readers present in states are mapped, so vanished readers disappear, and if two
            // entries share a tag firstOrNull uses the earlier.
            reduce(notification, state)
        }
        .filter { notification -> notification !is UpdateNotificationState.NotUpdating }
        .toList()
        .let { notifications ->
            if (notifications.isEmpty()) {
                // An empty result becomes Empty rather than HasUpdates with an empty list, so no
                // updates always has one form.
                UpdateNotificationStateObserver.State.Empty
            } else {
                UpdateNotificationStateObserver.State.HasUpdates(notifications)
            }
        }

    /**
     * UpToDate and Unknown keep NotUpdating, which is then filtered out. Progress is rounded up,
     * for example 42.1 gives 43. A failure shows as InProgress at 0.
     */
    private fun reduce(
        current: UpdateNotificationState.NotUpdating,
        updateState: ReaderSoftwareUpdateState
    ) = when (updateState) {
        is ReaderSoftwareUpdateState.UpToDate -> current

        is ReaderSoftwareUpdateState.Unknown -> current

        is ReaderSoftwareUpdateState.InProgress -> UpdateNotificationState.InProgress(
            current.tag,
            ceil(updateState.progress).toInt()
        )

        is ReaderSoftwareUpdateState.Failed -> UpdateNotificationState.InProgress(current.tag, 0)

        is ReaderSoftwareUpdateState.Rebooting -> UpdateNotificationState.Rebooting(current.tag)
    }

    /**
     * Finishing without a reboot, via UpToDate or Unknown, ends the entry without Success.
     */
    private fun reduce(
        current: UpdateNotificationState.InProgress,
        updateState: ReaderSoftwareUpdateState
    ) = when (updateState) {
        is ReaderSoftwareUpdateState.UpToDate -> UpdateNotificationState.NotUpdating(current.tag)

        is ReaderSoftwareUpdateState.Unknown -> UpdateNotificationState.NotUpdating(current.tag)

        is ReaderSoftwareUpdateState.InProgress -> UpdateNotificationState.InProgress(
            current.tag,
            ceil(updateState.progress).toInt()
        )

        is ReaderSoftwareUpdateState.Failed -> UpdateNotificationState.InProgress(current.tag, 0)

        is ReaderSoftwareUpdateState.Rebooting -> UpdateNotificationState.Rebooting(current.tag)
    }

    /**
     * UpToDate after Rebooting is the only path to Success.
     */
    private fun reduce(
        current: UpdateNotificationState.Rebooting,
        updateState: ReaderSoftwareUpdateState
    ) = when (updateState) {
        is ReaderSoftwareUpdateState.UpToDate -> UpdateNotificationState.Success(current.tag)

        is ReaderSoftwareUpdateState.Unknown -> UpdateNotificationState.NotUpdating(current.tag)

        is ReaderSoftwareUpdateState.InProgress -> UpdateNotificationState.InProgress(
            current.tag,
            ceil(updateState.progress).toInt()
        )

        is ReaderSoftwareUpdateState.Failed -> UpdateNotificationState.InProgress(current.tag, 0)

        is ReaderSoftwareUpdateState.Rebooting -> current
    }

    /**
     * Success lasts one update: whatever the reader reports next, the entry turns NotUpdating and
     * is dropped.
     */
    private fun reduce(
        current: UpdateNotificationState.Success,
        updateState: ReaderSoftwareUpdateState
    ) = UpdateNotificationState.NotUpdating(current.tag)
}
