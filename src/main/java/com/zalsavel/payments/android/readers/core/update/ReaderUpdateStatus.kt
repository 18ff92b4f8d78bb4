/*
 * Reader firmware update status: either in progress with a numeric progress value, or up to date.
 */
package com.zalsavel.payments.android.readers.core.update

interface ReaderUpdateStatus {
    interface InProgress : ReaderUpdateStatus {
        val progress: Double
    }

    object UpToDate : ReaderUpdateStatus {
        override fun toString(): String = "UpToDate"
    }
}
