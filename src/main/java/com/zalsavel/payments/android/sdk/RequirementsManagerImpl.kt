/*
 * Tracks which SDK requirements are currently met by folding updates from three observed sources
 * (the user config, location info and Bluetooth state) into one RequirementsManager.State. Each
 * observer runs on the supplied events loop and passes the current state and its new value to a
 * reduce overload. That overload maps the value to lists of granted and denied requirements, and
 * onRequirementChanged applies them. The result is Granted only once no requirement remains in the
 * Denied list, and that list stays free of duplicates in enum declaration order.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.sdk.core.requirements.Requirement
import com.zalsavel.android.sdk.core.requirements.RequirementsManager
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfo

internal class RequirementsManagerImpl(
    userConfigState: State<UserConfig?>,
    locationInfo: LocationInfo,
    bluetooth: Bluetooth,
    eventsLoop: EventsLoop,
    // Every requirement counts as denied until the observed states report otherwise
    initialState: RequirementsManager.State = RequirementsManager.State.Denied(Requirement.values().toList())
) : RequirementsManager {

    /**
     * Each observer rewrites the shared state through update, so all three sources build on the
     * latest combined result instead of replacing each other's requirements.
     */
    private val userConfigObserver = object : StateObserver<UserConfig?> {
        override fun onNext(userConfig: UserConfig?) {
            state.update { reduce(it, userConfig) }
        }
    }

    private val bluetoothStateObserver = object : StateObserver<Bluetooth.State> {
        override fun onNext(bluetoothState: Bluetooth.State) {
            state.update { reduce(it, bluetoothState) }
        }
    }

    private val locationInfoStateObserver = object : StateObserver<LocationInfo.State> {
        override fun onNext(locationState: LocationInfo.State) {
            state.update { reduce(it, locationState) }
        }
    }

    /**
     * Declared before the init block so state already holds initialState if a registration below
     * delivers a value straight away.
     */
    override val state: MutableState<RequirementsManager.State> = MutableState.create(initialState)

    init {
        locationInfo.state.addObserver(locationInfoStateObserver, eventsLoop)
        bluetooth.state.addObserver(bluetoothStateObserver, eventsLoop)
        userConfigState.addObserver(userConfigObserver, eventsLoop)
    }

    /**
     * Keeps Denied lists comparable: for example [BluetoothEnabled, Authentication] becomes
     * declaration order with any repeat dropped.
     */
    private fun List<Requirement>.distinctAndSort() = distinct().sortedBy { it.ordinal }

    private fun onRequirementChanged(
        state: RequirementsManager.State,
        validRequirements: List<Requirement>,
        invalidRequirements: List<Requirement>
    ): RequirementsManager.State {
        // Grants are applied before denials, so a requirement that appears in both lists ends up
        // denied.
        return validRequirements.fold(state) { currentState, validRequirement ->
            onRequirementGranted(currentState, validRequirement)
        }.let { currentState ->
            invalidRequirements.fold(currentState) { updState, invalidRequirement ->
                onRequirementDenied(updState, invalidRequirement)
            }
        }
    }

    private fun onRequirementDenied(
        state: RequirementsManager.State,
        requirement: Requirement
    ): RequirementsManager.State {
        // Granted means nothing is missing, so denying one requirement yields a Denied list
        // holding only that requirement.
        return when (state) {
            is RequirementsManager.State.Granted -> RequirementsManager.State.Denied(listOf(requirement))
            is RequirementsManager.State.Denied -> {
                // Denying a requirement that is already listed returns the same state instance
                // unchanged.
                if (!state.requirements.contains(requirement)) {
                    RequirementsManager.State.Denied((state.requirements + requirement).distinctAndSort())
                } else {
                    state
                }
            }
        }
    }

    private fun onRequirementGranted(
        state: RequirementsManager.State,
        requirement: Requirement
    ): RequirementsManager.State {
        // Granting removes the requirement from the Denied list; for example
        // Denied([Authentication]) granted Authentication becomes Granted, while granting an
        // already-Granted state changes nothing.
        return when (state) {
            is RequirementsManager.State.Granted -> state
            is RequirementsManager.State.Denied -> {
                (state.requirements - requirement).let { requirements ->
                    if (requirements.isEmpty()) RequirementsManager.State.Granted
                    else RequirementsManager.State.Denied(requirements.distinctAndSort())
                }
            }
        }
    }

    private fun reduce(
        state: RequirementsManager.State,
        locationState: LocationInfo.State
    ): RequirementsManager.State {
        // Disabled location still counts the fine-location permission as granted and only denies
        // LocationEnabled, while Denied touches only the permission and leaves LocationEnabled as
        // it was.
        return when (locationState) {
            is LocationInfo.State.Disabled -> onRequirementChanged(
                state,
                listOf(Requirement.FineLocationPermission),
                listOf(Requirement.LocationEnabled)
            )
            is LocationInfo.State.Enabled -> onRequirementChanged(
                state,
                listOf(Requirement.LocationEnabled, Requirement.FineLocationPermission),
                emptyList()
            )
            is LocationInfo.State.Denied -> onRequirementChanged(
                state,
                emptyList(),
                listOf(Requirement.FineLocationPermission)
            )
        }
    }

    private fun reduce(
        state: RequirementsManager.State,
        bluetoothState: Bluetooth.State
    ): RequirementsManager.State {
        // Only the Disabled state denies BluetoothEnabled; every other Bluetooth state grants it.
        return when (bluetoothState) {
            is Bluetooth.State.Disabled -> onRequirementChanged(
                state,
                emptyList(),
                listOf(Requirement.BluetoothEnabled)
            )
            else -> onRequirementChanged(
                state,
                listOf(Requirement.BluetoothEnabled),
                emptyList()
            )
        }
    }

    private fun reduce(
        state: RequirementsManager.State,
        userConfig: UserConfig?
    ): RequirementsManager.State {
        // A null user config denies Authentication, and any non-null config grants it.
        return when (userConfig) {
            null -> onRequirementChanged(
                state,
                emptyList(),
                listOf(Requirement.Authentication)
            )
            else -> onRequirementChanged(
                state,
                listOf(Requirement.Authentication),
                emptyList()
            )
        }
    }
}
