/*
 * Declares the hook that turns a transaction state change into analytics calls, a factory for its
 * default implementation, and a helper that marks which states count as post-scan.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.transaction.QrcTransactionInternal

internal interface TransactionAnalyticsAdapter {

    fun map(old: QrcTransactionInternal.State, state: QrcTransactionInternal.State, action: QrcTransactionInternal.Action)

    companion object
}

internal fun TransactionAnalyticsAdapter.Companion.create(
    reporter: TransactionAnalyticsReporter,
    herd: HerdAnalyticsReporter
): TransactionAnalyticsAdapter {
    return TransactionAnalyticsAdapterImpl(
        reporter,
        herd
    )
}

/**
 * Returns true for Completed, FetchingResult, FetchingUrl, Processed and Scanned. The when has no
 * else, so each new state needs a branch here.
 */
internal fun QrcTransactionInternal.State.isPostScan(): Boolean = when(this) {
    is QrcTransactionInternal.State.Completed -> true
    is QrcTransactionInternal.State.Failed -> false
    is QrcTransactionInternal.State.FetchingResult -> true
    is QrcTransactionInternal.State.FetchingUrl -> true
    is QrcTransactionInternal.State.HasSocket.Connecting -> false
    is QrcTransactionInternal.State.HasSocket.Processed -> true
    is QrcTransactionInternal.State.HasSocket.Scanned -> true
    is QrcTransactionInternal.State.HasSocket.Subscribed -> false
    is QrcTransactionInternal.State.HasSocket.Subscribing -> false
    is QrcTransactionInternal.State.Initial -> false
}
