/*
 * Keeps an observable Granted/Denied state up to date from three sources: location state,
 * Bluetooth state and the last user config from auth. Each source update goes through a reduce
 * overload that maps it to requirements to grant and requirements to deny. onRequirementChanged
 * then applies these one by one to the current state. The Denied list is kept free of duplicates
 * and ordered by enum ordinal. Observers are registered in init, after the state and observer
 * fields are initialised.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.auth.ZettleAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfo

internal class RequirementsCheckerImpl(
    zettleAuth: ZettleAuth,
    locationInfo: LocationInfo,
    bluetooth: Bluetooth,
    eventsLoop: EventsLoop,
    initialState: RequirementsChecker.State = RequirementsChecker.State.Denied(Requirement.values().toList()),
) : RequirementsChecker {

    /**
     * By default the state starts Denied on every Requirement value, so it becomes Granted only
     * once some report has granted each of them.
     */
    override val state: MutableState<RequirementsChecker.State> = MutableState.create(
        initialState
    )

    private val bluetoothStateObserver: StateObserver<Bluetooth.State> = object : StateObserver<Bluetooth.State> {

        override fun onNext(newState: Bluetooth.State) {
            // Folds the new Bluetooth state into the current checker state, using the Bluetooth
            // reduce overload.
            state.update { this@update.reduce(newState) }
        }
    }

    private val locationInfoStateObserver: StateObserver<LocationInfo.State> = object : StateObserver<LocationInfo.State> {

        override fun onNext(newState: LocationInfo.State) {
            state.update { this@update.reduce(newState) }
        }
    }

    /**
     * A null config means no user is available, so Authentication becomes denied; any non-null
     * config grants it.
     */
    private val userConfigObserver: (UserConfig?) -> Unit = { config ->
        this@RequirementsCheckerImpl.state.update { this@update.reduce(config) }
    }

    /**
     * Orders by enum declaration order, so the same set of requirements always produces the same
     * list.
     */
    private fun List<Requirement>.distinctAndSort() = distinct().sortedBy { it.ordinal }

    private fun RequirementsChecker.State.onRequirementChanged(
        grantedRequirements: List<Requirement>,
        deniedRequirements: List<Requirement>
    ): RequirementsChecker.State {
        var modifiedState = this

        // Grants are applied before denials, so a requirement that appears in both lists ends up
        // denied.
        grantedRequirements.forEach {
            modifiedState = modifiedState.onRequirementGranted(it)
        }

        deniedRequirements.forEach {
            modifiedState = modifiedState.onRequirementDenied(it)
        }

        return modifiedState
    }

    private fun RequirementsChecker.State.onRequirementDenied(requirement: Requirement): RequirementsChecker.State {

        return when (this) {
            is RequirementsChecker.State.Granted -> RequirementsChecker.State.Denied(listOf(requirement))
            is RequirementsChecker.State.Denied -> {
                // Returns the same instance when the requirement is already denied, so repeated
                // reports do not create a new state.
                if (this.requirements.contains(requirement)) {
                    this
                } else {
                    // For example, Denied([LocationEnabled]) denied FineLocationPermission gives
                    // both requirements, listed in ordinal order.
                    val newRequirements = (this.requirements + requirement).distinctAndSort()

                    RequirementsChecker.State.Denied(newRequirements)
                }
            }
        }
    }

    private fun RequirementsChecker.State.onRequirementGranted(
        requirement: Requirement
    ): RequirementsChecker.State {

        return when (this) {

            is RequirementsChecker.State.Granted -> this

            is RequirementsChecker.State.Denied -> {
                // Removing a requirement that is not in the list leaves the list unchanged, so the
                // state stays Denied.
                val newRequirements = this.requirements - requirement

                when {
                    // Clearing the last unmet requirement turns the state into Granted.
                    newRequirements.isEmpty() -> RequirementsChecker.State.Granted
                    else -> RequirementsChecker.State.Denied(newRequirements.distinctAndSort())
                }
            }
        }
    }

    /**
     * Location observer
     */
    private fun RequirementsChecker.State.reduce(state: LocationInfo.State): RequirementsChecker.State {
        // Example: from Granted, a Disabled report first grants FineLocationPermission, which
        // leaves the state Granted. It then denies LocationEnabled, giving
        // Denied([LocationEnabled]). A later Enabled report grants both location requirements.
        return when (state) {
            is LocationInfo.State.Denied -> this.onRequirementChanged(
                emptyList(),
                listOf(Requirement.FineLocationPermission)
            )
            is LocationInfo.State.Disabled -> this.onRequirementChanged(
                listOf(Requirement.FineLocationPermission),
                listOf(Requirement.LocationEnabled)
            )
            is LocationInfo.State.Enabled -> this.onRequirementChanged(
                listOf(Requirement.LocationEnabled, Requirement.FineLocationPermission),
                emptyList()
            )
        }
    }

    /**
     * Bluetooth observer
     */
    private fun RequirementsChecker.State.reduce(state: Bluetooth.State): RequirementsChecker.State {
        // Denied marks both Bluetooth requirements unmet, and Disabled treats only
        // BluetoothEnabled as unmet. Every other Bluetooth state falls to the else branch and
        // grants both.
        return when (state) {
            is Bluetooth.State.Denied -> this.onRequirementChanged(
                emptyList(),
                listOf(Requirement.BluetoothPermission, Requirement.BluetoothEnabled)
            )
            is Bluetooth.State.Disabled -> this.onRequirementChanged(
                listOf(Requirement.BluetoothPermission),
                listOf(Requirement.BluetoothEnabled)
            )
            else -> this.onRequirementChanged(
                listOf(Requirement.BluetoothEnabled, Requirement.BluetoothPermission),
                emptyList()
            )
        }
    }

    /**
     * zettleAuth last user config observer
     */
    private fun RequirementsChecker.State.reduce(userConfig: UserConfig?): RequirementsChecker.State {
        return when (userConfig) {
            // A missing user config denies Authentication.
            null -> this.onRequirementChanged(
                emptyList(),
                listOf(Requirement.Authentication)
            )
            else -> this.onRequirementChanged(
                listOf(Requirement.Authentication),
                emptyList()
            )
        }
    }

    /**
     * The location and Bluetooth observers are delivered on eventsLoop. The user config listener
     * is registered without it.
     */
    init {
        locationInfo.state.addObserver(locationInfoStateObserver, eventsLoop)
        bluetooth.state.addObserver(bluetoothStateObserver, eventsLoop)
        zettleAuth.registerUserConfigUpdateListener(userConfigObserver)
    }
}
