/*
 * Defines the GATT link that characteristics use, with a companion that opens one. The companion
 * starts a dedicated worker thread and builds the connection around a Handler on that thread. It
 * then gives the Bluetooth stack a callback wrapper that posts into the same Handler, so executor
 * work and GATT callbacks share one thread.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Handler
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.Service
import java.io.IOException

internal interface GattConnection {

    val isValid: Boolean

    /**
     * Getting services may block, and can fail with IOException or be interrupted.
     */
    @get:Throws(IOException::class, InterruptedException::class)
    val services: List<Service>

    fun addUsage()
    fun releaseUsage()
    fun disable()
    fun shutdown()

    fun setNotificationsEnabled(characteristic: BluetoothGattCharacteristic, enabled: Boolean)
    fun writeData(characteristic: BluetoothGattCharacteristic, data: ByteArray, writeType: Int)
    fun requestData(characteristic: BluetoothGattCharacteristic)

    /**
     * The companion is itself a function, so GattConnection(name, context, device, lock) opens a
     * connection.
     */
    companion object : (String, Context, BluetoothDevice, ConnectionLock) -> GattConnection {

        override fun invoke(
            name: String,
            context: Context,
            device: BluetoothDevice,
            connectionLock: ConnectionLock
        ): GattConnection {
            val thread = MonitoredThreads.handlerThread("$name-gatt-worker")
            // The thread is started before its looper is requested, because the Handler below
            // needs that looper.
            thread.start()

            val looper = thread.looper

            val handler = Handler(looper)

            val impl = GattConnectionImpl(
                address = device.address,
                executor = GattExecutorImpl(handler),
                connectionLock = connectionLock,
                servicesFactory = ServicesFactoryImpl()
            )

            val wrapper = GattCallbackWrapper(
                handler = handler,
                callback = impl
            )

            // autoConnect is false, so a direct connection is attempted; a null result from
            // connectGatt becomes an IOException.
            if (device.connectGatt(context, false, wrapper) == null) {
                throw IOException("Can't open GATT connection")
            }

            return impl
        }
    }
}
