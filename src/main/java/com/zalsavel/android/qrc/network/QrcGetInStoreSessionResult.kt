/*
 * The outcome of fetching an in-store session: Completed carries the resulting QrcPayment, and the
 * other four cases are data-free singletons for the lookup and error states.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.qrc.model.QrcPayment

sealed class QrcGetInStoreSessionResult {
    class Completed(val payment: QrcPayment) : QrcGetInStoreSessionResult()
    object NotFound : QrcGetInStoreSessionResult()
    object FeatureNotEnabledOrMissingPermission : QrcGetInStoreSessionResult()
    object SellerDataError : QrcGetInStoreSessionResult()
    object BackendError : QrcGetInStoreSessionResult()
}
