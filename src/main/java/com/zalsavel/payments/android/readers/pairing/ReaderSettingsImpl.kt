/*
 * Runs the reader pairing flow as a state machine. Every action becomes a new State through
 * reduce, whether it is posted from outside through action or raised by a helper component's state
 * change. mutate, handed to the state holder with the old and new state, then brings the running
 * helpers in line with that new state. Each State variant carries the helper it owns (readers info
 * loader, model picker, scanner or bonder), so entering a state starts and observes its helper and
 * leaving it stops and unobserves it. The readers manager is only observed during
 * CheckingBondStatus. RequirementsDenied wraps another state so that state's helper keeps running,
 * and Invalid ignores every action.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.Action
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.Action.*
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.*
import java.util.UUID

/**
 * Each factory is called anew whenever a state that needs a helper is built, so each such state
 * gets its own instance. The readersManager is shared and is only observed here, never started or
 * stopped.
 */
internal class ReaderSettingsImpl(
    id: UUID,
    private val readersManager: ReadersManager,
    private val reporter: ReaderConnectorAnalyticsReporter,
    private val readersInfoLoaderFactory: () -> ReadersInfoLoader,
    private val readerModelPickerFactory: () -> ReaderModelPicker,
    private val readerScannerFactory: (ReaderModel) -> ReaderScanner,
    private val readerBonderFactory: (ReaderModel, Device) -> ReaderBonder,
    private val eventsLoop: EventsLoop
) : ReaderSettings {

    /**
     * Logger keyed by this instance's id; actionInternal writes every transition to it.
     */
    private val logger: Log = Log.readerSettings["$id"]

    /**
     * Starts in Initial. ::mutate is given to the holder as the callback that receives the
     * previous and the new state, and that is where helpers are started and stopped.
     */
    override val state: MutableState<State> = MutableState.create(
        Initial,
        ::mutate
    )

    /**
     * Each observer below wraps a helper's state in the matching *StateChanged action and hands it
     * straight to actionInternal rather than to action, so it is not posted to eventsLoop a second
     * time. The mutate helpers register these observers together with eventsLoop.
     */
    private val readersInfoObserver = object : StateObserver<ReadersInfoLoader.State> {
        override fun onNext(value: ReadersInfoLoader.State) {
            actionInternal(ReadersInfoLoaderStateChanged(value))
        }
    }
    private val readerModelPickerObserver = object : StateObserver<ReaderModelPicker.State> {
        override fun onNext(value: ReaderModelPicker.State) {
            actionInternal(ReaderModelPickerStateChanged(value))
        }
    }
    private val readersScannerObserver = object : StateObserver<ReaderScanner.State> {
        override fun onNext(value: ReaderScanner.State) {
            actionInternal(ReaderScannerStateChanged(value))
        }
    }
    private val readerBonderObserver = object : StateObserver<ReaderBonder.State> {
        override fun onNext(value: ReaderBonder.State) {
            actionInternal(ReaderBonderStateChanged(value))
        }
    }
    /**
     * Registered only while in CheckingBondStatus (see readersManagerOrNull). Its HasReaders or
     * Empty value decides between skipping bonding and starting it.
     */
    private val readersManagerObserver = object : StateObserver<ReadersManager.State> {
        override fun onNext(value: ReadersManager.State) {
            actionInternal(ReadersManagerStateChanged(value))
        }
    }

    /**
     * The single place where transitions happen: inside state.update, reduce computes the next
     * state from the current one and the action. Every call is logged, including ones where reduce
     * handed back the same state.
     */
    private fun actionInternal(action: Action) {
        state.update { current ->
            reduce(current, action).also { new ->
                logger.d("State: $current -> $new. Action: $action")
            }
        }
    }

    /**
     * True only for DatecsV1, which then goes through PowerOnReader and StartPairingMode before
     * Scanning; DatecsV2 goes straight to Scanning. DatecsTouchV1 throws AssertionError, so no
     * path that calls this may carry that model.
     */
    private fun isSetupRequired(model: ReaderModel) = when (model) {
        ReaderModel.DatecsV1 -> true
        ReaderModel.DatecsV2 -> false
        ReaderModel.DatecsTouchV1 -> throw AssertionError()
    }

    /**
     * Starts and observes a bonder only when one appears (null to non-null) and stops it only when
     * it disappears. When old and new are both non-null nothing happens, even for different
     * instances. That is how one bonder survives Bonding, ConfirmCode, ConfirmCodeOnReader,
     * AdvertisingStopNeeded and FinalizingBonding, since onBondingOngoing reuses the same
     * instance.
     */
    private fun mutateReaderBonder(old: ReaderBonder?, bonder: ReaderBonder?) {
        if (old != null && bonder == null) {
            old.state.removeObserver(readerBonderObserver)
            old.action(ReaderBonder.Action.Stop)
        }
        if (old == null && bonder != null) {
            bonder.state.addObserver(readerBonderObserver, eventsLoop)
            bonder.action(ReaderBonder.Action.Start)
        }
    }

    /**
     * Same null-to-non-null rule as the bonder. Moving between LoadingModels and SelectModel keeps
     * the running picker, because both states carry current.readerModelPicker.
     */
    private fun mutateReaderModelPicker(old: ReaderModelPicker?, picker: ReaderModelPicker?) {
        if (old != null && picker == null) {
            old.state.removeObserver(readerModelPickerObserver)
            old.action(ReaderModelPicker.Action.Stop)
        }
        if (old == null && picker != null) {
            picker.state.addObserver(readerModelPickerObserver, eventsLoop)
            picker.action(ReaderModelPicker.Action.Start)
        }
    }

    /**
     * Unlike the other helpers, this one compares identity, so a different scanner instance stops
     * the old one and starts the new one. Example: a scanner Failed state builds Scanning with
     * readerScannerFactory(model), so old !== scanner and the failed scanner is stopped while the
     * fresh one starts. A device list update reuses current.readerScanner, so neither branch runs.
     */
    private fun mutateReaderScanner(old: ReaderScanner?, scanner: ReaderScanner?) {
        if (old != null && (scanner == null || old !== scanner)) {
            old.state.removeObserver(readersScannerObserver)
            old.action(ReaderScanner.Action.Stop)
        }
        if (scanner != null && (old == null || old !== scanner)) {
            scanner.state.addObserver(readersScannerObserver, eventsLoop)
            scanner.action(ReaderScanner.Action.Start)
        }
    }

    /**
     * The loader follows the null-to-non-null rule. Loading and Readers both carry the same
     * loader, so going from Loading to Readers, or from Readers to a refreshed Readers, keeps it
     * running.
     */
    private fun mutateReadersInfoLoader(old: ReadersInfoLoader?, new: ReadersInfoLoader?) {
        if (old != null && new == null) {
            old.state.removeObserver(readersInfoObserver)
            old.action(ReadersInfoLoader.Action.Stop)
        }
        if (old == null && new != null) {
            new.state.addObserver(readersInfoObserver, eventsLoop)
            new.action(ReadersInfoLoader.Action.Start)
        }
    }

    /**
     * The manager gets no Start or Stop action. It only gains the observer when CheckingBondStatus
     * is entered and loses it when that state is left.
     */
    private fun mutateReadersManager(old: ReadersManager?, new: ReadersManager?) {
        if (old != null && new == null) {
            old.state.removeObserver(readersManagerObserver)
        }
        if (old == null && new != null) {
            new.state.addObserver(readersManagerObserver, eventsLoop)
        }
    }

    /**
     * Shared by all five bonding states. It maps the bonder's state to the pairing state that
     * shows it and passes the same readerBonder along, so mutateReaderBonder leaves that bonder
     * running. Done and Failed lead to states without a bonder, which makes mutate stop it.
     */
    private fun onBondingOngoing(
        current: State,
        model: ReaderModel,
        device: Device,
        readerBonder: ReaderBonder,
        isModelAutoSelected: Boolean,
        bonderState: ReaderBonder.State
    ): State {
        // Any bonder state not matched below leaves the current state unchanged.
        var result: State = current
        if (bonderState is ReaderBonder.State.Connecting) {
            // Connecting always maps to Bonding, whichever of the five bonding states is current,
            // so the flow can move from ConfirmCode back to Bonding.
            result = Bonding(model, device, isModelAutoSelected, readerBonder)
        } else if (bonderState is ReaderBonder.State.ConfirmCode) {
            result =
                State.ConfirmCode(bonderState.code, model, device, isModelAutoSelected, readerBonder)
        } else if (bonderState is ReaderBonder.State.ConfirmCodeOnReader) {
            result =
                ConfirmCodeOnReader(bonderState.code, model, device, isModelAutoSelected, readerBonder)
        } else if (bonderState is ReaderBonder.State.AdvertisingStopNeeded) {
            result = AdvertisingStopNeeded(model, device, isModelAutoSelected, readerBonder)
        } else if (bonderState is ReaderBonder.State.Finalizing) {
            result = FinalizingBonding(model, device, isModelAutoSelected, readerBonder)
        } else if (bonderState is ReaderBonder.State.Done) {
            // BondSuccess keeps only the tag and info and drops the model and device. The bonder
            // is stopped because BondSuccess owns none.
            result = BondSuccess(bonderState.tag, bonderState.info)
        } else if (bonderState is ReaderBonder.State.Failed) {
            // BondFailed keeps the model, device and auto-selection flag so that Return or
            // Continue can restart Scanning for the same model.
            result = BondFailed(bonderState.error, model, device, isModelAutoSelected)
        }
        return result
    }

    /**
     * These *OrNull functions tell mutate which helper a state owns. RequirementsDenied recurses
     * into its wrapped nextState, so entering or leaving a denial around the same wrapped state
     * yields the same helper on both sides and nothing is stopped.
     */
    private fun readerBonderOrNull(state: State): ReaderBonder? {
        return when (state) {
            is RequirementsDenied -> readerBonderOrNull(state.nextState)
            is Bonding -> state.readerBonder
            is AdvertisingStopNeeded -> state.readerBonder
            is State.ConfirmCode -> state.readerBonder
            is ConfirmCodeOnReader -> state.readerBonder
            is FinalizingBonding -> state.readerBonder
            else -> null
        }
    }

    /**
     * Both LoadingModels and SelectModel own a picker; every other state owns none, so leaving
     * both stops it.
     */
    private fun readerModelPickerOrNull(state: State): ReaderModelPicker? {
        return when (state) {
            is RequirementsDenied -> readerModelPickerOrNull(state.nextState)
            is LoadingModels -> state.readerModelPicker
            is State.SelectModel -> state.readerModelPicker
            else -> null
        }
    }

    /**
     * Only Scanning owns a scanner. CheckingBondStatus has none, so reaching it stops the scanner
     * right after the scanner reported Done.
     */
    private fun readerScannerOrNull(state: State): ReaderScanner? {
        return when (state) {
            is RequirementsDenied -> readerScannerOrNull(state.nextState)
            is Scanning -> state.readerScanner
            else -> null
        }
    }

    /**
     * Loading and Readers own the loader. Any move from them to model selection or an exit stops
     * it.
     */
    private fun readersInfoLoaderOrNull(state: State): ReadersInfoLoader? {
        return when (state) {
            is RequirementsDenied -> readersInfoLoaderOrNull(state.nextState)
            is Loading -> state.readersInfoLoader
            is Readers -> state.readersInfoLoader
            else -> null
        }
    }

    /**
     * Returns the injected manager rather than a value held by the state, so the observer is
     * attached on entering CheckingBondStatus and removed on leaving it.
     */
    private fun readersManagerOrNull(state: State): ReadersManager? {
        return when (state) {
            is CheckingBondStatus -> readersManager
            else -> null
        }
    }

    // Reducers.

    private fun reduce(current: Initial, action: Action): State {
        // Start builds Loading with invalidateIfEmpty false and a new loader, which mutate then
        // starts. Stop and Return end the flow, and any other action is ignored.
        var next: State = current
        when (action) {
            is Start ->
                next = Loading(false, readersInfoLoaderFactory())
            is Stop ->
                next = Invalid
            is Return ->
                next = Invalid
            else -> {}
        }
        return next
    }

    /**
     * Public entry point: the reduction is deferred by posting it to eventsLoop, while helper
     * observers call actionInternal directly.
     */
    override fun action(action: Action) {
        eventsLoop.post {
            actionInternal(action)
        }
    }

    // Mutators.

    internal fun mutate(old: State, current: State) {
        // Each helper kind is reconciled on its own from what old and current own. In this order,
        // a leaving state's loader, picker and scanner are handled before a new bonder starts or
        // the manager is observed.
        mutateReadersInfoLoader(readersInfoLoaderOrNull(old), readersInfoLoaderOrNull(current))
        mutateReaderModelPicker(readerModelPickerOrNull(old), readerModelPickerOrNull(current))
        mutateReaderScanner(readerScannerOrNull(old), readerScannerOrNull(current))
        mutateReaderBonder(readerBonderOrNull(old), readerBonderOrNull(current))
        mutateReadersManager(readersManagerOrNull(old), readersManagerOrNull(current))
        // The reporter sees every old and new pair that mutate receives, after the helpers have
        // been started or stopped.
        reporter.report(old, current)
    }

    // States.

    internal fun reduce(current: State, action: Action): State {
        // Because this when has no else branch, it must cover every State variant. Each smart cast
        // selects the reducer overload written for that variant.
        return when (current) {
            is Initial -> reduce(current, action)
            is RequirementsDenied -> reduce(current, action)
            is Loading -> reduce(current, action)
            is Readers -> reduce(current, action)
            is LoadingModels -> reduce(current, action)
            is State.SelectModel -> reduce(current, action)
            is PowerOnReader -> reduce(current, action)
            is StartPairingMode -> reduce(current, action)
            is Scanning -> reduce(current, action)
            is CheckingBondStatus -> reduce(current, action)
            is Bonding -> reduce(current, action)
            is AdvertisingStopNeeded -> reduce(current, action)
            is State.ConfirmCode -> reduce(current, action)
            is ConfirmCodeOnReader -> reduce(current, action)
            is FinalizingBonding -> reduce(current, action)
            is BondSuccess -> reduce(current, action)
            is BondFailed -> reduce(current, action)
            is Invalid -> reduce(current, action)
            is State.Info -> reduce(current, action)
        }
    }

    /**
     * Only loader changes move Loading forward. The loader's in-progress states (Initial,
     * CheckingRequirements, Loading, Forgetting) leave it unchanged.
     */
    private fun reduce(current: Loading, action: Action): State {
        var next: State = current
        // Empty goes to Invalid only when invalidateIfEmpty is set. Every Loading built in this
        // class passes false, so an empty list leads to LoadingModels with a new picker. Readers
        // keeps the same loader, so mutate does not restart it, and a loader Failed ends the flow.
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next = Invalid
            is ReadersInfoLoaderStateChanged ->
                when (val state = action.state) {
                    is ReadersInfoLoader.State.Initial -> {
                    }
                    is ReadersInfoLoader.State.CheckingRequirements -> {
                    }
                    is ReadersInfoLoader.State.RequirementsDenied ->
                        next = RequirementsDenied(state.requirements, current)
                    is ReadersInfoLoader.State.Loading -> {
                    }
                    is ReadersInfoLoader.State.Empty ->
                        next = if (current.invalidateIfEmpty) Invalid else LoadingModels(
                            readerModelPickerFactory()
                        )
                    is ReadersInfoLoader.State.Readers ->
                        next = Readers(state.readers, current.readersInfoLoader)
                    is ReadersInfoLoader.State.Forgetting -> {
                    }
                    is ReadersInfoLoader.State.Failed ->
                        next = Invalid
                }
            else -> {}
        }
        return next
    }

    /**
     * Stop ends the flow. Every other action, Return included, is handled by the wrapped state's
     * reducer. For example, a scanner that reports Scanning again while a denial is shown replaces
     * the wrapper with a plain Scanning state.
     */
    private fun reduce(current: RequirementsDenied, action: Action): State {
        var next: State = current
        if (action is Stop) {
            next = Invalid
        } else {
            val reduced = reduce(current.nextState, action)
            // A fresh denial from the wrapped state replaces this one only if its requirements
            // differ. Example: current denies A and B, and a new denial of B and A has the same
            // size and passes containsAll, so the same object is kept. A denial of only A differs
            // in size, so a new wrapper is built around the original nextState.
            if (reduced is RequirementsDenied) {
                if (reduced.requirementsDenied.size != current.requirementsDenied.size
                    || !reduced.requirementsDenied.containsAll(current.requirementsDenied)
                ) {
                    next = RequirementsDenied(reduced.requirementsDenied, current.nextState)
                }
            } else {
                next = reduced
            }
        }
        return next
    }

    /**
     * Forget is only forwarded to the loader and the state stays as it is; the loader's following
     * states then drive the transition. ConnectReader switches to LoadingModels, which stops the
     * loader and starts a new picker.
     */
    private fun reduce(current: Readers, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next = Invalid
            is Forget ->
                current.readersInfoLoader.action(ReadersInfoLoader.Action.Forget(action.tag))
            is ConnectReader ->
                next = LoadingModels(readerModelPickerFactory())
            is ReadersInfoLoaderStateChanged -> {
                // Unlike Loading, Empty here always leads to LoadingModels, with no
                // invalidateIfEmpty check.
                val state = action.state
                when (state) {
                    is ReadersInfoLoader.State.Initial -> {
                    }
                    is ReadersInfoLoader.State.CheckingRequirements -> {
                    }
                    is ReadersInfoLoader.State.RequirementsDenied ->
                        next = RequirementsDenied(state.requirements, current)
                    is ReadersInfoLoader.State.Loading -> {
                    }
                    is ReadersInfoLoader.State.Empty ->
                        next = LoadingModels(readerModelPickerFactory())
                    is ReadersInfoLoader.State.Readers ->
                        next = Readers(state.readers, current.readersInfoLoader)
                    is ReadersInfoLoader.State.Forgetting -> {
                    }
                    is ReadersInfoLoader.State.Failed ->
                        next = Invalid
                }
            }
            else -> {}
        }
        return next
    }

    /**
     * The model decides where Done goes. DatecsV1 goes to PowerOnReader, which owns no helper, so
     * the picker stops. Any other model goes to Scanning with an empty device list and a new
     * scanner. selectionSkipped is carried forward as isModelAutoSelected, which later decides
     * whether Return exits the flow.
     */
    private fun reduce(current: LoadingModels, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next = Invalid
            is ReaderModelPickerStateChanged ->
                when (val state = action.state) {
                    is ReaderModelPicker.State.Initial -> {
                    }
                    is ReaderModelPicker.State.Loading -> {
                    }
                    is ReaderModelPicker.State.SelectModel ->
                        next = State.SelectModel(state.availableModels, current.readerModelPicker)
                    is ReaderModelPicker.State.Done ->
                        next =
                            if (isSetupRequired(state.model)) PowerOnReader(
                                state.model,
                                state.selectionSkipped
                            ) else Scanning(
                                state.model,
                                listOf(),
                                state.selectionSkipped,
                                readerScannerFactory(state.model)
                            )
                    is ReaderModelPicker.State.Failed ->
                        next = Invalid
                }
            else -> {}
        }
        return next
    }

    /**
     * A SelectModel action is only forwarded to the picker, and the transition waits for the
     * picker to report Done. A picker SelectModel state rebuilds this state with the new model
     * list but the same picker, so the picker keeps running.
     */
    private fun reduce(current: State.SelectModel, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next = Invalid
            is Action.SelectModel ->
                current.readerModelPicker.action(ReaderModelPicker.Action.Select(action.model))
            is ReaderModelPickerStateChanged ->
                when (val state = action.state) {
                    is ReaderModelPicker.State.Initial -> {
                    }
                    is ReaderModelPicker.State.Loading -> {
                    }
                    is ReaderModelPicker.State.SelectModel ->
                        next = State.SelectModel(state.availableModels, current.readerModelPicker)
                    is ReaderModelPicker.State.Done ->
                        next =
                            if (isSetupRequired(state.model)) PowerOnReader(
                                state.model,
                                state.selectionSkipped
                            ) else Scanning(
                                state.model,
                                listOf(),
                                state.selectionSkipped,
                                readerScannerFactory(state.model)
                            )
                    is ReaderModelPicker.State.Failed ->
                        next = Invalid
                }
            else -> {}
        }
        return next
    }

    /**
     * Return exits with Invalid when the model was auto-selected; otherwise it reopens model
     * selection with a new picker. Continue moves to StartPairingMode.
     */
    private fun reduce(current: PowerOnReader, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next =
                    if (current.isModelAutoSelected) Invalid else LoadingModels(
                        readerModelPickerFactory()
                    )
            is Continue ->
                next = StartPairingMode(current.model, current.isModelAutoSelected)
            else -> {}
        }
        return next
    }

    /**
     * Return steps back to PowerOnReader, and Continue begins scanning with a fresh scanner for
     * the same model. Neither this state nor PowerOnReader owns a helper.
     */
    private fun reduce(current: StartPairingMode, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next = PowerOnReader(current.model, current.isModelAutoSelected)
            is Continue ->
                next = Scanning(
                    current.model,
                    listOf(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            else -> {}
        }
        return next
    }

    /**
     * Return walks back one step: DatecsV1 goes to StartPairingMode, while other models go to
     * Invalid if auto-selected or else reload the readers list with a new loader. In every case
     * the scanner is stopped, since none of those states owns one.
     */
    private fun reduce(current: Scanning, action: Action): State {
        var next: State = current
        // BondDevice only asks the scanner to select the address. The scanner's Done then moves to
        // CheckingBondStatus, and a scanner Failed restarts scanning with a new scanner instead of
        // leaving the flow. Info shows State.Info when the model was auto-selected; otherwise it
        // opens SelectModel with an empty list and a new picker.
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next =
                    if (isSetupRequired(current.model)) StartPairingMode(
                        current.model,
                        current.isModelAutoSelected
                    ) else if (current.isModelAutoSelected) Invalid else Loading(
                        false,
                        readersInfoLoaderFactory()
                    )
            is BondDevice ->
                current.readerScanner.action(ReaderScanner.Action.Select(action.address))
            is ReaderScannerStateChanged ->
                when (val state = action.state) {
                    is ReaderScanner.State.Initial -> {
                    }
                    is ReaderScanner.State.CheckingRequirements -> {
                    }
                    is ReaderScanner.State.RequirementsDenied ->
                        next = RequirementsDenied(state.requirements, current)
                    is ReaderScanner.State.InitializingScanner -> {
                    }
                    is ReaderScanner.State.Scanning ->
                        next = Scanning(
                            current.model,
                            state.devices,
                            current.isModelAutoSelected,
                            current.readerScanner
                        )
                    is ReaderScanner.State.StoppingScanner -> {
                    }
                    is ReaderScanner.State.VerifyingRequirements -> {
                    }
                    is ReaderScanner.State.Done ->
                        next =
                            CheckingBondStatus(current.model, state.device, current.isModelAutoSelected)
                    is ReaderScanner.State.Failed ->
                        next =
                            Scanning(
                                current.model,
                                listOf(),
                                current.isModelAutoSelected,
                                readerScannerFactory(current.model)
                            )
                }
            is Action.Info ->
                next =
                    if (current.isModelAutoSelected) State.Info(
                        current.model,
                        current.isModelAutoSelected
                    ) else State.SelectModel(listOf(), readerModelPickerFactory())
            else -> {}
        }
        return next
    }

    /**
     * The readers manager decides whether bonding is needed. A known reader whose tag equals the
     * device address goes straight to BondSuccess. No match, or an empty manager, starts Bonding
     * with a new bonder, and any other manager state ends with Invalid.
     */
    private fun reduce(current: CheckingBondStatus, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next = Scanning(
                    current.model,
                    listOf(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            is ReadersManagerStateChanged ->
                when (val state = action.state) {
                    is ReadersManager.State.HasReaders -> {
                        // A known reader is matched by comparing its tag with the scanned device's
                        // address, and only the first match is used.
                        val card =
                            state.readers.firstOrNull { card -> card.tag == current.device.address }
                        next = if (card != null) {
                            BondSuccess(card.tag, card.info)
                        } else {
                            Bonding(
                                current.model,
                                current.device,
                                current.isModelAutoSelected,
                                readerBonderFactory(
                                    current.model,
                                    current.device
                                )
                            )
                        }
                    }
                    is ReadersManager.State.Empty -> next =
                        Bonding(
                            current.model,
                            current.device,
                            current.isModelAutoSelected,
                            readerBonderFactory(current.model, current.device)
                        )
                    else ->
                        next = Invalid
                }
            else -> {}
        }
        return next
    }

    /**
     * Return from any bonding state goes back to Scanning with a new scanner; Scanning owns no
     * bonder, so the bonder is stopped.
     */
    private fun reduce(current: Bonding, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next = Scanning(
                    current.model,
                    listOf(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            is ReaderBonderStateChanged ->
                next =
                    onBondingOngoing(
                        current,
                        current.model,
                        current.device,
                        current.readerBonder,
                        current.isModelAutoSelected,
                        action.state
                    )
            else -> {}
        }
        return next
    }

    /**
     * Continue leaves the state unchanged and only tells the bonder to go on; the bonder's next
     * reported state moves the flow.
     */
    private fun reduce(current: AdvertisingStopNeeded, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next = Scanning(
                    current.model,
                    listOf(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            is Continue ->
                current.readerBonder.action(ReaderBonder.Action.ContinueBonding)
            is ReaderBonderStateChanged ->
                next =
                    onBondingOngoing(
                        current,
                        current.model,
                        current.device,
                        current.readerBonder,
                        current.isModelAutoSelected,
                        action.state
                    )
            else -> {}
        }
        return next
    }

    /**
     * The ConfirmCode action is forwarded to the bonder, while State.ConfirmCode holds the code
     * taken from the bonder's state.
     */
    private fun reduce(current: State.ConfirmCode, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next = Scanning(
                    current.model,
                    listOf(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            is Action.ConfirmCode ->
                current.readerBonder.action(ReaderBonder.Action.ConfirmCode)
            is ReaderBonderStateChanged ->
                next =
                    onBondingOngoing(
                        current,
                        current.model,
                        current.device,
                        current.readerBonder,
                        current.isModelAutoSelected,
                        action.state
                    )
            else -> {}
        }
        return next
    }

    /**
     * Apart from Stop and Return, this state only reacts to the bonder's next reported state.
     */
    private fun reduce(current: ConfirmCodeOnReader, action: Action): State {
        var next: State = current
        when (action) {
            is Stop -> next = Invalid
            is Return -> next =
                Scanning(
                    current.model,
                    listOf(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            is ReaderBonderStateChanged -> next =
                onBondingOngoing(
                    current,
                    current.model,
                    current.device,
                    current.readerBonder,
                    current.isModelAutoSelected,
                    action.state
                )
            else -> {}
        }
        return next
    }

    /**
     * Like ConfirmCodeOnReader, this state takes no action beyond Stop and Return and waits for
     * the bonder's Done or Failed.
     */
    private fun reduce(current: FinalizingBonding, action: Action): State {
        var next: State = current
        when (action) {
            is Stop -> next = Invalid
            is Return -> next =
                Scanning(
                    current.model,
                    listOf(),
                    current.isModelAutoSelected,
                    readerScannerFactory(current.model)
                )
            is ReaderBonderStateChanged -> next =
                onBondingOngoing(
                    current,
                    current.model,
                    current.device,
                    current.readerBonder,
                    current.isModelAutoSelected,
                    action.state
                )
            else -> {}
        }
        return next
    }

    /**
     * Return and Continue both go back to Loading with a new loader and invalidateIfEmpty false,
     * so mutate starts that loader.
     */
    private fun reduce(current: BondSuccess, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next = Loading(false, readersInfoLoaderFactory())
            is Continue ->
                next = Loading(false, readersInfoLoaderFactory())
            else -> {}
        }
        return next
    }

    /**
     * Return and Continue both retry by scanning again for the same model with a new scanner.
     */
    private fun reduce(current: BondFailed, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next =
                    Scanning(
                        current.model,
                        listOf(),
                        current.isModelAutoSelected,
                        readerScannerFactory(current.model)
                    )
            is Continue ->
                next =
                    Scanning(
                        current.model,
                        listOf(),
                        current.isModelAutoSelected,
                        readerScannerFactory(current.model)
                    )
            else -> {}
        }
        return next
    }

    /**
     * Leaving Info either way restarts Scanning with a fresh scanner. Scanning's Info action
     * produces this state only for auto-selected models.
     */
    private fun reduce(current: State.Info, action: Action): State {
        var next: State = current
        when (action) {
            is Stop ->
                next = Invalid
            is Return ->
                next =
                    Scanning(
                        current.model,
                        listOf(),
                        current.isModelAutoSelected,
                        readerScannerFactory(current.model)
                    )
            is Continue ->
                next =
                    Scanning(
                        current.model,
                        listOf(),
                        current.isModelAutoSelected,
                        readerScannerFactory(current.model)
                    )
            else -> {}
        }
        return next
    }

    /**
     * Terminal: no action leaves Invalid. Because it owns no helper, the transition into it makes
     * mutate stop whatever helper the previous state owned and drop the manager observer.
     */
    private fun reduce(current: Invalid, action: Action): State {
        return current
    }
}
