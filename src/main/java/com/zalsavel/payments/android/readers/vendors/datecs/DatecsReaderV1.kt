package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log

/**
 * Created on first use and shared afterwards.
 */
internal val Log.Companion.datecsReaderV1: Log by lazy {
    Log.get("DatecsReaderV1")
}
