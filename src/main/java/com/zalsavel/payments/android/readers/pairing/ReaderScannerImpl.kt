/*
 * Runs a Bluetooth scan for readers of one configured model as a state machine. Every action is
 * reduced by a reduce overload chosen by the current state, and mutate then runs the side effects
 * of each transition. These effects start the scanner thread, close the scanner, schedule or
 * cancel a 500 ms requirements timeout, and add or remove the requirements observer. The scanner
 * thread feeds device actions from doScan through actionInternal and always ends with
 * ScannerThreadStopped. Stops that must wait for that thread go through StoppingScanner, which
 * holds the state to enter afterwards. Done and Failed ignore every action.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.readers.pairing.ReaderScanner.Action
import com.zalsavel.payments.android.readers.pairing.ReaderScanner.Error
import com.zalsavel.payments.android.readers.pairing.ReaderScanner.State
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.ScanEventType
import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.readers
import com.zalsavel.payments.android.readers.vendors.datecs.AdvertData

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class ReaderScannerImpl(private val requirementsChecker: RequirementsChecker,
                          private val bluetooth: Bluetooth,
                          private val configuration: ReaderScannerConfiguration,
                          private val threadFactory: MonitoredThreads = MonitoredThreads,
                          private val eventsLoop: EventsLoop = EventsLoop.readers,
                          initialState: ReaderScanner.State = ReaderScanner.State.Initial
) : ReaderScanner {

    /**
     * Model plus hash code identifies this instance in logs and in the thread name. It is also the
     * key for scheduling and cancelling the verification timeout, so each instance cancels only
     * its own timeout.
     */
    private val tag = "${configuration.readerModel}-${hashCode()}"
    private val logger = Log.readerScanner.get(tag)

    /**
     * Turns checker states into internal actions. mutate registers it on eventsLoop only while
     * getListenToRequirementsChecker holds for the current state.
     */
    private val requirementsCheckerObserver = object : StateObserver<RequirementsChecker.State> {
        override fun onNext(checkerState: RequirementsChecker.State) {
            when (checkerState) {
                is RequirementsChecker.State.Granted -> actionInternal(Action.Internal.RequirementsGranted)
                is RequirementsChecker.State.Denied -> actionInternal(Action.Internal.RequirementsDenied(checkerState.requirements))
            }
        }
    }

    /**
     * The state holder is built with a lambda that passes each old and new state to mutate, so
     * transition side effects are driven from the state holder.
     */
    override val state = MutableState.create(initialState) { old, state -> mutate(old, state) }

    /**
     * The next state is computed from the value inside update. An IllegalTransitionException
     * thrown by a reduce overload propagates out of this call.
     */
    private fun actionInternal(action: Action) = state.update {
        val newState = reduce(it, action)
        logger.d("State: $it -> $newState. Action: $action")
        newState
    }

    private fun doScan() {
        logger.d("Starting scanner thread")
        try {
            // use closes the scanner when the block ends or throws.
            bluetooth.scan(configuration.scannerSettings).use {
                // Events are read only if actionInternal returns true here. generateSequence keeps
                // pulling events until next() returns null.
                if (actionInternal(Action.Internal.ScannerStarted(it))) {
                    generateSequence { it.next() }
                            .filter { configuration.isDesiredModel(it.item) }
                            .map {
                                // Only DeviceFound carries the power flag from configuration.
                                // Every other event type becomes DeviceLost.
                                if (it.type == ScanEventType.DeviceFound) {
                                    Action.Internal.DeviceFound(it.item, configuration.isPowerOn(it.item))
                                } else {
                                    Action.Internal.DeviceLost(it.item)
                                }
                            }
                            .forEach { actionInternal(it) }
                }
            }
        } catch (e: SecurityException) {
            // Only SecurityException, IOException and TimeoutException are caught. Any other
            // throwable still runs the finally block and then leaves the thread.
            logger.e("Scanning error", e)
        } catch (e: IOException) {
            logger.e("Scanning error", e)
        } catch (e: TimeoutException) {
            logger.e("Scanning error", e)
        } finally {
            // ScannerThreadStopped is reported on every exit. It moves StoppingScanner to its
            // nextState, and moves InitializingScanner or Scanning to VerifyingRequirements.
            actionInternal(Action.Internal.ScannerThreadStopped)
            logger.d("Scanner thread stopped")
        }
    }

    /**
     * Marks the states in which checker updates are wanted. mutate compares old and new states, so
     * the observer is added or removed once per crossing, not on every transition.
     */
    private fun getListenToRequirementsChecker(state: State): Boolean {
        return when (state) {
            is State.Initial -> false
            is State.CheckingRequirements -> true
            is State.RequirementsDenied -> true
            is State.InitializingScanner -> true
            is State.Scanning -> true
            is State.StoppingScanner -> false
            is State.VerifyingRequirements -> true
            is State.Done -> false
            is State.Failed -> false
        }
    }

    /**
     * Devices match by address. A new address is appended. A known address is replaced only if
     * isPowerOn changed, so a repeat with the same power flag returns the same instance.
     */
    private fun onDeviceFound(current: State.Scanning, device: Device): State.Scanning {
        val devices = current.devices.toMutableList()
        val index = devices.indexOfFirst { it.address == device.address }
        when (index) {
            -1 -> devices.add(device)
            else -> if (devices[index].isPowerOn != device.isPowerOn) {
                devices[index] = device
            } else return current
        }
        return State.Scanning(devices, current.scanner)
    }

    /**
     * If no device had that address, the sizes are equal and the current instance is returned
     * unchanged.
     */
    private fun onDeviceLost(current: State.Scanning, device: Device): State.Scanning {
        val devices = current.devices.filterNot { it.address == device.address }
        return if (current.devices.size == devices.size) current else State.Scanning(devices, current.scanner)
    }

    /**
     * Each branch smart-casts current, so Kotlin resolves the call to the reduce overload for that
     * state.
     */
    private fun reduce(current: State, action: Action): State {
        return when (current) {
            is State.Initial -> reduce(current, action)
            is State.CheckingRequirements -> reduce(current, action)
            is State.RequirementsDenied -> reduce(current, action)
            is State.InitializingScanner -> reduce(current, action)
            is State.Scanning -> reduce(current, action)
            is State.StoppingScanner -> reduce(current, action)
            is State.VerifyingRequirements -> reduce(current, action)
            is State.Done -> reduce(current, action)
            is State.Failed -> reduce(current, action)
        }
    }

    /**
     * A missing name gives an empty vendor id and model; for a name "zalsaVel X" the model is "X".
     */
    private fun toDevice(scanResult: ScanResult, isPowerOn: Boolean): Device {
        // The vendor id is the whole advertised name, not the stripped model.
        val vendorId = scanResult.name ?: ""
        val advertData = AdvertData.wrap(scanResult.manufacturerData)
        // When the manufacturer data cannot be wrapped, the color falls back to Unknown.
        val color = advertData?.color ?: ReaderColor.Unknown
        // Only the exact prefix with its trailing space is removed, so a name without it becomes
        // the model unchanged.
        val model = scanResult.name?.removePrefix("zalsaVel ") ?: ""
        val address = scanResult.address
        val rssi = scanResult.rssi
        return Device(vendorId, color, model, address, rssi, isPowerOn)
    }


    /**
     * Public actions are posted to the events loop rather than applied on the caller's thread.
     */
    override fun action(action: Action) = eventsLoop.post { actionInternal(action) }

    internal fun mutate(old: State, current: State) {
        // The thread starts only when the state enters InitializingScanner, so staying there on a
        // repeated RequirementsGranted starts no second thread.
        if (old !is State.InitializingScanner && current is State.InitializingScanner) {
            threadFactory.thread("readers-scanner-$tag") { doScan() }.start()
        }

        // Leaving Scanning for any state closes the scanner that state held, for example Scanning
        // to StoppingScanner on Stop.
        if (old is State.Scanning && current !is State.Scanning) {
            old.scanner.close()
        }

        if (old !is State.VerifyingRequirements && current is State.VerifyingRequirements) {
            // If the state is still VerifyingRequirements after 500 ms, the timeout turns it into
            // Failed(Error.Failed).
            eventsLoop.schedule(tag, 500, TimeUnit.MILLISECONDS) {
                actionInternal(Action.Internal.RequirementsVerificationTimeout)
            }
        }

        if (old is State.VerifyingRequirements && current !is State.VerifyingRequirements) {
            // Any exit from VerifyingRequirements cancels the pending timeout by tag, so it cannot
            // fire into a later state.
            eventsLoop.cancel(tag)
        }

        // Adding the observer on eventsLoop means checker updates arrive as actions on that loop.
        if(!getListenToRequirementsChecker(old) && getListenToRequirementsChecker(current)) {
            requirementsChecker.state.addObserver(requirementsCheckerObserver, eventsLoop)
        }

        if(getListenToRequirementsChecker(old) && !getListenToRequirementsChecker(current)) {
            requirementsChecker.state.removeObserver(requirementsCheckerObserver)
        }
    }

    /**
     * A Stop before Start fails with Cancelled at once, because no thread or observer exists yet.
     */
    private fun reduce(current: State.Initial, action: Action): State {
        return when (action) {
            is Action.Start -> State.CheckingRequirements
            is Action.Stop -> State.Failed(Error.Cancelled)
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Until the checker reports, only Stop or a checker result moves this state.
     */
    private fun reduce(current: State.CheckingRequirements, action: Action): State {
        return when (action) {
            is Action.Stop -> State.Failed(Error.Cancelled)
            is Action.Internal.RequirementsGranted -> State.InitializingScanner
            is Action.Internal.RequirementsDenied -> State.RequirementsDenied(action.requirements)
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * A new denial replaces the stored requirements. A grant moves on to scanner initialisation.
     */
    private fun reduce(current: State.RequirementsDenied, action: Action): State {
        return when (action) {
            is Action.Stop -> State.Failed(Error.Cancelled)
            is Action.Internal.RequirementsGranted -> State.InitializingScanner
            is Action.Internal.RequirementsDenied -> State.RequirementsDenied(action.requirements)
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * The thread is already running, so Stop and denial wait in StoppingScanner for
     * ScannerThreadStopped instead of going straight to their target state.
     */
    private fun reduce(current: State.InitializingScanner, action: Action): State {
        return when (action) {
            is Action.Stop -> State.StoppingScanner(State.Failed(Error.Cancelled))
            is Action.Internal.ScannerStarted -> State.Scanning(emptyList(), action.scanner)
            is Action.Internal.ScannerThreadStopped -> State.VerifyingRequirements //case when scanner creation fails
            is Action.Internal.RequirementsGranted -> current
            is Action.Internal.RequirementsDenied -> State.StoppingScanner(State.RequirementsDenied(action.requirements))
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Select looks up a device by address. An unknown tag keeps the current state, while a known
     * one stops the scanner with Done(device) as the next state.
     */
    private fun reduce(current: State.Scanning, action: Action): State {
        return when (action) {
            is Action.Stop -> State.StoppingScanner(State.Failed(Error.Cancelled))
            is Action.Select -> current.devices.firstOrNull { it.address == action.tag }?.let {
                State.StoppingScanner(State.Done(it))
            } ?: current
            is Action.Internal.DeviceFound -> onDeviceFound(current, toDevice(action.scanResult, action.isPowerOn))
            is Action.Internal.DeviceLost -> onDeviceLost(current, toDevice(action.scanResult, false))
            is Action.Internal.ScannerThreadStopped -> State.VerifyingRequirements
            is Action.Internal.RequirementsGranted -> current
            is Action.Internal.RequirementsDenied -> State.StoppingScanner(State.RequirementsDenied(action.requirements))
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * A repeated Stop keeps the state if a Failed next state is pending. Otherwise the pending
     * target, such as Done(device), is replaced by Failed(Cancelled), so Stop overrides a
     * selection or denial.
     */
    private fun reduce(current: State.StoppingScanner, action: Action): State {
        return when (action) {
            is Action.Stop -> if (current.nextState is State.Failed) current else State.StoppingScanner(State.Failed(Error.Cancelled))
            is Action.Internal.ScannerThreadStopped -> current.nextState
            is Action.Select, //A repeated selection while stopping keeps the first choice
            is Action.Internal.ScannerStarted,
            is Action.Internal.RequirementsGranted, //Listener removed, old state should persist
            is Action.Internal.RequirementsDenied, //Listener removed, old state should persist
            is Action.Internal.DeviceFound, //Scanner can try to deliver results after it was stopped
            is Action.Internal.DeviceLost //Scanner can try to deliver results after it was stopped
            -> current
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * A grant here keeps waiting. Only a denial, Stop or the timeout ends verification, and late
     * scan events are ignored.
     */
    private fun reduce(current: State.VerifyingRequirements, action: Action): State {
        return when (action) {
            is Action.Stop -> State.Failed(Error.Cancelled)
            is Action.Internal.RequirementsVerificationTimeout -> State.Failed(Error.Failed)
            is Action.Internal.RequirementsDenied -> State.RequirementsDenied(action.requirements)
            is Action.Internal.RequirementsGranted,
            is Action.Internal.DeviceFound,
            is Action.Internal.DeviceLost
            -> current
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Done is terminal; every action returns it unchanged.
     */
    private fun reduce(current: State.Done, action: Action): State {
        return current
    }

    /**
     * Failed is terminal in the same way.
     */
    private fun reduce(current: State.Failed, action: Action): State {
        return current
    }

    /**
     * Extends AssertionError, so it is an Error rather than an Exception, and doScan's catch
     * blocks do not catch it.
     */
    class IllegalTransitionException(state: State, action: Action) : AssertionError("Invalid action $action in state $state")
}
