/*
 * A screen-level state machine for card reader settings that sits on top of a ReaderSettings
 * object created from the PairingManager. View intents are posted to the events loop, wrapped as
 * Action.Intent and reduced against the current State. State changes published by ReaderSettings
 * arrive through an observer, are turned into Action.ReaderSettingsState values and pass through
 * the same reducer. The mutate hook subscribes to ReaderSettings and starts it on the Initial to
 * Loading transition, and it unsubscribes and stops it on entry into Invalid. Most intents do not
 * change State directly and are forwarded to ReaderSettings, whose answer later comes back as a
 * new state.
 */
package com.zalsavel.payments.android.models.readers

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.models.ViewModel
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.pairing.AvailableModel
import com.zalsavel.payments.android.readers.pairing.Device
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import com.zalsavel.payments.android.readers.pairing.ReaderSettings

/**
 * eventsLoop defaults to EventsLoop.main and is used both for posting intents and as the loop
 * passed when the ReaderSettings observer is registered.
 */
class ReadersSettingsViewModel(private val pairingManager: PairingManager, private val eventsLoop: EventsLoop = EventsLoop.main) : ViewModel<ReadersSettingsViewModel.State, ReadersSettingsViewModel.ViewIntent> {

  /**
   * Action is the reducer's single input type, so user intents and ReaderSettings updates go
   * through one reduce call and one log line.
   */
  sealed class Action {
    class Intent(val intent: ViewIntent): Action() {
      override fun toString() = "Intent[$intent]"
    }
    /**
     * Mirrors ReaderSettings.State. Several source states collapse into one case here: Initial,
     * Loading and LoadingModels all become Loading, and CheckingBondStatus and Bonding both become
     * Bonding.
     */
    sealed class ReaderSettingsState : Action() {
      object Loading : ReaderSettingsState() {
        override fun toString() = "Loading"
      }

      class RequirementsDenied(val requirements: List<Requirement>) : ReaderSettingsState() {
        override fun toString() = "RequirementsDenied"
      }

      class Readers(val readers: List<CardReaderState>) : ReaderSettingsState() {
        override fun toString() = "Readers"
      }

      class SelectModel(val availableModels: List<AvailableModel>) : ReaderSettingsState() {
        override fun toString() = "SelectModel"
      }

      class PowerOnReader(val model: ReaderModel) : ReaderSettingsState() {
        override fun toString() = "ShowPowerOnInstructions"
      }

      class StartPairingMode(val model: ReaderModel) : ReaderSettingsState() {
        override fun toString() = "ShowPairingModeInstructions"
      }

      /**
       * devices holds only the devices whose isPowerOn is set, because the observer filters them
       * before building this action.
       */
      class Scanning(val model: ReaderModel, val devices: List<Device>, val isModelAutoSelected: Boolean) : ReaderSettingsState() {
        override fun toString() = "Scanning"
      }

      class Bonding(val model: ReaderModel, val device: Device) : ReaderSettingsState() {
        override fun toString() = "Bonding"
      }

      class AdvertisingStopNeeded(val model: ReaderModel, val device: Device) : ReaderSettingsState() {
        override fun toString() = "AdvertisingStopNeeded"
      }

      /**
       * code is the raw Int from ReaderSettings, and reduce turns it into the spaced string held
       * by State.ConfirmCode.
       */
      class ConfirmCode(val code: Int, val model: ReaderModel, val device: Device) : ReaderSettingsState() {
        override fun toString() = "ConfirmCode"
      }

      class ConfirmCodeOnReader(val code: Int, val model: ReaderModel, val device: Device) : ReaderSettingsState() {
        override fun toString() = "ConfirmCodeOnReader"
      }

      class FinalizingBonding(val model: ReaderModel, val device: Device) : ReaderSettingsState() {
        override fun toString() = "FinalizingBonding"
      }

      class BondSuccess(val tag: String, val info: CardReaderInfo) : ReaderSettingsState() {
        override fun toString() = "BondSuccess"
      }

      class BondFailed(val error: ReaderBonder.Error, val model: ReaderModel, val device: Device) : ReaderSettingsState() {
        override fun toString() = "BondFailed[$error]"
      }

      class Info(val model: ReaderModel) : ReaderSettingsState() {
        override fun toString() = "Info"
      }

