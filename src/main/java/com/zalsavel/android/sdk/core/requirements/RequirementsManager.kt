/*
 * Declares a manager whose observable state is either Granted or Denied with a list of
 * requirements.
 */
package com.zalsavel.android.sdk.core.requirements

interface RequirementsManager {

    sealed class State {

        class Denied(val requirements: List<Requirement>) : State()

        object Granted : State()
    }

    val state: com.zalsavel.android.commons.state.State<State>

    companion object
}
