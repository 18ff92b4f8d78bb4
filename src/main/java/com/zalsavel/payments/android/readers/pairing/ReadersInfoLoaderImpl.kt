/*
 * Tracks which card readers are available by running a state machine that combines a requirements
 * check with the reader list from a readers manager. Callers send actions through action, and the
 * two observers turn source states into internal actions. Both paths end in actionInternal, which
 * runs the matching reduce overload inside state.update and logs the transition. mutate is handed
 * to the state with the old and new states. It compares them to add or remove the two observers
 * and to ask the manager to forget a reader. The events loop runs posted caller actions and is
 * also the executor the observers are registered with.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager

/**
 * Any starting state is accepted, but each state has its own reduce rules, so starting in Failed
 * turns every later action into a no-op.
 */
internal class ReadersInfoLoaderImpl(private val eventsLoop: EventsLoop,
                                     private val requirementsChecker: RequirementsChecker,
                                     private val readersManager: ReadersManager,
                                     initialState: ReadersInfoLoader.State = ReadersInfoLoader.State.Initial) : ReadersInfoLoader {
    /**
     * Maps manager states to internal actions: Paused and Loading both become Internal.Loading,
     * and any other manager state is dropped without a transition.
     */
    private val readersManageObserver = object : StateObserver<ReadersManager.State> {
        override fun onNext(readersManagerState: ReadersManager.State) {
            when (readersManagerState) {
                is ReadersManager.State.NoUserProfile -> actionInternal(ReadersInfoLoader.Action.Internal.NoUserProfile)
                is ReadersManager.State.Paused, is ReadersManager.State.Loading -> actionInternal(ReadersInfoLoader.Action.Internal.Loading)
                is ReadersManager.State.Empty -> actionInternal(ReadersInfoLoader.Action.Internal.Empty)
                is ReadersManager.State.HasReaders -> actionInternal(ReadersInfoLoader.Action.Internal.Readers(readersManagerState.readers))
                else -> {}
            }
        }
    }

    /**
     * Denied carries its requirements list into the internal action so the RequirementsDenied
     * state can expose it.
     */
    private val requirementsCheckerObserver = object : StateObserver<RequirementsChecker.State> {
        override fun onNext(requirementCheckerState: RequirementsChecker.State) {
            when (requirementCheckerState) {
                is RequirementsChecker.State.Granted -> actionInternal(ReadersInfoLoader.Action.Internal.RequirementsGranted)
                is RequirementsChecker.State.Denied -> actionInternal(ReadersInfoLoader.Action.Internal.RequirementsDenied(requirementCheckerState.requirements))
            }
        }
    }
    /**
     * Kotlin initializes properties in declaration order, so both observers already exist when
     * mutate is handed to MutableState.create.
     */
    override val state: MutableState<ReadersInfoLoader.State> = MutableState.create(initialState, this::mutate)

    /**
     * Every action, from a caller or an observer, funnels through here. reduce throws
     * IllegalTransitionException from inside update when an action is not allowed in the current
     * state, for example Forget while Loading.
     */
    private fun actionInternal(action: ReadersInfoLoader.Action) {
        state.update {
            val newState = reduce(it, action)
            // Logs even when reduce returns the same state, so repeated Loading actions still show
            // up.
            Log.ReadersInfoLoader.d("State: $it -> $newState. Action: $action")
            newState
        }
    }

    /**
     * True only in the four states that show reader data or wait for it. Start moves Initial to
     * CheckingRequirements, which is still false here, so the manager is not observed until
     * requirements are granted.
     */
    private val ReadersInfoLoader.State.listenToReadersManager
        get() = when (this) {
            is ReadersInfoLoader.State.Initial,
            is ReadersInfoLoader.State.CheckingRequirements,
            is ReadersInfoLoader.State.RequirementsDenied,
            is ReadersInfoLoader.State.Failed -> false
            is ReadersInfoLoader.State.Loading,
            is ReadersInfoLoader.State.Empty,
            is ReadersInfoLoader.State.Readers,
            is ReadersInfoLoader.State.Forgetting -> true
        }

    /**
     * False only in Initial and Failed, so requirements stay observed while readers load or show,
     * and a later Denied can pull any of those states back to RequirementsDenied.
     */
    private val ReadersInfoLoader.State.listenToRequirementChecker
        get() = when (this) {
            is ReadersInfoLoader.State.Initial,
            is ReadersInfoLoader.State.Failed -> false
            is ReadersInfoLoader.State.CheckingRequirements,
            is ReadersInfoLoader.State.RequirementsDenied,
            is ReadersInfoLoader.State.Loading,
            is ReadersInfoLoader.State.Empty,
            is ReadersInfoLoader.State.Readers,
            is ReadersInfoLoader.State.Forgetting -> true
        }

    /**
     * Dispatches by smart cast to the overload for the exact state type. The when is used as a
     * value with no else branch, so it must cover every State subtype.
     */
    private fun reduce(current: ReadersInfoLoader.State, action: ReadersInfoLoader.Action): ReadersInfoLoader.State =
            when (current) {
                is ReadersInfoLoader.State.Initial -> reduce(current, action)
                is ReadersInfoLoader.State.CheckingRequirements -> reduce(current, action)
                is ReadersInfoLoader.State.RequirementsDenied -> reduce(current, action)
                is ReadersInfoLoader.State.Loading -> reduce(current, action)
                is ReadersInfoLoader.State.Empty -> reduce(current, action)
                is ReadersInfoLoader.State.Readers -> reduce(current, action)
                is ReadersInfoLoader.State.Forgetting -> reduce(current, action)
                is ReadersInfoLoader.State.Failed -> reduce(current, action)
            }

    /**
     * Posts instead of reducing on the calling thread, so caller actions run on the same loop that
     * the observers are registered with.
     */
    override fun action(action: ReadersInfoLoader.Action) {
        eventsLoop.post { actionInternal(action) }
    }

    // Subscribes to / unsubscribes from the sources as the state changes
    internal fun mutate(old: ReadersInfoLoader.State, newState: ReadersInfoLoader.State) {
        // Each source is added only when its flag goes from false to true and removed only when it
        // goes from true to false. A move such as Loading to Empty, true in both, keeps the single
        // registration.
        if (!old.listenToReadersManager && newState.listenToReadersManager) {
            readersManager.state.addObserver(readersManageObserver, eventsLoop)
        }

        if (old.listenToReadersManager && !newState.listenToReadersManager) {
            readersManager.state.removeObserver(readersManageObserver)
        }

        if (!old.listenToRequirementChecker && newState.listenToRequirementChecker) {
            requirementsChecker.state.addObserver(requirementsCheckerObserver, eventsLoop)
        }

        if (old.listenToRequirementChecker && !newState.listenToRequirementChecker) {
            requirementsChecker.state.removeObserver(requirementsCheckerObserver)
        }

        // The Forget request goes out only when entering Forgetting from Readers. Forgetting
        // cannot repeat, because Forget in that state throws.
        if (old is ReadersInfoLoader.State.Readers && newState is ReadersInfoLoader.State.Forgetting) {
            readersManager.action(ReadersManager.Action.Forget(newState.tag))
        }
    }

    /**
     * No observer is registered in Initial, so only caller actions can arrive, and only Start or
     * Stop is valid.
     */
    private fun reduce(current: ReadersInfoLoader.State.Initial, action: ReadersInfoLoader.Action): ReadersInfoLoader.State =
            when (action) {
                is ReadersInfoLoader.Action.Start -> ReadersInfoLoader.State.CheckingRequirements
                is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
                else -> throw IllegalTransitionException(current, action)
            }

    private fun reduce(current: ReadersInfoLoader.State.CheckingRequirements, action: ReadersInfoLoader.Action): ReadersInfoLoader.State =
            when (action) {
                is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
                is ReadersInfoLoader.Action.Internal.RequirementsGranted -> ReadersInfoLoader.State.Loading
                is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(action.requirements)
                else -> throw IllegalTransitionException(current, action)
            }

    /**
     * The manager observer was removed on entry, so only requirement updates arrive here. Another
     * Denied replaces the list, and Granted returns to Loading, which adds the manager observer
     * back.
     */
    private fun reduce(current: ReadersInfoLoader.State.RequirementsDenied, action: ReadersInfoLoader.Action): ReadersInfoLoader.State =
            when (action) {
                is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
                is ReadersInfoLoader.Action.Internal.RequirementsGranted -> ReadersInfoLoader.State.Loading
                is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(action.requirements)
                else -> throw IllegalTransitionException(current, action)
            }

    /**
     * A repeated Loading or Granted keeps the same instance. NoUserProfile ends in Failed with
     * NotAuthenticated. Forget is not accepted until readers exist.
     */
    private fun reduce(current: ReadersInfoLoader.State.Loading, action: ReadersInfoLoader.Action): ReadersInfoLoader.State =
            when (action) {
                is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
                is ReadersInfoLoader.Action.Internal.NoUserProfile -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.NotAuthenticated)
                is ReadersInfoLoader.Action.Internal.Loading -> current
                is ReadersInfoLoader.Action.Internal.Empty -> ReadersInfoLoader.State.Empty
                is ReadersInfoLoader.Action.Internal.Readers -> ReadersInfoLoader.State.Readers(action.readers)
                is ReadersInfoLoader.Action.Internal.RequirementsGranted -> current
                is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(action.requirements)
                else -> throw IllegalTransitionException(current, action)
            }

    /**
     * Same as Loading, except that a manager Loading moves back to Loading and a repeated Empty
     * stays put.
     */
    private fun reduce(current: ReadersInfoLoader.State.Empty, action: ReadersInfoLoader.Action): ReadersInfoLoader.State =
            when (action) {
                is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
                is ReadersInfoLoader.Action.Internal.NoUserProfile -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.NotAuthenticated)
                is ReadersInfoLoader.Action.Internal.Loading -> ReadersInfoLoader.State.Loading
                is ReadersInfoLoader.Action.Internal.Empty -> current
                is ReadersInfoLoader.Action.Internal.Readers -> ReadersInfoLoader.State.Readers(action.readers)
                is ReadersInfoLoader.Action.Internal.RequirementsGranted -> current
                is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(action.requirements)
                else -> throw IllegalTransitionException(current, action)
            }

    private fun reduce(current: ReadersInfoLoader.State.Readers, action: ReadersInfoLoader.Action): ReadersInfoLoader.State =
            when (action) {
                is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
                is ReadersInfoLoader.Action.Forget -> {
                    // A tag not in the list leaves the state unchanged, so mutate sends nothing to
                    // the manager. For example, readers tagged A and B with Forget(C) stay
                    // Readers.
                    if (current.readers.any { it.tag == action.tag }) {
                        ReadersInfoLoader.State.Forgetting(action.tag, current.readers)
                    } else {
                        current
                    }
                }
                is ReadersInfoLoader.Action.Internal.NoUserProfile -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.NotAuthenticated)
                is ReadersInfoLoader.Action.Internal.Loading -> ReadersInfoLoader.State.Loading
                is ReadersInfoLoader.Action.Internal.Empty -> ReadersInfoLoader.State.Empty
                is ReadersInfoLoader.Action.Internal.Readers -> ReadersInfoLoader.State.Readers(action.readers)
                is ReadersInfoLoader.Action.Internal.RequirementsGranted -> current
                is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(action.requirements)
                else -> throw IllegalTransitionException(current, action)
            }

    /**
     * Keeps the list it had while waiting. The manager's next Readers or Empty state ends the
     * forget, and a second Forget throws.
     */
    private fun reduce(current: ReadersInfoLoader.State.Forgetting, action: ReadersInfoLoader.Action): ReadersInfoLoader.State =
            when (action) {
                is ReadersInfoLoader.Action.Stop -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.Cancelled)
                is ReadersInfoLoader.Action.Internal.NoUserProfile -> ReadersInfoLoader.State.Failed(ReadersInfoLoader.Error.NotAuthenticated)
                is ReadersInfoLoader.Action.Internal.Loading -> ReadersInfoLoader.State.Loading
                is ReadersInfoLoader.Action.Internal.Empty -> ReadersInfoLoader.State.Empty
                is ReadersInfoLoader.Action.Internal.Readers -> ReadersInfoLoader.State.Readers(action.readers)
                is ReadersInfoLoader.Action.Internal.RequirementsGranted -> current
                is ReadersInfoLoader.Action.Internal.RequirementsDenied -> ReadersInfoLoader.State.RequirementsDenied(action.requirements)
                else -> throw IllegalTransitionException(current, action)
            }

    /**
     * Failed is terminal: every action, including Start, returns the same state. Both listen flags
     * are false here, so no source stays observed.
     */
    private fun reduce(current: ReadersInfoLoader.State.Failed, action: ReadersInfoLoader.Action): ReadersInfoLoader.State =
            when (action) {
                else -> current
            }

    /**
     * An AssertionError, not an Exception, so a catch block for Exception does not stop it. The
     * message names both the action and the state.
     */
    internal class IllegalTransitionException(state: ReadersInfoLoader.State, action: ReadersInfoLoader.Action) : AssertionError("Invalid action $action in state $state")
}
