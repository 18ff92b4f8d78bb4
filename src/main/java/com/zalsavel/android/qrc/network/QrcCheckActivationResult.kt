/*
 * The outcome of checking an activation, given as six singleton cases that carry no data, with
 * Retry alongside the activated and error states.
 */
package com.zalsavel.android.qrc.network

sealed class QrcCheckActivationResult {
    object Activated : QrcCheckActivationResult()
    object FeatureNotEnabled : QrcCheckActivationResult()
    object Retry : QrcCheckActivationResult()
    object NotFound : QrcCheckActivationResult()
    object SellerDataError : QrcCheckActivationResult()
    object BackendError : QrcCheckActivationResult()
}
