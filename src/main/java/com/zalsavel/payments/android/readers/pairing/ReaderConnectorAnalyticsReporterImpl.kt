/*
 * Turns pairing-wizard state changes into analytics events. `report` compares the previous and the
 * new `ReaderSettings` state, and each matching transition calls `dispatch`. `dispatch` builds a
 * JSON payload from the session id and any optional model, reason and device details, then sends
 * it as a CardReader/Pairing event. The checks are independent, so one transition can emit several
 * events in the order they are written. Either state may be null, and a null `old` fails every
 * `is` test.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import org.json.JSONObject

internal class ReaderConnectorAnalyticsReporterImpl(
    private val sessionId: String,
    private val readerTypeProvider: (ReaderModel) -> String,
    private val analytics: Analytics
) : ReaderConnectorAnalyticsReporter {

    /**
     * Called with each pair of consecutive states. Some checks use `!is` on `old`, so an event
     * fires only when a state is first entered and not when the same state type is emitted again.
     */
    override fun report(
        old: ReaderSettings.State?,
        state: ReaderSettings.State?
    ) {
        if (old !is ReaderSettings.State.SelectModel && state is ReaderSettings.State.SelectModel) {
            dispatch("ViewedWizard", "Wizard")
        }
        // Leaving SelectModel for Scanning also matches the entry check below, so
        // ClickedStartScanning is followed by ViewedScanning in the same call.
        if (old is ReaderSettings.State.SelectModel && state is ReaderSettings.State.Scanning) {
            dispatch("ClickedStartScanning", "Scanning", state.model)
        }
        // Returning from StartPairingMode to Scanning counts as a start click too, with the model
        // taken from the new Scanning state.
        if (old is ReaderSettings.State.StartPairingMode && state is ReaderSettings.State.Scanning) {
            dispatch("ClickedStartScanning", "Scanning", state.model)
        }
        if (old !is ReaderSettings.State.Scanning && state is ReaderSettings.State.Scanning) {
            dispatch("ViewedScanning", "Scanning", state.model)
        }
        // Scanning to Scanning is an updated scan result. At most one FoundDevice event is sent
        // per update, for the first device in list order that has no earlier twin. A twin is a
        // device with the same address and the same power state, so a reader seen off and now on
        // at the same address is reported again.
        if (old is ReaderSettings.State.Scanning && state is ReaderSettings.State.Scanning) {
            // First device that was not already present with the same power state in the previous scan
            val newDevice: Device? = state.devices.firstOrNull<Device> { newDevice ->
                old.devices.none { oldDevice -> oldDevice.address == newDevice.address && oldDevice.isPowerOn == newDevice.isPowerOn }
            }
            newDevice?.let {
                dispatch(
                    action = "FoundDevice",
                    page = "Scanning",
                    model = state.model,
                    device = it
                )
            }
        }
        // Exits are tagged with `old.model`, the model that was being scanned. Any other target,
        // Scanning itself included, emits no exit event.
        if (old is ReaderSettings.State.Scanning) {
            when (state) {
                is ReaderSettings.State.CheckingBondStatus,
                is ReaderSettings.State.StartPairingMode,
                is ReaderSettings.State.LoadingModels -> dispatch(
                    action = "ExitedScanning",
                    page = "Scanning",
                    model = old.model,
                    reason = "Cancelled"
                )
                is ReaderSettings.State.RequirementsDenied -> dispatch(
                    action = "ExitedScanning",
                    page = "Scanning",
                    model = old.model,
                    reason = when (state.requirementsDenied.first()) {
                        // Only the first denied requirement sets the reason. `first()` needs a
                        // non-empty list, and the exhaustive `when` makes each new Requirement
                        // need a mapping here.
                        Requirement.FineLocationPermission -> "MissingPermission"
                        Requirement.LocationEnabled -> "LocationDisabled"
                        Requirement.BluetoothEnabled -> "BluetoothDisabled"
                        Requirement.BluetoothPermission -> "BluetoothPermission"
                        Requirement.Authentication -> "Authentication"
                    }
                )
                else -> {
                }
            }
        }

        // Bonding that is reached from any other state sends no BondingStarted event.
        if (old is ReaderSettings.State.CheckingBondStatus && state is ReaderSettings.State.Bonding) {
            dispatch(
                action = "ViewedBondingStarted",
                page = "Bonding",
                model = state.model
            )
        }
        if (old !is ReaderSettings.State.ConfirmCode && state is ReaderSettings.State.ConfirmCode) {
            dispatch(
                action = "ViewedConfirmCode",
                page = "Bonding",
                model = state.model
            )
        }
        if (old is ReaderSettings.State.ConfirmCode && state is ReaderSettings.State.ConfirmCodeOnReader) {
            dispatch(
                action = "ClickedConfirmOnPhone",
                page = "Bonding",
                model = state.model
            )
        }
        if (old is ReaderSettings.State.ConfirmCodeOnReader && state is ReaderSettings.State.FinalizingBonding) {
            dispatch(
                action = "ClickedConfirmOnReader",
                page = "Bonding",
                model = state.model
            )
        }
        if (old !is ReaderSettings.State.FinalizingBonding && state is ReaderSettings.State.FinalizingBonding) {
            dispatch(
                action = "ViewedBondingFinalizing",
                page = "Bonding",
                model = state.model
            )
        }
        if (old !is ReaderSettings.State.AdvertisingStopNeeded && state is ReaderSettings.State.AdvertisingStopNeeded) {
            dispatch(
                action = "ViewedAdvertisingStopNeeded",
                page = "Bonding",
                model = state.model
            )
        }
        if (old !is ReaderSettings.State.BondSuccess && state is ReaderSettings.State.BondSuccess) {
            // The model comes from BondSuccess's `info`, not from a direct `model` property.
            dispatch(
                action = "ViewedBondingFinished",
                page = "Bonding",
                model = state.info.model
            )
        }
        if (old !is ReaderSettings.State.BondFailed && state is ReaderSettings.State.BondFailed) {
            dispatch(
                action = "ViewedBondingFailed",
                page = "Bonding",
                model = state.model,
                reason = when (state.error) {
                    // The reason strings are fixed analytics values. The `when` is an expression,
                    // so adding a `ReaderBonder.Error` constant will not compile until it is
                    // mapped here.
                    ReaderBonder.Error.Cancelled -> "Canceled"
                    ReaderBonder.Error.Failed -> "Failed"
                    ReaderBonder.Error.TransportError -> "TransportError"
                    ReaderBonder.Error.InvalidHardware -> "HardwareError"
                    ReaderBonder.Error.CodeRejected -> "CodeRejected"
                    ReaderBonder.Error.ConfirmCodeTimeout -> "Timeout"
                    ReaderBonder.Error.InvalidPublicKey -> "InvalidPublicKey"
                    ReaderBonder.Error.InvalidNonce -> "InvalidNonce"
                    ReaderBonder.Error.NoEncryption -> "NoEncryption"
                }
            )
        }
        // No model is passed, so this event's payload has no readerType key.
        if (old !is ReaderSettings.State.Info && state is ReaderSettings.State.Info) {
            dispatch(
                action = "ViewedHelpView",
                page = "HelpView"
            )
        }
    }

    /**
     * Null optional arguments are left out of the payload entirely rather than written as null
     * values.
     */
    private fun dispatch(
        action: String,
        page: String,
        model: ReaderModel? = null,
        reason: String? = null,
        device: Device? = null
    ) {
        val eventData = JSONObject()

        eventData.put("sdkVersion", "1.30.1")
        eventData.put("sessionId", sessionId)

        model?.let {
            // The model is turned into its string type by the injected provider.
            eventData.put("readerType", readerTypeProvider(it))
        }

        reason?.let {
            eventData.put("reason", it)
        }

        // A device adds four keys. Only FoundDevice passes one, so only that event carries them.
        device?.let {
            eventData.put("name", it.name)
            eventData.put("rssi", it.rssi.toLong())
            eventData.put("color", it.toReaderColorDescription())
            eventData.put("powerState", it.toPowerStateDescription())
        }

        analytics.dispatch(
            Gdp.Event(
                domain = "CardReader",
                subdomain = "Pairing",
                page = page,
                action = action,
                payload = eventData
            )
        )
    }

    private fun Device.toPowerStateDescription(): String = if (isPowerOn) "ON" else "OFF"

    private fun Device.toReaderColorDescription(): String = when (color) {
        // Unknown becomes an empty string, so the color key is still present but blank.
        ReaderColor.Unknown -> ""
        ReaderColor.White -> "LIGHT"
        ReaderColor.Black -> "DARK"
        ReaderColor.Ocean -> "OCEAN"
    }
}