      object Invalid : ReaderSettingsState() {
        override fun toString() = "Invalid"
      }
    }
  }

  /**
   * State is what the view renders. Initial and ReaderSelected have no matching Action and are
   * produced only by this class's own reducers.
   */
  sealed class State {
    object Initial : State() {
      override fun toString() = "Initial"
    }

    object Loading : State() {
      override fun toString() = "Loading"
    }

    class RequirementsDenied(val requirements: List<Requirement>) : State() {
      override fun toString() = "RequirementsDenied"
    }

    class Readers(val readers: List<CardReaderState>) : State() {
      override fun toString() = "Readers"
    }

    /**
     * Keeps the whole list next to the chosen reader, so Return can go back to Readers without
     * asking ReaderSettings.
     */
    class ReaderSelected(val reader: CardReaderState, val readers: List<CardReaderState>) : State() {
      override fun toString() = "ReaderInfo[${reader.tag}]"
    }

    class SelectModel(val availableModels: List<AvailableModel>) : State() {
      override fun toString() = "SelectModel"
    }

    class ShowPowerOnInstructions(val model: ReaderModel) : State() {
      override fun toString() = "ShowPowerOnInstructions"
    }

    class ShowPairingModeInstructions(val model: ReaderModel) : State() {
      override fun toString() = "ShowPairingModeInstructions"
    }

    class Scanning(val model: ReaderModel, val devices: List<Device>, val isModelAutoSelected: Boolean) : State() {
      override fun toString() = "Scanning"
    }

    class Bonding(val model: ReaderModel, val device: Device) : State() {
      override fun toString() = "Bonding"
    }

    class AdvertisingStopNeeded(val model: ReaderModel, val device: Device) : State() {
      override fun toString() = "AdvertisingStopNeeded"
    }

    /**
     * code is already formatted, for example "001 234", by toFormattedCode.
     */
    class ConfirmCode(val code: String, val model: ReaderModel, val device: Device) : State() {
      override fun toString() = "ConfirmCode"
    }

    class ConfirmCodeOnReader(val code: String, val model: ReaderModel, val device: Device) : State() {
      override fun toString() = "ConfirmCodeOnReader"
    }

    class FinalizingBonding(val model: ReaderModel, val device: Device) : State() {
      override fun toString() = "FinalizingBonding"
    }

    class BondSuccess(val tag: String, val info: CardReaderInfo) : State() {
      override fun toString() = "BondSuccess"
    }

    class BondFailed(val error: ReaderBonder.Error, val model: ReaderModel, val device: Device) : State() {
      override fun toString() = "BondFailed[$error]"
    }

    class Info(val model: ReaderModel) : State() {
      override fun toString() = "Info"
    }

    object Invalid : State() {
      override fun toString() = "Invalid"
    }
  }

  /**
   * Most intents are acted on only in certain states and are ignored otherwise. The state each one
   * needs is described at its reduce overload.
   */
  sealed class ViewIntent {
    object Start : ViewIntent() {
      override fun toString() = "Start"
    }

    object Stop : ViewIntent() {
      override fun toString() = "Stop"
    }

    class SelectReader(val tag: String) : ViewIntent() {
      override fun toString() = "SelectReader[$tag]"
    }

    object ForgetReader: ViewIntent() {
      override fun toString() = "ForgetReader"
    }

    object ConnectReader: ViewIntent() {
      override fun toString() = "ConnectReader"
    }

    object Return : ViewIntent() {
      override fun toString() = "Return"
    }

    object Continue : ViewIntent() {
      override fun toString() = "Continue"
    }

    class SelectModel(val model: ReaderModel) : ViewIntent() {
      override fun toString() = "SelectModel[$model]"
    }

    class BondDevice(val address: String) : ViewIntent() {
      override fun toString() = "BondDevice[$address]"
    }

    object ConfirmCode : ViewIntent() {
      override fun toString() = "ConfirmCode"
    }

    object Info : ViewIntent() {
      override fun toString() = "Info"
    }
  }

  /**
   * Starts in Initial. The mutate hook given to create carries the side effects of entering
   * Loading and Invalid.
   */
  private val _state: MutableState<State> = MutableState.create(State.Initial, this::mutate)

  override val state: com.zalsavel.android.commons.state.State<State> = _state

