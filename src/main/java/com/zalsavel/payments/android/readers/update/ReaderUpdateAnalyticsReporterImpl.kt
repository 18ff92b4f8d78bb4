/*
 * Reports background reader-update analytics by comparing each old and new reader state. Entering
 * InProgress sends a start event, and entering Rebooting, entering Failed, disconnecting
 * mid-update or leaving Rebooting each send one event. Each branch needs a different kind of new
 * state, so one report call dispatches at most one event. The start branch stores the start time
 * and replaces the session id, and later events reuse both to compute elapsed seconds and tag the
 * same session until the next start.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.android.commons.util.clock
import android.content.Context
import android.os.PowerManager
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.TimeUnit

class ReaderUpdateAnalyticsReporterImpl(
    private val analytics: Analytics,
    private val context: Context
    ) : ReaderUpdateAnalyticsReporter {

    /**
     * Zero until the first Started event. Later elapsed times subtract it, so they are only
     * meaningful after a start has been seen.
     */
    internal var updateStartTimeInElapsedRealtime = 0L

    /**
     * Uses a nullable cast; if no PowerManager comes back, power-save mode is reported as false.
     */
    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager

    /**
     * A random id guarded by its own lock, so reads and invalidate calls from different threads
     * each see a whole UUID.
     */
    class Session {
        private var _id = UUID.randomUUID()

        val id: String
            get() = synchronized(this) {
                _id
            }.toString()

        fun invalidate() {
            synchronized(this) {
                _id = UUID.randomUUID()
            }
        }
    }

    /**
     * One session per reporter. Its first id is also random, so events before any Started carry an
     * id that no start event shares.
     */
    private val session = Session()

    private fun dispatch(
        action: String,
        info: CardReaderInfo,
        reason: String? = null,
        progress: Double? = null,
        time: Long? = null,
        isLowPowerMode: Boolean? = null
    ) {
        // Every event carries the session id, reader identity and software versions. Reason,
        // progress, elapsed time and the power-save flag are added only when non-null.
        analytics.dispatch(
            Gdp.Event(
                domain = "CardReader",
                subdomain = "Update",
                page = "Background",
                action = action,
                payload = JSONObject().apply {
                    put("updateSessionId", session.id)
                    put("readerType", info.model.identifier(info.capabilities))
                    put("serialNumber", info.serial)
                    put("softwareVersion", info.software.softwareVersionName)
                    put("firmwareVersion", info.software.firmwareVersion)
                    put("bluetoothVersion", info.software.bluetoothVersion)
                    put("sdkVersion", "1.30.1")

                    reason?.let { put("reason", it) }
                    progress?.let { put("progress", it) }
                    time?.let { put("elapsedTime", it) }
                    isLowPowerMode?.let { put("isLowPowerModeEnabled", it) }
                }
            )
        )
    }

    private fun isPowerSaveMode() = powerManager?.isPowerSaveMode ?: false

    /**
     * Maps each UpdateReaderError to a fixed name for the reason field. The when has no else, so a
     * new error case must be added here.
     */
    private fun UpdateReaderError.toReasonDescription() = when (this) {
        UpdateReaderError.AuthRequired -> "AuthRequired"
        UpdateReaderError.BackendError -> "BackendError"
        UpdateReaderError.EmptyContext -> "EmptyContext"
        UpdateReaderError.EmptyDescriptor -> "EmptyDescriptor"
        UpdateReaderError.EmptyPayload -> "EmptyPayload"
        UpdateReaderError.EmptyCommands -> "EmptyCommands"
        UpdateReaderError.EmptyResponse -> "EmptyResponse"
        UpdateReaderError.NetworkError -> "NetworkError"
        UpdateReaderError.UnsupportedConversation -> "UnsupportedConversation"
    }

    override fun report(old: CardReaderState, state: CardReaderState) {
        // Start fires when the reader goes into InProgress from being disconnected or from
        // Unknown, UpToDate or Failed. A retry after a failure therefore opens a new session,
        // while InProgress to InProgress or Rebooting to InProgress sends nothing.
        if ((old !is CardReaderState.Connected ||
                    old.updateState is ReaderSoftwareUpdateState.Unknown ||
                    old.updateState is ReaderSoftwareUpdateState.UpToDate ||
                    old.updateState is ReaderSoftwareUpdateState.Failed) &&
            (state is CardReaderState.Connected && state.updateState is ReaderSoftwareUpdateState.InProgress)
        ) {
            session.invalidate()
            // Taken from the state rather than the clock, so elapsed times line up with the
            // timestamps carried in later states.
            updateStartTimeInElapsedRealtime = state.updateState.startTimeInElapsedRealtime


            dispatch(
                action = "Started",
                info = state.info
            )
        }

        // Reboot fires once on entering Rebooting from any other connected state; a disconnected
        // old state doesn't count.
        if ((old is CardReaderState.Connected &&
                    old.updateState !is ReaderSoftwareUpdateState.Rebooting) &&
            (state is CardReaderState.Connected && state.updateState is ReaderSoftwareUpdateState.Rebooting)
        ) {
            // Time is measured only when coming straight from InProgress. For example, a start at
            // 10,000 ms and a reboot at 95,500 ms give 85,500 ms, which truncates to 85 s.
            // Progress is always sent as 100 for this event.
            val time = if (old.updateState is ReaderSoftwareUpdateState.InProgress) {
                TimeUnit.MILLISECONDS.toSeconds(state.updateState.rebootingTimeInElapsedRealtime - updateStartTimeInElapsedRealtime)
            } else {
                null
            }

            dispatch(
                action = "StartedReboot",
                info = state.info,
                progress = 100.0,
                time = time,
                isLowPowerMode = isPowerSaveMode()
            )
        }

        // Fires when a connected reader's update state becomes Failed. Progress and time are
        // included only if the previous state was InProgress.
        if ((old is CardReaderState.Connected &&
                    old.updateState !is ReaderSoftwareUpdateState.Failed) &&
            (state is CardReaderState.Connected && state.updateState is ReaderSoftwareUpdateState.Failed)
        ) {
            val progress: Double?
            val time: Long?
            if (old.updateState is ReaderSoftwareUpdateState.InProgress) {
                progress = old.updateState.progress
                // Uses the stop time carried in the Failed state rather than the current clock.
                time = TimeUnit.MILLISECONDS.toSeconds(state.updateState.stopTimeInElapsedRealtime - updateStartTimeInElapsedRealtime)
            } else {
                progress = null
                time = null
            }

            dispatch(
                action = "Failed",
                info = state.info,
                reason =  state.updateState.error.toReasonDescription(),
                progress = progress,
                time = time,
                isLowPowerMode = isPowerSaveMode()
            )
        }

        // Fires when the reader leaves Connected while updating, rebooting or failed, and reports
        // it as Failed with the reason Disconnected.
        if ((old is CardReaderState.Connected &&
                    (old.updateState is ReaderSoftwareUpdateState.InProgress ||
                            old.updateState is ReaderSoftwareUpdateState.Rebooting ||
                            old.updateState is ReaderSoftwareUpdateState.Failed)) &&
            (state !is CardReaderState.Connected)
        ) {
            val progress: Double?
            val time: Long?
            if (old.updateState is ReaderSoftwareUpdateState.InProgress) {
                progress = old.updateState.progress
                // A disconnected state carries no stop time, so the current time since boot is
                // used instead.
                time = TimeUnit.MILLISECONDS.toSeconds(Platform.clock.timeSinceBoot - updateStartTimeInElapsedRealtime)
            } else {
                progress = null
                time = null
            }

            dispatch(
                action = "Failed",
                info = state.info,
                reason =  "Disconnected",
                progress = progress,
                time = time,
                isLowPowerMode = isPowerSaveMode()
            )
        }

        // After a reboot, coming back connected as UpToDate ends the update as Finished, while
        // Unknown counts as a failure. Any other new state sends nothing from this branch.
        if ((old is CardReaderState.Connected &&
                    (old.updateState is ReaderSoftwareUpdateState.Rebooting)) &&
            (state is CardReaderState.Connected)
        ) {
            if (state.updateState is ReaderSoftwareUpdateState.Unknown) {
                dispatch(
                    action = "Failed",
                    info = state.info,
                    reason = "Unknown",
                    isLowPowerMode = isPowerSaveMode()
                )
            }
            if (state.updateState is ReaderSoftwareUpdateState.UpToDate) {
                dispatch(
                    action = "Finished",
                    info = state.info
                )
            }
        }
    }
}
