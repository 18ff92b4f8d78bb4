/*
 * Keeps a set of card readers in step with the signed-in user and with each reader's connection
 * state, using a state machine. Every action is posted to the events loop. There, reduce picks the
 * next ReadersManager.State from the current state and the action. mutate, which MutableState
 * receives as its callback with the old and new state, does the side effects: it restores stored
 * readers, registers or forgets readers in every ReaderStateManager, attaches or detaches the
 * shared connection observer, and destroys per-reader observers. User config changes and reader
 * state changes both come back in through action, and availableReadersHolder is given each new
 * state after those side effects.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.manager.ReadersManager.Action.Forget
import com.zalsavel.payments.android.readers.manager.ReadersManager.Action.ProfileStateChanged
import com.zalsavel.payments.android.readers.manager.ReadersManager.Action.ReaderStateChanged
import com.zalsavel.payments.android.readers.manager.ReadersManager.Action.RestoreReaders
import com.zalsavel.payments.android.readers.manager.ReadersManager.Action.Save
import com.zalsavel.payments.android.readers.manager.ReadersManager.Action.Start
import com.zalsavel.payments.android.readers.manager.ReadersManager.Action.Stop
import com.zalsavel.payments.android.readers.manager.ReadersManager.State.Empty
import com.zalsavel.payments.android.readers.manager.ReadersManager.State.HasReaders
import com.zalsavel.payments.android.readers.manager.ReadersManager.State.Initial
import com.zalsavel.payments.android.readers.manager.ReadersManager.State.Loading
import com.zalsavel.payments.android.readers.manager.ReadersManager.State.NoUserProfile
import com.zalsavel.payments.android.readers.manager.ReadersManager.State.Paused
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.storage.ReadersStorage

/**
 * The two factories build a Reader and its CardReaderStateObserver from a tag and CardReaderInfo.
 * They are called only from the reducers, when a reader enters the state, and never from mutate.
 */
