package com.zalsavel.payments.android.readers.vendors.datecs

import android.util.SparseArray
import com.zalsavel.payments.android.readers.core.ReaderColor

interface AdvertData {

    val powerState: ReaderPowerState

    val color: ReaderColor

    companion object {

        /**
         * Constructs [AdvertData] from provided manufacturer data
         *
         * @return AdvertData or null
         */
        fun wrap(data: SparseArray<ByteArray>): AdvertData? {
            // Nordic Semiconductor data is checked first, so when both manufacturer IDs are
            // present the Goodix payload is ignored.
            val payload = when {
                data.indexOfKey(NORDIC_SEMI_MANUFACTURER_ID) >= 0 -> data[NORDIC_SEMI_MANUFACTURER_ID]
                data.indexOfKey(GOODIX_MANUFACTURER_ID) >= 0 -> data[GOODIX_MANUFACTURER_ID]
                else -> null
            }
            // Returns null when neither manufacturer ID is present; an empty payload still yields
            // an instance.
            return payload?.let { AdvertDataImpl(it) }
        }
    }
}
