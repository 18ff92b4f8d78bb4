/*
 * Defines the contract for the card reader pairing flow: callers observe `state` and send `Action`
 * values through `action`. The companion's `create` wires the dependencies into
 * `ReaderSettingsImpl`. It passes factory functions rather than instances for the info loader,
 * model picker, scanner and bonder, and wraps analytics in a reporter bound to the same id.
 * `Action` mixes user commands with internal `*StateChanged` actions that carry a helper's state,
 * so helper updates can enter through the same `action` entry point. Many `State` subclasses keep,
 * as internal fields, the helper they were built with plus the chosen model, device and
 * auto-selection flag.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.manager.ReadersManager
import java.util.UUID

interface ReaderSettings {

    /**
     * The type is fully qualified because inside this interface the plain name `State` resolves to
     * the nested sealed class below, not the commons state holder.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    fun action(action: Action)

    companion object {
        // Only code in this module can call this. The analytics reporter is built here from `id`
        // and `analytics`, so callers never supply one. The scanner factory needs a `ReaderModel`,
        // and the bonder factory needs both a model and a `Device`, so those helpers can only be
        // made once those values are known.
        internal fun create(
            id: UUID,
            readersManager: ReadersManager,
            analytics: Analytics,
            readersInfoLoaderFactory: () -> ReadersInfoLoader,
            readerModelPickerFactory: () -> ReaderModelPicker,
            readerScannerFactory: (ReaderModel) -> ReaderScanner,
            readerBonderFactory: (ReaderModel, Device) -> ReaderBonder,
            eventsLoop: EventsLoop
        ): ReaderSettings = ReaderSettingsImpl(
            id = id,
            readersManager = readersManager,
            reporter = ReaderConnectorAnalyticsReporter(id, analytics),
            readersInfoLoaderFactory = readersInfoLoaderFactory,
            readerModelPickerFactory = readerModelPickerFactory,
            readerScannerFactory = readerScannerFactory,
            readerBonderFactory = readerBonderFactory,
            eventsLoop = eventsLoop
        )
    }

    /**
     * Every action overrides `toString` to give readable log text. Actions with data include their
     * argument, for example "SelectModel[model]".
     */
    sealed class Action {
        object Start : Action() {
            override fun toString(): String = "Start"
        }

        object Stop : Action() {
            override fun toString(): String = "Stop"
        }

        object Return : Action() {
            override fun toString(): String = "Return"
        }

        object Continue : Action() {
            override fun toString(): String = "Continue"
        }

        class SelectModel(val model: ReaderModel) : Action() {
            override fun toString(): String = "SelectModel[$model]"
        }
        /**
         * The device is identified by its address string rather than by a `Device` object.
         */
        class BondDevice(val address: String) : Action() {
            override fun toString(): String = "BondDevice[$address]"
        }
        object ConfirmCode : Action() {
            override fun toString(): String = "ConfirmCode"
        }
        class Forget(val tag: String) : Action() {
            override fun toString(): String = "Forget[$tag]"
        }
        object ConnectReader : Action() {
            override fun toString(): String = "ConnectReader"
        }

        object Info : Action() {
            override fun toString(): String = "Info"
        }

        /**
         * The `*StateChanged` actions are internal, so only module code can build them. Their
         * `toString` prints just the carried state's simple class name, not its contents.
         */
        internal class ReadersInfoLoaderStateChanged(
            val state: ReadersInfoLoader.State
        ) : Action() {
            override fun toString(): String = "ReadersInfoLoaderStateChanged[${state.javaClass.simpleName}]"
        }

        internal class ReaderModelPickerStateChanged(
            val state: ReaderModelPicker.State
        ) : Action() {
            override fun toString(): String = "ReaderModelPickerStateChanged[${state.javaClass.simpleName}]"
        }

        internal class ReaderScannerStateChanged(
            val state: ReaderScanner.State
        ) : Action() {
            override fun toString(): String = "ReaderScannerStateChanged[${state.javaClass.simpleName}]"
        }

        internal class ReaderBonderStateChanged(
            val state: ReaderBonder.State
        ) : Action() {
            override fun toString(): String = "ReaderBonderStateChanged[${state.javaClass.simpleName}]"
        }

        internal class ReadersManagerStateChanged(
            val state: ReadersManager.State
        ) : Action() {
            override fun toString(): String = "ReadersManagerStateChanged[${state.javaClass.simpleName}]"
        }
    }

    /**
     * All constructors are internal except those of `ConfirmCodeOnReader` and `FinalizingBonding`.
     * Outside code can therefore read most states and their public fields but cannot create them.
     */
    sealed class State {
        object Initial : State() {
            override fun toString() = "Initial"
        }

        class Loading internal constructor(
            internal val invalidateIfEmpty: Boolean,
            internal val readersInfoLoader: ReadersInfoLoader
        ) : State() {
            override fun toString() = "Loading"
        }

        /**
         * `nextState` holds a complete `State`, so another state can be wrapped inside this one
         * together with the denied requirements.
         */
        class RequirementsDenied internal constructor(
            val requirementsDenied: List<Requirement>,
            internal val nextState: State
        ) : State() {
            override fun toString() = "RequirementsDenied"
        }

        /**
         * Keeps the same `readersInfoLoader` type as `Loading`, so a loader can be carried from
         * one state into the other.
         */
        class Readers internal constructor(
            val readers: List<CardReaderState>,
            internal val readersInfoLoader: ReadersInfoLoader
        ) : State() {
            override fun toString() = "Readers"
        }

        class LoadingModels internal constructor(
            internal val readerModelPicker: ReaderModelPicker
        ) : State() {
            override fun toString() = "LoadingModels"
        }

        class SelectModel internal constructor(
            val availableModels: List<AvailableModel>,
            internal val readerModelPicker: ReaderModelPicker
        ) : State() {
            override fun toString() = "SelectModel"
        }

        /**
         * `toString` returns "ShowPowerOnInstructions", not the class name, so logs show that text
         * for this state.
         */
        class PowerOnReader internal constructor(
            val model: ReaderModel,
            internal val isModelAutoSelected: Boolean
        ) : State() {
            override fun toString() = "ShowPowerOnInstructions"
        }

        class StartPairingMode internal constructor(
            val model: ReaderModel,
            internal val isModelAutoSelected: Boolean
        ) : State() {
            override fun toString() = "StartPairingMode"
        }

        /**
         * `devices` is a snapshot list. Unlike most states, `isModelAutoSelected` is public here.
         */
        class Scanning internal constructor(
            val model: ReaderModel,
            val devices: List<Device>,
            val isModelAutoSelected: Boolean,
            internal val readerScanner: ReaderScanner
        ) : State() {
            override fun toString() = "Scanning"
        }

        class Info internal constructor(
            val model: ReaderModel,
            internal val isModelAutoSelected: Boolean
        ) : State() {
            override fun toString() = "Info"
        }

        class CheckingBondStatus internal constructor(
            val model: ReaderModel,
            val device: Device,
            internal val isModelAutoSelected: Boolean
        ) : State() {
            override fun toString() = "CheckingBondStatus"
        }

        /**
         * `Bonding`, `AdvertisingStopNeeded`, `ConfirmCode`, `ConfirmCodeOnReader` and
         * `FinalizingBonding` all carry the same fields: model, device, auto-selection flag and a
         * `ReaderBonder`. That lets one bonder be handed on across each bonding step.
         */
        class Bonding internal constructor(
            val model: ReaderModel,
            val device: Device,
            internal val isModelAutoSelected: Boolean,
            internal val readerBonder: ReaderBonder
        ) : State() {
            override fun toString() = "Bonding"
        }

        class AdvertisingStopNeeded internal constructor(
            val model: ReaderModel,
            val device: Device,
            internal val isModelAutoSelected: Boolean,
            internal val readerBonder: ReaderBonder
        ) : State() {
            override fun toString() = "AdvertisingStopNeeded"
        }

        /**
         * `code` is a plain `Int` with no range check in this class.
         */
        class ConfirmCode internal constructor(
            val code: Int,
            val model: ReaderModel,
            val device: Device,
            internal val isModelAutoSelected: Boolean,
            internal val readerBonder: ReaderBonder
        ) : State() {
            override fun toString() = "ConfirmCode"
        }

        class ConfirmCodeOnReader(
            val code: Int,
            val model: ReaderModel,
            val device: Device,
            internal val isModelAutoSelected: Boolean,
            internal val readerBonder: ReaderBonder
        ) : State() {
            override fun toString() = "ConfirmCodeOnReader"
        }

        class FinalizingBonding(
            val model: ReaderModel,
            val device: Device,
            internal val isModelAutoSelected: Boolean,
            internal val readerBonder: ReaderBonder
        ) : State() {
            override fun toString() = "FinalizingBonding"
        }

        /**
         * Carries only the tag and reader info. The model, device and bonder are no longer held
         * once bonding succeeds.
         */
        class BondSuccess internal constructor(
            val tag: String,
            val info: CardReaderInfo
        ) : State() {
            override fun toString() = "BondSuccess"
        }

        /**
         * Keeps model, device and the auto-selection flag but drops the bonder, so these values
         * remain available after a failure. `toString` includes the error for logging.
         */
        class BondFailed internal constructor(
            val error: ReaderBonder.Error,
            val model: ReaderModel,
            val device: Device,
            internal val isModelAutoSelected: Boolean
        ) : State() {
            override fun toString(): String = "BondFailed[$error]"
        }

        /**
         * A singleton with no data.
         */
        object Invalid : State() {
            override fun toString() = "Invalid"
        }
    }
}
