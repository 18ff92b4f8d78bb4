/*
 * Shares one platform Bluetooth LE scan among many readers, each with its own ScannerSettings
 * filter. Creating a reader posts its filter onto the events loop, where the first filter asks the
 * controller to start an LE scan. The controller's state changes then start or stop the platform
 * scanner, which gets a filter only when exactly one is registered. Platform results land in a
 * lock-guarded event list that keeps the latest entry per address, and each reader's blocking next
 * call walks that list with its own filter. Stopping the scan assigns a new session number and
 * clears the list, which ends every reader opened under the old session.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.os.SystemClock
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BluetoothScanner
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ScanEvent
import com.zalsavel.payments.android.bluetooth.ScanEventType
import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.bluetoothScanner
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Subclasses supply startScanner and stopScanner. The event list is read and written only under
 * lock, while the filter list and scannerState are changed from the state observer and eventsLoop
 * tasks.
 */
internal abstract class BleScanner(private val bluetooth: BluetoothController, private val eventsLoop: EventsLoop, private val clock: PlatformClock) : BluetoothScannerHelper {

    /**
     * A reader bound to the session that was current when it was created; it stops returning
     * events once it is closed or once the scanner's session value changes.
     */
    inner class BluetoothScannerImpl(internal val filter: ScannerSettings, private val sessionId: Int) : BluetoothScanner {

        /**
         * Cursor into events; it is recomputed from lastTimestamp and lastAddress on every pass,
         * so its starting value is never read.
         */
        private var index: Int = Int.MAX_VALUE
        /**
         * lastTimestamp and lastAddress identify the last event handed out; the minimum timestamp
         * makes the first rewind run down to index 0.
         */
        private var lastTimestamp: Long = Long.MIN_VALUE
        private var lastAddress: String? = null
        private var isClosed: Boolean = false

        /**
         * Only the first call wakes blocked next calls, which then leave the loop and return null,
         * and posts removal of this reader's filter to eventsLoop.
         */
        override fun close() {
            lock.withLock {
                if (isClosed) {
                    return
                }

                isClosed = true
                newItem.signalAll()
            }

            eventsLoop.post {
                removeFilter(filter)
            }
        }

        /**
         * A zero timeout means waiting with no limit; see the private overload.
         */
        override fun next(): ScanEvent? {
            return next(0L)
        }

        /**
         * A timeout of 0 here also waits with no limit, since it converts to 0 nanoseconds.
         */
        override fun next(timeout: Long, timeUnit: TimeUnit): ScanEvent? {
            return next(timeUnit.toNanos(timeout))
        }

        /**
         * Returns the next matching event. Throws IOException if the scan failed and
         * TimeoutException when the wait runs out. Returns null when Bluetooth is disabled, the
         * reader is closed or its session has ended.
         */
        private fun next(timeout: Long): ScanEvent? {
            if (isBluetoothDisabled) {
                Log.bluetoothScanner.d("Bluetooth disabled, ignoring scan attempt")
                return null
            }

            var remaining = timeout

            lock.withLock {
                while (!isClosed && session == sessionId) {
                    if (events.isNotEmpty()) {

                        // Events may have been removed since the last call. Rewind to just after
                        // the last event returned, or, if it was removed, to the first event not
                        // earlier than it.
                        index = events.size
                        // For example, with events (100, A), (100, B), (200, C) and B last
                        // returned, the walk steps back past C at index 2, then stops at (100, B),
                        // so reading resumes at C.
                        while (index > 0 && (events[index - 1].timestamp > lastTimestamp ||
                                    events[index - 1].timestamp == lastTimestamp && events[index - 1].event?.item?.address != lastAddress)) {
                            index--
                        }

                        while (index < events.size) {
                            val event = events[index++]

                            // onBleScanFailed clears the list before adding a failure entry, so
                            // that entry is the only one a reader can reach until new results
                            // arrive.
                            if (event.exception != null) {
                                throw IOException("Scan attempt failed", event.exception)
                            }

                            // Entries that fail this reader's filter are skipped, and the
                            // timestamp and address check keeps the event at the cursor from being
                            // returned twice.
                            if (event.event != null && filter.match(event.event.item) && (lastTimestamp != event.timestamp || lastAddress != event.event.item.address)) {
                                lastTimestamp = event.timestamp
                                lastAddress = event.event.item.address
                                return event.event
                            }
                        }
                    }

                    // Nothing left to return: block until a new entry, a close or a session end
                    // signals newItem.
                    if (timeout == 0L) {
                        newItem.await()
                        continue
                    }

                    // awaitNanos returns the time left, which is zero or negative once the
                    // deadline passes, so the pass after an expired wait can throw here.
                    if (remaining < 0L) {
                        throw TimeoutException()
                    }

                    remaining = newItem.awaitNanos(remaining)
                }
            }

            return null
        }
    }

