/*
 * Declares the checker that reports whether reader prerequisites are met. Its state is either
 * Granted or Denied, and Denied carries the unmet requirements. The companion builds the default
 * implementation, which listens to authentication, location and Bluetooth sources on an events
 * loop. toFiltered wraps an existing checker in one limited to a given requirement list.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfo

interface RequirementsChecker {

    sealed class State {

        object Granted : State()

        /**
         * Holds the unmet requirements. The default implementation keeps this list sorted by enum
         * order, and switches to Granted rather than keeping an empty list.
         */
        class Denied(val requirements: List<Requirement>) : State()
    }

    /**
     * state of requirements checker.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    companion object {
        fun create(
            zettleAuth: ZettleAuth,
            locationInfo: LocationInfo,
            bluetooth: Bluetooth,
            eventsLoop: EventsLoop
        ): RequirementsChecker {
            return RequirementsCheckerImpl(zettleAuth, locationInfo, bluetooth, eventsLoop)
        }
    }
}

internal fun RequirementsChecker.toFiltered(filter: List<Requirement>, eventsLoop: EventsLoop): RequirementsChecker =
    FilteredRequirementsCheckerImpl(filter, this, eventsLoop)
