/*
 * The outcome of cancelling an in-store session, given as four data-free singleton cases, one of
 * them for an unknown code.
 */
package com.zalsavel.android.qrc.network

sealed class QrcCancelInStoreSessionResult {
    object SessionCancelled : QrcCancelInStoreSessionResult()
    object NotFound : QrcCancelInStoreSessionResult()
    object FeatureNotEnabledOrMissingPermission : QrcCancelInStoreSessionResult()
    object UnknownCode : QrcCancelInStoreSessionResult()
}
