/*
 * Turns Android Bluetooth system broadcasts into calls on one BluetoothBroadcastsCallbacks object.
 * register stores the callbacks and subscribes this receiver to eight actions. onReceive sends
 * each action to a private handler, which reads the device and extras from the intent and forwards
 * the address or data. A non-null callbacks field also marks the receiver as registered, so
 * repeated register or unregister calls do nothing, and both calls need the same Context.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

internal class BluetoothBroadcastsReceiverImpl : BroadcastReceiver(), BluetoothBroadcastsReceiver {
    private var callbacks: BluetoothBroadcastsCallbacks? = null

    private fun onAdapterStateChanged(intent: Intent) {
        // A missing extra defaults to STATE_ON, which no branch matches. Settled states such as
        // STATE_ON and STATE_OFF are ignored, so only transitional states reach the callbacks.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)) {
            16 /* BLE turning off */ -> callbacks?.onBluetoothTurningOff()
            14 /* BLE turning on */ -> callbacks?.onBluetoothTurningOn()
            BluetoothAdapter.STATE_TURNING_OFF -> callbacks?.onBluetoothTurningOff()
            BluetoothAdapter.STATE_TURNING_ON -> callbacks?.onBluetoothTurningOn()
        }
    }

    private fun onBondStatusChanged(intent: Intent) {
        // A broadcast without a device extra is dropped silently; a missing bond state is passed
        // on as BluetoothDevice.ERROR.
        intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)?.let {
            val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)

            callbacks?.onBondStateChanged(it.address, state)
        }

    }

    private fun onDeviceConnected(intent: Intent) {
        intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)?.let {
            callbacks?.onLinkStateChanged(it.address, 1 /* connected */)
        }
    }

    private fun onDeviceDisconnected(intent: Intent) {
        intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)?.let {
            callbacks?.onLinkStateChanged(it.address, 2 /* disconnected */)
        }
    }

    private fun onDeviceFound(intent: Intent) {
        intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)?.let {
            val name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME)
            // Gives null rather than 0 when the extra is absent, so callbacks can tell a missing
            // reading from a real one.
            val rssi = if (intent.hasExtra(BluetoothDevice.EXTRA_RSSI))
                intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, 0) else null

            // Reports only classic and dual-mode devices; LE-only and unknown-type devices are
            // skipped.
            if (it.type == BluetoothDevice.DEVICE_TYPE_CLASSIC || it.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                callbacks?.onDeviceFound(it, name, rssi)
            }
        }
    }

    /**
     * Discovery start is ignored; only the finish reaches the callbacks.
     */
    private fun onScanStateChanged(isScanning: Boolean) {
        if (!isScanning) {
            callbacks?.onScanFinished()
        }
    }

    /**
     * Only the address is forwarded; the UUID extras are not read.
     */
    private fun onUUIDs(intent: Intent) {
        intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)?.let {
            callbacks?.onServicesDiscovered(it.address)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> onScanStateChanged(false)
            BluetoothAdapter.ACTION_STATE_CHANGED -> onAdapterStateChanged(intent)
            BluetoothDevice.ACTION_ACL_CONNECTED -> onDeviceConnected(intent)
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> onDeviceDisconnected(intent)
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> onScanStateChanged(true)
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> onBondStatusChanged(intent)
            BluetoothDevice.ACTION_FOUND -> onDeviceFound(intent)
            BluetoothDevice.ACTION_UUID -> onUUIDs(intent)
        }
    }

    override fun register(context: Context, callbacks: BluetoothBroadcastsCallbacks) {
        // A second register keeps the first callbacks and does not add a second registration.
        if (this.callbacks != null) {
            return
        }

        this.callbacks = callbacks

        IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothDevice.ACTION_UUID)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }.also { filter ->
            context.registerReceiver(this, filter)
        }
    }

    override fun unregister(context: Context) {
        if (callbacks == null) {
            return
        }

        // An IllegalStateException is swallowed so that callbacks are still cleared and a later
        // register works.
        try {
            context.unregisterReceiver(this)
        } catch (e: IllegalStateException) { }
        callbacks = null
    }
}
