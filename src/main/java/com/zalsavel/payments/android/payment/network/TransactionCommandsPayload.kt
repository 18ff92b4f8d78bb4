package com.zalsavel.payments.android.payment.network

import com.zalsavel.payments.android.readers.core.ParametrisedCommand

/**
 * Container of new commands, new protocol state and conversation context received from backend.
 *
 */
class TransactionCommandsPayload internal constructor(
    val state: String,
    val commands: List<ParametrisedCommand>,
    val context: String
)
