package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager

/**
 * Loads the paired readers once the requirements are granted, and forgets a reader on request.
 */
internal interface ReadersInfoLoader {

    /**
     * The loader goes Initial, CheckingRequirements, then RequirementsDenied or Loading, and ends
     * in Empty, Readers or Failed.
     */
    sealed class State {
        object Initial : State() {
            override fun toString(): String = "Initial"
        }

        object CheckingRequirements : State() {
            override fun toString(): String = "CheckingRequirements"
        }

        /**
         * This lists the denied requirements so that each can be prompted again.
         */
        class RequirementsDenied(val requirements: List<Requirement>) : State() {
            override fun toString(): String = "RequirementsDenied$requirements"
        }

        object Loading : State() {
            override fun toString(): String = "Loading"
        }

        /**
         * Loading may end with no readers, which gives Empty rather than an empty Readers list.
         */
        object Empty : State() {
            override fun toString(): String = "Empty"
        }

        class Readers(val readers: List<CardReaderState>) : State() {
            override fun toString(): String = "Readers[${readers.size}]"
        }

        /**
         * The readers stay listed while a forget runs, so the list doesn't vanish in the meantime.
         */
        class Forgetting(val tag: String, val readers: List<CardReaderState>) : State() {
            override fun toString(): String = "Forgetting($tag)"
        }

        class Failed(val error: Error) : State() {
            override fun toString(): String = "Failed($error)"
        }
    }

    /**
     * Failed carries one of these; Cancelled and NotAuthenticated are its only values.
     */
    enum class Error {
        Cancelled,
        NotAuthenticated
    }

    sealed class Action {
        object Start : Action() {
            override fun toString(): String = "Start"
        }

        object Stop : Action() {
            override fun toString(): String = "Stop"
        }

        class Forget(val tag: String) : Action() {
            override fun toString(): String = "Forget($tag)"
        }

        /**
         * The loader posts these results of its own work; callers use only Start, Stop and Forget.
         */
        sealed class Internal : Action() {
            object NoUserProfile : Internal() {
                override fun toString(): String = "NoUserProfile"
            }

            object Loading : Internal() {
                override fun toString(): String = "Loading"
            }

            object Empty : Internal() {
                override fun toString(): String = "Empty"
            }

            class Readers(val readers: List<CardReaderState>) : Internal() {
                override fun toString(): String = "Readers[${readers.size}]"
            }

            object RequirementsGranted : Internal() {
                override fun toString(): String = "RequirementsGranted"
            }

            /**
             * This mirrors State.RequirementsDenied and carries the same list.
             */
            class RequirementsDenied(val requirements: List<Requirement>) : Internal() {
                override fun toString(): String = "RequirementsDenied$requirements"
            }
        }
    }

    val state: com.zalsavel.android.commons.state.State<State>

    fun action(action: Action)

    companion object {
        // The events loop, the requirements checker and the readers manager are passed straight to
        // ReadersInfoLoaderImpl.
        fun create(eventsLoop: EventsLoop, requirementsChecker: RequirementsChecker, readersManager: ReadersManager): ReadersInfoLoader =
            ReadersInfoLoaderImpl(eventsLoop, requirementsChecker, readersManager)
    }
}
