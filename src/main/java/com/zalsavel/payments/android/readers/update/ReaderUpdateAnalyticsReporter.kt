/*
 * Declares the contract for turning reader state changes into update analytics events, plus
 * private domain, action and payload key names for those events. Callers pass each pair of old and
 * new CardReaderState. The companion invoke builds the default implementation from an Analytics
 * sink and a Context.
 */
package com.zalsavel.payments.android.readers.update

import android.content.Context
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.CardReaderState

interface ReaderUpdateAnalyticsReporter {

    companion object {
        operator fun invoke(analytics: Analytics, context: Context): ReaderUpdateAnalyticsReporter =
            ReaderUpdateAnalyticsReporterImpl(analytics, context)
    }

    /**
     * Expects consecutive states in order, since the events are chosen by comparing old against
     * state.
     */
    fun report(old: CardReaderState, state: CardReaderState)
}

private const val DOMAIN = "CardReader"
private const val SUBDOMAIN = "Update"
private const val PAGE = "Background"

private const val ACTION_STARTED = "Started"
private const val ACTION_STARTED_REBOOT = "StartedReboot"

private const val ACTION_FAILED = "Failed"
private const val ACTION_FINISHED = "Finished"

private const val KEY_REASON = "reason"
private const val KEY_PROGRESS = "progress"

private const val KEY_SDK_VERSION = "sdkVersion"
private const val KEY_SESSION_ID = "updateSessionId"
private const val KEY_ELAPSED_TIME = "elapsedTime"

private const val KEY_READER_IDENTIFIER = "readerType"
private const val KEY_READER_FIRMWARE_VERSION = "firmwareVersion"
private const val KEY_READER_SOFTWARE_VERSION = "softwareVersion"
private const val KEY_READER_BLUETOOTH_VERSION = "bluetoothVersion"
private const val KEY_READER_SERIAL_NUMBER = "serialNumber"

private const val KEY_LOW_POWER_MODE_ENABLED = "isLowPowerModeEnabled"
