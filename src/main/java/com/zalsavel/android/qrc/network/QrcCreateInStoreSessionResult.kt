/*
 * The outcome of creating an in-store session: only SessionCreated carries data, the new
 * QrcSession, while the seven failure cases are singletons, so an exhaustive when over this class
 * must handle all eight cases.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.qrc.transaction.QrcSession

sealed class QrcCreateInStoreSessionResult {
    class SessionCreated(val session: QrcSession) : QrcCreateInStoreSessionResult()
    object FeatureNotEnabledOrMissingPermission : QrcCreateInStoreSessionResult()
    object MerchantNotFound : QrcCreateInStoreSessionResult()
    object ActivationNotCompleted : QrcCreateInStoreSessionResult()
    object InvalidInputFormat : QrcCreateInStoreSessionResult()
    object NoProductName : QrcCreateInStoreSessionResult()
    object SellerDataError : QrcCreateInStoreSessionResult()
    object BackendError : QrcCreateInStoreSessionResult()
}
