/*
 * Narrows another RequirementsChecker's state down to a fixed list of requirements. It observes
 * the wrapped checker on the given events loop and maps each state it emits into its own state. A
 * non-Denied state passes through unchanged. A Denied state keeps only the requirements named in
 * filter, and becomes Granted when none of them remain.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.RequirementsChecker.State.Denied
import com.zalsavel.payments.android.readers.core.RequirementsChecker.State.Granted

internal class FilteredRequirementsCheckerImpl(
        private val filter: List<Requirement>,
        checker: RequirementsChecker,
        eventsLoop: EventsLoop
) : RequirementsChecker {
    /**
     * Starts as Denied on the whole filter, so nothing reads as granted before the wrapped checker
     * first reports.
     */
    override val state: MutableState<RequirementsChecker.State> = MutableState.create(Denied(filter))

    private val requirementsCheckerObserver = object : StateObserver<RequirementsChecker.State> {
        override fun onNext(state: RequirementsChecker.State) {
            this@FilteredRequirementsCheckerImpl.state.update {
                state.map()
            }
        }
    }

    /**
     * The observer is added during construction, so updates start at once and arrive on
     * eventsLoop.
     */
    init {
        checker.state.addObserver(requirementsCheckerObserver, eventsLoop)
    }

    private fun RequirementsChecker.State.map(): RequirementsChecker.State =
        when (this) {
            !is Denied -> this
            else -> {
                // Example: with filter [A, B], Denied([B, C]) becomes Denied([B]) and Denied([C])
                // becomes Granted.
                requirements
                    .filter(filter::contains)
                    .takeIf(List<Requirement>::isNotEmpty)
                    ?.let(::Denied)
                    ?: Granted
            }
        }
}