    /**
     * Guards events, isClosed and each reader's cursor. newItem is signalled on every change to
     * events, on close and at session end.
     */
    private val lock = ReentrantLock()
    private val newItem = lock.newCondition()
    private val events = mutableListOf<BleScanEvent>()
    /**
     * Holds one entry per open reader's settings, duplicates kept. Apart from the single-filter
     * case passed to startScanner, matching happens in each reader.
     */
    private val filters = mutableListOf<ScannerSettings>()

    // 0 = stopped, 1 = running with a stop pending, 2 = running
    private var scannerState = 0
    /**
     * True when the running platform scan was started with the sole registered filter, so a
     * further filter forces a restart without one.
     */
    private var hasHardwareFilter: Boolean = false

    /**
     * Volatile because readers check it on their own threads before taking the lock.
     */
    @Volatile
    private var isBluetoothDisabled: Boolean = false

    /**
     * Written during teardown and compared by readers on other threads; each onStopBleScanning
     * assigns a fresh value from the boot clock, truncated to Int.
     */
    @Volatile
    private var session: Int

    /**
     * Seeds the first session and maps controller state changes to the handlers below, with the
     * observer registered with eventsLoop.
     */
    init {
        session = clock.timeSinceBootInNanos.toInt()

        bluetooth.state.addObserver(object : StateObserver<Bluetooth.State> {
            override fun onNext(state: Bluetooth.State) {
                // Other controller states are ignored.
                when (state) {
                    is Bluetooth.State.Working -> onWorking()
                    is Bluetooth.State.LowEnergyScanning -> onStartScan()
                    is Bluetooth.State.StoppingLowEnergyScan -> onStopScan()
                    is Bluetooth.State.Disabled -> onDisabled()
                    else -> {}
                }
            }

        }, eventsLoop)
    }

    /**
     * Marks Bluetooth off first so that new next calls return at once, then tears the scan down.
     */
    private fun onDisabled() {
        isBluetoothDisabled = true
        onStopScan()
    }

    private fun onWorking() {
        isBluetoothDisabled = false
    }

    private fun onStartScan() {
        if (scannerState == 2) {
            // already started
            return
        }

        if (scannerState == 1) {
            // scanner still running, cancel the pending stop
            scannerState = 2
            return
        }

        // The platform filter is used only when exactly one reader exists; with zero or several
        // the scan is unfiltered and each reader filters in next.
        val filter = if (filters.size == 1) filters.first() else null

        // On failure scannerState is still 0, so onStopBleScanning skips stopScanner but still
        // ends the session and asks the controller to stop.
        if (startScanner(filter)) {
            scannerState = 2
            hasHardwareFilter = filter != null
        } else {
            Log.bluetoothScanner.e("Failed to start low energy scanning")
            onStopBleScanning()
        }
    }

    private fun onStopScan() {
        if (scannerState < 2) {
            //already stopped
            return
        }

        // Moving to 1 rather than 0 is what makes onStopBleScanning call stopScanner.
        scannerState = 1

        filters.clear()

        onStopBleScanning()
    }

