package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo

/**
 * Contains information about current selected reader.
 */
class SelectedReaderInfo internal constructor(
    /**
     * Reader tag used in SDK
     */
    val tag: String,
    /**
     * Model of the reader
     */
    val model: ReaderModel,
    /**
     * Name of the reader
     */
    val name: String,
    /**
     * Reader color
     */
    val color: ReaderColor,
    /**
     * Serial / MAC address
     */
    val serial: String,
    /**
     * Reader payment capabilities
     */
    val capabilities: ReaderCapabilities,
    /**
     * Reader software version data
     */
    val software: ReaderSoftwareInfo,
    /**
     * Reader battery charging status
     */
    val batteryStatus: BatteryStatus
) {
    /**
     * Uses the battery state reported in the stats.
     */
    internal constructor(tag: String, info: CardReaderInfo, stats: CardReaderStats) : this(
        tag,
        info,
        stats.batteryState
    )

    internal constructor(tag: String, info: CardReaderInfo, batteryState: ReaderBatteryState) : this(
        tag,
        info.model,
        info.name,
        info.color,
        info.serial,
        info.capabilities,
        info.software,
        when (batteryState) {
            is ReaderBatteryState.Charging -> BatteryStatus.Charging
            is ReaderBatteryState.NotCharging -> if (batteryState.level <= 30) BatteryStatus.LowLevel else BatteryStatus.NotCharging
            else -> BatteryStatus.NotCharging
        }
    )
}
