/*
 * Tracks one card reader by folding each ReaderState it observes into a CardReaderState held in a
 * MutableState. Every input goes through action, which runs reduce inside state.update:
 * ReaderStates arriving through onNext, and Reconnect or Destroy sent from outside. reduce
 * dispatches first by action and then by ReaderState to the on* handlers. These handlers also send
 * ManagerReaderCommand values to the reader, such as display texts, Disconnect, GetInfo or
 * StopTransaction. mutate, given to MutableState as its hook, schedules reconnects or drops the
 * observer based on the new state, and passes the old and new state to the analytics reporter.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.util.clock
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.storage.ReadersStorage
import com.zalsavel.payments.android.readers.update.ReaderUpdateAnalyticsReporter

import java.util.concurrent.TimeUnit

internal class CardReaderStateObserverImpl(
    tag: String,
    info: CardReaderInfo,
    override val reader: Reader,
    private val storage: ReadersStorage,
    private val translations: Translations,
    private val reporter: ReaderUpdateAnalyticsReporter,
    private val eventsLoop: EventsLoop,
) : CardReaderStateObserver,
    StateObserver<ReaderState> {

    /**
     * Task key built from the tag, so cancel and schedule in mutate only touch this reader's
     * pending reconnect.
     */
    private val reconnectTask = "reconnect-task-$tag"
    /**
     * Starts Disconnected and not disabled, using the constructor's tag and info. The handlers
     * read tag and info back from the current value.
     */
    override val state: MutableState<CardReaderState> =
        MutableState.create(
            initial = CardReaderState.Disconnected(tag, info),
            mutate = ::mutate
        )

    /**
     * Registration happens during construction, with eventsLoop passed for delivery. ReaderState
     * updates can therefore reach onNext as soon as the object exists.
     */
    init {
        reader.state.addObserver(this, eventsLoop)
    }

    /**
     * First sets the reader display. An update in progress wins over card presence, a present card
     * gets the card-ok text, and otherwise the idle ready state is set. The result keeps battery
     * and update state but takes the new info. The current state must already be Connected, as
     * onConfiguring makes it. Anything else throws AssertionError.
     */
    private fun onConfigured(current: CardReaderState, configured: ReaderState.Configured): CardReaderState {
        if (configured.stats.updateStatus is ReaderUpdateStatus.InProgress) {
            reader.command(
                ManagerReaderCommand.SetUpdating(
                    text = translations.translate(
                        source = Translations.LocaleSource.Account,
                        id = R.string.reader_display_idle_mode
                    )
                )
            )
        } else if (configured.stats.cardPresenceState.isCardPresented) {
            reader.command(
                ManagerReaderCommand.SetWaitingAmount(
                    text = translations.translate(
                        source = Translations.LocaleSource.Account,
                        id = R.string.reader_display_card_ok
                    )
                )
            )
        } else {
            reader.command(
                ManagerReaderCommand.SetReadyState(
                    text = translations.translate(
                        source = Translations.LocaleSource.Account,
                        id = R.string.reader_display_idle_mode
                    )
                )
            )
        }

        return when (current) {
            is CardReaderState.Connected -> CardReaderState.Connected(
                tag = current.tag,
                info = configured.info,
                batteryState = current.batteryState,
                updateState = current.updateState,
            )

            else -> throw AssertionError("Should never happen")
        }
    }

    /**
     * Always yields Connected. A reader that is already Connected keeps its battery and update
     * state. One coming from Disconnected or Sleeping starts with Unknown battery and Unknown
     * update state.
     */
    private fun onConfiguring(current: CardReaderState, configuring: ReaderState.Configuring): CardReaderState {
        return when (current) {
            is CardReaderState.Connected -> CardReaderState.Connected(
                tag = current.tag,
                info = configuring.info,
                batteryState = current.batteryState,
                updateState = current.updateState,
            )

            else -> CardReaderState.Connected(
                tag = current.tag,
                info = configuring.info,
                batteryState = ReaderBatteryState.Unknown,
                updateState = ReaderSoftwareUpdateState.Unknown,
            )
        }
    }

    /**
     * Used for both Initial and Disconnected reader states. The result is never disabled, so
     * mutate schedules a reconnect for it.
     */
    private fun onDisconnected(current: CardReaderState): CardReaderState {
        return CardReaderState.Disconnected(tag = current.tag, info = current.info)
    }

    /**
     * A Completed transaction state triggers a StopTransaction command. The returned state is
     * still marked inTransaction, which makes AvailableReadersHolderImpl hide this reader. Battery
     * comes from the transaction stats. The current state must be Connected, or AssertionError is
     * thrown.
     */
    private fun onInTransaction(current: CardReaderState, transaction: ReaderState.InTransaction): CardReaderState {
        if (transaction is TransactionReaderStates.Completed) {
            reader.command(ManagerReaderCommand.StopTransaction)
        }

        return when (current) {
            is CardReaderState.Connected -> CardReaderState.Connected(
                tag = current.tag,
                info = transaction.info,
                batteryState = transaction.stats.batteryState,
                updateState = current.updateState,
                inTransaction = true
            )

            else -> throw AssertionError("Should never happen")
        }
    }

    /**
     * Disconnects the reader and marks it disabled, which ends reconnect attempts. mutate then
     * removes the observer, and reduce ignores every later action.
     */
    private fun onInvalid(current: CardReaderState, invalid: ReaderState.Invalid): CardReaderState {
        reader.command(ManagerReaderCommand.Disconnect)
        return CardReaderState.Disconnected(
            tag = current.tag,
            info = current.info,
            disabled = true
        )
    }

    private fun onNotConfigured(
        current: CardReaderState,
        configured: ReaderState.NotConfigured
    ): CardReaderState {
        // Stores the newly reported info under this tag, but leaves the CardReaderState unchanged.
        storage.replace(current.tag, configured.info)
        return current
    }

    /**
     * Only a present card changes the display here. The state becomes Connected with fresh battery
     * and an UpToDate update state, replacing any earlier update progress or failure.
     */
    private fun onReady(current: CardReaderState, ready: ReaderState.Ready): CardReaderState {
        if (ready.stats.cardPresenceState.isCardPresented) {
            reader.command(
                ManagerReaderCommand.SetWaitingAmount(
                    text = translations.translate(
                        source = Translations.LocaleSource.Account,
                        id = R.string.reader_display_card_ok
                    )
                )
            )
        }
        return CardReaderState.Connected(
            tag = current.tag,
            info = ready.info,
            batteryState = ready.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.UpToDate,
        )
    }

    /**
     * Keeps tag and info. AvailableReadersHolderImpl lists a Sleeping reader as online.
     */
    private fun onSleeping(current: CardReaderState): CardReaderState {
        return CardReaderState.Sleeping(tag = current.tag, info = current.info)
    }

    /**
     * Asks the reader for its info and keeps the current state until a later ReaderState arrives.
     */
    private fun onUnknown(current: CardReaderState): CardReaderState {
        reader.command(ManagerReaderCommand.GetInfo)
        return current
    }

    /**
     * Records the error together with Platform.clock.timeSinceBoot read when this handler runs.
     */
    private fun onUpdateFailed(
        current: CardReaderState,
        failed: UpdateReaderStates.Failed
    ) = CardReaderState.Connected(
        tag = current.tag,
        info = failed.info,
        batteryState = failed.stats.batteryState,
        updateState = ReaderSoftwareUpdateState.Failed(
            error = failed.error,
            stopTimeInElapsedRealtime = Platform.clock.timeSinceBoot
        )
    )

    /**
     * The rebooting time is read on each call, so every Rebooting state observed restamps it.
     */
    private fun onUpdateReboot(current: CardReaderState, rebooting: UpdateReaderStates.Rebooting) =
        CardReaderState.Connected(
            tag = current.tag,
            info = rebooting.info,
            batteryState = rebooting.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.Rebooting(
                rebootingTimeInElapsedRealtime = Platform.clock.timeSinceBoot
            )
        )

    private fun onUpdateStarted(
        current: CardReaderState,
        started: UpdateReaderStates.Started
    ): CardReaderState {
        val updateStatus = started.stats.updateStatus

        // A Started state must carry an InProgress update status. Any other status throws
        // AssertionError.
        if (updateStatus !is ReaderUpdateStatus.InProgress) {
            throw AssertionError()
        }

        val progress = updateStatus.progress
        // Progress is copied as given, so 0.4 stays 0.4. The start time is read now, so each
        // Started state refreshes it.
        return CardReaderState.Connected(
            tag = current.tag,
            info = started.info,
            batteryState = started.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.InProgress(
                progress = progress,
                startTimeInElapsedRealtime = Platform.clock.timeSinceBoot
            )
        )
    }

    private fun onWaitingForAmount(current: CardReaderState, amount: ReaderState.WaitingForAmount): CardReaderState {
        // The opposite check to onReady: the display returns to the idle ready state only when no
        // card is present while waiting for an amount.
        if (amount.stats.cardPresenceState.isCardPresented.not()) {
            reader.command(
                ManagerReaderCommand.SetReadyState(
                    text = translations.translate(
                        source = Translations.LocaleSource.Account,
                        id = R.string.reader_display_idle_mode
                    )
                )
            )
        }

        return CardReaderState.Connected(
            tag = current.tag,
            info = amount.info,
            batteryState = amount.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.UpToDate,
        )
    }

    /**
     * Same outcome as onInvalid: a Disconnect command and a disabled Disconnected state.
     */
    private fun reduce(current: CardReaderState, destroy: CardReaderStateObserver.Action.Destroy): CardReaderState {
        reader.command(ManagerReaderCommand.Disconnect)
        return CardReaderState.Disconnected(
            tag = current.tag,
            info = current.info,
            disabled = true
        )
    }

    /**
     * Every state change goes through here. update hands the current value to reduce and stores
     * its result.
     */
    override fun action(action: CardReaderStateObserver.Action) {
        state.update {
            reduce(
                current = it,
                action = action
            )
        }
    }

    /**
     * A disabled Disconnected state stops listening to the reader. A plain Disconnected state
     * cancels any pending reconnect and schedules a new one a second later, so repeated
     * disconnects keep a single timer. Example: disconnects at t=0 and t=0.5s leave one Reconnect
     * due at t=1.5s. Every call, whatever the state, is reported.
     */
    internal fun mutate(old: CardReaderState, current: CardReaderState) {
        when (current) {
            is CardReaderState.Disconnected -> if (current.disabled) {
                reader.state.removeObserver(this)
            } else {
                eventsLoop.cancel(reconnectTask)
                eventsLoop.schedule(reconnectTask, 1, TimeUnit.SECONDS) {
                    action(CardReaderStateObserver.Action.Reconnect)
                }
            }

            else -> Unit
        }
        reporter.report(old, current)
    }

    internal fun reduce(current: CardReaderState, action: CardReaderStateObserver.Action): CardReaderState = when {
        // Disabled is terminal: once a reader is Disconnected with disabled set, every action
        // returns it unchanged, Reconnect included.
        current is CardReaderState.Disconnected && current.disabled ->
            current

        action is CardReaderStateObserver.Action.StateChanged ->
            reduce(
                current = current,
                changed = action
            )

        action is CardReaderStateObserver.Action.Destroy ->
            reduce(
                current = current,
                destroy = action
            )

        action is CardReaderStateObserver.Action.Reconnect ->
            reduce(
                current = current,
                reconnect = action
            )

        else -> throw NoWhenBranchMatchedException()
    }

    /**
     * Wraps each ReaderState in a StateChanged action, so it follows the same path as actions sent
     * from outside.
     */
    override fun onNext(state: ReaderState) {
        action(
            CardReaderStateObserver.Action.StateChanged(
                state = state
            )
        )
    }

    /**
     * Only a Disconnected reader gets a Connect command. The state itself is not changed, and the
     * next ReaderState decides the result. Sleeping and Connected readers ignore Reconnect.
     */
    private fun reduce(current: CardReaderState, reconnect: CardReaderStateObserver.Action.Reconnect) = when (current) {
        is CardReaderState.Disconnected -> {
            reader.command(ManagerReaderCommand.Connect)
            current
        }

        else -> current
    }

    /**
     * Both Initial and Disconnected reader states go to onDisconnected. Any ReaderState not listed
     * leaves the current value as it is.
     */
    private fun reduce(current: CardReaderState, changed: CardReaderStateObserver.Action.StateChanged) = when (val state = changed.state) {
        is ReaderState.Initial -> onDisconnected(current)
        is ReaderState.Disconnected -> onDisconnected(current)
        is ReaderState.Sleeping -> onSleeping(current)
        is ReaderState.Unknown -> onUnknown(current)
        is ReaderState.NotConfigured -> onNotConfigured(current, state)
        is ReaderState.Configuring -> onConfiguring(current, state)
        is ReaderState.Configured -> onConfigured(current, state)
        is ReaderState.Ready -> onReady(current, state)
        is ReaderState.WaitingForAmount -> onWaitingForAmount(current, state)
        is UpdateReaderStates.Started -> onUpdateStarted(current, state)
        is UpdateReaderStates.Failed -> onUpdateFailed(current, state)
        is UpdateReaderStates.Rebooting -> onUpdateReboot(current, state)
        is ReaderState.InTransaction -> onInTransaction(current, state)
        is ReaderState.Invalid -> onInvalid(current, state)
        else -> current
    }
}
