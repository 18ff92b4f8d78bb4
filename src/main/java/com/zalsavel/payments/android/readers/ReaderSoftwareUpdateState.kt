/*
 * Tracks a reader's software update. InProgress, Failed and Rebooting each store a Long
 * elapsed-realtime timestamp for when that phase started or stopped.
 */
package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.readers.core.update.UpdateReaderError

sealed class ReaderSoftwareUpdateState {
    object Unknown : ReaderSoftwareUpdateState()
    object UpToDate : ReaderSoftwareUpdateState()
    /**
     * progress is a Double whose range is set by whoever creates the state.
     */
    class InProgress(val progress: Double, val startTimeInElapsedRealtime: Long) :
        ReaderSoftwareUpdateState()
    class Failed(val error: UpdateReaderError, val stopTimeInElapsedRealtime: Long) :
        ReaderSoftwareUpdateState()
    class Rebooting(val rebootingTimeInElapsedRealtime: Long) : ReaderSoftwareUpdateState()
}
