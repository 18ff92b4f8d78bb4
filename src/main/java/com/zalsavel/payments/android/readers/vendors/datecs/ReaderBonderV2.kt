/*
 * Runs a step-by-step pairing ("bonding") exchange with a card reader as a state machine, then
 * stores the resulting key and hands the bonded reader to the readers manager. Each input becomes
 * an Action: caller requests through action(), reader state changes through readerStateObserver,
 * and failures found mid-step through post(). actionInternal feeds each Action to reduce, which
 * picks the next State. mutate then runs the entry side effects for that state, such as sending
 * the next reader command, and publishes a simplified public state. One secretGenerator is shared
 * across all steps, so each step relies on values an earlier step fed into it.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage

/**
 * Bonds one reader per instance. tag names the stored key and the saved reader, and readerFactory
 * is called once, when Start is received in Initial.
 */
internal class ReaderBonderV2(
    private val manager: ReadersManager,
    private val keysStorage: EncryptionKeysStorage,
    private val eventsLoop: EventsLoop,
    private val tag: String,
    private val readerFactory: () -> Reader,
    initialState: State = State.Initial
) : ReaderBonder {

    /**
     * Created once and kept for the whole exchange. The public key, confirm value, nonce and check
     * value sent in later steps all come from this one generator. They also depend on the remote
     * values fed into it earlier.
     */
    private val secretGenerator = keysStorage.secretGenerator()

    /**
     * The internal state. mutate is registered as its callback, so each update runs the entry side
     * effects for the new state.
     */
    internal val stateInternal = MutableState.create(initialState, ::mutate)

    /**
     * Public view of stateInternal. Only mutate writes to it, through toReaderBonderState, so it
     * always trails the internal state.
     */
    override val state: MutableState<ReaderBonder.State> = MutableState.create(ReaderBonder.State.Initial)

    // Translates reader states into bonder actions; other reader states are ignored
    private val readerStateObserver = object : StateObserver<ReaderState> {
        // Registered on eventsLoop in mutate, so reader states arrive on the same loop as posted
        // actions. The DisplayingCheckValue case does not read a code from the reader state; it
        // carries the locally computed secretGenerator.confirmCode(). Any sleep or disconnect
        // state becomes ConnectionLost. Unmapped states yield null and are dropped.
        override fun onNext(state: ReaderState) {
            when (state) {
                is DatecsReader.State.Unauthorized -> Action.Connected
                is DatecsReader.State.PairingStarted -> Action.PairingStarted(state.key)
                is DatecsReader.State.ConfirmShared -> Action.ConfirmShared(state.confirm)
                is DatecsReader.State.NonceShared -> Action.NonceShared(state.nonce)
                is DatecsReader.State.DisplayingCheckValue -> Action.DisplayingCheckValue(secretGenerator.confirmCode())
                is DatecsReader.State.CheckValueConfirmed -> Action.CheckValueConfirmed
                is DatecsReader.State.CheckValueRejected -> Action.CheckValueRejected
                is DatecsReader.State.CheckValueTimeout -> Action.CheckValueTimeout
                is DatecsReader.State.PairingFinished -> Action.PairingFinished
                is DatecsReader.State.Unknown -> Action.ReaderUnknown
                is DatecsReader.State.NotConfigured -> Action.ReaderInfo(state.info)
                is ReaderState.FallingInSleep,
                is ReaderState.Sleeping,
                is ReaderState.Disconnecting,
                is ReaderState.Disconnected -> Action.ConnectionLost
                is ReaderState.Invalid -> Action.InvalidHardware
                else -> null
            }?.let(::actionInternal)

        }

    }

    // Side effects performed when entering a new internal state
    private fun mutate(old: State, newState: State) {
        // Each block fires only when a state of that type is first entered. For example, reduce
        // returns the same Done instance for every later action, so Done -> Done does not save the
        // reader a second time.
        if (old !is State.Connecting && newState is State.Connecting) {
            // The observer is attached before Connect is sent, so the Unauthorized state that
            // follows the connection is not missed.
            newState.reader.state.addObserver(readerStateObserver, eventsLoop)
            newState.reader.command(ManagerReaderCommand.Connect)
        }
        // StartPairing sends the local public key. The reader's reply comes back as PairingStarted
        // and leads to SharingConfirm.
        if (old !is State.StartingPairing && newState is State.StartingPairing) {
            newState.reader.command(DatecsReaderCommand.StartPairing(secretGenerator.publicKey))
        }
        // The remote key must be accepted by the generator before confirmValue() is asked for. If
        // it is rejected, the reader gets no command and the flow fails with InvalidPublicKey.
        if (old !is State.SharingConfirm && newState is State.SharingConfirm) {
            if (secretGenerator.remotePublicKey(newState.key)) {
                newState.reader.command(DatecsReaderCommand.ShareConfirm(secretGenerator.confirmValue()))
            } else {
                // This failure is posted rather than reduced directly, so it is handled after this
                // transition completes, not inside the update that is running it. The state
                // reducers from StartingPairing through StartingCodeComparison accept
                // Action.Failed for this reason.
                post(Action.Failed(ReaderBonder.Error.InvalidPublicKey))
            }
        }
        if (old !is State.SharingNonce && newState is State.SharingNonce) {
            // The remote confirm value is stored first. The generator then needs it when it
            // validates the remote nonce in StartingCodeComparison.
            secretGenerator.remoteConfirmValue(newState.confirm)
            newState.reader.command(DatecsReaderCommand.ShareNonce(secretGenerator.nonce))
        }
        if (old !is State.StartingCodeComparison && newState is State.StartingCodeComparison) {
            // If the nonce passes validation, the reader is asked to show the check value. That is
            // answered by DisplayingCheckValue and leads to ConfirmCode. If it fails, the flow
            // ends with InvalidNonce.
            if (secretGenerator.validate(newState.nonce)) {
                newState.reader.command(DatecsReaderCommand.DisplayCheckValue)
            } else {
                post(Action.Failed(ReaderBonder.Error.InvalidNonce))
            }
        }
        if (old !is State.Finalizing && newState is State.Finalizing) {
            // This step runs only after the reader reports CheckValueConfirmed in
            // ConfirmCodeOnReader. It always sends true together with the generator's key check
            // value.
            newState.reader.command(DatecsReaderCommand.FinalizeBonding(true, secretGenerator.secretKCV()))
        }
        if (old !is State.SetEncryption && newState is State.SetEncryption) {
            // The secret is stored under tag before encryption is looked up. If the lookup returns
            // null, the flow fails with NoEncryption and no setup command is sent.
            keysStorage.add(tag, secretGenerator.secret())
            keysStorage.encryption(tag)?.let {
                newState.reader.command(DatecsReaderCommand.SetupEncryption(it))
            } ?: post(Action.Failed(ReaderBonder.Error.NoEncryption))
        }
        if (old !is State.FetchingInfo && newState is State.FetchingInfo) {
            newState.reader.command(ManagerReaderCommand.GetInfo)
        }
        if (old !is State.Done && newState is State.Done) {
            // Runs before the observer removal below. Done keeps the reader but is not a
            // StateWithReader, so the reader is handed to the manager rather than disconnected.
            manager.action(ReadersManager.Action.Save(newState.tag, newState.info, newState.reader))
        }
        // Cleanup runs only when leaving the reader-bearing states altogether. Moving between two
        // of them keeps the same observer registration.
        if (old is StateWithReader) {
            if (newState !is StateWithReader) {
                old.reader.state.removeObserver(readerStateObserver)

                // Only a failure disconnects the reader. On Done the connection is left open for
                // the manager, which received the reader in Save.
                if (newState is State.Failed) {
                    old.reader.command(ManagerReaderCommand.Disconnect)
                }
            }
        }


        // Published last, so public observers see the new state only after its reader command has
        // been sent.
        state.update { toReaderBonderState(newState) }
    }

    /**
     * Defers an action to a later turn of eventsLoop instead of reducing it right away.
     */
    private fun post(action: Action) {
        eventsLoop.post { actionInternal(action) }
    }

    /**
     * Dispatches to the overload that matches the state's runtime type. Because the when is
     * exhaustive over the sealed State, adding a state will not compile until it gets a branch
     * here and in toReaderBonderState.
     */
    private fun reduce(current: State, action: Action) = when (current) {
        is State.Initial -> reduce(current, action)
        is State.Connecting -> reduce(current, action)
        is State.StartingPairing -> reduce(current, action)
        is State.SharingConfirm -> reduce(current, action)
        is State.SharingNonce -> reduce(current, action)
        is State.StartingCodeComparison -> reduce(current, action)
        is State.ConfirmCode -> reduce(current, action)
        is State.ConfirmCodeOnReader -> reduce(current, action)
        is State.Finalizing -> reduce(current, action)
        is State.SetEncryption -> reduce(current, action)
        is State.FetchingInfo -> reduce(current, action)
        is State.Done -> reduce(current, action)
        is State.Failed -> reduce(current, action)
    }

    /**
     * Folds the internal states into the smaller public set. For example, StartingPairing,
     * SharingConfirm, SharingNonce and StartingCodeComparison all report Connecting, while only
     * the two confirm states expose the code.
     */
    private fun toReaderBonderState(bonderState: State) = when (bonderState) {
        is State.Initial -> ReaderBonder.State.Initial
        is State.Connecting -> ReaderBonder.State.Connecting
        is State.StartingPairing -> ReaderBonder.State.Connecting
        is State.SharingConfirm -> ReaderBonder.State.Connecting
        is State.SharingNonce -> ReaderBonder.State.Connecting
        is State.StartingCodeComparison -> ReaderBonder.State.Connecting
        is State.ConfirmCode -> ReaderBonder.State.ConfirmCode(bonderState.code)
        is State.ConfirmCodeOnReader -> ReaderBonder.State.ConfirmCodeOnReader(bonderState.code)
        is State.Finalizing -> ReaderBonder.State.Finalizing
        is State.SetEncryption -> ReaderBonder.State.Finalizing
        is State.FetchingInfo -> ReaderBonder.State.Finalizing
        is State.Done -> ReaderBonder.State.Done(bonderState.tag, bonderState.info)
        is State.Failed -> ReaderBonder.State.Failed(bonderState.error)
    }

    /**
     * Returns before the action has any effect, because the request is only posted and is reduced
     * later on eventsLoop.
     */
    override fun action(action: ReaderBonder.Action) =
        post(Action.ReaderBonderAction(action))

    /**
     * Computes and applies the next state in one update, then logs old state, new state and
     * action. An action that the current state does not accept throws UnexpectedActionForState out
     * of the update.
     */
    internal fun actionInternal(action: Action) {
        stateInternal.update { current ->
            reduce(current, action).also {
                Log.datecsV2Bonder.d("State: $current -> $it. Action: $action")
            }
        }
    }

    /**
     * Each toString prints only a name, or the tag or error. Byte arrays and codes are never
     * written to the transition log.
     */
    sealed class State {
        object Initial : State() {
            override fun toString() = "Initial"
        }

        class Connecting internal constructor(
            override val reader: Reader
        ) : State(), StateWithReader {
            override fun toString() = "Connecting"
        }

        class StartingPairing internal constructor(
            override val reader: Reader
        ) : State(), StateWithReader {
            override fun toString() = "StartingPairing"
        }

        /**
         * key is the remote public key from PairingStarted. It is checked by the generator on
         * entry.
         */
        class SharingConfirm internal constructor(
            val key: ByteArray,
            override val reader: Reader
        ) :
            State(), StateWithReader {
            override fun toString() = "SharingConfirm"
        }

        /**
         * confirm is the remote confirm value from ConfirmShared. It is handed to the generator on
         * entry.
         */
        class SharingNonce internal constructor(
            val confirm: ByteArray,
            override val reader: Reader
        ) :
            State(), StateWithReader {
            override fun toString() = "SharingNonce"
        }

        /**
         * nonce is the remote nonce from NonceShared. It is validated on entry.
         */
        class StartingCodeComparison internal constructor(
            val nonce: ByteArray,
            override val reader: Reader
        ) :
            State(), StateWithReader {
            override fun toString() = "StartingCodeComparison"
        }

        /**
         * Waits for the caller's ConfirmCode action. code is the locally computed value that the
         * public state shows for comparison.
         */
        class ConfirmCode internal constructor(
            val code: Int,
            override val reader: Reader
        ) :
            State(), StateWithReader {
            override fun toString() = "ConfirmCode"
        }

        /**
         * The caller has confirmed; this state now waits for the reader's own verdict on the same
         * code.
         */
        class ConfirmCodeOnReader internal constructor(
            val code: Int,
            override val reader: Reader
        ) :
            State(), StateWithReader {
            override fun toString() = "ConfirmCodeOnReader"
        }

        class Finalizing internal constructor(
            override val reader: Reader
        ) : State(), StateWithReader {
            override fun toString() = "Finalizing"
        }

        class SetEncryption internal constructor(
            override val reader: Reader
        ) : State(), StateWithReader {
            override fun toString() = "SetEncryption"
        }

        class FetchingInfo internal constructor(
            override val reader: Reader
        ) : State(), StateWithReader {
            override fun toString() = "FetchingInfo"
        }

        /**
         * Deliberately not a StateWithReader, so entering it removes the observer without
         * disconnecting. info is the reader info reported in FetchingInfo.
         */
        class Done internal constructor(
            val tag: String,
            val reader: Reader,
            val info: CardReaderInfo
        ) : State() {
            override fun toString() = "Done(${tag})"
        }

        /**
         * A terminal state. Its reducer returns it unchanged for every action, so a failed bonder
         * cannot be restarted.
         */
        class Failed internal constructor(val error: ReaderBonder.Error) : State() {
            override fun toString() = "Failed(${error})"
        }
    }

    /**
     * Covers both caller requests, which arrive wrapped in ReaderBonderAction, and events from the
     * reader or the bonder itself.
     */
    sealed class Action {
        class ReaderBonderAction internal constructor(val action: ReaderBonder.Action) : Action() {
            override fun toString() = "ReaderBonderAction[${action}]"
        }

        internal object Connected : Action() {
            override fun toString() = "Connected"
        }

        internal object ConnectionLost : Action() {
            override fun toString() = "ConnectionLost"
        }

        internal object InvalidHardware : Action() {
            override fun toString() = "InvalidHardware"
        }

        internal class PairingStarted(val key: ByteArray) : Action() {
            override fun toString() = "PairingStarted"
        }

        class ConfirmShared(val confirm: ByteArray) : Action() {
            override fun toString() = "ConfirmShared"
        }

        class NonceShared(val nonce: ByteArray) : Action() {
            override fun toString() = "NonceShared"
        }

        class DisplayingCheckValue(val code: Int) : Action() {
            override fun toString() = "DisplayingCheckValue"
        }

        object CheckValueConfirmed : Action() {
            override fun toString() = "CheckValueConfirmed"
        }

        object CheckValueRejected : Action() {
            override fun toString() = "CheckValueRejected"
        }

        object CheckValueTimeout : Action() {
            override fun toString() = "CheckValueTimeout"
        }

        object PairingFinished : Action() {
            override fun toString() = "PairingFinished"
        }

        object ReaderUnknown : Action() {
            override fun toString() = "ReaderUnknown"
        }

        class ReaderInfo(val info: CardReaderInfo) : Action() {
            override fun toString() = "ReaderInfo[${info.name}]"
        }

        class Failed(val error: ReaderBonder.Error) : Action() {
            override fun toString() = "Failed[${error}]"
        }
    }

    /**
     * Lets mutate reach the reader of any active step without matching on each state type.
     */
    interface StateWithReader {
        val reader: Reader
    }

    /**
     * Thrown by every reducer for a combination it does not expect. The message names the action's
     * class and the current state.
     */
    class UnexpectedActionForState(current: State, action: Action) : AssertionError(
        "Action " + action::class.java + " is not supported in state " + current
    )

    /**
     * Start creates the reader from readerFactory and begins connecting; Stop before starting ends
     * straight in Cancelled.
     */
    private fun reduce(current: State.Initial, action: Action) = when (action) {
        is Action.ReaderBonderAction -> when (action.action) {
            is ReaderBonder.Action.Start -> State.Connecting(readerFactory())
            is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
            else -> throw UnexpectedActionForState(current, action)
        }
        else -> throw UnexpectedActionForState(current, action)
    }


    /**
     * Connected stands for the reader reporting Unauthorized after the Connect command.
     */
    private fun reduce(current: State.Connecting, action: Action) = when (action) {
        is Action.ReaderBonderAction -> when (action.action) {
            is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
            else -> throw UnexpectedActionForState(current, action)
        }
        Action.Connected -> State.StartingPairing(current.reader)
        Action.ConnectionLost -> State.Failed(ReaderBonder.Error.TransportError)
        Action.InvalidHardware -> State.Failed(ReaderBonder.Error.InvalidHardware)
        else -> throw UnexpectedActionForState(current, action)
    }


    /**
     * Moves on once the reader answers StartPairing with its public key. That key is carried into
     * SharingConfirm.
     */
    private fun reduce(current: State.StartingPairing, action: Action) = when (action) {
        is Action.ReaderBonderAction -> when (action.action) {
            is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
            else -> throw UnexpectedActionForState(current, action)
        }
        is Action.PairingStarted -> State.SharingConfirm(action.key, current.reader)
        is Action.Failed -> State.Failed(action.error)
        Action.ConnectionLost -> State.Failed(ReaderBonder.Error.TransportError)
        Action.InvalidHardware -> State.Failed(ReaderBonder.Error.InvalidHardware)
        else -> throw UnexpectedActionForState(current, action)
    }

    /**
     * The reader's confirm value moves the flow to SharingNonce. A posted InvalidPublicKey failure
     * ends it.
     */
    private fun reduce(current: State.SharingConfirm, action: Action) = when (action) {
        is Action.ReaderBonderAction -> when (action.action) {
            is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
            else -> throw UnexpectedActionForState(current, action)
        }
        is Action.ConfirmShared -> State.SharingNonce(action.confirm, current.reader)
        is Action.Failed -> State.Failed(action.error)
        Action.ConnectionLost -> State.Failed(ReaderBonder.Error.TransportError)
        Action.InvalidHardware -> State.Failed(ReaderBonder.Error.InvalidHardware)
        else -> throw UnexpectedActionForState(current, action)
    }


    /**
     * The reader's nonce moves the flow to StartingCodeComparison, where it is validated on entry.
     */
    private fun reduce(current: State.SharingNonce, action: Action) = when (action) {
        is Action.ReaderBonderAction -> when (action.action) {
            is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
            else -> throw UnexpectedActionForState(current, action)
        }
        is Action.NonceShared -> State.StartingCodeComparison(action.nonce, current.reader)
        is Action.Failed -> State.Failed(action.error)
        Action.ConnectionLost -> State.Failed(ReaderBonder.Error.TransportError)
        Action.InvalidHardware -> State.Failed(ReaderBonder.Error.InvalidHardware)
        else -> throw UnexpectedActionForState(current, action)
    }

    /**
     * The code arriving here comes from secretGenerator.confirmCode() via the observer, not from
     * the reader.
     */
    private fun reduce(current: State.StartingCodeComparison, action: Action) = when (action) {
        is Action.ReaderBonderAction -> when (action.action) {
            is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
            else -> throw UnexpectedActionForState(current, action)
        }
        is Action.DisplayingCheckValue -> State.ConfirmCode(action.code, current.reader)
        is Action.Failed -> State.Failed(action.error)
        Action.ConnectionLost -> State.Failed(ReaderBonder.Error.TransportError)
        Action.InvalidHardware -> State.Failed(ReaderBonder.Error.InvalidHardware)
        else -> throw UnexpectedActionForState(current, action)
    }

    /**
     * The reader can still reject the code or time out while the caller decides. The caller's
     * ConfirmCode keeps the same code and reader and moves on. CheckValueConfirmed is accepted
     * only in the next state.
     */
    private fun reduce(current: State.ConfirmCode, action: Action): State {
        return when (action) {
            is Action.ReaderBonderAction -> when (action.action) {
                is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
                is ReaderBonder.Action.ConfirmCode -> State.ConfirmCodeOnReader(
                    current.code,
                    current.reader
                )
                else -> throw UnexpectedActionForState(current, action)
            }
            is Action.CheckValueRejected -> State.Failed(ReaderBonder.Error.CodeRejected)
            is Action.CheckValueTimeout -> State.Failed(ReaderBonder.Error.ConfirmCodeTimeout)
            Action.ConnectionLost -> State.Failed(ReaderBonder.Error.TransportError)
            Action.InvalidHardware -> State.Failed(ReaderBonder.Error.InvalidHardware)
            else -> throw UnexpectedActionForState(current, action)
        }
    }

    /**
     * Only the reader's confirmation leads to Finalizing. Rejection and timeout map to
     * CodeRejected and ConfirmCodeTimeout, as in ConfirmCode.
     */
    private fun reduce(current: State.ConfirmCodeOnReader, action: Action): State {
        return when (action) {
            is Action.ReaderBonderAction -> when (action.action) {
                is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
                else -> throw UnexpectedActionForState(current, action)
            }
            Action.CheckValueConfirmed -> State.Finalizing(current.reader)
            Action.CheckValueRejected -> State.Failed(ReaderBonder.Error.CodeRejected)
            Action.CheckValueTimeout -> State.Failed(ReaderBonder.Error.ConfirmCodeTimeout)
            Action.ConnectionLost -> State.Failed(ReaderBonder.Error.TransportError)
            Action.InvalidHardware -> State.Failed(ReaderBonder.Error.InvalidHardware)
            else -> throw UnexpectedActionForState(current, action)
        }
    }


    /**
     * PairingFinished from the reader answers FinalizeBonding and moves on to storing the key.
     */
    private fun reduce(current: State.Finalizing, action: Action) = when (action) {
        is Action.ReaderBonderAction -> when (action.action) {
            is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
            else -> throw UnexpectedActionForState(current, action)
        }
        Action.PairingFinished -> State.SetEncryption(current.reader)
        Action.ConnectionLost -> State.Failed(ReaderBonder.Error.TransportError)
        Action.InvalidHardware -> State.Failed(ReaderBonder.Error.InvalidHardware)
        else -> throw UnexpectedActionForState(current, action)
    }

    /**
     * After encryption is set up, the reader reporting an Unknown state is taken as the cue to
     * fetch its info. A posted NoEncryption failure ends the flow.
     */
    private fun reduce(current: State.SetEncryption, action: Action) = when (action) {
        is Action.ReaderBonderAction -> when (action.action) {
            is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
            else -> throw UnexpectedActionForState(current, action)
        }
        Action.ReaderUnknown -> State.FetchingInfo(current.reader)
        is Action.Failed -> State.Failed(action.error)
        Action.ConnectionLost -> State.Failed(ReaderBonder.Error.TransportError)
        Action.InvalidHardware -> State.Failed(ReaderBonder.Error.InvalidHardware)
        else -> throw UnexpectedActionForState(current, action)
    }

    /**
     * Builds Done from the bonder's own tag, the current reader and the info reported by the
     * reader.
     */
    private fun reduce(current: State.FetchingInfo, action: Action) = when (action) {
        is Action.ReaderBonderAction -> when (action.action) {
            is ReaderBonder.Action.Stop -> State.Failed(ReaderBonder.Error.Cancelled)
            else -> throw UnexpectedActionForState(current, action)
        }
        is Action.ReaderInfo -> State.Done(tag, current.reader, action.info)
        Action.ConnectionLost -> State.Failed(ReaderBonder.Error.TransportError)
        Action.InvalidHardware -> State.Failed(ReaderBonder.Error.InvalidHardware)
        else -> throw UnexpectedActionForState(current, action)
    }

    /**
     * Terminal: every action is ignored and the same instance is returned, so no entry side effect
     * runs again.
     */
    private fun reduce(current: State.Done, action: Action) = current

    /**
     * Terminal as well: late reader events or Stop after a failure change nothing.
     */
    private fun reduce(current: State.Failed, action: Action) = current

}