    /**
     * Shared teardown: stops the platform scanner if it may be running, starts a new session so
     * every current reader's next returns null, empties the event list and tells the controller
     * the LE scan has ended.
     */
    private fun onStopBleScanning() {
        if (scannerState != 0) {
            stopScanner()
        }

        scannerState = 0
        session = clock.timeSinceBootInNanos.toInt()

        lock.withLock {
            events.clear()

            newItem.signalAll()
        }

        bluetooth.action(BluetoothController.Action.StopLowEnergyScan)
    }

    internal abstract fun startScanner(filter: ScannerSettings?): Boolean

    internal abstract fun stopScanner()

    internal fun addFilter(filter: ScannerSettings) {
        filters.add(filter)

        // A hardware-filtered scan would not report devices for the new filter, and a scan in its
        // stop grace period is still live, so both are restarted unfiltered. State 1 is left for
        // the scheduled stop task to raise back to 2.
        if (scannerState == 2 && hasHardwareFilter || scannerState == 1) {
            // start immediately
            stopScanner()

            if (startScanner(null)) {
                hasHardwareFilter = false
            } else {
                // Restart failed: state is reset to 0 first so teardown does not call stopScanner
                // a second time.
                scannerState = 0
                onStopBleScanning()
            }
        } else {
            // schedule
            bluetooth.action(BluetoothController.Action.StartLowEnergyScan)
        }
    }

    internal fun removeFilter(filter: ScannerSettings) {
        filters.remove(filter)

        if (filters.isNotEmpty()) {
            return
        }

        // The last reader is gone: the scan stays alive in state 1 for 800 ms so a reader opened
        // soon after can reuse it. The task stops it only if no filter was added and the state is
        // still 1.
        if (scannerState == 2) {
            scannerState = 1

            eventsLoop.schedule("ble-scanner-stop", 800, TimeUnit.MILLISECONDS) {
                if (filters.isEmpty()) {
                    if (scannerState == 1) {
                        onStopBleScanning()
                    }
                } else {
                    scannerState = 2
                }
            }
        }
    }

    override fun newScanner(settings: ScannerSettings): BluetoothScanner {
        // The reader takes the current session on the caller's thread, while its filter is
        // registered later on eventsLoop.
        val scanner = BluetoothScannerImpl(settings, session)

        eventsLoop.post {
            addFilter(settings)
        }

        return scanner
    }

    /**
     * Drops earlier entries for this address before appending, so events holds the newest entry
     * per device and readers see a device again after each new result. Timestamps are milliseconds
     * since boot.
     */
    internal fun onBleDeviceFound(result: ScanResult): Boolean {
        lock.withLock {
            events.retainAll {
                it.event?.item?.address != result.address
            }

            events.add(BleScanEvent(timestamp = SystemClock.elapsedRealtime(), event = ScanEvent(ScanEventType.DeviceFound, result)))

            newItem.signalAll()
        }

        return true
    }

    /**
     * Classic discovery callbacks are not used by this LE scanner and throw if reached.
     */
    override fun onDeviceFound(device: BluetoothDevice, rssi: Short): Unit = throw AssertionError("Should never be called")


    /**
     * Replaces all pending results with a single failure entry, so each reader's next throws
     * IOException when it reaches that entry.
     */
    internal fun onBleScanFailed(exception: Exception): Boolean {
        lock.withLock {
            events.clear()

            events.add(BleScanEvent(timestamp = SystemClock.elapsedRealtime(), exception = exception))

            newItem.signalAll()
        }

        return true
    }

    override fun onScanStopped(): Unit = throw AssertionError("Should never be called")


    /**
     * Uses the same per-address replacement as onBleDeviceFound, so a lost entry supersedes the
     * device's earlier found entry.
     */
    internal fun onBleDeviceLost(result: ScanResult): Boolean {
        lock.withLock {
            events.retainAll {
                it.event?.item?.address != result.address
            }

            events.add(BleScanEvent(timestamp = SystemClock.elapsedRealtime(), event = ScanEvent(ScanEventType.DeviceLost, result)))

            newItem.signalAll()
        }

        return true
    }
}
