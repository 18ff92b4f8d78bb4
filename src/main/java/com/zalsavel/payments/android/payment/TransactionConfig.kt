package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.network.NetworkClient

/**
 * What a transaction's exchange with the back end carries from one round trip to the next: the
 * conversation context, the reader's descriptors, the payment method and the client.
 */
class TransactionConfig(
    val context: String,
    val descriptors: List<ByteArray>,
    val method: PaymentMethod,
    val networkClient: NetworkClient
) {
    /**
     * The same configuration with the back end's new context.
     */
    fun mutate(context: String): TransactionConfig = TransactionConfig(context, descriptors, method, networkClient)

    /**
     * Only the method is printed; the context, the descriptors and the client stay out of the
     * string.
     */
    override fun toString(): String = "TransactionConfig($method)"
}
