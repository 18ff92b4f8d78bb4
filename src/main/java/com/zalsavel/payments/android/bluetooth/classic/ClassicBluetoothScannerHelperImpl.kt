/*
 * Shares one platform classic-discovery scan among many BluetoothScanner readers. newScanner
 * counts users and asks the controller to start classic scanning for the first user. Controller
 * state changes, observed with the events loop, then start or stop the platform scanner. Found
 * devices are appended under a lock to a shared list and waiters are signalled; each reader walks
 * that list with its own index and blocks until more events arrive. Stopping clears the list and
 * replaces the session value, which ends readers from the old session; closing the last reader
 * stops the platform scanner.
 */
package com.zalsavel.payments.android.bluetooth.classic

import com.zalsavel.android.commons.util.clock
import android.bluetooth.BluetoothDevice

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BluetoothScanner
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ScanEvent
import com.zalsavel.payments.android.bluetooth.ScanEventType
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.bluetoothScanner

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ClassicBluetoothScannerHelperImpl(
    private val bluetooth: BluetoothController,
    private val eventsLoop: EventsLoop,
    private val scanner: PlatformScannerWrapper = PlatformScannerWrapperImpl(),
    private val clock: PlatformClock = Platform.clock
) : BluetoothScannerHelper {
    /**
     * Count of open readers: a change from 0 to 1 requests StartClassicScan, and a change from 1
     * to 0 in removeUser stops the platform scanner.
     */
    private val users: AtomicInteger = AtomicInteger()
    private val lock: ReentrantLock = ReentrantLock()
    private val deviceFound: Condition = lock.newCondition()
    /**
     * Events of the current session in arrival order; they are cleared on stop.
     */
    private val devices: MutableList<ClassicScanEvent> = ArrayList()

    /**
     * Taken from the boot clock truncated to Int. A reader captures it at creation and its next
     * returns null once stopScanner replaces it.
     */
    @Volatile
    private var session: Int = (clock.timeSinceBootInNanos.toInt())

    @Volatile
    private var isBluetoothDisabled = false

    /**
     * 2 means running; 1 is set by explicit stops and 0 after a system stop, and both count as
     * stopped in startScanner and stopScanner.
     */
    @Volatile
    private var scannerState: Int = 0

    init {
        bluetooth.state.addObserver(object : StateObserver<Bluetooth.State> {
            override fun onNext(value: Bluetooth.State) {
                val state = value as Bluetooth.State

                // Controller states other than these four are ignored.
                when {
                    state is Bluetooth.State.Working -> onWorking()
                    state is Bluetooth.State.ClassicScanning -> startScanner()
                    state is Bluetooth.State.StoppingClassicScan -> stopScanner()
                    state is Bluetooth.State.Disabled -> onDisabled()
                }
            }
        }, eventsLoop)
    }

    private fun onDisabled() {
        // While this flag is set, next returns null at once without waiting.
        isBluetoothDisabled = true
        stopScanner()
    }

    private fun onWorking() {
        isBluetoothDisabled = false
    }

    private fun removeUser() {
        // Marks the scanner stopped and clears events under the lock, then stops the platform
        // scanner outside it.
        if (users.decrementAndGet() == 0) {
            lock.withLock {
                this.scannerState = 1
                devices.clear()
            }
            scanner.stop()
        }
    }

    private fun startScanner() {
        // The unlocked check is a fast path; the check is repeated under the lock so that two
        // racing calls start the scanner only once.
        if (scannerState == 2) {
            // Scanner is already running
            return
        }

        lock.withLock {
            if (scannerState == 2) {
                // Scanner just has been started
                return
            }

            scannerState = 2
        }

        // On failure scannerState stays 2, so the StoppingClassicScan state that follows the
        // posted action still reaches stopScanner and calls scanner.stop.
        if (scanner.start()) {
            Log.bluetoothScanner.d("Classic bluetooth scanner started")
        } else {
            eventsLoop.post {
                bluetooth.action(BluetoothController.Action.StopClassicScan)
            }

            Log.bluetoothScanner.d("Can't start classic bluetooth scanner")
        }
    }

    private fun stopScanner() {
        if (scannerState < 2) {
            // Scanner is already stopped
            return
        }

        lock.withLock {
            if (scannerState < 2) {
                // Scanner just has been stopped
                return
            }

            // The new session, together with signalAll, wakes blocked readers; their loop sees
            // session != sessionId and returns null.
            this.session = clock.timeSinceBootInNanos.toInt()
            devices.clear()
            deviceFound.signalAll()

            scannerState = 1
        }

        scanner.stop()
    }

    override fun newScanner(settings: ScannerSettings): BluetoothScanner {
        val scanner = ClassicBluetoothScanner(session)
        if (users.incrementAndGet() == 1) {
            bluetooth.action(BluetoothController.Action.StartClassicScan)
        }
        return scanner
    }

    override fun onDeviceFound(device: BluetoothDevice, rssi: Short) {
        lock.withLock {
            // Only dual-mode devices are deduplicated by address; repeated reports of other device
            // types become separate events.
            if (device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                // Devices with DEVICE_TYPE_DUAL are reported only once
                val device = devices
                    .find { event -> event.event?.item?.address == device.address }
                if (device != null) {
                    return
                }
            }

            devices.add(
                ClassicScanEvent(
                    event = ScanEvent(
                        type = ScanEventType.DeviceFound,
                        item = ClassicBluetoothScanResult(device, rssi)
                    )
                )
            )

            deviceFound.signalAll()
        }
    }

    override fun onScanStopped() {
        Log.bluetoothScanner.d("Classic bluetooth scanner stopped by system")

        // Restart is attempted only while readers remain. If it fails, an exception event is
        // queued so each reader's next throws IOException when it reaches that event, and then the
        // code falls through to StopClassicScan and state 0.
        if (this.users.get() != 0) {
            val result = this.scanner.start()
            if (result) {
                Log.bluetoothScanner.d("Classic bluetooth scanner successfully restarted")
                return
            } else {
                lock.withLock {
                    devices.add(
                        ClassicScanEvent(
                            exception = IOException("Can't restart scanning")
                        )
                    )

                    deviceFound.signalAll()
                }

            }
        }

        bluetooth.action(BluetoothController.Action.StopClassicScan)

        scannerState = 0

        Log.bluetoothScanner.d("Classic bluetooth scanner stopped")
    }

    /**
     * One reader per newScanner call, with its own position in the shared list and its own closed
     * flag.
     */
    inner class ClassicBluetoothScanner(
        private val sessionId: Int
    ) : BluetoothScanner {
        private var index: Int = 0
        private var isClosed: Boolean = false

        override fun close() {
            lock.withLock {
                // Close is idempotent, so removeUser runs only on the first call.
                if (isClosed) {
                    return
                }

                isClosed = true
                // Wakes a next call blocked on this reader so it can see isClosed and return null.
                deviceFound.signalAll()
            }

            removeUser()
        }

        override fun next(): ScanEvent? {
            return this.next(0)
        }

        override fun next(timeout: Long, timeUnit: TimeUnit): ScanEvent? {
            return this.next(timeUnit.toNanos(timeout))
        }

        /**
         * A zero timeout waits without limit. Otherwise the remaining nanoseconds returned by
         * awaitNanos carry over between waits, and TimeoutException is thrown once they drop below
         * zero.
         */
        private fun next(timeoutNanos: Long): ScanEvent? {
            if (isBluetoothDisabled) {
                Log.bluetoothScanner.d("Bluetooth disabled, ignoring scan attempt")
                return null
            }

            lock.withLock {
                var timeout = timeoutNanos

                while (!isClosed && session == sessionId) {
                    // For example, with 3 events and index 3 the reader waits; after a fourth is
                    // added it returns devices[3] and index becomes 4.
                    if (index >= devices.size) {
                        if (timeoutNanos == 0L) {
                            deviceFound.await()
                        } else if (timeout < 0L) {
                            throw TimeoutException()
                        } else {
                            timeout = deviceFound.awaitNanos(timeout)
                        }
                    } else {
                        val event = devices[index++]
                        if (event.exception != null) {
                            throw IOException("Scan attempt failed", event.exception)
                        }
                        return event.event
                    }
                }

                // Reached only when the reader is closed or the session has changed.
                return null
            }
        }
    }
}
