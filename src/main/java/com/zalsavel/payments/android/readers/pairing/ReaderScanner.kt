/*
 * Declares the contract for a reader-scanning state machine. Callers observe `state` and push
 * `Action`s through `action`. The `State` subclasses run from `Initial` through requirement
 * checks, scanner setup, scanning, stopping and verification, and end in `Done` with one device or
 * in `Failed` with an `Error`. `Internal` actions model events such as the scanner starting or
 * stopping and the outcome of requirement checks. The companion `create` picks a Bluetooth Classic
 * or BLE configuration for the reader model and wraps it in the implementation.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothScanner
import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.vendors.datecs.DATECS_V2_MAIN_SERVICE_UUID

private const val CHECK_BLUETOOTH_TIMEOUT_MS = 500L
private const val ZALSAVEL_NAME_PREFIX = "zalsaVel"
/**
 * Bluetooth device class given to the Classic configuration when scanning for DatecsV1 readers.
 */
private const val BLUETOOTH_CLASS_DATECS_V1 = 0x1f00

/**
 * Lazy, so the logger is fetched on first access and the same instance is reused afterwards.
 */
private val readerScannerDelegate = lazy { Log.get("ReaderScanner") }
/**
 * Extension property, so callers can write `Log.readerScanner` to log under the "ReaderScanner"
 * tag.
 */
internal val Log.Companion.readerScanner: Log by readerScannerDelegate

internal interface ReaderScanner {

    enum class Error {
        Cancelled, Failed
    }

    /**
     * Observable holder of the current `State`, through which callers follow the scanner's
     * progress.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    fun action(action: Action)

    sealed class State {

        object Initial : State() {
            override fun toString() = "Initial"
        }

        object CheckingRequirements : State() {
            override fun toString() = "CheckingRequirements"
        }

        // Keeps the list of requirements reported as denied, so callers can tell which ones
        // blocked scanning.
        class RequirementsDenied(val requirements: List<Requirement>) : State() {
            override fun toString() = "RequirementsDenied"
        }

        object InitializingScanner : State() {
            override fun toString() = "InitializingScanner"
        }

        // Pairs the devices listed so far with the scanner instance that is running, keeping that
        // scanner reachable from the state itself.
        class Scanning(val devices: List<Device>, internal val scanner: BluetoothScanner) : State() {
            override fun toString() = "Scanning"
        }

        // Holds another `State` as `nextState`, so stopping the scanner can be tied to the state
        // that follows.
        class StoppingScanner(internal val nextState: State) : State() {
            override fun toString() = "StoppingScanner"
        }

        object VerifyingRequirements : State() {
            override fun toString() = "VerifyingRequirements"
        }

        class Done(val device: Device) : State() {
            /**
             * Unlike the other states, the text form includes the chosen device's address, e.g.
             * "Done[<address>]".
             */
            override fun toString() = "Done[${device.address}]"
        }

        class Failed(val error: Error) : State() {
            override fun toString() = "Failed"
        }
    }

    sealed class Action {

        object Start : Action() {
            override fun toString() = "Start"
        }

        object Stop : Action() {
            override fun toString() = "Stop"
        }

        /**
         * Identifies the chosen device by a string tag, not by a `Device` object.
         */
        class Select(val tag: String) : Action() {
            override fun toString() = "Select[$tag]"
        }

        internal sealed class Internal : Action() {

            /**
             * Carries a power-on flag alongside the scan result.
             */
            class DeviceFound(val scanResult: ScanResult, val isPowerOn: Boolean) : Action() {
                override fun toString() = "DeviceFound[${scanResult.name},${scanResult.address}]"
            }

            class DeviceLost(val scanResult: ScanResult) : Action() {
                override fun toString() = "DeviceLost[${scanResult.name},${scanResult.address}]"
            }

            class ScannerStarted(val scanner: BluetoothScanner) : Internal() {
                override fun toString() = "ScannerThreadStarted"
            }

            object ScannerThreadStopped : Internal() {
                override fun toString() = "ScannerThreadStopped"
            }

            object RequirementsGranted : Internal() {
                override fun toString() = "RequirementsGranted"
            }

            class RequirementsDenied(val requirements: List<Requirement>) : Internal() {
                override fun toString() = "RequirementsDenied"
            }

            object RequirementsVerificationTimeout : Internal() {
                override fun toString() = "RequirementsVerificationTimeout"
            }
        }
    }

    companion object {
        /**
         * Any model other than DatecsV1 or DatecsV2 makes this throw `IllegalArgumentException`
         * before a scanner is built.
         */
        internal fun create(
            model: ReaderModel,
            bluetooth: Bluetooth,
            requirementsChecker: RequirementsChecker
        ): ReaderScanner {
            // DatecsV1 is found by Classic device class, and DatecsV2 by BLE service UUID
            // `DATECS_V2_MAIN_SERVICE_UUID`.
            val readerScannerConfiguration = when (model) {
                ReaderModel.DatecsV1 -> ClassicReaderScannerConfiguration(
                    model,
                    BLUETOOTH_CLASS_DATECS_V1
                )
                ReaderModel.DatecsV2 -> BleReaderScannerConfiguration(
                    model,
                    DATECS_V2_MAIN_SERVICE_UUID
                )
                else -> throw IllegalArgumentException("Can't scan for reader $model")
            }
            // The model-specific configuration is combined with the shared requirements checker
            // and Bluetooth access.
            return ReaderScannerImpl(requirementsChecker, bluetooth, readerScannerConfiguration)

        }
    }
}
