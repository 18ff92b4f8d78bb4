package com.zalsavel.payments.android.readers.vendors.datecs

/**
 * Manufacturer IDs looked up in the advertisement's manufacturer-specific data.
 */
const val NORDIC_SEMI_MANUFACTURER_ID = 0x59
const val GOODIX_MANUFACTURER_ID = 0x04f7