  /**
   * Reduction happens in the posted block rather than on the caller's stack, so intents are
   * handled on eventsLoop.
   */
  override fun intent(intent: ViewIntent) {
    eventsLoop.post {
      action(Action.Intent(intent))
    }
  }

  /**
   * Reduces and logs "old -> new" together with the action inside one update call, so the logged
   * pair matches what was computed.
   */
  private fun action(action: Action) {
    _state.update { current ->
      reduce(current, action).also {
        Log.readersSettingsViewModel.d("State: $current -> $it Action: $action")
      }
    }
  }

  /**
   * Each branch smart-casts intent, so Kotlin picks the matching private overload. Because this
   * when is used as an expression it must be exhaustive, so adding a ViewIntent subtype fails to
   * compile until a branch is added here.
   */
  private fun reduce(current: State, intent: ViewIntent) = when (intent) {
    is ViewIntent.Start -> reduce(current, intent)
    is ViewIntent.Stop -> reduce(current, intent)
    is ViewIntent.SelectReader -> reduce(current, intent)
    is ViewIntent.ForgetReader -> reduce(current, intent)
    is ViewIntent.ConnectReader -> reduce(current, intent)
    is ViewIntent.Return -> reduce(current, intent)
    is ViewIntent.Continue -> reduce(current, intent)
    is ViewIntent.SelectModel -> reduce(current, intent)
    is ViewIntent.BondDevice -> reduce(current, intent)
    is ViewIntent.ConfirmCode -> reduce(current, intent)
    is ViewIntent.Info -> reduce(current, intent)
  }

  // Pads the code to six digits and splits it into two halves separated by a space
  private fun toFormattedCode(code: Int): String {
    // Short codes get leading zeros: 1234 becomes "001234".
    val formatted = code.toString().padStart(6, '0')
    // Splits at half the length. "001234" gives "001" and "234", so the result is "001 234". A
    // seven-digit code such as 1234567 is not padded and splits at index 3, giving "123 4567".
    val part1 = formatted.substring(0, formatted.length / 2)
    val part2 = formatted.substring(formatted.length / 2, formatted.length)
    return "$part1 $part2"
  }

  /**
   * Created when the view model is constructed, but it is not observed or started until the
   * Initial to Loading transition in mutate.
   */
  private val readerSettings = pairingManager.createReaderSettings()

  /**
   * Turns each ReaderSettings state into an Action, which is then reduced by action like any other
   * input.
   */
  private val readerSettingsObserver = object : StateObserver<ReaderSettings.State> {
    override fun onNext(state: ReaderSettings.State) {
      // In the Scanning case only devices with isPowerOn are passed on, so the view never lists
      // the other devices.
      action(when (state) {
        is ReaderSettings.State.Initial -> Action.ReaderSettingsState.Loading
        is ReaderSettings.State.RequirementsDenied -> Action.ReaderSettingsState.RequirementsDenied(state.requirementsDenied)
        is ReaderSettings.State.Loading -> Action.ReaderSettingsState.Loading
        is ReaderSettings.State.Readers -> Action.ReaderSettingsState.Readers(state.readers)
        is ReaderSettings.State.LoadingModels -> Action.ReaderSettingsState.Loading
        is ReaderSettings.State.SelectModel -> Action.ReaderSettingsState.SelectModel(state.availableModels)
        is ReaderSettings.State.PowerOnReader -> Action.ReaderSettingsState.PowerOnReader(state.model)
        is ReaderSettings.State.StartPairingMode -> Action.ReaderSettingsState.StartPairingMode(state.model)
        is ReaderSettings.State.Scanning -> Action.ReaderSettingsState.Scanning(state.model, state.devices.filter { it.isPowerOn }, state.isModelAutoSelected)
        is ReaderSettings.State.CheckingBondStatus -> Action.ReaderSettingsState.Bonding(state.model, state.device)
        is ReaderSettings.State.Bonding -> Action.ReaderSettingsState.Bonding(state.model, state.device)
        is ReaderSettings.State.AdvertisingStopNeeded -> Action.ReaderSettingsState.AdvertisingStopNeeded(state.model, state.device)
        is ReaderSettings.State.ConfirmCode -> Action.ReaderSettingsState.ConfirmCode(state.code, state.model, state.device)
        is ReaderSettings.State.ConfirmCodeOnReader -> Action.ReaderSettingsState.ConfirmCodeOnReader(state.code, state.model, state.device)
        is ReaderSettings.State.FinalizingBonding -> Action.ReaderSettingsState.FinalizingBonding(state.model, state.device)
        is ReaderSettings.State.BondSuccess -> Action.ReaderSettingsState.BondSuccess(state.tag, state.info)
        is ReaderSettings.State.BondFailed -> Action.ReaderSettingsState.BondFailed(state.error, state.model, state.device)
        is ReaderSettings.State.Invalid -> Action.ReaderSettingsState.Invalid
        is ReaderSettings.State.Info -> Action.ReaderSettingsState.Info(state.model)
      })
    }
  }

