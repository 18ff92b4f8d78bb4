package com.zalsavel.payments.android.readers.core.update

import com.zalsavel.payments.android.readers.core.ReaderState

/**
 * The steps of a reader software update.
 */
interface UpdateReaderStates : ReaderState.Updating {

    /**
     * Each step is a ReaderState.Updating, so generic code still sees info, stats and
     * configuration.
     */
    interface Started : UpdateReaderStates

    interface Rebooting : UpdateReaderStates

    interface Failed : UpdateReaderStates {
        val error: UpdateReaderError
    }
}
