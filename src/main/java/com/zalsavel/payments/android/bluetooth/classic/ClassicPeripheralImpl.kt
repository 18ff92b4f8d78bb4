/*
 * Represents one classic device whose services are discovered lazily: the first read of services
 * runs getDescription, which may start an SDP fetch and sleep on servicesDiscovered until
 * onServicesDiscovered signals it or the timeout passes. The resulting DeviceDescription is cached
 * in a volatile field and reused by later callers and by onLinkStateChanged. A state observer,
 * registered with the events loop, drops that cache and marks the peripheral stopped when
 * Bluetooth is disabled or stopped, waking any waiting discovery.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.BluetoothInfo
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.Bluetooth.State
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BondResult
import com.zalsavel.payments.android.bluetooth.BondingLock
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ClassicPeripheralImpl(
    bluetooth: BluetoothController,
    private val bluetoothInfo: BluetoothInfo,
    private val device: BluetoothDevice,
    private val factory: ServiceFactory,
    private val bondingLock: BondingLock,
    private val discoveryTimeout: Long,
    private val discoveryTimeoutUnits: TimeUnit,
    eventsLoop: EventsLoop
) : ClassicPeripheral {

    private val lock = ReentrantLock()
    private val servicesDiscovered = lock.newCondition()

    @Volatile
    private var _description: DeviceDescription? = null

    @Volatile
    private var isStopped: Boolean = false

    override val address: String = device.address

    /**
     * Checks repeat inside the lock because state may change while a caller waits for it; the
     * unlocked fast path returns a cached description without locking.
     */
    private fun getDescription(): DeviceDescription {
        if (isStopped) throw IOException("Peripheral is stopped")
        if (isNotBonded()) throw DeviceIsNotBondedException()

        return _description ?: lock.withLock {
            if (isStopped) throw IOException("Peripheral is stopped")
            if (isNotBonded()) throw DeviceIsNotBondedException()

            return _description ?: run {
                if (device.uuids.isNullOrEmpty()) {
                    device.fetchUuidsWithSdp()
                    // await releases the lock while waiting, so onServicesDiscovered and the state
                    // observer can take it to signal; a false result means the timeout passed.
                    if (!servicesDiscovered.await(discoveryTimeout, discoveryTimeoutUnits)) {
                        throw IOException("Can't discover services from ${device.name}")
                    }

                    // A stop also ends the wait, so this check turns it into an error instead of
                    // reading uuids.
                    if (isStopped) throw IOException("Peripheral is stopped")
                }

                _description ?: run {
                    // Builds one service per advertised UUID; a non-null empty array yields a
                    // description with no services, while null after discovery ends in the error
                    // below.
                    device.uuids?.map {
                        factory.create(it.uuid)
                    }?.toList()?.let {
                        DeviceDescription(
                            it
                        ).also {
                            _description = it
                        }
                    } ?: throw IOException("SDP request timeout. Most probably device is unreachable.")
                }
            }
        }
    }

    /**
     * Reports not bonded only while the adapter is enabled, so with Bluetooth off getDescription
     * skips this check.
     */
    private fun isNotBonded(): Boolean {
        return bluetoothInfo.isEnabled() && device.bondState != BluetoothDevice.BOND_BONDED
    }

    init {
        bluetooth.state.addObserver(object : StateObserver<State> {
            override fun onNext(state: State) {
                when (state) {
                    is State.Disabled,
                    is State.Stopped -> {
                        lock.withLock {
                            val description = _description
                            _description = null
                            isStopped = true

                            // Release threads waiting for service discovery
                            servicesDiscovered.signalAll()

                            description?.services
                        }?.forEach {
                            // Performed outside the lock.
                            it.close()
                        }
                    }

                    is State.Working -> {
                        isStopped = false
                    }
                    else -> {}
                }
            }
        }, eventsLoop)
    }

    override fun bond(timeout: Long, timeUnit: TimeUnit): BondResult {
        if (device.bondState == BluetoothDevice.BOND_BONDED)
            return BondResult.AlreadyBonded

        // The bond state is read again after the lock returns true, since a finished wait alone
        // does not prove the bond succeeded; timeouts and IOExceptions both map to Failed.
        return try {
            if (bondingLock.bond(40, TimeUnit.SECONDS)) {
                if (device.bondState == BluetoothDevice.BOND_BONDED)
                    BondResult.Bonded
                else
                    BondResult.Failed
            } else {
                Log.Bluetooth.e("Timeout reached while bonding to ${device.address}")
                BondResult.Failed
            }
        } catch (e: IOException) {
            Log.Bluetooth.e("Bonding to ${device.address} failed", e)
            BondResult.Failed
        }
    }

    override val services: List<ClassicService>
        get() = getDescription().services

    /**
     * Forwards only to an already built description and never triggers discovery.
     */
    override fun onLinkStateChanged(state: Int) {
        _description?.let {
            it.services.forEach {
                it.onLinkStateChanged(state)
            }
        }
    }

    /**
     * Condition.signalAll requires holding its lock, hence the withLock.
     */
    override fun onServicesDiscovered() {
        lock.withLock {
            servicesDiscovered.signalAll()
        }
    }

    internal class DeviceDescription(val services: List<ClassicService>)
}
