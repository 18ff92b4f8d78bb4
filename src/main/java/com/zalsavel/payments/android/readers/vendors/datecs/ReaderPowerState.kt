package com.zalsavel.payments.android.readers.vendors.datecs

/**
 * With only two entries, a when over this enum needs no else branch.
 */
enum class ReaderPowerState {
    PowerOff,
    PowerOn
}
