package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.readers.core.ReaderModel

/**
 * Scans for the readers of one model at a time, so the model picker can show which are around.
 */
internal interface ReaderModelPickerScanner {

    /**
     * Only one model is scanned at a time, so Scanning names it.
     */
    sealed class State {
        object Initial : State() {
            override fun toString(): String = "Initial"
        }

        /**
         * detected holds the devices found so far for the model; toString logs only their count.
         */
        class Scanning(val model: ReaderModel, val detected: List<Device>, val readerScanner: ReaderScanner) : State() {
            override fun toString(): String = "Scanning($model)[${detected.size}]"
        }
    }

    val state: com.zalsavel.android.commons.state.State<State>

    fun start(readerModel: ReaderModel)

    fun stop()
}
