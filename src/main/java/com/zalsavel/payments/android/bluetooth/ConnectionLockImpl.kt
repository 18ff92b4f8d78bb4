/*
 * Blocks a caller until the Bluetooth controller starts connecting to the given address, Bluetooth
 * is disabled or stopped, or the timeout passes. lock moves the private state from Idle to
 * TryingToConnect, subscribes the observer on eventsLoop and waits on a condition. The observer's
 * handlers take the same lock, set Connect or Failed and signal. Each successful lock must be
 * followed by unlock before the next lock, or that lock throws AssertionError.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/*
 * Use this class to lock to a speciffic bluetooth connection
 */
internal class ConnectionLockImpl(
    private val address: String,
    private val bluetooth: BluetoothController,
    private val eventsLoop: EventsLoop
) : ConnectionLock {

    /**
     * Guards lockState and logBuffer between the caller in lock/unlock and the observer handlers;
     * condition is awaited only in lock.
     */
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()!!
    private var lockState = State.Idle
    /**
     * Holds the messages since the last lock call; they are written out only when a nested lock is
     * attempted.
     */
    private val logBuffer = ArrayList<String>()

    @Throws(IOException::class)
    override fun lock(tag: String, timeout: Long, timeUnit: TimeUnit): Boolean {
        lock.withLock {
            // A second lock before unlock finds Connect, or TryingToConnect if another thread is
            // still waiting, and fails after dumping the history.
            if (State.Idle != lockState) {
                Log.bluetooth.d(logBuffer.mapIndexed { index, s -> "$index: $s" }.joinToString("\n"))
                throw AssertionError("Nested lock attempt state=${lockState.ordinal}")
            }
            logBuffer.clear()
            val log = "lock(state=$lockState, tag=$tag)"
            Log.bluetooth.d(log)
            logBuffer.add(log)
            lockState = State.TryingToConnect
            // The observer is registered before awaiting, and await releases lock, so handlers run
            // through eventsLoop can change the state and signal.
            bluetooth.state.addObserver(observer, eventsLoop)
            try {
                // False means no signal came in time; for example lock(tag, 5, SECONDS) returns
                // false if no matching Connecting, Disabled or Stopped state arrives within five
                // seconds.
                if (!condition.await(timeout, timeUnit)) {
                    lockState = State.Idle
                    return false
                }
                // Only onDisabled and onStopped set Failed; a signal from onConnecting leaves
                // Connect, so lock returns true.
                if (lockState == State.Failed) {
                    lockState = State.Idle
                    throw IOException("Failed to switch to connecting state")
                }
            } catch (e: InterruptedException) {
                throw IOException(e)
            } finally {
                bluetooth.state.removeObserver(observer)
                Log.bluetooth.d("Connection locker unlocked")
            }
            return true
        }
    }

    override fun unlock() {
        lock.withLock {
            val log = "unlock(state=$lockState)"
            Log.bluetooth.d(log)
            logBuffer.add(log)
            when (lockState) {
                // Only a lock that reached Connect reports Connected; after a timeout or failure
                // the state is already Idle, so unlock just logs.
                State.Connect -> {
                    bluetooth.action(BluetoothController.Action.Connected(address))
                }
                else -> {}
            }
            lockState = State.Idle
        }
    }

    private val observer = object : StateObserver<Bluetooth.State> {
        override fun onNext(state: Bluetooth.State) {
            when (state) {
                is Bluetooth.State.Disabled -> {
                    onDisabled()
                }
                is Bluetooth.State.Stopped -> {
                    onStopped()
                }
                is Bluetooth.State.Connecting -> {
                    onConnecting(state)
                }
                is Bluetooth.State.Working -> {
                    onWorking()
                }
                else -> {}
            }
        }
    }

    private fun toDescription(state: State) = when (state) {
        State.Idle -> "Idle"
        State.TryingToConnect -> "TryingToConnect"
        State.Connect -> "Connect"
        State.Failed -> "Failed"
    }

    /**
     * Connecting for another address is ignored; a matching one while waiting moves to Connect and
     * wakes lock.
     */
    private fun onConnecting(state: Bluetooth.State.Connecting) {
        if (state.address == address) {
            lock.withLock {
                val log = "onConnecting(state=${toDescription(lockState)})"
                Log.bluetooth.d(log)
                logBuffer.add(log)
                when (lockState) {
                    State.TryingToConnect -> {
                        lockState = State.Connect
                        condition.signal()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Unlike onConnecting, this and onStopped do not check the address.
     */
    private fun onDisabled() {
        lock.withLock {
            val log = "onDisabled(state=${toDescription(lockState)})"
            Log.bluetooth.d(log)
            logBuffer.add(log)
            when (lockState) {
                State.TryingToConnect -> {
                    lockState = State.Failed
                    condition.signal()
                }
                else -> {}
            }
        }
    }

    private fun onStopped() {
        lock.withLock {
            val log = "onStopped(state=${toDescription(lockState)})"
            Log.bluetooth.d(log)
            logBuffer.add(log)
            when (lockState) {
                State.TryingToConnect -> {
                    lockState = State.Failed
                    condition.signal()
                }
                else -> {}
            }
        }
    }

    /**
     * Working while waiting makes the controller connect to the address, sent after the lock is
     * released; lock keeps waiting for a Connecting, Disabled or Stopped state.
     */
    private fun onWorking() {
        val connect = lock.withLock {
            val log = "onWorking(state=${toDescription(lockState)})"
            Log.bluetooth.d(log)
            logBuffer.add(log)
            if (lockState == State.TryingToConnect) {
                true
            } else {
                false
            }
        }
        if (connect) {
            bluetooth.action(BluetoothController.Action.Connect(address))
        }
    }

    /**
     * Connect means lock succeeded and unlock is pending; Failed means Bluetooth was disabled or
     * stopped during the wait.
     */
    private enum class State {
        Idle,
        TryingToConnect,
        Connect,
        Failed,
    }
}
