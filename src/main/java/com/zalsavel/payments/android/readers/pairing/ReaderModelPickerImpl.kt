/*
 * Runs reader-model selection as a state machine. Every action, whether posted through action() or
 * produced by the observers, goes through actionInternal, which reduces the current state with a
 * per-state reduce overload and logs the step. The mutate callback then reacts to each transition.
 * While in Loading or SelectModel it observes the user config, whose updates become
 * AvailableModels, NoAvailableModels or NoUserConfig actions. While in SelectModel it runs the
 * scanner, whose detections become Detected actions. Done and Failed return themselves for any
 * action, so the flow ends there.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.TransactionConfig
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.android.commons.state.State as IState
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.Action.Internal
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.Action.Select
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.Action.Start
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.Action.Stop
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.Error.Cancelled
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.Error.NoAvailableModel
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.Error.NotAuthenticated
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.State.Done
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.State.Failed
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.State.Loading
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.State.SelectModel
import com.zalsavel.payments.android.readers.pairing.ReaderModelPickerScanner.State.Scanning

internal class ReaderModelPickerImpl(
    private val supportedModelsProvider: (transactionConfig: TransactionConfig) -> List<ReaderModel>,
    private val userConfig: IState<UserConfig>,
    private val eventsLoop: EventsLoop,
    private val scanner: ReaderModelPickerScanner,
    initialState: ReaderModelPicker.State = ReaderModelPicker.State.Initial
) : ReaderModelPicker {

    /**
     * Maps each UserConfig update to the reader models it supports.
     */
    private val userConfigObserver = object : StateObserver<UserConfig?> {
        override fun onNext(config: UserConfig?) {
            // A null config leads to NoUserConfig, which the Loading and SelectModel reducers turn
            // into Failed(NotAuthenticated).
            if (null != config) {
                val supportedModels = supportedModelsProvider(config.transactionConfig)
                // An empty list is sent as NoAvailableModels, so AvailableModels always carries at
                // least one model; the single-model shortcut in Loading and the first() call in
                // mutate rely on that.
                if (supportedModels.isNotEmpty()) {
                    actionInternal(ReaderModelPicker.Action.Internal.AvailableModels(supportedModels))
                } else {
                    actionInternal(ReaderModelPicker.Action.Internal.NoAvailableModels)
                }
            } else {
                actionInternal(ReaderModelPicker.Action.Internal.NoUserConfig)
            }
        }
    }

    private val scannerObserver = object : StateObserver<ReaderModelPickerScanner.State?> {
        override fun onNext(scannerState: ReaderModelPickerScanner.State?) {
            // Only Scanning carries detections; any other scanner state, such as Initial after a
            // stop, is ignored.
            if (scannerState is Scanning) {
                actionInternal(
                    ReaderModelPicker.Action.Internal.Detected(
                        scannerState.model,
                        scannerState.detected
                    )
                )
            }
        }

    }

    /**
     * mutate is passed as the change callback and gets the previous and new state, so it can
     * attach and detach the observers and the scanner.
     */
    override val state = MutableState.create(initialState, ::mutate)

    /**
     * Reduces the current state with the action and logs the transition.
     */
    private fun actionInternal(action: ReaderModelPicker.Action) {
        state.update { state ->
            val updated = reduce(state, action)
            Log.readerModelPicker.d("State: $state -> $updated. Action: $action")
            updated
        }
    }

    /**
     * Listen to UserConfig if relevant for [ReaderModelPicker.State]
     */
    private fun listenToUserConfig(current: ReaderModelPicker.State) = when (current) {
        is ReaderModelPicker.State.Initial -> false
        is ReaderModelPicker.State.Loading -> true
        is ReaderModelPicker.State.SelectModel -> true
        is ReaderModelPicker.State.Done -> false
        is ReaderModelPicker.State.Failed -> false
    }

    /**
     * Ensure subscription of UserConfig and the scanner.
     */
    private fun mutate(old: ReaderModelPicker.State, updated: ReaderModelPicker.State) {
        // The observer is added only on the edge into a listening state and removed only on the
        // edge out, so it is registered at most once; going from Loading to SelectModel keeps the
        // existing subscription.
        if (!listenToUserConfig(old) && listenToUserConfig(updated)) {
            userConfig.addObserver(userConfigObserver, eventsLoop)
        }
        if (listenToUserConfig(old) && !listenToUserConfig(updated)) {
            userConfig.removeObserver(userConfigObserver)
        }

        // Entering SelectModel registers for scanner updates and then scans only the first
        // available model; later AvailableModels updates within SelectModel do not restart the
        // scanner.
        if (old !is ReaderModelPicker.State.SelectModel && updated is ReaderModelPicker.State.SelectModel) {
            scanner.state.addObserver(scannerObserver, eventsLoop)
            scanner.start(updated.availableModels.first().readerModel)
        }

        // Leaving SelectModel must stop the scanner, because the scanner's start throws unless the
        // scanner is back in Initial.
        if (old is ReaderModelPicker.State.SelectModel && updated !is ReaderModelPicker.State.SelectModel) {
            scanner.state.removeObserver(scannerObserver)
            scanner.stop()
        }
    }

    /**
     * The when has no else branch, so it must cover every State subtype; a new subtype then fails
     * to compile here until it gets a branch.
     */
    private fun reduce(current: ReaderModelPicker.State, action: ReaderModelPicker.Action): ReaderModelPicker.State = when (current) {
        is ReaderModelPicker.State.Initial -> reduce(current, action)
        is ReaderModelPicker.State.Loading -> reduce(current, action)
        is ReaderModelPicker.State.SelectModel -> reduce(current, action)
        is ReaderModelPicker.State.Done -> reduce(current, action)
        is ReaderModelPicker.State.Failed -> reduce(current, action)
    }

    /**
     * The action is posted to eventsLoop instead of being reduced on the caller's thread; the
     * observers are registered with the same loop.
     */
    override fun action(action: ReaderModelPicker.Action) {
        eventsLoop.post {
            actionInternal(action)
        }
    }

    /**
     * Before starting, only Start and Stop are accepted; any other action, such as Select, throws
     * IllegalTransitionException.
     */
    private fun reduce(current: ReaderModelPicker.State.Initial, action: ReaderModelPicker.Action): ReaderModelPicker.State = when (action) {
        is Start -> Loading
        is Stop -> Failed(Cancelled)
        else -> throw IllegalTransitionException(current, action)
    }

    private fun reduce(current: Loading, action: ReaderModelPicker.Action): ReaderModelPicker.State = when (action) {
        is Stop -> Failed(Cancelled)
        is Internal.NoUserConfig -> Failed(NotAuthenticated)
        is Internal.NoAvailableModels -> Failed(NoAvailableModel)
        is Internal.AvailableModels -> if (action.availableModels.size == 1) {
            Done(action.availableModels.first(), true)
        } else {
            SelectModel(action.availableModels.toAvailableModels())
        }
        else -> throw IllegalTransitionException(current, action)
    }

    private fun reduce(current: SelectModel, action: ReaderModelPicker.Action): ReaderModelPicker.State = when (action) {
        is Stop -> Failed(Cancelled)
        is Select -> Done(action.model, false)
        is Internal.AvailableModels -> SelectModel(action.availableModels.toAvailableModels(current.availableModels))
        is Internal.NoUserConfig -> Failed(NotAuthenticated)
        is Internal.NoAvailableModels -> Failed(NoAvailableModel)
        is Internal.Detected -> SelectModel(current.availableModels.toAvailableModels(action.readerModel, action.detected))
        else -> throw IllegalTransitionException(current, action)
    }

    /**
     * Terminal states return themselves for any action, so a late Stop, Select or internal action
     * does nothing and does not throw.
     */
    private fun reduce(current: Done, action: ReaderModelPicker.Action): ReaderModelPicker.State = current
    private fun reduce(current: Failed, action: ReaderModelPicker.Action): ReaderModelPicker.State = current

    private fun List<ReaderModel>.toAvailableModels() = map { AvailableModel(it, emptyList()) }

    private fun List<ReaderModel>.toAvailableModels(current: List<AvailableModel>) = map { readerModel ->
        AvailableModel(readerModel, current.firstOrNull { it.readerModel == readerModel }?.detected ?: emptyList())
    }

    private fun List<AvailableModel>.toAvailableModels(readerModel: ReaderModel, detected: List<Device>) = map {
        if (it.readerModel == readerModel) {
            AvailableModel(it.readerModel, detected)
        } else it
    }

    /**
     * It extends AssertionError, which is an Error, so catch blocks written for Exception do not
     * catch it.
     */
    class IllegalTransitionException(state: ReaderModelPicker.State, action: ReaderModelPicker.Action)
        : AssertionError("Invalid action $action in state $state")

}