  /**
   * A side-effect hook called with the old and new State. It only reacts to the two transitions
   * that start and end the ReaderSettings session.
   */
  internal fun mutate(old: State, new: State) {
    if (old is State.Initial && new is State.Loading) {
      // The observer is registered with eventsLoop before Start is sent to ReaderSettings.
      readerSettings.state.addObserver(readerSettingsObserver, eventsLoop)
      readerSettings.action(ReaderSettings.Action.Start)
    }
    // Checking old !is Invalid means a second Stop, which reduces Invalid to Invalid, does not
    // remove the observer or send Stop again.
    if (old !is State.Invalid && new is State.Invalid) {
      readerSettings.state.removeObserver(readerSettingsObserver)
      readerSettings.action(ReaderSettings.Action.Stop)
    }
  }

  /**
   * Start only leaves Initial. Once the state is Invalid, a later Start does nothing, so this
   * instance cannot restart the session.
   */
  private fun reduce(current: State, start: ViewIntent.Start): State {
    return when (current) {
      is State.Initial -> State.Loading
      else -> current
    }
  }

  /**
   * Stop is accepted from any state, and entering Invalid makes mutate tear down the subscription.
   */
  private fun reduce(current: State, stop: ViewIntent.Stop): State {
    return State.Invalid
  }

  private fun reduce(current: State, reader: ViewIntent.SelectReader): State {
    return when (current) {
      is State.Readers -> {
        // An unknown tag leaves the state as it was instead of failing.
        current.readers.find { it.tag == reader.tag }
          ?.let { State.ReaderSelected(it, current.readers) }
          ?: current
      }
      else -> current
    }
  }

  private fun reduce(current: State, reader: ViewIntent.ForgetReader): State {
    return when (current) {
      is State.ReaderSelected -> {
        // The state stays ReaderSelected here. The refreshed list comes back as a Readers action,
        // and because this tag is gone from it, the reducer drops the selection and falls back to
        // Readers.
        readerSettings.action(ReaderSettings.Action.Forget(current.reader.tag))
        current
      }
      else -> current
    }
  }

  /**
   * Connecting is only allowed from the reader list. The resulting flow comes back through the
   * observer.
   */
  private fun reduce(current: State, reader: ViewIntent.ConnectReader): State {
    return when (current) {
      is State.Readers -> {
        readerSettings.action(ReaderSettings.Action.ConnectReader)
        current
      }
      else -> current
    }
  }

  /**
   * Inside ReaderSelected, going back is handled locally from the stored list. In every other
   * state, Return is forwarded to ReaderSettings and the state is kept.
   */
  private fun reduce(current: State, r: ViewIntent.Return): State {
    when(current) {
      is State.ReaderSelected -> return State.Readers(current.readers)
      else -> {
        readerSettings.action(ReaderSettings.Action.Return)
        return current
      }
    }
  }

  /**
   * Forwarded in every state with no check, so ReaderSettings alone decides whether Continue means
   * anything right now.
   */
  private fun reduce(current: State, c: ViewIntent.Continue): State {
    readerSettings.action(ReaderSettings.Action.Continue)
    return current
  }

  /**
   * Only honored while the model list is shown. The chosen model is passed on and the next screen
   * arrives as a new state.
   */
  private fun reduce(current: State, model: ViewIntent.SelectModel): State {
    return when (current) {
      is State.SelectModel -> {
        readerSettings.action(ReaderSettings.Action.SelectModel(model.model))
        current
      }
      else -> current
    }
  }

