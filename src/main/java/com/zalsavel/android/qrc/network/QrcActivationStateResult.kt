/*
 * The outcome of an activation state query: activated, not activated, or an unknown code.
 */
package com.zalsavel.android.qrc.network

sealed class QrcActivationStateResult {
    object Activated : QrcActivationStateResult()
    object NotActivated : QrcActivationStateResult()
    object UnknownCode : QrcActivationStateResult()
}
