package com.zalsavel.payments.android.payment

/**
 * How the cardholder was verified.
 */
enum class Cvm {
    Unknown,
    OfflinePin,
    OnlinePin,
    Signature,
    NoCvm,
    OnDevice
}