  /**
   * Only honored while Scanning. address is passed as given, and the device is not looked up in
   * the scanned list.
   */
  private fun reduce(current: State, device: ViewIntent.BondDevice): State {
    return when (current) {
      is State.Scanning -> {
        readerSettings.action(ReaderSettings.Action.BondDevice(device.address))
        current
      }
      else -> current
    }
  }

  /**
   * Only State.ConfirmCode accepts this. In ConfirmCodeOnReader the intent is ignored, because
   * there the code is confirmed on the reader itself.
   */
  private fun reduce(current: State, code: ViewIntent.ConfirmCode): State {
    return when (current) {
      is State.ConfirmCode -> {
        readerSettings.action(ReaderSettings.Action.ConfirmCode)
        current
      }
      else -> current
    }
  }

  /**
   * Only honored while Scanning. ReaderSettings answers with its Info state, which becomes
   * State.Info.
   */
  private fun reduce(current: State, info: ViewIntent.Info): State {
    return when (current) {
      is State.Scanning -> {
        readerSettings.action(ReaderSettings.Action.Info)
        current
      }
      else -> current
    }
  }

  /**
   * The common entry for every Action. It sends wrapped intents to the intent dispatcher and
   * ReaderSettings updates to the overload below.
   */
  internal fun reduce(current: State, action: Action) = when (action) {
    is Action.Intent -> reduce(current, action.intent)
    is Action.ReaderSettingsState -> reduce(current, action)
  }

  /**
   * Loading keeps the current state, so while ReaderSettings is loading or fetching models the
   * previous screen stays visible, apart from the very first Loading set by Start. Every other
   * update replaces the state outright.
   */
  private fun reduce(current: State, state: Action.ReaderSettingsState): State {
    return when (state) {
      is Action.ReaderSettingsState.Loading -> current
      is Action.ReaderSettingsState.RequirementsDenied -> State.RequirementsDenied(state.requirements)
      is Action.ReaderSettingsState.Readers -> when (current) {
        is State.ReaderSelected -> state.readers.find { it.tag == current.reader.tag }?.let {
          // A refreshed list keeps the selection by looking up the same tag and storing the new
          // entry. If the tag is no longer present, for example after Forget, the state falls back
          // to the plain Readers list.
          State.ReaderSelected(it, state.readers)
        } ?: State.Readers(state.readers)
        else -> State.Readers(state.readers)
      }
      is Action.ReaderSettingsState.SelectModel -> State.SelectModel(state.availableModels)
      is Action.ReaderSettingsState.PowerOnReader -> State.ShowPowerOnInstructions(state.model)
      is Action.ReaderSettingsState.StartPairingMode -> State.ShowPairingModeInstructions(state.model)
      is Action.ReaderSettingsState.Scanning -> State.Scanning(state.model, state.devices, state.isModelAutoSelected)
      is Action.ReaderSettingsState.Bonding -> State.Bonding(state.model, state.device)
      is Action.ReaderSettingsState.AdvertisingStopNeeded -> State.AdvertisingStopNeeded(state.model, state.device)
      is Action.ReaderSettingsState.ConfirmCode -> State.ConfirmCode(toFormattedCode(state.code), state.model, state.device)
      is Action.ReaderSettingsState.ConfirmCodeOnReader -> State.ConfirmCodeOnReader(toFormattedCode(state.code), state.model, state.device)
      is Action.ReaderSettingsState.FinalizingBonding -> State.FinalizingBonding(state.model, state.device)
      is Action.ReaderSettingsState.BondSuccess -> State.BondSuccess(state.tag, state.info)
      is Action.ReaderSettingsState.BondFailed -> State.BondFailed(state.error, state.model, state.device)
      is Action.ReaderSettingsState.Invalid -> State.Invalid
      is Action.ReaderSettingsState.Info -> State.Info(state.model)
    }
  }

}

/**
 * The named log channel is created on first use and enabled at once, so the state transition lines
 * are always emitted.
 */
private val readersSettingsViewModelDelegate = lazy { Log["ReadersSettingsViewModel"].apply { enabled = true } }

/**
 * Exposes that channel as Log.readersSettingsViewModel, which action uses for its transition log.
 */
val Log.Companion.readersSettingsViewModel by readersSettingsViewModelDelegate
