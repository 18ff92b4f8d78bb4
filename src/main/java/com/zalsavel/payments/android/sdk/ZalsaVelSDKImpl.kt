/*
 * Runs the SDK lifecycle as a small state machine. start and stop post actions onto the events
 * loop, reduce computes the next state, and mutate starts or stops Bluetooth, the readers manager,
 * location info and the update-notification observer only when the state crosses between working
 * and non-working. While working, update notifications send KeepActive and Release actions, so an
 * active notification keeps the SDK working after stop and applies the pending stop once it ends.
 * The injected managers are also exposed to internal code through InternalDependencyHolder.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfoController
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.payment.refunds.RefundsManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.update.UpdateNotificationManager
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter

internal class ZalsaVelSDKImpl(
        override val translations: Translations,
        override val bluetooth: Bluetooth,
        override val user: User,
        override val transactionsManager: TransactionsManager,
        override val barcodeScannerManager: BarcodeScannerManager,
        override val pairingManager: PairingManager,
        override val refundsManager: RefundsManager,
        override val analyticsReporter: InternalAnalyticsReporter,
        private val readersManager: ReadersManager,
        private val notificationManager: UpdateNotificationManager,
        private val locationInfoController: LocationInfoController,
        private val eventsLoop: EventsLoop,
        private val network: Network)
    : ZalsaVelSDK, StateObserver<UpdateNotificationManager.State>, InternalDependencyHolder {

    /**
     * Starts Inactive; mutate is passed as the callback that receives the old and new state.
     */
    private val state: MutableState<State> = MutableState.create(State.Inactive, this::mutate)

    override val paymentsAccessibilityManager: PaymentsAccessibilityManager = readersManager.paymentAccessibilityManager
    override val versionName: String = "1.30.1"

    override val versionCode: Int = 13001

    /**
     * Both Active and KeepActive carry this marker, so moving between them starts or stops
     * nothing.
     */
    interface WorkingState

    sealed class State {
        object Active : State(), WorkingState
        object Inactive : State()

        // Kept working while an update notification is active; stopNext remembers a pending stop
        class KeepActive(val stopNext: Boolean) : State(), WorkingState
    }

    sealed class Action {
        object Start : Action()
        object Stop : Action()
        object KeepActive : Action()
        object Release : Action()
    }

    private fun action(action: Action) {
        state.update { reduce(it, action) }
    }

    /**
     * Side effects run only on a crossing: Active to KeepActive(false) does nothing, while
     * KeepActive(true) to Inactive stops all four services and unregisters the observer.
     */
    private fun mutate(old: State, newState: State) {
        val wasWorking = old is WorkingState
        if (!wasWorking && newState is WorkingState) {
            bluetooth.start()
            readersManager.action(ReadersManager.Action.Start)
            notificationManager.state.addObserver(this, eventsLoop)
            locationInfoController.start()
        } else if (wasWorking && newState !is WorkingState) {
            bluetooth.stop()
            readersManager.action(ReadersManager.Action.Stop)
            notificationManager.state.removeObserver(this)
            locationInfoController.stop()
        }
    }

    private fun reduce(current: State.Active, action: Action): State =
            when (action) {
                is Action.Start,
                is Action.Release -> current
                is Action.KeepActive -> State.KeepActive(false)
                is Action.Stop -> State.Inactive
            }

    /**
     * Stop only records stopNext and Start clears it; Release then picks the state. Example:
     * Active, notification shows, giving KeepActive(false); stop() gives KeepActive(true);
     * notification ends, Release gives Inactive and mutate shuts everything down.
     */
    private fun reduce(current: State.KeepActive, action: Action): State =
            when (action) {
                is Action.Stop -> if (!current.stopNext) State.KeepActive(true) else current
                is Action.Start -> if (current.stopNext) State.KeepActive(false) else current
                is Action.KeepActive -> current
                is Action.Release -> if (current.stopNext) State.Inactive else State.Active
            }

    /**
     * KeepActive and Release are ignored here because no observer is registered while inactive;
     * only Start leaves this state.
     */
    private fun reduce(current: State.Inactive, action: Action): State =
            when (action) {
                is Action.Stop,
                is Action.KeepActive,
                is Action.Release -> current
                is Action.Start -> State.Active
            }

    /**
     * Dispatches on the runtime state to the matching overload; the exhaustive when over the
     * sealed State means a new state needs a new branch.
     */
    internal fun reduce(current: State, action: Action): State =
            when (current) {
                is State.Active -> reduce(current, action)
                is State.Inactive -> reduce(current, action)
                is State.KeepActive -> reduce(current, action)
            }

    /**
     * The state change runs later on the events loop, but network.start is called right away on
     * the caller's thread and on every call, even when already active.
     */
    override fun start() {
        eventsLoop.post { action(Action.Start) }
        network.start()
    }

    /**
     * Leaves the network running; only the state machine is told to stop.
     */
    override fun stop() {
        eventsLoop.post { action(Action.Stop) }
    }

    /**
     * Registered with eventsLoop in mutate; a notification state that is neither Active nor
     * Inactive produces no action.
     */
    override fun onNext(newState: UpdateNotificationManager.State) {
        if (newState is UpdateNotificationManager.State.Active)
            action(Action.KeepActive)
        else if (newState is UpdateNotificationManager.State.Inactive)
            action(Action.Release)
    }
}
