package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.bluetooth

internal val Log.Companion.bluetoothGattWrapper: Log by lazy { Log.bluetooth.get("GattCallback") }
