/*
 * The outcome of an organization activation request: only Activating carries data, its ack string,
 * and the other four cases are data-free singletons.
 */
package com.zalsavel.android.qrc.network

sealed class QrcActivateOrganizationResult {
    class Activating(val ack: String) : QrcActivateOrganizationResult()
    object InvalidInputFormat : QrcActivateOrganizationResult()
    object FeatureNotEnabled : QrcActivateOrganizationResult()
    object SellerDataError : QrcActivateOrganizationResult()
    object BackendError : QrcActivateOrganizationResult()
}
