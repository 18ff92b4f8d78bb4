package com.zalsavel.payments.android.payment.network

/**
 * The back end's reply to a signature holds just the card payment id.
 */
internal class SignaturePayload(val cardPaymentUUID: String)
