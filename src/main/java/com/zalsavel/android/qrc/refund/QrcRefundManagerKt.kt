package com.zalsavel.android.qrc.refund

import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.model.QrcPaymentType
import com.zalsavel.android.qrc.network.QrcService
import com.zalsavel.android.qrc.network.ReferenceInterceptor
import com.zalsavel.android.qrc.network.create
import com.zalsavel.android.sdk.core.auth.AuthenticationManager

import java.util.UUID

import okhttp3.OkHttpClient

/**
 * Create a QrcRefundManager for a given qrc payment type.
 * @param authenticationManager AuthenticationManager used to verify if user is logged and performing requests
 * @param qrcPaymentType QrcPaymentType used to know which QrcService to call during the refund
 * @param id Unique id used when creating the [QrcService]
 * @param okHttpClient Custom OkHttpClient used to perform network requests
 * @param log A logging utility
 */
fun QrcRefundManager.Companion.create(
    authenticationManager: AuthenticationManager,
    qrcPaymentType: QrcPaymentType,
    id: UUID,
    okHttpClient: OkHttpClient,
    log: Log
): QrcRefundManager {
    // Each reference gets its own client. newBuilder shares the base client's pool and settings,
    // and adds an interceptor for that reference only.
    return QrcRefundManagerImpl(authenticationManager) { reference ->
        QrcService.create(
            qrcPaymentType,
            id,
            okHttpClient.newBuilder().addInterceptor(ReferenceInterceptor(reference)).build(),
            log
        )
    }
}