internal class ReadersManagerImpl(
    private val stateManagers: List<ReaderStateManager>,
    override val transactionsManager: TransactionsManager,
    private val availableReadersHolder: AvailableReadersHolder,
    override val paymentAccessibilityManager: PaymentsAccessibilityManager,
    private val readersStorage: ReadersStorage,
    private val readersFactory: (String, CardReaderInfo) -> Reader,
    private val readerObserversFactory: (String, CardReaderInfo, Reader) -> CardReaderStateObserver,
    pairingManagerFactory: (ReadersManager) -> PairingManager,
    userConfig: State<UserConfig>,
    private val eventsLoop: EventsLoop
) : ReadersManager {
    /**
     * Starts in Initial. It is declared before the init block, so it already exists when the first
     * user config value reaches userConfigObserver.
     */
    override val state: MutableState<ReadersManager.State> =
        MutableState.create(ReadersManager.State.Initial, this::mutate)
    /**
     * The pairing manager is built with this manager while construction is still running.
     */
    override val pairingManager: PairingManager = pairingManagerFactory(this)

    /**
     * One observer instance is shared by all readers and turns each CardReaderState into a
     * ReaderStateChanged action. mutateReaders attaches it to newly added readers, and both
     * mutateReaders and stopReaders detach it.
     */
    private val readerConnectionObserver = object : StateObserver<CardReaderState> {
        override fun onNext(value: CardReaderState) {
            action(ReaderStateChanged(value))
        }
    }

    // The config state holds null while nobody is signed in; a null config is also a change.
    private val userConfigObserver = object : StateObserver<UserConfig?> {
        override fun onNext(value: UserConfig?) {
            action(ProfileStateChanged(value))
        }
    }

    /**
     * Two configs count as the same only when both the user info hash and the transaction config
     * hash match. The Loading reducer uses this to ignore repeated profile updates and stale
     * RestoreReaders results.
     */
    private fun UserConfig.isHashEquals(userConfig: UserConfig): Boolean =
        userInfoHash == userConfig.userInfoHash
            && transactionConfigHash == userConfig.transactionConfigHash

    init {
        // Runs after all fields are set; config values are delivered on the same events loop that
        // processes actions.
        userConfig.addObserver(userConfigObserver, eventsLoop)
    }

    /**
     * Diffs two reader lists by tag. Tags present in both lists are left alone, so a plain state
     * change of an existing reader touches neither storage nor the state managers. Example: old
     * tags A,B and new tags B,C means A is removed, C is added and B is untouched.
     */
    private fun mutateReaders(
        oldStates: List<CardReaderState>,
        newStates: List<CardReaderState>,
        oldObservers: Map<String, CardReaderStateObserver>,
        newObservers: Map<String, CardReaderStateObserver>
    ) {
        // A removed reader is disabled in storage, forgotten by every state manager, and its
        // observer is detached and destroyed. Each listed reader must have an observer under its
        // tag, otherwise AssertionError is thrown.
        oldStates.asSequence().filterNot { oldState -> newStates.any { oldState.tag == it.tag } }.forEach { disconnected ->
            readersStorage.disable(disconnected.tag)
            stateManagers.forEach { manager -> manager.forget(disconnected.tag) }
            oldObservers[disconnected.tag]?.let { manager ->
                manager.state.removeObserver(readerConnectionObserver)
                manager.action(CardReaderStateObserver.Action.Destroy)
            } ?: throw AssertionError()
        }

        // An added reader's info is written to storage, the shared observer is attached, and the
        // reader is registered with its model in every state manager.
        newStates.asSequence().filterNot { newState -> oldStates.any { oldState -> oldState.tag == newState.tag } }.forEach { connected ->
            readersStorage.replace(connected.tag, connected.info)
            newObservers[connected.tag]?.let { observer ->
                observer.state.addObserver(readerConnectionObserver, eventsLoop)
                stateManagers.forEach { manager ->
                    manager.register(
                        connected.tag,
                        connected.info.model,
                        observer.reader
                    )
                }
            }
        }
    }

    /**
     * Initial means not started. Start leads to NoUserProfile, while a signed-in user leads to
     * Paused, which holds the user without loading readers; a null user is ignored.
     */
    private fun reduce(
        current: ReadersManager.State.Initial,
        action: ReadersManager.Action
    ): ReadersManager.State {
        return when (action) {
            Start -> NoUserProfile
            is ProfileStateChanged -> {
                if (action.user != null) Paused(action.user) else current
            }
            else -> current
        }
    }

    /**
     * Unlike mutateReaders, this leaves readersStorage untouched, so stopped readers stay stored
     * and the next Loading can restore them.
     */
    private fun stopReaders(
        states: List<CardReaderState>,
        observers: Map<String, CardReaderStateObserver>
    ) {
        states.asSequence()
            .map { it.tag }
            .map { tag -> tag to (observers[tag] ?: throw AssertionError()) }
            .forEach {
                stateManagers.forEach { manager -> manager.forget(it.first) }
                it.second.state.removeObserver(readerConnectionObserver)
                it.second.action(CardReaderStateObserver.Action.Destroy)
            }
    }

    /**
     * Replaces the state with the same tag by the given one.
     * A disabled, disconnected external reader is dropped instead.
     *
     * @param readerState represents changed reader state
     * @return adjusted list of reader states
     */
    private fun updateStates(
        states: List<CardReaderState>,
        readerState: CardReaderState
    ): List<CardReaderState> {
        // Example: for [A, B] and a new state A' for A, the result is [B, A'], because the
        // replacement goes at the end. If A' is a disabled, disconnected external reader, the
        // result is just [B].
        return states.asSequence()
            .filterNot { it.tag == (readerState.tag) }
            .let { state ->
                if (readerState is CardReaderState.Disconnected && readerState.disabled && !readerState.info.capabilities.isIntegratedReader) {
                    state
                } else state + readerState
            }
        .toList()
    }

    override fun action(action: ReadersManager.Action) {
        // Because the action is posted, an action sent from inside mutate, such as RestoreReaders,
        // is reduced only after the current update has finished.
        eventsLoop.post {
            state.update { current -> reduce(current, action).also {
                Log.readersManager.d("State: $current -> $it Action: $action")
            } }
        }
    }

    internal fun mutate(
        old: ReadersManager.State,
        new: ReadersManager.State
    ) {
        when (new) {
            is Loading -> {
                // Entering Loading from Loading is only expected with a changed config, since the
                // Loading reducer keeps its current state when the hashes match. The
                // stored-readers query result is posted as an action and is discarded if the user
                // changes in the meantime.
                if (old is Loading && new.user.isHashEquals(old.user)) throw AssertionError("Transition should never happen")
                // Readers are stopped without being disabled, so the storage query below can still
                // return them.
                if (old is HasReaders) stopReaders(old.readers, old.observers)
                // restore the stored readers for the new user
                action(RestoreReaders(readersStorage.query(), new.user))
            }
            is HasReaders -> {
                // The reducers produce HasReaders only from Loading, Empty or HasReaders. From
                // Empty or Loading, every reader in the new state counts as added.
                when (old) {
                    is HasReaders -> mutateReaders(old.readers, new.readers, old.observers, new.observers)
                    is Empty, is Loading -> mutateReaders(emptyList(), new.readers, emptyMap(), new.observers)
                    else -> {}
                }
            }
            is Empty -> {
                // Reached through Forget or through a disabled external reader. The full diff also
                // disables the removed reader in storage.
                if (old is HasReaders) mutateReaders(old.readers, emptyList(), old.observers, emptyMap())
            }
            is Initial, is NoUserProfile, is Paused -> {
                // Stopping, pausing or losing the user keeps readers stored.
                if (old is HasReaders) stopReaders(old.readers, old.observers)
            }
        }
        availableReadersHolder.map(new)
    }

    internal fun reduce(
        current: ReadersManager.State,
        action: ReadersManager.Action
    ): ReadersManager.State {
        // Dispatches on the current state to the matching overload; each overload decides which
        // actions it accepts.
        return when (current) {
            is ReadersManager.State.Initial -> reduce(current, action)
            is ReadersManager.State.Paused -> reduce(current, action)
            is NoUserProfile -> reduce(current, action)
            is ReadersManager.State.Loading -> reduce(current, action)
            is ReadersManager.State.Empty -> reduce(current, action)
            is ReadersManager.State.HasReaders -> reduce(current, action)
        }
    }

    /**
     * NoUserProfile means started but with nobody signed in. Stop returns to Initial, and a user
     * starts Loading.
     */
    private fun reduce(
        current: NoUserProfile,
        action: ReadersManager.Action
    ): ReadersManager.State {
        return when (action) {
            Stop -> Initial
            is ProfileStateChanged -> {
                if (action.user != null) Loading(action.user) else current
            }
            else -> current
        }
    }

    /**
     * Paused holds a user without readers. Start begins Loading, sign-out returns to Initial, and
     * a new config just replaces the held user.
     */
    private fun reduce(
        current: Paused,
        action: ReadersManager.Action
    ): ReadersManager.State {
        return when (action) {
            Start -> ReadersManager.State.Loading(current.user)
            is ProfileStateChanged -> {
                if (action.user == null) Initial else Paused(action.user)
            }
            else -> current
        }
    }

    /**
     * Waits for the stored readers. Any action not handled here, including Start, Save, Forget and
     * ReaderStateChanged, throws IllegalTransitionException.
     */
    private fun reduce(
        current: ReadersManager.State.Loading,
        action: ReadersManager.Action
    ): ReadersManager.State {
        return when (action) {
            is Stop -> Paused(current.user)
            is RestoreReaders -> {
                // A result queried for a different config is stale and is dropped.
                if (action.user.isHashEquals(current.user)) {
                    action.readers
                        .filter { readers ->
                            current.user.transactionConfig.supportedReaders.any {
                                // Keeps a stored reader only if its model matches one of the
                                // readers supported by the user's transaction config. If none
                                // match, the state becomes Empty.
                                readers.second.model.hasIdentifier(it)
                            }
                        }
                        .map { (tag, info) -> CardReaderState.Disconnected(tag, info) }
                        .let { states ->
                            if (states.isEmpty()) Empty(current.user) else ReadersManager.State.HasReaders(
                                current.user,
                                states,
                                states.associate {
                                    // Each restored reader gets a fresh Reader and observer and
                                    // starts as Disconnected, until its observer reports
                                    // otherwise.
                                    it.tag to readerObserversFactory(
                                        it.tag, it.info, readersFactory(it.tag, it.info)
                                    )
                                }
                            )
                        }
                } else current
            }
            is ProfileStateChanged -> {
                // Sign-out goes to NoUserProfile, an unchanged config keeps waiting, and any other
                // config restarts Loading.
                when {
                    action.user == null -> NoUserProfile
                    action.user.isHashEquals(current.user) -> current
                    else -> Loading(action.user)
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * No readers are stored for the user. A config change stays Empty with the new user and does
     * not reload. Forget and RestoreReaders throw.
     */
    private fun reduce(
        current: ReadersManager.State.Empty,
        action: ReadersManager.Action
    ): ReadersManager.State {
        return when (action) {
            Stop -> Paused(current.user)
            is ProfileStateChanged -> {
                if (action.user == null) NoUserProfile else Empty(action.user)
            }
            is Start -> current
            is ReaderStateChanged -> current
            is Save -> {
                // The first saved reader starts as Disconnected; mutate then stores and registers
                // it.
                CardReaderState.Disconnected(action.tag, action.info)
                    .let { ReadersManager.State.HasReaders(current.user, listOf(it), mapOf(action.tag to readerObserversFactory(it.tag, it.info, action.reader))) }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    private fun reduce(
        current: ReadersManager.State.HasReaders,
        action: ReadersManager.Action
    ): ReadersManager.State {
        return when (action) {
            is Stop -> Paused(current.user)
            is ProfileStateChanged -> {
                when {
                    action.user == null -> NoUserProfile
                    // Only the user UUID is compared here. The same user with a changed config
                    // keeps their readers and observers and only swaps the config.
                    action.user.userInfo.userUUID != current.user.userInfo.userUUID -> Loading(
                        action.user
                    )
                    else -> ReadersManager.State.HasReaders(
                        action.user,
                        current.readers,
                        current.observers
                    )
                }
            }
            is Start -> current
            is Save -> {
                // Saving a tag that is already known is ignored, so one reader never gets two
                // observers.
                if (current.observers.containsKey(action.tag))
                    current
                else {
                    CardReaderState.Disconnected(action.tag, action.info)
                        .let {
                            val observer = readerObserversFactory(
                                it.tag, it.info, action.reader
                            )

                            ReadersManager.State.HasReaders(
                                current.user,
                                current.readers + it,
                                current.observers + (action.tag to observer)
                            )
                        }
                }
            }
            is Forget -> {
                val readerState = current.readers.firstOrNull { it.tag == action.tag }
                // Only external readers can be forgotten. An integrated reader, or an unknown tag
                // that gives null, leaves the state unchanged.
                if (readerState?.info?.capabilities?.isIntegratedReader == false) {
                    val observers = current.observers.filterKeys { it != action.tag }
                    val cardReaderStates = current.readers.filter { it.tag != action.tag }
                    // Removing the last reader gives Empty, and mutate then disables that reader
                    // in storage.
                    if (observers.isEmpty()) {
                        ReadersManager.State.Empty(current.user)
                    } else ReadersManager.State.HasReaders(current.user, cardReaderStates, observers)
                } else current
            }
            is ReaderStateChanged -> {
                val state = action.state
                val states = current.readers.let {
                    updateStates(
                        it, state
                    )
                }
                // A disabled, disconnected external reader is removed from both readers and
                // observers, so mutate treats it as removed. Any other state replaces the old one,
                // and the observers stay as they are.
                val (cardReaderStates, observers) = if (state is CardReaderState.Disconnected
                    && state.disabled && !state.info.capabilities.isIntegratedReader) {
                    val observers = current.observers.filterKeys { it != state.tag }
                    val cardReaderStates = current.readers.filter { it.tag != state.tag }
                    cardReaderStates to observers
                } else {
                    states to current.observers
                }
                // Emptiness is judged by observers, which hold one entry per reader.
                if (observers.isEmpty())
                    ReadersManager.State.Empty(current.user) else ReadersManager.State.HasReaders(current.user, cardReaderStates, observers)
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

}
