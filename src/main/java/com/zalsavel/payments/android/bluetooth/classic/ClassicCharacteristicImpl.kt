package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.os.SystemClock
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Each instance owns at most one live Connection, created lazily and dropped when it closes so the
 * next reader or writer call builds a fresh socket.
 */
internal class ClassicCharacteristicImpl(
    private val device: BluetoothDevice,
    override val uuid: UUID,
    private val connectionLock: ConnectionLock
) : ClassicCharacteristic {

    private val lock = ReentrantLock()
    private val linkClosed: Condition = lock.newCondition()

    // Time of the last link drop event. Used to prevent instant retry.
    private var lastLinkDropTime: Long = 0L

    private var _connection: Connection? = null

    @Volatile
    private var isDestroyed = false

    private val logger = Log.bluetoothClassicCharacteristic[device.address]

    override fun close() = lock.withLock {
        isDestroyed = true
        _connection?.close()
        _connection = null

        // Aware threads that wait on this condition
        linkClosed.signalAll()
    }

    // Whether client can reconnect or not
    private fun canTryConnect(): Boolean {
        lock.withLock {
            val timeoutMs = TimeUnit.SECONDS.toMillis(RECONNECT_TIMEOUT_SECONDS)

            // Only a drop older than the timeout lets a caller through at once; with the timeout
            // at 10 s, a drop 3 s ago makes the caller wait up to 7 s more.
            while (true) {
                if (isDestroyed) return false
                val elapsed = SystemClock.elapsedRealtime() - lastLinkDropTime
                if (elapsed > timeoutMs) return true

            // No reset required for the [linkClosed], i.e. as soon as the [lastLinkDropTime] has changed
            // threads unblocks, recheck the [lastLinkDropTime] and goes through. Otherwise they go back
            // to sleep till it reaches the corresponding timeout.
                linkClosed.await(timeoutMs - elapsed + 1, TimeUnit.MILLISECONDS)
            }
        }
    }

    private fun getConnection(): Connection {
        // Checked before taking the lock so callers after close fail fast, then checked again
        // under the lock in case close ran meanwhile.
        if (isDestroyed) throw IOException("Connection is already destroyed")

        return lock.withLock {
            if (isDestroyed) throw IOException("Connection is already destroyed")

            _connection ?: run {
                // The name is only used as the connection's label, falling back to the address
                // when the device has no name.
                val address = device.name ?: device.address
                val socket = device.createInsecureRfcommSocketToServiceRecord(uuid)

                ConnectionImpl(
                    connectionLock,
                    address,
                    socket,
                    this::onConnectionEstablished,
                    this::onConnectionClosed,
                    this::canTryConnect,
                    logger
                ).also {
                    // Stored under the lock so concurrent callers share one connection instead of
                    // opening competing sockets.
                    _connection = it
                }
            }
        }
    }

    private fun onConnectionClosed() {
        lock.withLock {
            // Only the first drop after a successful connect sets the time, so repeated drop
            // callbacks do not keep pushing the retry window forward.
            if (lastLinkDropTime == 0L) {
                lastLinkDropTime = SystemClock.elapsedRealtime()
                logger.d("Connection closed. Set last time to $lastLinkDropTime")
            }

            _connection = null
        }
    }

    private fun onConnectionEstablished() {
        lock.withLock {
            // Clearing the time means a later drop starts a new window and the next canTryConnect
            // passes immediately while connected.
            lastLinkDropTime = 0L
        }
    }

    override fun newReader(): CharacteristicValueReader {
        return getConnection().newReader()
    }

    override fun newWriter(): CharacteristicValueWriter {
        return getConnection().newWriter()
    }

    override fun onLinkStateChanged(state: Int) {
        logger.d("onLinkStateChanged() state: $state")
        // Only a transition to connected resets the retry window; other states leave waiting
        // threads blocked.
        if (state != BluetoothGatt.STATE_CONNECTED) return


        lock.withLock {
            // Reset last time we've dropped a connection.
            // Used by [canTryConnect] to prevent reconnect
            // attempts under certain threshold.
            lastLinkDropTime = 0L

            // Wakes threads blocked in canTryConnect so they retry now instead of waiting out the
            // full timeout.
            linkClosed.signalAll()
        }
    }

    private companion object {
        private const val RECONNECT_TIMEOUT_SECONDS = 10L
    }
}
