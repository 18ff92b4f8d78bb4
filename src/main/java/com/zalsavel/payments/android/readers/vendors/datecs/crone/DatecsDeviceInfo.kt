package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo

/**
 * Serial, capabilities, software and battery state reported by the reader; the first three are
 * null when the reader's answer did not carry them.
 */
internal class DatecsDeviceInfo(val serial: String?,
                                val capabilities: ReaderCapabilities?,
                                val software: ReaderSoftwareInfo?,
                                val batteryState: ReaderBatteryState)
